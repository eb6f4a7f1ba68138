/*
 * Reads and writes single values in the app's default SharedPreferences, one key per call. Each
 * put or remove opens its own editor and calls apply, so the change shows in memory at once and is
 * written to disk in the background. A get on a key stored with another type throws
 * ClassCastException.
 */
package jp.solvolor.LibClient;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** Single values in the app's default SharedPreferences. */
@SuppressWarnings("deprecation")
public class PreferencesUtils {

	/**
	 * Looks the shared instance up on every call; nothing is cached here.
	 */
	static SharedPreferences sp(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return sp(context).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		sp(context).edit().putBoolean(key, value).apply();
	}

	public static String getString(Context context, String key, String defValue) {
		return sp(context).getString(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		sp(context).edit().putString(key, value).apply();
	}

	public static long getLong(Context context, String key, long defValue) {
		return sp(context).getLong(key, defValue);
	}

	public static void putLong(Context context, String key, long value) {
		sp(context).edit().putLong(key, value).apply();
	}

	public static void remove(Context context, String key) {
		sp(context).edit().remove(key).apply();
	}
}
