/*
 * Opens SealedObject values with the key set up by the inherited initialiseKeys from a pass phrase
 * and salt, then wraps the opened object as Spin JSON through a Jackson data format. Both
 * constructors run initialiseKeys before returning, so decrypt can rely on the inherited secretKey
 * being set.
 */
package io.pelveria.camunda.encryption;

import com.fasterxml.jackson.databind.ObjectMapper;

import javax.crypto.SealedObject;

import lombok.extern.slf4j.Slf4j;

import org.camunda.spin.Spin;
import org.camunda.spin.impl.json.jackson.format.JacksonJsonDataFormat;

@Slf4j
public class DefaultProcessInstanceSpinVariableDecryptor extends ProcessInstanceSpinVariable implements ProcessInstanceSpinVariableDecryptor {

    private JacksonJsonDataFormat formatter;

    public DefaultProcessInstanceSpinVariableDecryptor(JacksonJsonDataFormat formatter, String passPhrase, String salt) {
        this.formatter = formatter;
        initialiseKeys(passPhrase, salt);
    }

    public DefaultProcessInstanceSpinVariableDecryptor(String passPhrase, String salt) {
        // Supplies a formatter for "application/json" backed by its own new ObjectMapper, so
        // callers need only the pass phrase and salt.
        this(new JacksonJsonDataFormat("application/json",new ObjectMapper()), passPhrase, salt);
    }

    @Override
    public Spin decrypt(SealedObject sealedObject) {
        try {
            // Opened with the salt and iteration count stored in the sealed object, so values
            // sealed with an earlier iteration count still open.
            return Spin.S(sealedObject.getObject(secretKey), formatter);
        } catch (Exception e) {
            // Every failure is logged and surfaces as DecryptionException, including a wrong key,
            // a class that cannot be loaded and a value Spin cannot read.
            log.error("Failed to open sealed object", e);
            throw new DecryptionException(e);
        }
    }
}
