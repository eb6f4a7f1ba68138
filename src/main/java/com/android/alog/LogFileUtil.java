/*
 * Handles files for outgoing logs. It builds the send-log path under the app's files directory,
 * packs a set of files into one zip archive, and deletes a directory's files and then the
 * directory itself. makeZipFile2 opens the output, copies each source into its entry in order,
 * then closes every input and the archive, reporting any failure as a null path.
 * removeDirectoryAndFile2 logs failures but returns nothing.
 */
package com.android.alog;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public abstract class LogFileUtil {
    /**
     * Returns the path only; nothing here creates the directory.
     */
    public static String getSendLogPath(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("bad argument");
        }
        return context.getFilesDir().getPath() + "/sendlog";
    }

    /**
     * srcFiles and zipEntryNames are paired by index, so entry i holds the contents of file i, and
     * the two arrays must have equal length. The result is dirPath plus "/" plus zipFileName: for
     * example, "dir" and "a.zip" give "dir/a.zip". Empty arrays produce an archive with no entries
     * and still return the path.
     */
    public static String makeZipFile2(Context context, String[] srcFiles, String[] zipEntryNames, String zipFileName, String dirPath) {
        DebugLog.logInfo("UtilFile", "start - makeZipFile(Context, String[], String[], String");
        if (context == null || srcFiles == null || zipEntryNames == null || zipFileName == null || zipFileName.equals("")) {
            DebugLog.logDebug("UtilFile", "makeZipFile : bad argument1");
            return null;
        } else if (srcFiles.length != zipEntryNames.length) {
            DebugLog.logDebug("UtilFile", "makeZipFile : bad argument2");
            return null;
        } else {
            String[] srcPath = new String[srcFiles.length];
            String[] entryName = new String[zipEntryNames.length];
            int i = 0;
            for (String srcFile : srcFiles) {
                srcPath[i] = srcFile;
                entryName[i] = zipEntryNames[i];
                i++;
            }
            BufferedInputStream[] stream = new BufferedInputStream[srcFiles.length];
            String zipFilePath = dirPath + "/" + zipFileName;
            byte[] buffer = new byte[1024];
            ZipOutputStream out;
            try {
                // Opening the stream creates the target file, or truncates it if it already
                // exists.
                out = new ZipOutputStream(new FileOutputStream(zipFilePath));
            } catch (FileNotFoundException e) {
                DebugLog.logErrorWithThrowable("UtilFile", "FileNotFoundException1", e);
                DebugLog.logInfo("UtilFile", "end1 - makeZipFile(Context, String[], String[], String");
                return null;
            }
            try {
                for (int index = 0; index < srcFiles.length; index++) {
                    String entryPath = srcPath[index];
                    String zipEntryName = entryName[index];
                    // A missing source throws FileNotFoundException, which is an IOException. The
                    // loop then stops, the entries already written stay in the file, and the
                    // method returns null.
                    stream[index] = new BufferedInputStream(new FileInputStream(entryPath));
                    // ZipOutputStream rejects a repeated entry name with a ZipException, which
                    // also ends in a null result.
                    out.putNextEntry(new ZipEntry(zipEntryName));
                    while (true) {
                        // Copies in chunks of up to 1024 bytes until read returns -1 at end of
                        // file.
                        int size = stream[index].read(buffer, 0, 1024);
                        if (-1 == size) {
                            break;
                        } else if (-1 != size) {
                            out.write(buffer, 0, size);
                        }
                    }
                    out.closeEntry();
                }
            } catch (IOException e) {
                DebugLog.logErrorWithThrowable("UtilFile", "IOException2", e);
                // The partly written zip file is left on disk.
                zipFilePath = null;
            } finally {
                // Stops closing the remaining inputs at the first failure
                for (BufferedInputStream input : stream) {
                    try {
                        if (input != null) {
                            input.close();
                        }
                    } catch (IOException e) {
                        DebugLog.logErrorWithThrowable("UtilFile", "IOException3", e);
                        break;
                    }
                }
                try {
                    // Closing the zip stream writes the central directory. A failure here is
                    // logged, and the returned path becomes null.
                    out.close();
                } catch (IOException e) {
                    DebugLog.logErrorWithThrowable("UtilFile", "IOException4", e);
                    zipFilePath = null;
                }
            }
            DebugLog.logInfo("UtilFile", "end - makeZipFile : " + zipFilePath);
            return zipFilePath;
        }
    }

    /**
     * Deletes only the plain files directly inside the directory, then the directory itself. If a
     * subdirectory remains, the final delete fails and end3 is logged. When path names a plain
     * file rather than a directory, nothing is deleted.
     */
    public static void removeDirectoryAndFile2(String path) {
        DebugLog.logInfo("UtilFile", "start - removeDirectoryAndFile(String)");
        if (path == null || path.equals("")) {
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            DebugLog.logInfo("UtilFile", "end1 - removeDirectoryAndFile(String)");
            return;
        }
        if (file.isDirectory()) {
            // listFiles returns null when the directory cannot be read; in that case only the
            // directory delete is tried.
            File[] files = file.listFiles();
            if (files != null) {
                for (File io : files) {
                    // A failed delete is logged and the loop moves on to the next file.
                    if (io.isFile() && !io.delete()) {
                        DebugLog.logInfo("UtilFile", "end2 - removeDirectoryAndFile(String) file delete false");
                    }
                }
            }
            if (!file.delete()) {
                DebugLog.logInfo("UtilFile", "end3 - removeDirectoryAndFile(String)");
                return;
            }
        }
        DebugLog.logInfo("UtilFile", "end - removeDirectoryAndFile(String)");
    }
}
