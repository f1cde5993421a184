/*
 * Declares version-selected encryption, decryption and HMAC signing for strings and byte arrays.
 * Every method body, including the class setup, is native. The private helpers read a ciphertext's
 * version and turn hex text into bytes.
 */
package com.ralrevan.camera;

import com.ralrevan.common.log.Logger;
import com.whitecryption.jcp.generated.scp;

/**
 * Methods for signing and encrypting strings according to pre-determined versions.
 */
class CryptoV {

    static final Logger LOGGER = null;

    static {
        scp.initialize();
        __scpClassInit();
    }

    static native void __scpClassInit();

    private static native int byteEncVersion(byte[] cipherText);

    static native String decrypt(String ciphertext, int version);

    /**
     * The byte form takes ciphertext that still carries its header.
     */
    static native byte[] decrypt(byte[] ciphertextWithHeader, int version);

    static native String encrypt(String cleartext, int version);

    static native byte[] encrypt(byte[] cleartext, int version);

    private static native byte[] hexStringToByteArray(String s);

    // Signature for hmac enc version
    static native String hmac(String string, int version);

    static native boolean isInvalidEncryption(byte[] encryptedString);

    private static native int stringEncVersion(byte[] cipherText);
}
