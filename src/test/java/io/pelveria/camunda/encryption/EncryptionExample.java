/*
 * main builds one engine and, for each JSON argument, calls run. run starts an instance of the
 * "encryption" process with the argument as "input", completes its single user task, and reads the
 * instance's variables back from history. The engine is closed in finally, even when a run throws.
 * The tests reuse buildEngine and run.
 */
package io.pelveria.camunda.encryption;

import java.util.HashMap;
import java.util.Map;

import javax.crypto.SealedObject;

import org.camunda.bpm.engine.ProcessEngine;
import org.camunda.bpm.engine.ProcessEngineConfiguration;
import org.camunda.bpm.engine.impl.cfg.ProcessEngineConfigurationImpl;

/**
 * Runs the plug-in in an in-memory engine. Arguments: pass phrase, salt, then one or more JSON
 * values; each goes through encryption.bpmn and is printed as stored and as opened.
 */
public class EncryptionExample {

    public static void main(String[] args) {
        // Missing arguments become null; the plug-in passes them on during the engine build, where
        // the encryptor's null checks stop it with an IllegalArgumentException.
        ProcessEngine engine = buildEngine(args.length > 0 ? args[0] : null, args.length > 1 ? args[1] : null);
        try {
            // Arguments from index 2 on are values, so with only a pass phrase and salt nothing
            // runs.
            for (int i = 2; i < args.length; i++) {
                Map<String, Object> variables = run(engine, args[i]);
                System.out.println("input:      " + args[i]);
                // Only the algorithm name is printed, because the stored value is sealed and its
                // contents are not readable here.
                System.out.println("stored:     SealedObject, " + ((SealedObject) variables.get("sealed")).getAlgorithm());
                System.out.println("javascript: " + variables.get("javascript"));
                System.out.println("el:         " + variables.get("el"));
            }
        } finally {
            engine.close();
        }
    }

    static ProcessEngine buildEngine(String passPhrase, String salt) {
        var plugin = new SpinEncryptionProcessEnginePlugin();
        plugin.setPassPhrase(passPhrase);
        plugin.setSalt(salt);
        var configuration = (ProcessEngineConfigurationImpl) ProcessEngineConfiguration.createStandaloneInMemProcessEngineConfiguration();
        // The plug-in must be registered before buildProcessEngine, since its postInit runs during
        // the build.
        configuration.getProcessEnginePlugins().add(plugin);
        ProcessEngine engine = configuration.buildProcessEngine();
        // Deploys after the build so the process runs with the scripting environment and function
        // mapper the plug-in installed.
        engine.getRepositoryService().createDeployment().addClasspathResource("encryption.bpmn").deploy();
        return engine;
    }

    /**
     * Starts one instance, completes its user task and returns the variables it ended with.
     */
    static Map<String, Object> run(ProcessEngine engine, String json) {
        String id = engine.getRuntimeService().startProcessInstanceByKey("encryption", Map.of("input", json)).getId();
        // singleResult expects exactly one open task for the instance; completing it moves the
        // instance past the wait state.
        engine.getTaskService().complete(engine.getTaskService().createTaskQuery().processInstanceId(id).singleResult().getId());
        Map<String, Object> variables = new HashMap<>();
        // History still holds the variables of an instance that has ended, unlike the runtime
        // service.
        engine.getHistoryService().createHistoricVariableInstanceQuery().processInstanceId(id).list()
                .forEach(variable -> variables.put(variable.getName(), variable.getValue()));
        return variables;
    }
}
