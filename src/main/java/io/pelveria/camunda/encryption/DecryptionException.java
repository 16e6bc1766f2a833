/*
 * Unchecked exception that carries the cause passed to its constructor.
 */
package io.pelveria.camunda.encryption;

public class DecryptionException extends RuntimeException {

    DecryptionException(Throwable th) {
        super(th);
    }
}
