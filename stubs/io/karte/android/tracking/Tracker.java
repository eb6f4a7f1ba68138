// Stand-in for the KARTE Android SDK (io.karte.android, not served on Maven Central): event
// tracking. Events of a set-up, opted-in app are queued with the visitor id, as the SDK queues them
// for its server (which is not reached here); pending() shows what would be sent.
package io.karte.android.tracking;

import io.karte.android.KarteApp;
import org.json.JSONObject;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Tracker {
    private static final List<Map<String, Object>> queue = new ArrayList<>();

    private Tracker() {
    }

    public static void track(String name) {
        track(name, (Map<String, ?>) null);
    }

    public static void track(String name, Map<String, ?> values) {
        if (!KarteApp.isInitialized() || KarteApp.isOptOut()) {
            return;
        }
        Map<String, Object> event = new HashMap<>();
        event.put("event_name", name);
        event.put("values", values == null ? Collections.emptyMap() : new HashMap<>(values));
        event.put("visitor_id", KarteApp.getVisitorId());
        event.put("date", System.currentTimeMillis() / 1000);
        synchronized (queue) {
            queue.add(event);
        }
    }

    public static void track(String name, JSONObject values) {
        Map<String, Object> v = new HashMap<>();
        if (values != null) {
            for (Iterator<String> it = values.keys(); it.hasNext(); ) {
                String k = it.next();
                v.put(k, values.opt(k));
            }
        }
        track(name, v);
    }

    public static void identify(String userId) {
        identify(userId, null);
    }

    public static void identify(String userId, Map<String, ?> values) {
        Map<String, Object> v = values == null ? new HashMap<>() : new HashMap<>(values);
        v.put("user_id", userId);
        track("identify", v);
    }

    public static void view(String viewName, String title) {
        Map<String, Object> v = new HashMap<>();
        v.put("view_name", viewName);
        v.put("title", title);
        track("view", v);
    }

    public static List<Map<String, Object>> pending() {
        synchronized (queue) {
            return new ArrayList<>(queue);
        }
    }

    public static void clear() {
        synchronized (queue) {
            queue.clear();
        }
    }
}
