// Stand-in for the Flutter embedding (io.flutter): what an ActivityAware plugin gets of the activity.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

public interface ActivityPluginBinding {
    Activity getActivity();
}
