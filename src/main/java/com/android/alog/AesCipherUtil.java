/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding. encrypt and decrypt
 * both check that a key and IV are present and wrap them in key and IV specs. They then get an
 * initialised cipher from getCipher2 and run doFinal over the whole input in one call. Every
 * failure path logs and returns null instead of throwing, so callers must treat null as the only
 * error signal.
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

public abstract class AesCipherUtil {
    /**
     * Reverses encrypt when given the same key and IV. A wrong key or damaged input normally fails
     * the padding check inside doFinal, and the catch below turns that into null.
     */
    public static byte[] decrypt(byte[] data, byte[] key, byte[] iv) {
        DebugLog.logInfo("UtilEncryption", "start - decrypt");
        if (key == null || iv == null) {
            DebugLog.logInfo("UtilEncryption", "end1 - decrypt param error ");
            return null;
        }
        try {
            // Mode 2 is the value of Cipher.DECRYPT_MODE.
            Cipher cipher = getCipher2(2, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            if (cipher == null) {
                DebugLog.logInfo("UtilEncryption", "end2 - decrypt getCipher() error");
                return null;
            }
            byte[] decrypted = cipher.doFinal(data);
            DebugLog.logInfo("UtilEncryption", "end - decrypt");
            return decrypted;
        } catch (Exception e) {
            DebugLog.logException("UtilEncryption", e);
            return null;
        }
    }

    public static byte[] encrypt(byte[] data, byte[] key, byte[] iv) {
        DebugLog.logInfo("UtilEncryption", "start - encrypt");
        if (key == null || iv == null) {
            DebugLog.logInfo("UtilEncryption", "end1 - encrypt param error");
            return null;
        }
        try {
            // Mode 1 is the value of Cipher.ENCRYPT_MODE.
            Cipher cipher = getCipher2(1, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            if (cipher == null) {
                DebugLog.logInfo("UtilEncryption", "end2 - encrypt getCipher() error");
                return null;
            }
            // Output length is the input length rounded up to the next multiple of 16, and an
            // input that is already aligned gets one full extra block: 20 bytes give 32, and 16
            // bytes also give 32.
            byte[] encrypted = cipher.doFinal(data);
            DebugLog.logInfo("UtilEncryption", "end - encrypt ");
            return encrypted;
        } catch (Exception e) {
            DebugLog.logException("UtilEncryption", e);
            return null;
        }
    }

    /**
     * Accepts only the encrypt and decrypt mode values and builds a fresh cipher on every call.
     * For AES-CBC the key must be 16, 24 or 32 bytes and the IV 16 bytes; otherwise init throws
     * and null comes back.
     */
    public static Cipher getCipher2(int mode, SecretKey key, IvParameterSpec iv) {
        DebugLog.logInfo("UtilEncryption", "start - getCipher");
        if (mode != 1 && mode != 2) {
            DebugLog.logInfo("UtilEncryption", "end1 - getCipher mode err");
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            try {
                cipher.init(mode, key, iv);
                DebugLog.logInfo("UtilEncryption", "end - getCipher");
                return cipher;
            } catch (InvalidKeyException e) {
                DebugLog.logErrorWithThrowable("UtilEncryption", "InvalidKeyException", e);
                return null;
            } catch (InvalidAlgorithmParameterException e2) {
                DebugLog.logErrorWithThrowable("UtilEncryption", "InvalidAlgorithmParameterException", e2);
                return null;
            }
        } catch (NoSuchAlgorithmException e3) {
            DebugLog.logErrorWithThrowable("UtilEncryption", "NoSuchAlgorithmException", e3);
            return null;
        } catch (NoSuchPaddingException e4) {
            DebugLog.logErrorWithThrowable("UtilEncryption", "NoSuchPaddingException", e4);
            return null;
        }
    }
}
