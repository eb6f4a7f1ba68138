package com.rentedor.audioservice;

import android.content.Context;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;

/**
 * The audio_service plugin: it owns the FlutterEngine that the UI and background playback share, so
 * one Dart isolate serves both. The engine is made on first use and kept until disposed. Attached
 * to the engine, it hooks the Media3 session host (Media3LibraryServiceHost) to the session.
 */
public class AudioServicePlugin implements FlutterPlugin {
    private static FlutterEngine flutterEngine;
    private static Context applicationContext;

    public static synchronized FlutterEngine getFlutterEngine(Context context) {
        if (flutterEngine == null || flutterEngine.isDestroyed()) {
            flutterEngine = new FlutterEngine(context.getApplicationContext());
        }
        return flutterEngine;
    }

    public static synchronized void disposeFlutterEngine() {
        if (flutterEngine != null) {
            flutterEngine.destroy();
            flutterEngine = null;
        }
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        applicationContext = binding.getApplicationContext();
        // Controllers (system UI, Android Auto) reach the Media3 session host; browsing goes to
        // the Dart side's browse callbacks.
        BrowseCallback browse = new BrowseCallback(applicationContext);
        MediaControllerHolder.setController(browse);
        Media3LibraryServiceHost.setSessionHook(new SessionHostProvider(applicationContext, browse));
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        applicationContext = null;
    }
}
