/*
 * Unchecked wrapper thrown when key setup or sealing fails.
 */
package io.pelveria.camunda.encryption;

class EncryptionException extends RuntimeException {

    EncryptionException(Throwable th) {
        super(th);
    }
}
