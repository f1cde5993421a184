package com.ralrevan.camera;

import com.ralrevan.common.log.Logger;
import com.whitecryption.jcp.generated.scp;

/**
 * Methods for signing and encrypting strings according to pre-determined versions.
 */
class CryptoV {

    static final Logger LOGGER = null;

    static {
        // scp.initialize() runs before __scpClassInit(), before any static method here can be
        // called.
        scp.initialize();
        __scpClassInit();
    }

    static void __scpClassInit() {}

    /** The protected ciphers are not rebuilt here: every operation fails. */
    private static final String NO_CRYPTO = "the protected ciphers are not available";

    private static int byteEncVersion(byte[] cipherText) {
        throw new UnsupportedOperationException(NO_CRYPTO);
    }

    static String decrypt(String ciphertext, int version) {
        throw new UnsupportedOperationException(NO_CRYPTO);
    }

    /**
     * The byte[] overload takes the ciphertext with its header attached, unlike the String
     * overload.
     */
    static byte[] decrypt(byte[] ciphertextWithHeader, int version) {
        throw new UnsupportedOperationException(NO_CRYPTO);
    }

    static String encrypt(String cleartext, int version) {
        throw new UnsupportedOperationException(NO_CRYPTO);
    }

    static byte[] encrypt(byte[] cleartext, int version) {
        throw new UnsupportedOperationException(NO_CRYPTO);
    }

    private static byte[] hexStringToByteArray(String s) {
        throw new UnsupportedOperationException(NO_CRYPTO);
    }

    // Signature for hmac enc version
    static String hmac(String string, int version) {
        throw new UnsupportedOperationException(NO_CRYPTO);
    }

    static boolean isInvalidEncryption(byte[] encryptedString) {
        throw new UnsupportedOperationException(NO_CRYPTO);
    }

    private static int stringEncVersion(byte[] cipherText) {
        throw new UnsupportedOperationException(NO_CRYPTO);
    }
}
