// Stand-in for the Flutter embedding (io.flutter): the activity that hosts a FlutterEngine. It
// draws nothing; it takes the engine from provideFlutterEngine (or makes its own), attaches it,
// lets the subclass configure it, and detaches (and destroys its own engine) when destroyed.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;
    private boolean isFlutterEngineFromHost;

    public static NewEngineIntentBuilder withNewEngine() {
        return new NewEngineIntentBuilder(FlutterActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = provideFlutterEngine(this);
        isFlutterEngineFromHost = flutterEngine != null;
        if (flutterEngine == null) {
            flutterEngine = new FlutterEngine(this);
        }
        flutterEngine.getActivityControlSurface().attachToActivity(this, false);
        configureFlutterEngine(flutterEngine);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (flutterEngine != null) {
            if (!flutterEngine.isDestroyed()) {
                flutterEngine.getActivityControlSurface().detachFromActivity(isChangingConfigurations());
                if (!isFlutterEngineFromHost) {
                    flutterEngine.destroy();
                }
            }
            flutterEngine = null;
        }
    }

    public FlutterEngine provideFlutterEngine(Context context) {
        return null;
    }

    /**
     * The empty body registers no plugins here, while Flutter's FlutterActivity registers the
     * generated plugins in this method unless the engine came from the host.
     */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    protected FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    public static class NewEngineIntentBuilder {
        private final Class<? extends FlutterActivity> activityClass;

        protected NewEngineIntentBuilder(Class<? extends FlutterActivity> activityClass) {
            this.activityClass = activityClass;
        }

        /**
         * The intent carries no extras, unlike Flutter's builder, which adds the initial route and
         * background mode.
         */
        public Intent build(Context context) {
            return new Intent(context, activityClass);
        }
    }
}
