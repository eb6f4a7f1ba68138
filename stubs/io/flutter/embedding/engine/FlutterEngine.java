// Stand-in for the Flutter embedding (io.flutter): an engine without a Dart VM. It holds the
// messenger (whose Dart end is played from Java, see DartSide) and the plugin registry.
package io.flutter.embedding.engine;

import android.content.Context;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import java.util.HashSet;
import java.util.Set;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final FlutterEngineConnectionRegistry registry;
    private final Set<EngineLifecycleListener> listeners = new HashSet<>();
    private boolean destroyed;

    public FlutterEngine(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        registry = new FlutterEngineConnectionRegistry(appContext, this);
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return registry;
    }

    public FlutterEngineConnectionRegistry getActivityControlSurface() {
        return registry;
    }

    public void addEngineLifecycleListener(EngineLifecycleListener listener) {
        listeners.add(listener);
    }

    public void removeEngineLifecycleListener(EngineLifecycleListener listener) {
        listeners.remove(listener);
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /** Detaches every plugin and closes the channels. */
    public void destroy() {
        if (destroyed) {
            return;
        }
        for (EngineLifecycleListener listener : new HashSet<>(listeners)) {
            listener.onEngineWillDestroy();
        }
        registry.removeAll();
        dartExecutor.stop();
        destroyed = true;
    }

    public interface EngineLifecycleListener {
        void onPreEngineRestart();

        void onEngineWillDestroy();
    }
}
