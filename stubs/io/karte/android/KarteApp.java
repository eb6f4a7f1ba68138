/*
 * Stand-in for the KARTE Android SDK's KarteApp (io.karte.android:core is not served by the
 * registries this build uses). Not the vendor's SDK: setup keeps the app key and the context,
 * and the opt-in / opt-out choice is kept in the app's preferences, as the SDK keeps it, so that
 * it survives a restart. Nothing is sent anywhere.
 */
package io.karte.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public final class KarteApp {
	static final String TAG = "KarteStandIn";
	private static final String PREFS = "io.karte.android.standin";
	private static final String KEY_OPT_OUT = "opt_out";

	private static Context context;
	private static String appKey;

	private KarteApp() {
	}

	public static void setup(Context context, String appKey) {
		KarteApp.context = context.getApplicationContext();
		KarteApp.appKey = appKey;
		Log.d(TAG, "setup " + appKey);
	}

	public static void optIn() {
		setOptOut(false);
	}

	public static void optOut() {
		setOptOut(true);
	}

	private static void setOptOut(boolean optOut) {
		Log.d(TAG, optOut ? "optOut" : "optIn");
		if (context == null) {
			return;
		}
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		prefs.edit().putBoolean(KEY_OPT_OUT, optOut).apply();
	}
}
