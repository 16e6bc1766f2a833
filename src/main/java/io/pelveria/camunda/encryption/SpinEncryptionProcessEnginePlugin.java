package io.pelveria.camunda.encryption;

import lombok.Setter;

import org.camunda.bpm.engine.impl.cfg.AbstractProcessEnginePlugin;
import org.camunda.bpm.engine.impl.cfg.ProcessEngineConfigurationImpl;

/**
 * Registers encrypt and decrypt for scripts and EL; passPhrase and salt come through setters so
 * any engine configuration (Java, XML plug-in properties, Spring) can fill them.
 */
@Setter
public class SpinEncryptionProcessEnginePlugin extends AbstractProcessEnginePlugin {

    private String passPhrase;
    private String salt;

    @Override
    public void postInit(ProcessEngineConfigurationImpl processEngineConfiguration) {
        // postInit, because the script factory, resolvers, engines and expression manager exist only
        // after init. The encryptor comes first so its null checks speak.
        var encryptor = new DefaultProcessInstanceSpinVariableEncryptor(passPhrase, salt);
        var decryptor = new DefaultProcessInstanceSpinVariableDecryptor(passPhrase, salt);
        SpinEncryptionFunctionMapper.defaultProcessInstanceSpinVariableEncryptor = encryptor;
        SpinEncryptionFunctionMapper.defaultProcessInstanceSpinVariableDecryptor = decryptor;
        processEngineConfiguration.getExpressionManager().addFunctionMapper(new SpinEncryptionFunctionMapper());
        processEngineConfiguration.setScriptingEnvironment(new EncryptionScriptingEnvironment(processEngineConfiguration, decryptor, encryptor));
    }
}
