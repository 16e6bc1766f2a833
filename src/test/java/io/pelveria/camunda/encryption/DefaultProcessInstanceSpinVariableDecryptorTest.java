package io.pelveria.camunda.encryption;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;

import javax.crypto.SealedObject;

import org.junit.jupiter.api.Test;

class DefaultProcessInstanceSpinVariableDecryptorTest {

    private final ProcessInstanceSpinVariableEncryptor encryptor = new DefaultProcessInstanceSpinVariableEncryptor("secret", "pepper");

    @Test
    void opensWhatWasSealedWithTheSamePassPhraseAndSalt() {
        var decryptor = new DefaultProcessInstanceSpinVariableDecryptor("secret", "pepper");
        assertEquals("{\"tags\":[1,2]}", decryptor.decrypt(encryptor.encrypt(Map.of("tags", List.of(1, 2)))).toString());
        assertEquals("{\"a\":{\"b\":true}}", decryptor.decrypt(encryptor.encrypt("{\"a\":{\"b\":true}}")).toString());
    }

    @Test
    void refusesAnotherPassPhrase() {
        SealedObject sealed = encryptor.encrypt("{\"a\":1}");
        var decryptor = new DefaultProcessInstanceSpinVariableDecryptor("other", "pepper");
        assertThrows(DecryptionException.class, () -> decryptor.decrypt(sealed));
    }

    @Test
    void refusesANullPassPhraseOrSalt() {
        assertEquals("PassPhrase cannot be null", assertThrows(IllegalArgumentException.class,
                () -> new DefaultProcessInstanceSpinVariableEncryptor(null, "pepper")).getMessage());
        assertEquals("Salt cannot be null", assertThrows(IllegalArgumentException.class,
                () -> new DefaultProcessInstanceSpinVariableEncryptor("secret", null)).getMessage());
    }
}
