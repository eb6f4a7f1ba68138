// Stand-in for the class the Flutter tool generates from pubspec.yaml: it registers the Flutter
// plugins the app depends on that MainActivity does not register itself (the audio_service fork
// and the audioplayers fork, app.hls.PlayerHost).
package io.flutter.plugins;

import android.util.Log;
import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
    private static final String TAG = "GeneratedPluginRegistrant";

    public static void registerWith(FlutterEngine flutterEngine) {
        try {
            flutterEngine.getPlugins().add(new com.rentedor.audioservice.AudioServicePlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin audio_service, com.rentedor.audioservice.AudioServicePlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new app.hls.PlayerHost());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin audioplayers_android, app.hls.PlayerHost", e);
        }
    }
}
