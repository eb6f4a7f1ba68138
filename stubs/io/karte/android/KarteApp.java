// Stand-in for the KARTE Android SDK (io.karte.android, not served on Maven Central): the app
// object, with the members the app calls. It keeps the app key, the visitor id (made once, kept in
// preferences) and the opt-out state (kept too); events go to Tracker's queue.
package io.karte.android;

import android.content.Context;
import android.content.SharedPreferences;
import java.util.UUID;

public final class KarteApp {
    private static final String PREFS = "io.karte.android.Tracker";
    private static Context context;
    private static String appKey;

    private KarteApp() {
    }

    public static void setup(Context context, String appKey) {
        KarteApp.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        KarteApp.appKey = appKey;
    }

    public static boolean isInitialized() {
        return context != null && appKey != null && !appKey.isEmpty();
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getVisitorId() {
        if (context == null) return "";
        SharedPreferences prefs = prefs();
        String id = prefs.getString("visitor_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("visitor_id", id).apply();
        }
        return id;
    }

    public static boolean isOptOut() {
        return context == null || prefs().getBoolean("opt_out", false);
    }

    public static void optIn() {
        if (context != null) prefs().edit().putBoolean("opt_out", false).apply();
    }

    /** Stops tracking and drops the events not yet sent. */
    public static void optOut() {
        if (context != null) prefs().edit().putBoolean("opt_out", true).apply();
        io.karte.android.tracking.Tracker.clear();
    }

    public static Context getContext() {
        return context;
    }

    private static SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
