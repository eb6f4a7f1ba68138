package app.common;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the module host's logger (vendor framework, not published): writes to logcat.
 */
public final class AppLogger {

    private AppLogger() {
    }

    public static void init(Context context) {
    }

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
