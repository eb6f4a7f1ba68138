/*
 * Tracks in shared static state whether the Android Auto projection package is connected: only
 * events from that package change the flag or the activity timestamp. A query reports connected
 * while the flag is set or for two minutes after the last such event, using the boot-relative
 * clock so wall-clock changes have no effect.
 */
package app.session;

import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicLong;

public abstract class AutoConnectionTracker {
    private static final long AUTO_CONNECTION_TIMEOUT_MILLIS = 120_000L;
    private static final String GEARHEAD_PACKAGE = "com.google.android.projection.gearhead";
    public static final AtomicLong lastActivityMillis = new AtomicLong();
    public static volatile boolean connected = false;

    public static void recordActivity(String packageName, String reason) {
        if (!isAutoPackage(packageName)) {
            return;
        }
        lastActivityMillis.set(SystemClock.elapsedRealtime());
    }

    public static void markConnected(String packageName, String reason) {
        if (!isAutoPackage(packageName)) {
            return;
        }
        connected = true;
        lastActivityMillis.set(SystemClock.elapsedRealtime());
    }

    public static void markDisconnected(String packageName, String reason) {
        if (!isAutoPackage(packageName)) {
            return;
        }
        connected = false;
        lastActivityMillis.set(SystemClock.elapsedRealtime());
    }

    public static boolean isConnected(String packageName) {
        long now = SystemClock.elapsedRealtime();
        long last = lastActivityMillis.get();
        // A zero timestamp means no event was recorded; otherwise, with last = 10,000 and now =
        // 130,000 the gap 120,000 is within the limit, while now = 130,001 counts only if the flag
        // is set.
        return connected || (last > 0 && now - last <= AUTO_CONNECTION_TIMEOUT_MILLIS);
    }

    public static boolean isAutoPackage(String packageName) {
        return GEARHEAD_PACKAGE.equals(packageName);
    }
}
