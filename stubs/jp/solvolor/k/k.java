// Stand-in for the native key library of jp.solvolor.k.k (absent from the first commit): it hides
// the app's key material, which is not had. It decodes nothing: getKeyNative2 hands back the buffer
// it is given, unchanged. A run that must pass area authentication gives the key another way (the
// developer key file that SolvolorMeta1 reads first).
package jp.solvolor.k;

public final class k {

    private k() {
    }

    public static byte[] getKeyNative2(byte[] buffer, int offset, int length) {
        return buffer;
    }
}
