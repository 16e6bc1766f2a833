/*
 * Checks the plug-in in one engine shared by all tests, built with "secret" and "pepper" and
 * closed after the last test. Most tests deploy a small generated process keyed "test", start it
 * with JSON as "input", and read "result" from history. The tests cover an encrypt and decrypt
 * round trip in Groovy, JavaScript and EL scripts, and across the wait state in encryption.bpmn.
 * They also check that a juel script still runs, and that the function mapper resolves only the
 * two names.
 */
package io.pelveria.camunda.encryption;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Map;

import org.camunda.bpm.engine.ProcessEngine;
import org.camunda.bpm.model.bpmn.Bpmn;
import org.camunda.bpm.model.bpmn.BpmnModelInstance;
import org.camunda.bpm.model.bpmn.builder.StartEventBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SpinEncryptionProcessEnginePluginTest {

    /**
     * A string and an array in compact form, so a round trip must give back exactly this text.
     */
    private static final String JSON = "{\"name\":\"Ann\",\"tags\":[1,2]}";
    private static ProcessEngine engine;

    @BeforeAll
    static void buildEngine() {
        engine = EncryptionExample.buildEngine("secret", "pepper");
    }

    @AfterAll
    static void closeEngine() {
        engine.close();
    }

    @Test
    void scriptsSealAndOpen() {
        // The language is passed as the assertion message, so a failure names the engine that
        // broke.
        for (String language : new String[]{"groovy", "javascript"}) {
            assertEquals(JSON, run(start().scriptTask().scriptFormat(language)
                    .scriptText("decrypt(encrypt(input)).toString()").camundaResultVariable("result").endEvent().done()), language);
        }
    }

    @Test
    void expressionsSealAndOpen() {
        assertEquals(JSON, run(start().serviceTask().camundaExpression("${decrypt(encrypt(input)).toString()}")
                .camundaResultVariable("result").endEvent().done()));
    }

    @Test
    void aSealedValueSurvivesAWaitState() {
        // Uses the deployed encryption.bpmn, whose user task puts a wait state between sealing and
        // opening.
        Map<String, Object> variables = EncryptionExample.run(engine, JSON);
        assertEquals(JSON, variables.get("javascript"));
        assertEquals(JSON, variables.get("el"));
    }

    @Test
    void otherLanguagesRunWithoutTheBindings() {
        // juel evaluates 1 + 2 to the Long 3, showing that the replaced scripting environment
        // still runs languages that get no encrypt or decrypt bindings.
        assertEquals(3L, run(start().scriptTask().scriptFormat("juel").scriptText("${1 + 2}")
                .camundaResultVariable("result").endEvent().done()));
    }

    @Test
    void functionMapperResolvesOnlyEncryptAndDecrypt() {
        var mapper = new SpinEncryptionFunctionMapper();
        // The prefix is ignored: both "" and "any" resolve.
        assertEquals("encrypt", mapper.resolveFunction("", "encrypt").getName());
        assertEquals("decrypt", mapper.resolveFunction("any", "decrypt").getName());
        assertNull(mapper.resolveFunction("", "toString"));
    }

    private static StartEventBuilder start() {
        // Every test reuses the key "test"; each deploy adds a new version, and starting by key
        // takes the latest.
        return Bpmn.createExecutableProcess("test").startEvent();
    }

    private static Object run(BpmnModelInstance model) {
        engine.getRepositoryService().createDeployment().addModelInstance("test.bpmn", model).deploy();
        String id = engine.getRuntimeService().startProcessInstanceByKey("test", Map.of("input", JSON)).getId();
        // Read from history because these processes have no wait state and end within the start
        // call.
        return engine.getHistoryService().createHistoricVariableInstanceQuery().processInstanceId(id)
                .variableName("result").singleResult().getValue();
    }
}
