package com.rentedor.audioservice;

import android.util.Log;

/** Whether the audio service runs, for the session host. */
public final class ServiceState {
    private ServiceState() {
    }

    public static boolean isAlive() {
        return AudioService.instance != null;
    }

    public static void logEvent(String event) {
        Log.d(Log2.TAG, event);
    }
}
