// Stand-in for the guide SDK's missing settings store (jp.co.dalratix.omotenashiguidelib.AppSettings):
// kept in the SDK's SharedPreferences.
package jp.co.dalratix.omotenashiguidelib;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AppSettings {
    private static AppSettings instance;

    public static synchronized AppSettings getInstance() {
        if (instance == null || instance.context != OmotenashiGuide.getContext()) {
            instance = new AppSettings(OmotenashiGuide.getContext());
        }
        return instance;
    }

    private final Context context;

    private AppSettings(Context context) {
        this.context = context;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("OmotenashiGuideLib", Context.MODE_PRIVATE);
    }

    private String string(String key) {
        return prefs().getString(key, null);
    }

    private void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public String getUniqueId() { return string("unique_id"); }
    public void setUniqueId(String id) { put("unique_id", id); }
    public boolean isLogEnabled() { return prefs().getBoolean("log_enabled", false); }
    public void setLogEnabled(boolean enabled) { prefs().edit().putBoolean("log_enabled", enabled).apply(); }
    public Set<String> getLogGenres() { return new HashSet<>(prefs().getStringSet("log_genres", new HashSet<String>())); }
    public void setLogGenres(Set<String> genres) { prefs().edit().putStringSet("log_genres", genres == null ? null : new HashSet<>(genres)).apply(); }
    public Date getLastSyncDate() {
        long time = prefs().getLong("last_sync_date", -1);
        return time < 0 ? null : new Date(time);
    }
    public void setLastSyncDate(Date date) { prefs().edit().putLong("last_sync_date", date == null ? -1 : date.getTime()).apply(); }
    public String getSyncType() { return string("sync_type"); }
    public void setSyncType(String type) { put("sync_type", type); }
    public String getGroupId() { return string("group_id"); }
    public void setGroupId(String groupId) { put("group_id", groupId); }
    public String getAdvertisingId() { return string("advertising_id"); }
    public void setAdvertisingId(String id) { put("advertising_id", id); }
    public String getCustomId() { return string("custom_id"); }
    public void setCustomId(String id) { put("custom_id", id); }
    public String getCustomData() { return string("custom_data"); }
    public void setCustomData(String data) { put("custom_data", data); }
}
