package io.pelveria.camunda.encryption;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.SealedObject;

import lombok.extern.slf4j.Slf4j;

import org.camunda.bpm.engine.impl.javax.el.FunctionMapper;
import org.camunda.bpm.engine.impl.util.ReflectUtil;
import org.camunda.spin.Spin;

/**
 * Exposes encrypt and decrypt to EL. The static encryptor and decryptor must be assigned before
 * any expression calls them, or a NullPointerException results.
 */
@Slf4j
public class SpinEncryptionFunctionMapper extends FunctionMapper {


    /**
     * The Default Decryptor to use
     */
    static ProcessInstanceSpinVariableDecryptor defaultProcessInstanceSpinVariableDecryptor;

    /**
     * The Default Encryptor to use
     */
    static ProcessInstanceSpinVariableEncryptor defaultProcessInstanceSpinVariableEncryptor;


    /**
     * The map of functions used to provide the proper implementation for
     * each function that may be called during spin expression parsing/evaluation.
     */
    private static volatile Map<String, Method> encryptionFunctionMap = null;


    private void ensureContextFunctionMapInitialized() {
        // First we do a quick check of the member variable that holds the
        // map.  If it hasn't been initialized we'll run the initialization
        // routine including the check in a synchronized block
        if (encryptionFunctionMap == null) {
            synchronized (SpinEncryptionFunctionMapper.class) {
                if (encryptionFunctionMap == null) {

                    // The method function map has not yet been initialized.
                    // Let's set up the function map for
                    // the lookup of all specific function of the spin methods.

                    createMethodBindings();
                }
            }
        }
    }

    private void createMethodBindings() {
        // Bind the static encrypt and decrypt methods

        Class<?> methodHolder = this.getClass();
        Map<String, Method> functionMap = new HashMap<>();
        // Looked up reflectively by name with one Object parameter, so the public static methods
        // below must keep exactly these names and signatures.
        functionMap.put(EncryptionConstants.ENCRYPT_KEY, ReflectUtil.getMethod(methodHolder, EncryptionConstants.ENCRYPT_KEY, Object.class));
        functionMap.put(EncryptionConstants.DECRYPT_KEY, ReflectUtil.getMethod(methodHolder, EncryptionConstants.DECRYPT_KEY, Object.class));
        // Published only once filled, so another thread never sees an empty or partial map.
        encryptionFunctionMap = functionMap;


    }

    /**
     * The prefix is ignored, so any prefix resolves; names other than encrypt and decrypt return
     * null.
     */
    @Override
    public Method resolveFunction(String prefix, String localName) {

        // Before we can get the method, we need to check
        // if the map itself has been initialized.
        ensureContextFunctionMapInitialized();

        // Now we can return the method
        return encryptionFunctionMap.get(localName);
    }



    /**
     * Provides an Encryption method binding for EL Expressions
     *
     * @param object the object to encrypt
     * @return SealedObject the sealed object
     */
    public static SealedObject encrypt(Object object) {
        return defaultProcessInstanceSpinVariableEncryptor.encrypt(object);
    }


    /**
     * Provides a Decryption method binding for EL Expressions
     *
     * @param sealedObject the sealed object to decrypt
     * @return Spin the Spin object if all ok
     */
    public static Spin decrypt(Object sealedObject) {
        // Takes Object to match the reflective lookup; an argument that is not a SealedObject
        // throws ClassCastException.
        return defaultProcessInstanceSpinVariableDecryptor.decrypt((SealedObject) sealedObject);
    }


}
