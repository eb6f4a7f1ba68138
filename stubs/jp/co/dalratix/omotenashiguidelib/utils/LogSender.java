// Stand-in for the guide SDK's missing log sender (jp.co.dalratix.omotenashiguidelib.utils.LogSender):
// keeps one line per logged broadcast in filesDir/OmotenashiGuideLog/log.txt (time, device id, the
// app's custom log info, action, trigger) and sends it zipped to the guide's API (sendLogTextFile);
// the lines sent are dropped.
package jp.co.dalratix.omotenashiguidelib.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.co.dalratix.omotenashiguidelib.AppSettings;
import jp.co.dalratix.omotenashiguidelib.Logger2;
import jp.co.dalratix.omotenashiguidelib.OmotenashiGuide;

public class LogSender {
    private static final LogSender instance = new LogSender();

    public static LogSender getInstance() {
        return instance;
    }

    private static File directory(Context context) {
        File dir = new File(context.getFilesDir(), "OmotenashiGuideLog");
        dir.mkdirs();
        return dir;
    }

    public synchronized void record(Context context, String action, String contentId) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        AppSettings settings = AppSettings.getInstance();
        String line = format.format(new Date()) + "\t" + settings.getUniqueId() + "\t" + settings.getAdvertisingId()
                + "\t" + settings.getCustomId() + "\t" + settings.getCustomData() + "\t" + action + "\t" + contentId + "\n";
        try (Writer out = new FileWriter(new File(directory(context), "log.txt"), true)) {
            out.write(line);
        } catch (IOException e) {
            Logger2.exception(e);
        }
    }

    /** Sends the saved lines; returns whether they were sent (nothing to send counts as sent). */
    public synchronized boolean send(Context context) {
        File log = new File(directory(context), "log.txt");
        if (!log.exists() || log.length() == 0) return true;
        File zip = new File(directory(context), "log.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("log.txt"));
            out.write(Files.readAllBytes(log.toPath()));
            out.closeEntry();
        } catch (IOException e) {
            Logger2.exception(e);
            return false;
        }
        boolean sent = OmotenashiGuide.getInstance().getService().sendLogTextFile(zip);
        zip.delete();
        if (sent) log.delete();
        return sent;
    }
}
