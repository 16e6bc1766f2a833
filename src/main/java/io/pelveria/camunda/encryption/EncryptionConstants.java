/*
 * Shared names for the cipher algorithm and for the encrypt and decrypt functions exposed to
 * scripts and expressions.
 */
package io.pelveria.camunda.encryption;

public class EncryptionConstants {

    static final String ALGORITHM_NAME = "PBEWITHSHA256AND128BITAES-CBC-BC";

    static final String DECRYPT_KEY = "decrypt";
    static final String ENCRYPT_KEY = "encrypt";

    private EncryptionConstants() {}
}
