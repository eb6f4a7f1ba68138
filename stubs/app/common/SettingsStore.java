package app.common;

import android.content.Context;

/**
 * Stand-in for the module host's settings store (vendor framework, not published): integers kept
 * in the app's SharedPreferences file "klop2_settings".
 */
public final class SettingsStore {

    private static final SettingsStore INSTANCE = new SettingsStore();

    private SettingsStore() {
    }

    public static SettingsStore getInstance() {
        return INSTANCE;
    }

    public int getInt(Context context, String key, int defaultValue) {
        return context.getSharedPreferences("klop2_settings", Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public void putInt(Context context, String key, int value) {
        context.getSharedPreferences("klop2_settings", Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
