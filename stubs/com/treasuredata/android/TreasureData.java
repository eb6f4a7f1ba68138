// Stand-in for the Treasure Data Android SDK (not served on Maven Central), with the members the
// app calls. Events are kept in memory with the columns the enabled auto-append options add, and
// uploadEvents() POSTs them as JSON ({"db.table": [records]}) to the API endpoint on a background
// thread. The system property "td.api.endpoint.override" (scheme://host:port) replaces the
// endpoint's host, so runs and tests reach the stand-in server on this machine.
package com.treasuredata.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Events live only in memory here, so a restart loses those not yet uploaded; the SDK keeps its
 * pending events in local storage on the device.
 */
public class TreasureData {
    private static String apiEndpoint = "https://us01.records.in.treasuredata.com";
    private static String defaultApiKey;
    /**
     * The key is only kept here; the SDK encrypts its locally buffered events with it.
     */
    private static String encryptionKey;
    /**
     * The flag is only kept: this stub writes no log either way, while the SDK writes debug logs
     * once logging is enabled.
     */
    private static boolean logging;
    private static TreasureData sharedInstance;
    private static final ExecutorService uploader = Executors.newSingleThreadExecutor();

    private final Context context;
    private final String apiKey;
    private String defaultDatabase;
    private String defaultTable;
    private boolean appendUniqId;
    private boolean appendModelInformation;
    private boolean appendAppInformation;
    private boolean appendLocaleInformation;
    private boolean serverSideUploadTimestamp;
    private String recordUuidColumn;
    private boolean customEventEnabled = true;
    /**
     * The flag is only kept: this stub records no app lifecycle events however it is set, while
     * the SDK records them when they are enabled.
     */
    private boolean appLifecycleEventEnabled = true;
    private final Map<String, List<Map<String, Object>>> pending = new LinkedHashMap<>();

    private static final TreasureData NULL_INSTANCE = new TreasureData();

    private TreasureData() {
        context = null;
        apiKey = null;
    }

    public TreasureData(Context context, String apiKey) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.apiKey = apiKey != null ? apiKey : defaultApiKey;
    }

    public static void initializeApiEndpoint(String endpoint) { apiEndpoint = endpoint; }
    public static void initializeDefaultApiKey(String key) { defaultApiKey = key; }
    public static void initializeEncryptionKey(String key) { encryptionKey = key; }
    public static void enableLogging() { logging = true; }
    public static void disableLogging() { logging = false; }

    public static synchronized TreasureData initializeSharedInstance(Context context, String apiKey) {
        sharedInstance = new TreasureData(context, apiKey);
        return sharedInstance;
    }

    public static synchronized TreasureData sharedInstance() {
        // As the SDK does, an instance that records nothing stands in until initializeSharedInstance.
        return sharedInstance != null ? sharedInstance : NULL_INSTANCE;
    }

    public void setDefaultDatabase(String database) { defaultDatabase = database; }
    public void setDefaultTable(String table) { defaultTable = table; }
    public void enableAutoAppendUniqId() { appendUniqId = true; }
    public void enableAutoAppendModelInformation() { appendModelInformation = true; }
    public void enableAutoAppendAppInformation() { appendAppInformation = true; }
    public void enableAutoAppendLocaleInformation() { appendLocaleInformation = true; }
    public void enableServerSideUploadTimestamp() { serverSideUploadTimestamp = true; }
    public void enableAutoAppendRecordUUID(String columnName) { recordUuidColumn = columnName; }

    /** The device's id for this SDK, made once and kept in preferences. */
    public String getUUID() {
        if (context == null) return null;
        SharedPreferences prefs = context.getSharedPreferences("td_sdk_info", Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    public void addEventWithCallback(String database, String table, Map<String, Object> record, TDCallback callback) {
        if (context == null) return;
        String db = database != null ? database : defaultDatabase;
        String tbl = table != null ? table : defaultTable;
        if (db == null || tbl == null) {
            if (callback != null) callback.onError("invalid_param", new IllegalArgumentException("database or table is null"));
            return;
        }
        Map<String, Object> event = new HashMap<>(record);
        if (appendUniqId) event.put("td_uuid", getUUID());
        // The SDK adds more columns for these options, such as the app version and the locale's
        // country; this stub adds only the ones below.
        if (appendModelInformation) {
            event.put("td_model", Build.MODEL);
            event.put("td_os_ver", Build.VERSION.SDK_INT);
        }
        if (appendAppInformation) event.put("td_app_package", context.getPackageName());
        if (appendLocaleInformation) event.put("td_locale_lang", Locale.getDefault().getLanguage());
        if (recordUuidColumn != null) event.put(recordUuidColumn, UUID.randomUUID().toString());
        synchronized (pending) {
            pending.computeIfAbsent(db + "." + tbl, k -> new ArrayList<>()).add(event);
        }
        if (callback != null) callback.onSuccess();
    }

    public void enableCustomEvent() { customEventEnabled = true; }
    public void disableCustomEvent() { customEventEnabled = false; }
    public void enableAppLifecycleEvent() { appLifecycleEventEnabled = true; }
    public void disableAppLifecycleEvent() { appLifecycleEventEnabled = false; }

    /** A custom event into the default database; dropped while custom events are disabled. */
    public void addEvent(String table, Map<String, Object> record) {
        if (!customEventEnabled) return;
        addEventWithCallback(null, table, record, null);
    }

    public void uploadEventsWithCallback(TDCallback callback) {
        uploadEvents(callback);
    }

    /** Sends the queued events; they are dropped from the queue only when the server accepted them. */
    public void uploadEvents() {
        uploadEvents(null);
    }

    private void uploadEvents(final TDCallback callback) {
        final Map<String, List<Map<String, Object>>> batch;
        synchronized (pending) {
            if (pending.isEmpty()) {
                if (callback != null) callback.onSuccess();
                return;
            }
            batch = new LinkedHashMap<>(pending);
            pending.clear();
        }
        uploader.execute(() -> {
            try {
                JSONObject body = new JSONObject();
                for (Map.Entry<String, List<Map<String, Object>>> e : batch.entrySet()) {
                    JSONArray records = new JSONArray();
                    for (Map<String, Object> r : e.getValue()) records.put(new JSONObject(r));
                    body.put(e.getKey(), records);
                }
                HttpURLConnection conn = (HttpURLConnection) new URL(endpointUrl()).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("X-TD-Write-Key", apiKey == null ? "" : apiKey);
                if (serverSideUploadTimestamp) conn.setRequestProperty("X-TD-Server-Side-Timestamp", "time");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                int code = conn.getResponseCode();
                conn.disconnect();
                if (code / 100 != 2) {
                    requeue(batch);
                    if (callback != null) callback.onError("server_error", new java.io.IOException("HTTP " + code));
                } else if (callback != null) {
                    callback.onSuccess();
                }
            } catch (Exception ex) {
                requeue(batch);
                if (callback != null) callback.onError("network_error", ex);
            }
        });
    }

    private void requeue(Map<String, List<Map<String, Object>>> batch) {
        synchronized (pending) {
            for (Map.Entry<String, List<Map<String, Object>>> e : batch.entrySet()) {
                pending.computeIfAbsent(e.getKey(), k -> new ArrayList<>()).addAll(0, e.getValue());
            }
        }
    }

    private static String endpointUrl() {
        String override = System.getProperty("td.api.endpoint.override");
        if (override == null || override.isEmpty()) return apiEndpoint;
        URI uri = URI.create(apiEndpoint);
        return override + (uri.getRawPath() == null ? "" : uri.getRawPath());
    }
}
