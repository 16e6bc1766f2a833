/*
 * Contract for turning an object into a value sealed with a cipher.
 */
package io.pelveria.camunda.encryption;

import javax.crypto.SealedObject;

public interface ProcessInstanceSpinVariableEncryptor {

    SealedObject encrypt(Object object);
}
