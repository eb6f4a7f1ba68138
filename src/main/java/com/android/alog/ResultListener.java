/*
 * Callback that receives a boolean result with an int connection status, plus a separate done
 * notice.
 */
package com.android.alog;

public interface ResultListener {
    void onResult(boolean result, int connectionStatus);

    public void onDone();
}
