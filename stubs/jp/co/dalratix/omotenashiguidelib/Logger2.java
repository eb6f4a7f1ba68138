// Stand-in for the guide SDK's missing logger (jp.co.dalratix.omotenashiguidelib.Logger2): writes to
// android.util.Log; in User mode only warnings and errors are written.
package jp.co.dalratix.omotenashiguidelib;

import android.util.Log;

public final class Logger2 {
    private static final String TAG = "OmotenashiGuide";
    private static OmotenashiGuide.LogModeEnum mode = OmotenashiGuide.LogModeEnum.User;

    private Logger2() {
    }

    public static void setLogMode(OmotenashiGuide.LogModeEnum logMode) {
        mode = logMode;
    }

    private static boolean developer() {
        return mode == OmotenashiGuide.LogModeEnum.Developer;
    }

    public static void debug(Object message) {
        if (developer()) Log.d(TAG, String.valueOf(message));
    }

    public static void info(Object message) {
        if (developer()) Log.i(TAG, String.valueOf(message));
    }

    public static void warn(Object message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void error(Object message) {
        if (message instanceof Throwable) Log.e(TAG, "error", (Throwable) message);
        else Log.e(TAG, String.valueOf(message));
    }

    public static void exception(Throwable e) {
        Log.e(TAG, "exception", e);
    }
}
