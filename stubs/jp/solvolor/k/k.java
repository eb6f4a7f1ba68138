// Stand-in for the native key library of jp.solvolor.k.k (absent here): it hides
// the app's key material, which is not had, and it decodes nothing. getKeyNative2 fills the buffer
// from the key file that the system property solvolor.partial_key_file names (the stand-in
// server's own key, stubs/server/base/authkey.bin), read as it is at the offset asked; with no
// such file it hands the buffer back unchanged.
package jp.solvolor.k;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class k {

    private k() {
    }

    public static byte[] getKeyNative2(byte[] buffer, int offset, int length) {
        String path = System.getProperty("solvolor.partial_key_file");
        if (path == null) {
            return buffer;
        }
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            file.seek(offset);
            file.readFully(buffer, 0, length);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }
}
