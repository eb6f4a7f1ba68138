// Stand-in for the guide SDK's missing file writer (jp.co.dalratix.omotenashiguidelib.utils.StreamFileSaver):
// writes a zip entry or a download stream to a file.
package jp.co.dalratix.omotenashiguidelib.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;

public final class StreamFileSaver {
    private StreamFileSaver() {
    }

    public static boolean save(ZipFile zipFile, ZipEntry entry, File file) {
        if (entry == null) return false;
        try (InputStream in = zipFile.getInputStream(entry); OutputStream out = new FileOutputStream(file)) {
            IOUtils.copy(in, out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Saves the stream as filesDir/name and returns the file's path. */
    public static String save(Context context, InputStream in, String name) throws IOException {
        File file = new File(context.getFilesDir(), name);
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            IOUtils.copy(input, out);
        }
        return file.getAbsolutePath();
    }
}
