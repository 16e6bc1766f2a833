/*
 * Extends the engine's scripting environment so scripts can call encrypt and decrypt without
 * imports. The constructor builds one map per language family, from those names to the encryptor's
 * and decryptor's methods. execute picks the map that matches the script engine's lowercased
 * language name, copies it into the script's bindings, and then hands over to the inherited
 * execution. Languages other than Groovy and the listed JavaScript names get no extra bindings.
 */
package io.pelveria.camunda.encryption;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javax.crypto.SealedObject;
import javax.script.Bindings;
import javax.script.ScriptEngine;

import lombok.extern.slf4j.Slf4j;

import org.camunda.bpm.engine.delegate.VariableScope;
import org.camunda.bpm.engine.impl.cfg.ProcessEngineConfigurationImpl;
import org.camunda.bpm.engine.impl.scripting.ExecutableScript;
import org.camunda.bpm.engine.impl.scripting.env.ScriptingEnvironment;
import org.camunda.spin.Spin;
import org.codehaus.groovy.runtime.MethodClosure;
import org.springframework.util.CollectionUtils;

@Slf4j
public class EncryptionScriptingEnvironment extends ScriptingEnvironment {

    /**
     * Static, so the maps built by the most recent construction serve every instance.
     */
    private static final Map<String, Map<String, Object>> TO_MERGE = new HashMap<>();
    private static final String JS_KEY = "javascript";
    private static final String GROOVY_KEY = "groovy";

    EncryptionScriptingEnvironment(ProcessEngineConfigurationImpl processEngineConfiguration, ProcessInstanceSpinVariableDecryptor defaultProcessInstanceSpinVariableDecryptor, ProcessInstanceSpinVariableEncryptor defaultProcessInstanceSpinVariableEncryptor) {
        super(processEngineConfiguration.getScriptFactory(),
                processEngineConfiguration.getEnvScriptResolvers(),
                processEngineConfiguration.getScriptingEngines());
        registerFunctions(defaultProcessInstanceSpinVariableDecryptor, defaultProcessInstanceSpinVariableEncryptor);
    }

    private void registerFunctions(ProcessInstanceSpinVariableDecryptor defaultProcessInstanceSpinVariableDecryptor, ProcessInstanceSpinVariableEncryptor defaultProcessInstanceSpinVariableEncryptor) {
        // JavaScript engines receive plain Java functions, and the casts choose which functional
        // interface each method reference implements.
        TO_MERGE.put(JS_KEY, Map.of(EncryptionConstants.DECRYPT_KEY, (Function<SealedObject, Spin>) defaultProcessInstanceSpinVariableDecryptor::decrypt,
                EncryptionConstants.ENCRYPT_KEY, (Function<Object, SealedObject>) defaultProcessInstanceSpinVariableEncryptor::encrypt));

        // Groovy receives closures instead, which a Groovy script can call by name like a method.
        TO_MERGE.put(GROOVY_KEY, Map.of(EncryptionConstants.DECRYPT_KEY, new MethodClosure(defaultProcessInstanceSpinVariableDecryptor, "decrypt"),
                EncryptionConstants.ENCRYPT_KEY, new MethodClosure(defaultProcessInstanceSpinVariableEncryptor, "encrypt")));
    }

    @Override
    public Object execute(ExecutableScript script, VariableScope scope, Bindings bindings, ScriptEngine scriptEngine) {
        // Lowercased so that, for example, an engine reporting "ECMAScript" matches the ecmascript
        // case.
        String language = scriptEngine.getFactory().getLanguageName().toLowerCase();
        Map<String, Object> bindingContext = new HashMap<>();
        switch (language) {
            case GROOVY_KEY:
                bindingContext.putAll(TO_MERGE.get(GROOVY_KEY));
                break;
            case JS_KEY:
            case "nashorn":
            case "js":
            case "ecmascript":
                bindingContext.putAll(TO_MERGE.get(JS_KEY));
                break;
            default:
                log.info("Unknown scripting language '{}'", language);
        }
        // Empty only when the language matched no case, and then the bindings are left untouched.
        if (!CollectionUtils.isEmpty(bindingContext)) {
            bindings.putAll(bindingContext);
        }
        // The functions are already in the bindings when the inherited code evaluates the script.
        return super.execute(script, scope, bindings, scriptEngine);

    }


}
