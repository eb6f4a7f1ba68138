/*
 * Stand-in for the Repro SDK's Repro facade (io.repro:repro-android-sdk is not served by the
 * registries this build uses). A plain stand-in: it sends nothing; each call is only logged.
 */
package io.repro.android;

import android.util.Log;

import java.util.Map;

import io.repro.android.tracking.SearchProperties;

public class Repro {
	static final String TAG = "ReproStandIn";

	public static void setUserID(String id) {
		Log.d(TAG, "setUserID " + id);
	}

	public static void setStringUserProfile(String key, String value) {
		Log.d(TAG, "profile " + key + "=" + value);
	}

	public static void setIntUserProfile(String key, int value) {
		Log.d(TAG, "profile " + key + "=" + value);
	}

	public static void track(String name, Map<String, ?> properties) {
		Log.d(TAG, "track " + name + " " + properties);
	}

	public static void trackSearch(SearchProperties properties) {
		Log.d(TAG, "trackSearch " + properties);
	}
}
