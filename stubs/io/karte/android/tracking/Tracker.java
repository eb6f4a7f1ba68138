/*
 * Stand-in for the KARTE Android SDK's Tracker (io.karte.android:core is not served by the
 * registries this build uses). A plain stand-in: it sends nothing; each call is only logged.
 */
package io.karte.android.tracking;

import android.util.Log;

import java.util.Map;

public class Tracker {
	static final String TAG = "KarteStandIn";

	public static void identify(String userId) {
		Log.d(TAG, "identify " + userId);
	}

	public static void identify(String userId, Map<String, ?> values) {
		Log.d(TAG, "identify " + userId + " " + values);
	}

	public static void view(String viewName, String title) {
		Log.d(TAG, "view " + viewName + " " + title);
	}

	public static void track(String name) {
		Log.d(TAG, "track " + name);
	}

	public static void track(String name, Map<String, ?> values) {
		Log.d(TAG, "track " + name + " " + values);
	}
}
