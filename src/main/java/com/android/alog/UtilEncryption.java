/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding, using a raw key and
 * IV passed in by the caller. Both public helpers build a fresh cipher through getCipher and run
 * one doFinal over the whole input. They log each failure and return null for it, so callers must
 * null-check the result rather than catch exceptions.
 */
package com.android.alog;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class UtilEncryption {
    private static final String TAG = "UtilEncryption";

    UtilEncryption() {
    }

    /**
     * Padding grows the output to the next whole 16-byte block, so 20 input bytes give 32 and
     * exactly 32 bytes give 48. If srcData is null or the cipher fails, the exception is caught
     * below and the method returns null.
     */
    static byte[] encrypt(byte[] srcData, byte[] key, byte[] iv) {
        DebugLog.debugLog("UtilEncryption", "start - encrypt");
        if (key == null || iv == null) {
            DebugLog.debugLog("UtilEncryption", "end1 - encrypt param error");
            return null;
        }
        try {
            Cipher cipher = getCipher(1, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            if (cipher == null) {
                DebugLog.debugLog("UtilEncryption", "end2 - encrypt getCipher() error");
                return null;
            }
            byte[] srcData2 = cipher.doFinal(srcData);
            DebugLog.debugLog("UtilEncryption", "end - encrypt ");
            return srcData2;
        } catch (Exception e) {
            DebugLog.exceptionInformation("UtilEncryption", e);
            return null;
        }
    }

    /**
     * Decryption needs the same key and IV that were used to encrypt. A wrong key usually fails
     * the padding check in doFinal, and input whose length is not a multiple of 16 also fails
     * there. Both cases are caught and return null.
     */
    static byte[] decrypt(byte[] srcData, byte[] key, byte[] iv) {
        DebugLog.debugLog("UtilEncryption", "start - decrypt");
        if (key == null || iv == null) {
            DebugLog.debugLog("UtilEncryption", "end1 - decrypt param error ");
            return null;
        }
        try {
            Cipher cipher = getCipher(2, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            if (cipher == null) {
                DebugLog.debugLog("UtilEncryption", "end2 - decrypt getCipher() error");
                return null;
            }
            byte[] srcData2 = cipher.doFinal(srcData);
            DebugLog.debugLog("UtilEncryption", "end - decrypt");
            return srcData2;
        } catch (Exception e) {
            DebugLog.exceptionInformation("UtilEncryption", e);
            return null;
        }
    }

    /**
     * Mode 1 is Cipher.ENCRYPT_MODE and mode 2 is Cipher.DECRYPT_MODE. Any other value returns
     * null before the cipher provider is touched.
     */
    private static Cipher getCipher(int mode, SecretKey key, IvParameterSpec iv) {
        DebugLog.debugLog("UtilEncryption", "start - getCipher");
        if (mode != 1 && mode != 2) {
            DebugLog.debugLog("UtilEncryption", "end1 - getCipher mode err");
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            try {
                // The key must be 16, 24 or 32 bytes and the IV 16 bytes, otherwise init throws
                // and the method returns null.
                cipher.init(mode, key, iv);
                DebugLog.debugLog("UtilEncryption", "end - getCipher");
                return cipher;
            } catch (InvalidKeyException e) {
                DebugLog.errorLog("UtilEncryption", "InvalidKeyException", e);
                return null;
            } catch (InvalidAlgorithmParameterException e2) {
                DebugLog.errorLog("UtilEncryption", "InvalidAlgorithmParameterException", e2);
                return null;
            }
        } catch (NoSuchAlgorithmException e3) {
            DebugLog.errorLog("UtilEncryption", "NoSuchAlgorithmException", e3);
            return null;
        } catch (NoSuchPaddingException e4) {
            DebugLog.errorLog("UtilEncryption", "NoSuchPaddingException", e4);
            return null;
        }
    }
}
