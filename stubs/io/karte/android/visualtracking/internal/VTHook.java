// Stand-in for the KARTE Android SDK (io.karte.android, not served on Maven Central): the hook its
// build plugin weaves into click handlers. Each action is tracked as a visual-tracking event.
package io.karte.android.visualtracking.internal;

import io.karte.android.tracking.Tracker;
import java.util.HashMap;
import java.util.Map;

public final class VTHook {
    private VTHook() {
    }

    public static void hookAction(String actionName, Object[] args) {
        Map<String, Object> values = new HashMap<>();
        values.put("action", actionName);
        if (args != null && args.length > 0 && args[0] instanceof android.view.View) {
            android.view.View view = (android.view.View) args[0];
            values.put("target", view.getClass().getName() + "#" + view.getId());
        }
        Tracker.track("_vt_action", values);
    }
}
