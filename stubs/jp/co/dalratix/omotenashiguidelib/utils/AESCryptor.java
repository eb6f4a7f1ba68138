// Stand-in for the guide SDK's trigger-code cipher (jp.co.dalratix.omotenashiguidelib.utils.AESCryptor,
// a = decrypt, b = encrypt). The real one hides the trigger key: this stand-in decodes nothing and
// passes the bytes through, so trigger codes are fed in the form the code reads after this step.
package jp.co.dalratix.omotenashiguidelib.utils;

public final class AESCryptor {
    private AESCryptor() {
    }

    public static byte[] a(byte[] data) {
        return data;
    }

    public static byte[] b(byte[] data) {
        return data;
    }
}
