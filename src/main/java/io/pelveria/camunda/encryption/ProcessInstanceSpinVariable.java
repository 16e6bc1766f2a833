package io.pelveria.camunda.encryption;

import java.security.Security;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Holds the key shared by encryptor and decryptor and the parameters the encryptor seals with;
 * initialiseKeys must run before either is used.
 */
abstract class ProcessInstanceSpinVariable {

    PBEParameterSpec pbeParamSpec;
    SecretKey secretKey;

    void initialiseKeys(String passPhrase, String salt) {
        // register the BouncyCastle provider if it is not already present
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        try {
            char[] passPhraseChar = passPhrase.toCharArray();
            // Salt bytes use the platform default charset, so nodes must agree on it to derive the
            // same key.
            byte[] saltAsBytes = salt.getBytes();
            // 600000 iterations make guessing the pass phrase slow; each sealed value carries the
            // salt and count it was sealed with, so values sealed with another count still open.
            pbeParamSpec = new PBEParameterSpec(saltAsBytes, 600_000);
            PBEKeySpec pbeKeySpec = new PBEKeySpec(passPhraseChar);
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(EncryptionConstants.ALGORITHM_NAME);
            secretKey = secretKeyFactory.generateSecret(pbeKeySpec);
        } catch (Exception e) {
            throw new EncryptionException(e);
        }
    }

}
