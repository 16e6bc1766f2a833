/*
 * Tests the encryptor and decryptor together: values sealed with one pass phrase and salt open to
 * the same JSON text. New seals use at least 600,000 iterations, while a value sealed by hand with
 * 20 still opens. A different pass phrase fails with DecryptionException, and a null pass phrase
 * or salt is refused by the encryptor's constructor.
 */
package io.pelveria.camunda.encryption;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SealedObject;
import javax.crypto.spec.PBEParameterSpec;

import org.junit.jupiter.api.Test;

class DefaultProcessInstanceSpinVariableDecryptorTest {

    /**
     * Shared by all tests; each test builds its own decryptor so it can pair this key with a
     * matching or a different pass phrase.
     */
    private final ProcessInstanceSpinVariableEncryptor encryptor = new DefaultProcessInstanceSpinVariableEncryptor("secret", "pepper");

    @Test
    void opensWhatWasSealedWithTheSamePassPhraseAndSalt() {
        var decryptor = new DefaultProcessInstanceSpinVariableDecryptor("secret", "pepper");
        // A one-entry Map has a fixed order, so it serialises to exactly this text; the second
        // call shows that a JSON string is parsed rather than kept as a quoted string.
        assertEquals("{\"tags\":[1,2]}", decryptor.decrypt(encryptor.encrypt(Map.of("tags", List.of(1, 2)))).toString());
        assertEquals("{\"a\":{\"b\":true}}", decryptor.decrypt(encryptor.encrypt("{\"a\":{\"b\":true}}")).toString());
    }

    @Test
    void sealsWithManyIterationsAndStillOpensValuesSealedWithTwenty() throws Exception {
        // Cast to reach the secretKey and pbeParamSpec fields, which the interface does not
        // expose.
        var keys = (DefaultProcessInstanceSpinVariableEncryptor) encryptor;
        assertTrue(keys.pbeParamSpec.getIterationCount() >= 600_000);
        Cipher cipher = Cipher.getInstance(EncryptionConstants.ALGORITHM_NAME);
        // Same derived key but only 20 iterations; the SealedObject stores these parameters, which
        // is why decrypt opens it despite the current higher count.
        cipher.init(Cipher.ENCRYPT_MODE, keys.secretKey, new PBEParameterSpec("pepper".getBytes(), 20));
        var decryptor = new DefaultProcessInstanceSpinVariableDecryptor("secret", "pepper");
        assertEquals("{\"a\":1}", decryptor.decrypt(new SealedObject("{\"a\":1}", cipher)).toString());
    }

    @Test
    void refusesAnotherPassPhrase() {
        SealedObject sealed = encryptor.encrypt("{\"a\":1}");
        var decryptor = new DefaultProcessInstanceSpinVariableDecryptor("other", "pepper");
        // The key derived from "other" cannot open the value, and the underlying failure arrives
        // wrapped.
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
