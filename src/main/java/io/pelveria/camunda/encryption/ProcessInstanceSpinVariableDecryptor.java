package io.pelveria.camunda.encryption;

import javax.crypto.SealedObject;

import org.camunda.spin.Spin;

public interface ProcessInstanceSpinVariableDecryptor {

    /**
     * Opens a value sealed by the matching encryptor and returns it as Spin.
     */
    Spin decrypt(SealedObject sealedObject);
}
