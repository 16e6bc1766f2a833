/*
 * Seals an object as encrypted JSON text. The constructors check the pass phrase and salt, then
 * derive the shared key and parameters through the inherited initialiseKeys. encrypt renders the
 * object to JSON with the Jackson-backed Spin format and seals that string with a cipher
 * initialised from those fields. Failures to seal are logged and rethrown as EncryptionException.
 */
package io.pelveria.camunda.encryption;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;

import javax.crypto.Cipher;
import javax.crypto.SealedObject;

import lombok.extern.slf4j.Slf4j;

import org.camunda.spin.Spin;
import org.camunda.spin.impl.json.jackson.format.JacksonJsonDataFormat;

@Slf4j
public class DefaultProcessInstanceSpinVariableEncryptor extends ProcessInstanceSpinVariable implements ProcessInstanceSpinVariableEncryptor {

    private JacksonJsonDataFormat formatter;

    public DefaultProcessInstanceSpinVariableEncryptor(JacksonJsonDataFormat formatter, String passPhrase, String salt) {
        this.formatter = formatter;
        // Checked here because initialiseKeys would otherwise fail on toCharArray or getBytes with
        // a NullPointerException.
        if (passPhrase == null) {
            throw new IllegalArgumentException("PassPhrase cannot be null");
        }
        if (salt == null) {
            throw new IllegalArgumentException("Salt cannot be null");
        }
        initialiseKeys(passPhrase, salt);
    }

    public DefaultProcessInstanceSpinVariableEncryptor(String passPhrase, String salt) {
        // Convenience form that renders JSON with a plain ObjectMapper.
        this(new JacksonJsonDataFormat("application/json",new ObjectMapper()), passPhrase, salt);
    }

    @Override
    public SealedObject encrypt(Object object) {
        Spin<?> spinObject = Spin.S(object, formatter);
        return performSeal(spinObject.toString());
    }

    private SealedObject performSeal(Serializable object) {
        try {
            Cipher cipher = Cipher.getInstance(EncryptionConstants.ALGORITHM_NAME);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, pbeParamSpec);
            return new SealedObject(object, cipher);
        } catch (Exception e) {
            log.error("Failed to create sealed object", e);
            throw new EncryptionException(e);
        }
    }



}
