// Stand-in for the KARTE notifications library (io.karte.android, not served on Maven Central):
// keeps the FCM token and reports it as the SDK does, with a plugin_native_app_identify event.
package io.karte.android.notifications;

import io.karte.android.tracking.Tracker;
import java.util.HashMap;
import java.util.Map;

public final class Notifications {
    private static String fcmToken;

    private Notifications() {
    }

    public static void registerFCMToken(String token) {
        if (token == null || token.equals(fcmToken)) {
            return;
        }
        fcmToken = token;
        Map<String, Object> values = new HashMap<>();
        values.put("fcm_token", token);
        values.put("subscribe", true);
        Tracker.track("plugin_native_app_identify", values);
    }

    public static String getFcmToken() {
        return fcmToken;
    }
}
