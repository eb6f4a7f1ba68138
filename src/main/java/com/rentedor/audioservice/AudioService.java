package com.rentedor.audioservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The audio service: the foreground service that keeps playback alive while the app is in the
 * background. The running instance is kept in {@link #instance} so the app can stop it.
 */
public class AudioService extends Service {
    public static AudioService instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
