// Stand-in for the logging helper of the OOK decoder's library (app.core.common.util.logging.AppLog,
// absent here): writes to android.util.Log.
package app.core.common.util.logging;

import android.util.Log;

public final class AppLog {
    private AppLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
