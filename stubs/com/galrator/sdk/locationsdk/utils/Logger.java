// Stand-in for the location SDK's missing logger (com.galrator.sdk.locationsdk.utils.Logger), with
// the one member its provisioning data calls: writes the error to android.util.Log.
package com.galrator.sdk.locationsdk.utils;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void logError(String tag, String message) {
        Log.e(tag, message);
    }
}
