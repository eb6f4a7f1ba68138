/*
 * Stores this app's logging state in two private SharedPreferences files: "alog" holds operation
 * mode, counters, timestamps, config data and out-of-service snapshots, and "alog_agreement" holds
 * the user agreement flag and the forced opt-out flag. Most scalar values go through
 * getPreferenceValue and setPreferenceValue, which pick getLong, getInt or getBoolean by which
 * case list names the key, so each key keeps one fixed value type. Those two methods,
 * deletePreferenceData and every out-of-service method are static synchronized and so share one
 * lock on the class object; the other accessors do not take it. getAlogState combines the opt-out
 * flag, the operation mode and the agreement flag into a single state code, and
 * getServiceEnableOnPref moves a legacy agreement value from "alog" into "alog_agreement" the
 * first time it finds one.
 */
package com.android.alog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * Get/Set Preference Value
 */
public abstract class AlogPreferenceUtil {
    /*TAG*/
    private static final String TAG = "UtilSharedPreferencesBase";
    /**
     * Keys in the "alog" file. The case group in getPreferenceValue and setPreferenceValue that
     * lists a key fixes its type as long, int or boolean. A key must always be written and read
     * with that same type, because SharedPreferences throws ClassCastException when the stored
     * type differs from the getter used.
     */
    private static final String PASSIVE_LOG_COLLECTABLE_TIME = "passive_log_collectable_time";
    private static final String OUT_OF_SERVICE_LOG_COUNT = "out_of_service_log_count";
    private static final String PASSIVE_LOCATION_LOG_COUNT = "passive_location_log_count";
    private static final String PASSIVE_LOCATION_RECEIVE_COUNT = "passive_location_receive_count";
    private static final String LOG_VERSION = "log_version";
    private static final String LOG_SEND_TIME = "log_send_time";
    private static final String OPERATION_CHECK_TIME = "operation_check_time";
    /**
     * This string is the name under which values already sit on devices. Changing its text, even
     * only its spelling, would leave the old entry unread, and reads would fall back to their
     * default of 0.
     */
    private static final String BACKLIGHT_LOGGING_COLLECTION_LAST_DATE = "backlight_logging_collecion_lasta_date";
    private static final String ROAMING_CHECK_LAST_DATE = "roaming_check_last_date";
    private static final String MANUAL_LOGGING_COLLECTION_LAST_DATE = "manual_logging_collection_last_date";
    private static final String ENABLE_CONFIG = "enable_config";

    /*Agreement*/
    public static String AGREEMENT_ON_KEY = "alog_agreement_on";
    /*API Level*/
    public static String API_LEVEL_KEY = "alog_api_level_of_config_dl";
    /*Cancel to opt-out Flag*/
    public static String FORCE_OPT_OUT_KEY = "alog_force_opt_out";
    /*Job Module Number*/
    private static final String KEY_JOB_MODULE_NUMBER = "alog_job_module_number";
    /*Job Count*/
    private static final String KEY_JOB_COUNT = "alog_job_count";
    /*Config Data*/
    private static final String KEY_CONFIG_DATA = "alog_config_data";
    /*Config Data DL Time*/
    private static final String KEY_CONFIG_DATA_DL_TIME = "alog_config_data_dl_time";
    /*Enable Debug Intent*/
    private static final String ENABLE_DEBUG_INTENT = "enable_debug_intent";
    /*Collection Log Count*/
    private static final String COLLECTION_LOG_COUNT_AUTO_FG = "collection_log_count_auto_fg";
    /**
     * Per-mode collection counters, split by foreground and background. All are in the int group
     * and their wrappers read them with a default of 0.
     */
    private static final String COLLECTION_LOG_COUNT_AUTO_BG = "collection_log_count_auto_bg";
    private static final String COLLECTION_LOG_COUNT_MANUAL_FG = "collection_log_count_manual_fg";
    private static final String COLLECTION_LOG_COUNT_MANUAL_BG = "collection_log_count_manual_bg";
    private static final String COLLECTION_LOG_COUNT_BACKLIGHT_FG = "collection_count_backlight_fg";
    private static final String COLLECTION_LOG_COUNT_BACKLIGHT_BG = "collection_count_backlight_bg";
    /**
     * Running total. deleteOldParameters adds the legacy daily count into this value before it
     * removes the legacy key.
     */
    private static final String COLLECTION_LOG_COUNT_PASSIVE = "collection_log_count_passive";
    private static final String COLLECTION_LOG_COUNT_TOTAL = "collection_log_count_total";
    /**
     * These keys are not written anywhere in this class, and only DAILY_COLLECTION_LOG_COUNT is
     * read through a case of its own. They are used only by deleteOldParameters, which removes them.
     */
    private static final String DAILY_COLLECTION_LOG_COUNT = "daily_collection_log_count";
    private static final String DAILY_COLLECTION_LOG_COUNT_BACKLIGHT = "daily_collection_log_count_backlight";
    private static final String DAILY_MAX_LOG_COUNT = "daily_max_log_count";
    private static final String MAX_LOG_COUNT = "max_log_count";
    private static final String COLLECTION_SPAN = "collection_span";
    private static final String RATE_RESTRICT = "rate_restrict";
    private static final String DAILY_MAX_BL_LOG_COUNT = "daily_max_bl_log_count";
    private static final String COLLECTION_BL_SPAN = "collection_bl_span";
    private static final String RATE_BL_RESTRICT = "rate_bl_restrict";
    /*Operation Mode*/
    private static final String KEY_OPERATION_MODE = "alog_operation_mode";
    /*Collection Log Next Time*/
    private static final String KEY_COLLECTION_LOG_NEXT_TIME = "collection_log_next_time";
    /*Boost Mode Start Time*/
    private static final String KEY_BOOST_MODE_START_TIME = "boost_mode_start_time";
    /*Daily Log Clear Done Time*/
    private static final String DAILY_LOG_CLEAR_DONE = "daily_log_clear_done_time";
    /*Daily Log Clear Time*/
    private static final String DAILY_LOG_CLEAR_TIME = "daily_log_clear_time";

    /**
     * Long timestamp, read and written only through the long group of the generic methods.
     */
    private static final String BG_NETWORK_LOCATION_TIME = "bg_network_location_start_time";

    /**
     * The event type (int) and its time (long) are written together in one editor by
     * setOutOfServiceRecentEvent and removed together by clearOutOfServiceRecentEvent.
     */
    private static final String OUT_OF_SERVICE_RECENT_EVENT = "out_of_service_recent_event";
    private static final String OUT_OF_SERVICE_RECENT_EVENT_TIME = "out_of_service_recent_event_time";

    /**
     * Integer fields of the stored cell snapshot. setOutOfServiceSectorInfo writes them,
     * getOutOfServiceSectorInfo reads them back with Integer.MIN_VALUE for any that are absent,
     * and clearOutOfServiceSectorInfo removes them.
     */
    private static final String OUT_OF_SERVICE_SECTOR_ID = "out_of_service_sector_id";
    private static final String OUT_OF_SERVICE_E_NODE_ID = "out_of_service_e_node_id";
    private static final String OUT_OF_SERVICE_TAC = "out_of_service_tac";
    private static final String OUT_OF_SERVICE_PCI = "out_of_service_pci";
    private static final String OUT_OF_SERVICE_RSRP = "out_of_service_rsrp";
    private static final String OUT_OF_SERVICE_RSRQ = "out_of_service_rsrq";
    private static final String OUT_OF_SERVICE_SINR = "out_of_service_sinr";

    private static final String OUT_OF_SERVICE_FREQ = "out_of_service_freq";
    private static final String OUT_OF_SERVICE_DISPLAY_ICON = "out_of_service_display_icon";
    private static final String OUT_OF_SERVICE_BAND_NUM = "out_of_service_band_num";

    /**
     * These three keys hold JSON strings, not ints. That is why they appear in no case of the
     * generic switch and are handled only by the sector-info methods.
     */
    private static final String OUT_OF_SERVICE_NEIGHBOR_CELL = "out_of_service_neighbor_cell";
    private static final String OUT_OF_SERVICE_NR_CELL = "out_of_service_nr_cell";
    private static final String OUT_OF_SERVICE_NR_NEIGHBOR_CELL = "out_of_service_nr_neighbor_cell";
    /**
     * Long timestamps in the long case group. The wrappers read them with DEFAULT_LONG, so an
     * absent key reads as 0.
     */
    private static final String OUT_OF_SERVICE_COLLECTABLE_TIME = "out_of_service_collectable_time";
    private static final String LOCATION_COMPLETE_TIME = "location_complete_time";

    /**
     * The simple-log count is in the int group and its mode end time is in the long group.
     */
    private static final String OUT_OF_SERVICE_SIMPLE_LOG_COUNT = "out_of_service_simple_log_count";
    private static final String OUT_OF_SERVICE_SIMPLE_LOG_MODE_END_TIME = "out_of_service_simple_log_mode_end_time";

    /**
     * Ten int keys, five for the latest service state and five for the previous one. They are only
     * written, read and removed as a set by the three out-of-service status methods.
     */
    private static final String OUT_OF_SERVICE_LATEST_STATE = "out_of_service_latest_state";
    private static final String OUT_OF_SERVICE_LATEST_NETWORK_SYSTEM = "out_of_service_latest_network_system";
    private static final String OUT_OF_SERVICE_LATEST_CELLULAR = "out_of_service_latest_cellular";
    private static final String OUT_OF_SERVICE_LATEST_SUBSCRIPTION_ID = "out_of_service_latest_subscription_id";
    private static final String OUT_OF_SERVICE_LATEST_COMM_SYSTEM = "out_of_service_latest_comm_system";
    private static final String OUT_OF_SERVICE_PREVIOUS_STATE = "out_of_service_previous_state";
    private static final String OUT_OF_SERVICE_PREVIOUS_NETWORK_SYSTEM = "out_of_service_previous_network_system";
    private static final String OUT_OF_SERVICE_PREVIOUS_CELLULAR = "out_of_service_previous_cellular";
    private static final String OUT_OF_SERVICE_PREVIOUS_SUBSCRIPTION_ID = "out_of_service_previous_subscription_id";
    private static final String OUT_OF_SERVICE_PREVIOUS_COMM_SYSTEM = "out_of_service_previous_comm_system";

    /**
     * A boxed Long, so it can be passed as the Object default to getPreferenceValue and pass the
     * (Long) cast on the long branch. A plain int literal would box to Integer and end up in the
     * ClassCastException fallback.
     */
    public static final Long DEFAULT_LONG = 0L;

    /**
     * Every accessor opens its file here, and this class only ever uses the names "alog" and
     * "alog_agreement". MODE_PRIVATE keeps the file readable only by this app. Android keeps one
     * SharedPreferences instance per name in a process, so repeated calls are cheap and share the
     * same in-memory map.
     */
    public static SharedPreferences getPreferences(Context context, String pref) {
        return context.getSharedPreferences(pref, Context.MODE_PRIVATE);
    }

    /**
     * Picks the typed getter by key. Keys in no case skip the file entirely and return
     * defaultValue. A null key throws NullPointerException, because a switch on a null String
     * does. The caller must pass a default boxed to the key's group type. Example:
     * getPreferenceValue(ctx, LOG_VERSION, -1) with nothing stored goes to the int branch and
     * returns Integer -1.
     */
    public static synchronized Object getPreferenceValue(Context context, String type, Object defaultValue) {
        try {
            // Always the "alog" file. Keys stored in "alog_agreement" cannot be read through this
            // method.
            SharedPreferences pref = getPreferences(context, "alog");
            switch (type) {
                case BG_NETWORK_LOCATION_TIME:
                case KEY_COLLECTION_LOG_NEXT_TIME:
                case DAILY_LOG_CLEAR_DONE:
                case DAILY_LOG_CLEAR_TIME:
                case KEY_BOOST_MODE_START_TIME:
                case OPERATION_CHECK_TIME:
                case LOG_SEND_TIME:
                case OUT_OF_SERVICE_COLLECTABLE_TIME:
                case PASSIVE_LOG_COLLECTABLE_TIME:
                case OUT_OF_SERVICE_SIMPLE_LOG_MODE_END_TIME:
                case BACKLIGHT_LOGGING_COLLECTION_LAST_DATE:
                case ROAMING_CHECK_LAST_DATE:
                case MANUAL_LOGGING_COLLECTION_LAST_DATE:
                case LOCATION_COMPLETE_TIME:
                    // The default is cast before the read. Passing Integer 0 for one of these long
                    // keys therefore throws ClassCastException, which is caught below, and that
                    // same Integer is then returned.
                    return pref.getLong(type, (Long) defaultValue);
                case PASSIVE_LOCATION_LOG_COUNT:
                case PASSIVE_LOCATION_RECEIVE_COUNT:
                case OUT_OF_SERVICE_LOG_COUNT:
                case OUT_OF_SERVICE_SIMPLE_LOG_COUNT:
                case LOG_VERSION:
                case COLLECTION_LOG_COUNT_AUTO_BG:
                case COLLECTION_LOG_COUNT_AUTO_FG:
                case COLLECTION_LOG_COUNT_MANUAL_FG:
                case COLLECTION_LOG_COUNT_MANUAL_BG:
                case COLLECTION_LOG_COUNT_BACKLIGHT_BG:
                case COLLECTION_LOG_COUNT_BACKLIGHT_FG:
                case COLLECTION_LOG_COUNT_PASSIVE:
                case COLLECTION_LOG_COUNT_TOTAL:
                case DAILY_COLLECTION_LOG_COUNT:
                    // DAILY_COLLECTION_LOG_COUNT is listed here only for reading.
                    // setPreferenceValue has no case for it.
                    return pref.getInt(type, (Integer) defaultValue);
                case KEY_OPERATION_MODE:
                case ENABLE_CONFIG:
                    // Boolean keys. The caller supplies the default, and for example
                    // getAlogOperationMode passes true.
                    return pref.getBoolean(type, (Boolean) defaultValue);
            }
        } catch (ClassCastException e) {
            DebugLog.logErrorWithThrowable(TAG, "ClassCastException1", e);
        }
        // Reached both for keys outside every case and after a caught cast failure. The caller's
        // own cast of the result then expects the default's type.
        return defaultValue;
    }

    /**
     * Typed write for the same key groups as getPreferenceValue, with DAILY_COLLECTION_LOG_COUNT
     * left out. A key in no case is dropped without any error, so a new key must be added to both
     * switches. There is no catch here. A value boxed as the wrong type throws ClassCastException
     * to the caller, and a null value throws NullPointerException when it is unboxed for putLong,
     * putInt or putBoolean.
     */
    public static synchronized void setPreferenceValue(Context context, String type, Object value) {
        SharedPreferences pref = getPreferences(context, "alog");
        switch (type) {
            case ROAMING_CHECK_LAST_DATE:
            case DAILY_LOG_CLEAR_DONE:
            case KEY_COLLECTION_LOG_NEXT_TIME:
            case KEY_BOOST_MODE_START_TIME:
            case OPERATION_CHECK_TIME:
            case LOG_SEND_TIME:
            case DAILY_LOG_CLEAR_TIME:
            case BG_NETWORK_LOCATION_TIME:
            case OUT_OF_SERVICE_COLLECTABLE_TIME:
            case PASSIVE_LOG_COLLECTABLE_TIME:
            case OUT_OF_SERVICE_SIMPLE_LOG_MODE_END_TIME:
            case BACKLIGHT_LOGGING_COLLECTION_LAST_DATE:
            case MANUAL_LOGGING_COLLECTION_LAST_DATE:
            case LOCATION_COMPLETE_TIME:
                // apply() updates the in-memory map at once, so a following get sees the value,
                // and it writes to disk in the background without reporting whether the write
                // worked.
                pref.edit().putLong(type, (Long) value).apply();
                return;
            case PASSIVE_LOCATION_LOG_COUNT:
            case PASSIVE_LOCATION_RECEIVE_COUNT:
            case OUT_OF_SERVICE_LOG_COUNT:
            case OUT_OF_SERVICE_SIMPLE_LOG_COUNT:
            case LOG_VERSION:
            case COLLECTION_LOG_COUNT_AUTO_BG:
            case COLLECTION_LOG_COUNT_AUTO_FG:
            case COLLECTION_LOG_COUNT_MANUAL_FG:
            case COLLECTION_LOG_COUNT_MANUAL_BG:
            case COLLECTION_LOG_COUNT_BACKLIGHT_BG:
            case COLLECTION_LOG_COUNT_BACKLIGHT_FG:
            case COLLECTION_LOG_COUNT_PASSIVE:
            case COLLECTION_LOG_COUNT_TOTAL:
                pref.edit().putInt(type, (Integer) value).apply();
                return;
            case KEY_OPERATION_MODE:
            case ENABLE_CONFIG:
                pref.edit().putBoolean(type, (Boolean) value).apply();
                return;
        }
    }

    /**
     * Returns 3 when forced opt-out is set, 2 when the operation mode is off, 1 when the mode is
     * on and the agreement is given, and 0 when the mode is on but there is no agreement. Example:
     * opt-out false, mode true and agreement false give 0. Opt-out true always gives 3, whatever
     * the other two flags are.
     */
    public static int getAlogState(Context context) {
        /**
         * Out:0, on:1, off:2, optout:3
         */
        DebugLog.logInfo(TAG, "start - getAlogState(Context)");
        int state;
        //Opt-out
        if (getForceOptOutStatus(context)) {
            // The opt-out check runs first, so it wins over both the mode and the agreement.
            state = 3;
        } else if (AlogPrefs.getAlogOperationMode(context)) {
            //On
            if (getServiceEnableOnPref(context)) {
                // Reached only when there is no opt-out and AlogPrefs.getAlogOperationMode, not
                // the method of the same name in this class, returned true. The agreement flag
                // then picks 1 or 0.
                state = 1;
            } else {
                //Out
                state = 0;
            }
        } else {
            //Off
            state = 2;
        }
        DebugLog.logInfo(TAG, "end - getAlogState(Context) ret = " + state);
        return state;
    }

    /**
     * Stores the flag through setPreferenceValue, so the write is applied asynchronously and no
     * success value comes back.
     */
    public static void setAlogOperationMode(Context context, boolean onOff) {
        DebugLog.logInfo(TAG, "start - setAlogOperationMode(Context, long)");
        DebugLog.logInfo(TAG, "end - setAlogOperationMode(Context, long)");
        setPreferenceValue(context, KEY_OPERATION_MODE, onOff);
    }

    /**
     * An absent key reads as true, so until setAlogOperationMode(false) is called the mode counts
     * as on.
     */
    public static boolean getAlogOperationMode(Context context) {
        DebugLog.logInfo(TAG, "start - getAlogOperationMode(Context)");
        // The default setting is "On"
        boolean state = (Boolean) getPreferenceValue(context, KEY_OPERATION_MODE, true);
        DebugLog.logInfo(TAG, "end - getAlogOperationMode(Context) ret = " + state);
        return state;
    }

    /**
     * Reads the agreement flag and moves it out of "alog" if it is still there. First call with a
     * legacy value: "alog" holds true, the key is removed from "alog", true is committed to
     * "alog_agreement", and true is returned. Every later call finds no key in "alog" and reads
     * "alog_agreement", with a default of false.
     */
    public static boolean getServiceEnableOnPref(Context context) {
        DebugLog.logInfo(TAG, "start - getServiceEnableOnPref(Context)");
        boolean enable;
        //Check old version
        SharedPreferences pref = getPreferences(context, "alog");
        // This tests whether the key is present, not its value, so a stored false is moved as
        // well.
        if (pref.contains(AGREEMENT_ON_KEY)) {
            // Move the value from the old preference file to the agreement file
            enable = pref.getBoolean(AGREEMENT_ON_KEY, false);
            // The legacy key is committed away before the new write, so later calls take the else
            // branch. The second commit's result is only logged, and the method returns the moved
            // value whether or not that commit succeeded.
            deletePreferenceData(context, AGREEMENT_ON_KEY, "alog");
            boolean ret = getPreferences(context, "alog_agreement").edit().putBoolean(AGREEMENT_ON_KEY, enable).commit();
            DebugLog.logInfo(TAG, "getServiceEnableOnPref(Context) Old Version ret = " + ret);
        } else {
            enable = getPreferences(context, "alog_agreement").getBoolean(AGREEMENT_ON_KEY, false);
            DebugLog.logInfo(TAG, "getServiceEnableOnPref(Context) ret = " + enable);
        }
        return enable;
    }

    /**
     * Writes the agreement flag with commit(), which blocks until the disk write finishes and
     * returns its success, unlike the apply()-based setters.
     */
    public static boolean setServiceEnableOnPref(Context context, boolean use) {
        DebugLog.logInfo(TAG, "start - setServiceEnableOnPref(Context, boolean)");
        SharedPreferences.Editor editor =
                getPreferences(context, "alog_agreement").edit();
        editor.putBoolean(AGREEMENT_ON_KEY, use);
        boolean ret = editor.commit();
        DebugLog.logInfo(TAG, "end - setServiceEnableOnPref(Context, boolean) ret = " + ret);
        return ret;
    }

    /**
     * Removes one key from the named file. A null context, key or name makes it only log and
     * change nothing. commit() blocks the calling thread until the file is written. The method is
     * synchronized on the same class lock as the generic get and set.
     */
    public static synchronized void deletePreferenceData(Context context, String key, String name) {
        DebugLog.logInfo(TAG, "start - deletePreferenceData(Context,String,String)");
        if (context != null && key != null && name != null) {
            SharedPreferences.Editor editor = getPreferences(context, name).edit();
            editor.remove(key);
            boolean ret = editor.commit();
            DebugLog.logInfo(TAG, "end - deletePreferenceData(Context,String,String) Preference delete =" + ret);
        } else {
            DebugLog.logInfo(TAG, "end - param null deletePreferenceData(Context,String,String)");
        }
    }

    /**
     * Returns null when no config data has been stored. The string is kept exactly as
     * setConfigData received it.
     */
    public static String getConfigData(Context context) {
        DebugLog.logInfo(TAG, "start - getConfigData(Context)");
        SharedPreferences pref = getPreferences(context, "alog");
        String ret = pref.getString(KEY_CONFIG_DATA, null);
        DebugLog.logInfo(TAG, "end - getConfigData(Context): configData=" + ret);
        return ret;
    }

    /**
     * Uses commit(), so true means the config text is already on disk.
     */
    public static boolean setConfigData(Context context, String configData) {
        DebugLog.logInfo(TAG, "start - setConfigData(): configData=" + configData);
        SharedPreferences.Editor editor = getPreferences(context, "alog").edit();
        editor.putString(KEY_CONFIG_DATA, configData);
        boolean ret = editor.commit();
        DebugLog.logInfo(TAG, "end - setConfigData(): ret=" + ret);
        return ret;
    }

    /**
     * Returns 0 when no download time has been stored.
     */
    public static long getConfigDataDlTime(Context context) {
        DebugLog.logInfo(TAG, "start - getConfigDataDlTime()");
        SharedPreferences pref = getPreferences(context, "alog");
        long configDataDlTime = pref.getLong(KEY_CONFIG_DATA_DL_TIME, 0);
        DebugLog.logInfo(TAG, "end - getConfigDataDlTime(): configDataDlTime=" + configDataDlTime);
        return configDataDlTime;
    }

    public static boolean setConfigDataDlTime(Context context, long configDataDlTime) {
        DebugLog.logInfo(TAG, "start - setConfigDataDlTime(): dlTime=" + configDataDlTime);
        SharedPreferences.Editor editor = getPreferences(context, "alog").edit();
        editor.putLong(KEY_CONFIG_DATA_DL_TIME, configDataDlTime);
        boolean ret = editor.commit();
        DebugLog.logInfo(TAG, "end - setConfigDataDlTime(): ret=" + ret);
        return ret;
    }

    /**
     * Reads the key directly rather than through getPreferenceValue, which has no case for it.
     * Returns 0 when absent.
     */
    public static int getJobCount(Context context) {
        DebugLog.logInfo(TAG, "start - getJobCount()");
        SharedPreferences pref = getPreferences(context, "alog");
        int jobCount = pref.getInt(KEY_JOB_COUNT, 0);
        DebugLog.logInfo(TAG, "end - getJobCount(): jobCount=" +
                jobCount);
        return jobCount;
    }

    /**
     * Stored with commit(). The result tells whether the disk write succeeded.
     */
    public static boolean setJobCount(Context context, int jobCount) {
        DebugLog.logInfo(TAG, "start - setJobCount(): count=" + jobCount);
        SharedPreferences.Editor editor = getPreferences(context, "alog").edit();
        editor.putInt(KEY_JOB_COUNT, jobCount);
        boolean ret = editor.commit();
        DebugLog.logInfo(TAG, "end - setJobCount(): ret=" + ret);
        return ret;
    }

    /**
     * Direct int read with a default of 0, outside the generic switch.
     */
    public static int getJobModuleNumber(Context context) {
        DebugLog.logInfo(TAG, "start - getJobModuleNumber()");
        SharedPreferences pref = getPreferences(context, "alog");
        int jobModuleNumber = pref.getInt(KEY_JOB_MODULE_NUMBER, 0);
        DebugLog.logInfo(TAG, "end - getJobModuleNumber(): jobModuleNumber=" +
                jobModuleNumber);
        return jobModuleNumber;
    }

    /**
     * Stored with commit(), and its success value is returned.
     */
    public static boolean setJobModuleNumber(Context context, int jobModuleNumber) {
        DebugLog.logInfo(TAG, "start - setJobModuleNumber(): num=" + jobModuleNumber);
        SharedPreferences.Editor editor = getPreferences(context, "alog").edit();
        editor.putInt(KEY_JOB_MODULE_NUMBER, jobModuleNumber);
        boolean ret = editor.commit();
        DebugLog.logInfo(TAG, "end - setJobModuleNumber(): ret=" + ret);
        return ret;
    }

    /**
     * When nothing is stored, this returns the running device's SDK_INT. A comparison against
     * Build.VERSION.SDK_INT then finds them equal until a level has been saved. Example: on API 33
     * with no stored value the result is 33.
     */
    public static int getApiLevelOfConfigDl(Context context) {
        DebugLog.logInfo(TAG, "start - getApiLevelOfConfigDl()");
        SharedPreferences pref = getPreferences(context, "alog");
        int ret = pref.getInt(API_LEVEL_KEY, Build.VERSION.SDK_INT);
        DebugLog.logInfo(TAG, "end - getApiLevelOfConfigDl(Context): apiLevel=" + ret);
        return ret;
    }

    /**
     * Stored with commit() under API_LEVEL_KEY in the "alog" file.
     */
    public static boolean setApiLevelOfConfigDl(Context context, int apiLevel) {
        DebugLog.logInfo(TAG, "start - setApiLevelOfConfigDl(): apiLevel=" + apiLevel);
        SharedPreferences.Editor editor = getPreferences(context, "alog").edit();
        editor.putInt(API_LEVEL_KEY, apiLevel);
        boolean ret = editor.commit();
        DebugLog.logInfo(TAG, "end - setApiLevelOfConfigDl(): ret=" + ret);
        return ret;
    }

    /**
     * The (Integer) cast succeeds because this key is in the int group and the default 0 is an
     * Integer. After a caught type mismatch the default 0 comes back.
     */
    public static int getCollectionLogCountAutoFG(Context context) {
        DebugLog.logInfo(TAG, "start - getCollectionLogCountAutoFG(Context)");
        int tmpDailyLogCount = (Integer) getPreferenceValue(context, COLLECTION_LOG_COUNT_AUTO_FG, 0);
        DebugLog.logInfo(TAG, "end - getCollectionLogCountAutoFG(Context)");
        return tmpDailyLogCount;
    }

    /**
     * Each get and each set holds the class lock only for its own call. A caller that reads, adds
     * one and writes back across two calls is not atomic against another thread doing the same.
     */
    public static void setCollectionLogCountAutoFG(Context context, int tmpDailyLogCount) {
        DebugLog.logInfo(TAG, "start - setCollectionLogCountAutoFG(Context, String)");
        DebugLog.logInfo(TAG, "end - setCollectionLogCountAutoFG(Context, String)");
        setPreferenceValue(context, COLLECTION_LOG_COUNT_AUTO_FG, tmpDailyLogCount);
    }

    /**
     * Background counterpart of the auto counter. Reads with a default of 0.
     */
    public static int getCollectionLogCountAutoBG(Context context) {
        DebugLog.logInfo(TAG, "start - getCollectionLogCountAutoBG(Context)");
        int tmpDailyLogCount = (Integer) getPreferenceValue(context, COLLECTION_LOG_COUNT_AUTO_BG, 0);
        DebugLog.logInfo(TAG, "end - getCollectionLogCountAutoBG(Context)");
        return tmpDailyLogCount;
    }

    /**
     * The write is applied asynchronously through setPreferenceValue.
     */
    public static void setCollectionLogCountAutoBG(Context context, int tmpDailyLogCount) {
        DebugLog.logInfo(TAG, "start - setCollectionLogCountAutoBG(Context, String)");
        DebugLog.logInfo(TAG, "end - setCollectionLogCountAutoBG(Context, String)");
        setPreferenceValue(context, COLLECTION_LOG_COUNT_AUTO_BG, tmpDailyLogCount);
    }

    /**
     * Manual foreground counter. Reads 0 when absent.
     */
    public static int getCollectionLogCountManualFG(Context context) {
        DebugLog.logInfo(TAG, "start - getCollectionLogCountManualFG(Context)");
        int tmpManualLogCount = (Integer) getPreferenceValue(context, COLLECTION_LOG_COUNT_MANUAL_FG, 0);
        DebugLog.logInfo(TAG, "end - getCollectionLogCountManualFG(Context)");
        return tmpManualLogCount;
    }

    /**
     * Written through the int group of setPreferenceValue.
     */
    public static void setCollectionLogCountManualFG(Context context, int tmpManualLogCount) {
        DebugLog.logInfo(TAG, "start - setCollectionLogCountManualFG(Context, String)");
        DebugLog.logInfo(TAG, "end - setCollectionLogCountManualFG(Context, String)");
        setPreferenceValue(context, COLLECTION_LOG_COUNT_MANUAL_FG, tmpManualLogCount);
    }

    /**
     * Manual background counter with a default of 0.
     */
    public static int getCollectionLogCountManualBG(Context context) {
        DebugLog.logInfo(TAG, "start - getCollectionLogCountManualBG(Context)");
        int tmpManualLogCount = (Integer) getPreferenceValue(context, COLLECTION_LOG_COUNT_MANUAL_BG, 0);
        DebugLog.logInfo(TAG, "end - getCollectionLogCountManualBG(Context)");
        return tmpManualLogCount;
    }

    /**
     * Written through setPreferenceValue, so no success value is returned.
     */
    public static void setCollectionLogCountManualBG(Context context, int tmpManualLogCount) {
        DebugLog.logInfo(TAG, "start - setCollectionLogCountManualBG(Context, String)");
        DebugLog.logInfo(TAG, "end - setCollectionLogCountManualBG(Context, String)");
        setPreferenceValue(context, COLLECTION_LOG_COUNT_MANUAL_BG, tmpManualLogCount);
    }

    /**
     * Backlight foreground counter. Its key string starts with "collection_count", not
     * "collection_log_count", and must stay so to match what is stored.
     */
    public static int getCollectionLogCountBackLightFG(Context context) {
        DebugLog.logInfo(TAG, "start - getCollectionLogCountBackLightFG(Context)");
        int tmpBackLightLogCount = (Integer) getPreferenceValue(context, COLLECTION_LOG_COUNT_BACKLIGHT_FG, 0);
        DebugLog.logInfo(TAG, "end - getCollectionLogCountBackLightFG(Context)");
        return tmpBackLightLogCount;
    }

    /**
     * Written through the int group with apply().
     */
    public static void setCollectionLogCountBackLightFG(Context context, int tmpBackLightLogCount) {
        DebugLog.logInfo(TAG, "start - setCollectionLogCountBackLightFG(Context, String)");
        DebugLog.logInfo(TAG, "end - setCollectionLogCountBackLightFG(Context, String)");
        setPreferenceValue(context, COLLECTION_LOG_COUNT_BACKLIGHT_FG, tmpBackLightLogCount);
    }

    /**
     * Backlight background counter with a default of 0.
     */
    public static int getCollectionLogCountBackLightBG(Context context) {
        DebugLog.logInfo(TAG, "start - getCollectionLogCountBackLightBG(Context)");
        int tmpBackLightLogCount = (Integer) getPreferenceValue(context, COLLECTION_LOG_COUNT_BACKLIGHT_BG, 0);
        DebugLog.logInfo(TAG, "end - getCollectionLogCountBackLightBG(Context)");
        return tmpBackLightLogCount;
    }

    /**
     * Written asynchronously through setPreferenceValue.
     */
    public static void setCollectionLogCountBackLightBG(Context context, int tmpBackLightLogCount) {
        DebugLog.logInfo(TAG, "start - setCollectionLogCountBackLightBG(Context, String)");
        DebugLog.logInfo(TAG, "end - setCollectionLogCountBackLightBG(Context, String)");
        setPreferenceValue(context, COLLECTION_LOG_COUNT_BACKLIGHT_BG, tmpBackLightLogCount);
    }

    /**
     * Passive collection counter. Reads 0 when absent.
     */
    public static int getCollectionLogCountPassive(Context context) {
        DebugLog.logInfo(TAG, "start - getCollectionLogCountPassive(Context)");
        int ret = (Integer) getPreferenceValue(context, COLLECTION_LOG_COUNT_PASSIVE, 0);

        DebugLog.logInfo(TAG, "end - getCollectionLogCountPassive(Context) ret = "
                + ret);
        return ret;
    }

    /**
     * Unlike most setters here, this one logs "end" after the write is queued.
     */
    public static void setCollectionLogCountPassive(Context context, int value) {
        DebugLog.logInfo(TAG, "start - setCollectionLogCountPassive(Context, int) value = "
                + value);
        setPreferenceValue(context, COLLECTION_LOG_COUNT_PASSIVE, value);
        DebugLog.logInfo(TAG, "end - setCollectionLogCountPassive(Context, int)");
    }

    /**
     * Total counter. deleteOldParameters reads it here before adding the legacy daily count to it.
     */
    public static int getCollectionLogCountTotal(Context context) {
        DebugLog.logInfo(TAG, "start - getCollectionLogCountTotal(Context)");
        int tmpTotalCount = (Integer) getPreferenceValue(context, COLLECTION_LOG_COUNT_TOTAL, 0);
        DebugLog.logInfo(TAG, "end - getCollectionLogCountTotal(Context)");
        return tmpTotalCount;
    }

    /**
     * Written with apply(). A get that follows at once in the same process already sees the new
     * total.
     */
    public static void setCollectionLogCountTotal(Context context, int tmpTotalCount) {
        DebugLog.logInfo(TAG, "start - setCollectionLogCountTotal(Context, String)");
        DebugLog.logInfo(TAG, "end - setCollectionLogCountTotal(Context, String)");
        setPreferenceValue(context, COLLECTION_LOG_COUNT_TOTAL, tmpTotalCount);
    }

    /**
     * Long read with 0L as the default, which boxes to Long and matches the long group.
     */
    public static long getCollectionLogNextTime(Context context) {
        DebugLog.logInfo(TAG, "start - getCollectionLogNextTime(Context)");
        long tmpTotalCount = (Long) getPreferenceValue(context, KEY_COLLECTION_LOG_NEXT_TIME, 0L);
        DebugLog.logInfo(TAG, "end - getCollectionLogNextTime(Context)");
        return tmpTotalCount;
    }

    /**
     * Despite the parameter name, the value is stored as a long timestamp.
     */
    public static void setCollectionLogNextTime(Context context, long tmpTotalCount) {
        DebugLog.logInfo(TAG, "start - setCollectionLogNextTime(Context, long)");
        DebugLog.logInfo(TAG, "end - setCollectionLogNextTime(Context, long)");
        setPreferenceValue(context, KEY_COLLECTION_LOG_NEXT_TIME, tmpTotalCount);
    }

    /**
     * Stored in the long group through setPreferenceValue.
     */
    public static void setBoostModeStartTime(Context context, long l) {
        DebugLog.logInfo(TAG, "start - setBoostModeStartTime(Context, long)");
        DebugLog.logInfo(TAG, "end - setBoostModeStartTime(Context, long)");
        setPreferenceValue(context, KEY_BOOST_MODE_START_TIME, l);
    }

    /**
     * Returns 0 when no start time has been stored.
     */
    public static long getBoostModeStartTime(Context context) {
        DebugLog.logInfo(TAG, "start - getBoostModeStartTime(Context)");
        long result = (Long) getPreferenceValue(context, KEY_BOOST_MODE_START_TIME, 0L);
        DebugLog.logInfo(TAG, "end - getBoostModeStartTime(Context)");
        return result;
    }

    /**
     * Stored in the long group through setPreferenceValue.
     */
    public static void setDailyLogClearTime(Context context, long l) {
        DebugLog.logInfo(TAG, "start - setDailyLogClearTime(Context, long)");
        DebugLog.logInfo(TAG, "end - setDailyLogClearTime(Context, long)");
        setPreferenceValue(context, DAILY_LOG_CLEAR_TIME, l);
    }

    /**
     * An absent key reads as Long.MAX_VALUE. A test such as now >= getDailyLogClearTime(...)
     * therefore stays false until a time has been stored.
     */
    public static long getDailyLogClearTime(Context context) {
        DebugLog.logInfo(TAG, "start - getDailyLogClearTime(Context)");
        long result = (Long) getPreferenceValue(context, DAILY_LOG_CLEAR_TIME, Long.MAX_VALUE);
        DebugLog.logInfo(TAG, "end - getDailyLogClearTime(Context)");
        return result;
    }

    /**
     * Stores the time under the backlight last-date key.
     */
    public static void setBacklightLoggingCorrectionTime(Context context, long lastLoggingTime) {
        DebugLog.logInfo(TAG, "start - setBacklightLoggingCorrectionTime(Context, long)");
        DebugLog.logInfo(TAG, "end - setBacklightLoggingCorrectionTime(Context, long)");
        setPreferenceValue(context, BACKLIGHT_LOGGING_COLLECTION_LAST_DATE, lastLoggingTime);
    }

    /**
     * Returns 0 when no backlight time has been recorded.
     */
    public static long getBacklightLoggingCorrectionTime(Context context) {
        DebugLog.logInfo(TAG, "start - getBacklightLoggingCorrectionTime(Context)");
        long result = (Long) getPreferenceValue(context, BACKLIGHT_LOGGING_COLLECTION_LAST_DATE, 0L);
        DebugLog.logInfo(TAG, "end - getBacklightLoggingCorrectionTime(Context)");
        return result;
    }

    /**
     * Kept in "alog_agreement" next to the agreement flag and written with commit(), so the result
     * reports whether the disk write worked.
     */
    public static boolean setForceOptOutStatus(Context context, boolean value) {
        DebugLog.logInfo(TAG, "start - setForceOptOutStatus(Context)");
        boolean ret = getPreferences(context, "alog_agreement").edit().putBoolean(FORCE_OPT_OUT_KEY, value).commit();
        DebugLog.logInfo(TAG, "end - setForceOptOutStatus(Context) ret = " + ret);
        return ret;
    }

    /**
     * Defaults to false. getAlogState checks this flag before any other.
     */
    public static boolean getForceOptOutStatus(Context context) {
        DebugLog.logInfo(TAG, "start - getForceOptOutStatus(Context)");
        boolean forceOptOutStatus = getPreferences(context, "alog_agreement").getBoolean(FORCE_OPT_OUT_KEY, false);
        DebugLog.logInfo(TAG, "end - getForceOptOutStatus(Context) ret = " + forceOptOutStatus);
        return forceOptOutStatus;
    }

    /**
     * Long write through the generic setter.
     */
    public static void setBgNetworkLocationStartTime(Context context, long l) {
        DebugLog.logInfo(TAG, "start - setBgNetworkLocationStartTime(Context, long)");
        DebugLog.logInfo(TAG, "end - setBgNetworkLocationStartTime(Context, long)");
        setPreferenceValue(context, BG_NETWORK_LOCATION_TIME, l);
    }

    /**
     * Returns 0 when no start time has been stored.
     */
    public static long getBgNetworkLocationStartTime(Context context) {
        DebugLog.logInfo(TAG, "start - getBgNetworkLocationStartTime(Context)");
        long result = (Long) getPreferenceValue(context, BG_NETWORK_LOCATION_TIME, 0L);
        DebugLog.logInfo(TAG, "end - getBgNetworkLocationStartTime(Context)");
        return result;
    }

    /**
     * Writes directly with apply(), because the generic switch has no case for this key.
     */
    public static void setEnableDebugIntent(Context context, boolean value) {
        DebugLog.logInfo(TAG, "setEnableDebugIntent(): " + value);
        getPreferences(context, "alog").edit().putBoolean(ENABLE_DEBUG_INTENT, value).apply();
    }

    /**
     * A non-boolean value stored under this key raises ClassCastException, which is logged, and
     * the result stays false.
     */
    public static boolean getEnableDebugIntent(Context context) {
        boolean result = false;
        try {
            result = getPreferences(context, "alog").getBoolean(ENABLE_DEBUG_INTENT, false);
        } catch (ClassCastException e) {
            DebugLog.logErrorWithThrowable(TAG, "getEnableDebugIntent()", e);
        }
        DebugLog.logInfo(TAG, "getEnableDebugIntent(): " + result);
        return result;
    }

    /**
     * Moves the legacy daily count into the total and then removes nine legacy keys from "alog".
     * Example: a daily count of 3 and a total of 10 leave a total of 13 and no daily key. A second
     * call finds no daily key, adds 0, and leaves the total unchanged.
     */
    public static void deleteOldParameters(Context context) {
        DebugLog.logInfo(TAG, "start - deleteOldParameter(Context)");
        int dailyCount =
                (Integer) getPreferenceValue(context, DAILY_COLLECTION_LOG_COUNT, 0);
        // This must run before the daily key is deleted below, or its count would be lost before
        // being added.
        setCollectionLogCountTotal(context,
                getCollectionLogCountTotal(context) + dailyCount);

        // Each delete is a separate commit, so each one blocks in turn. Keys that are already
        // absent are simply not there to remove.
        deletePreferenceData(context, DAILY_COLLECTION_LOG_COUNT, "alog");
        deletePreferenceData(context, DAILY_COLLECTION_LOG_COUNT_BACKLIGHT, "alog");
        deletePreferenceData(context, DAILY_MAX_LOG_COUNT, "alog");
        deletePreferenceData(context, MAX_LOG_COUNT, "alog");
        deletePreferenceData(context, COLLECTION_SPAN, "alog");
        deletePreferenceData(context, RATE_RESTRICT, "alog");
        deletePreferenceData(context, DAILY_MAX_BL_LOG_COUNT, "alog");
        deletePreferenceData(context, COLLECTION_BL_SPAN, "alog");
        deletePreferenceData(context, RATE_BL_RESTRICT, "alog");
        clearLegacyState(context);
        DebugLog.logInfo(TAG, "end - deleteOldParameter(Context)");
    }

    /**
     * Stored as a long under the roaming check key.
     */
    public static void setRoamingLastDate(Context context, long lastCheckDate) {
        DebugLog.logInfo(TAG, "start - setRoamingLastDate(Context, long)");
        DebugLog.logInfo(TAG, "end - setRoamingLastDate(Context, long)");
        setPreferenceValue(context, ROAMING_CHECK_LAST_DATE, lastCheckDate);
    }

    /**
     * Returns 0 when no roaming check date has been stored.
     */
    public static long getRoamingLastDate(Context context) {
        DebugLog.logInfo(TAG, "start - getRoamingLastDate(Context)");
        long result = (Long) getPreferenceValue(context, ROAMING_CHECK_LAST_DATE, 0L);
        DebugLog.logInfo(TAG, "end - getRoamingLastDate(Context) ret =" + result);
        return result;
    }

    /**
     * Writes the time under OPERATION_CHECK_TIME through the long group, with apply().
     */
    public static void setOperationCheckNextTime(Context context, long tmpDate) {
        DebugLog.logInfo(TAG, "start - setOperationCheckNextTime(Context, long)");
        DebugLog.logInfo(TAG, "end - setOperationCheckNextTime(Context, long)");
        setPreferenceValue(context, OPERATION_CHECK_TIME, tmpDate);
    }

    /**
     * Long write through setPreferenceValue.
     */
    public static void setLogSendTime(Context context, long tmpDate) {
        DebugLog.logInfo(TAG, "start - setLogSendTime(Context, long)");
        DebugLog.logInfo(TAG, "end - setLogSendTime(Context, long)");
        setPreferenceValue(context, LOG_SEND_TIME, tmpDate);
    }

    /**
     * Returns 0 when no send time has been recorded.
     */
    public static long getLogSendTime(Context context) {
        DebugLog.logInfo(TAG, "start - getLogSendTime(Context)");
        long result = (Long) getPreferenceValue(context, LOG_SEND_TIME, 0L);
        DebugLog.logInfo(TAG, "end - getLogSendTime(Context)");
        return result;
    }

    /**
     * Stored in the int group through setPreferenceValue.
     */
    public static void setLogVersion(Context context, int version) {
        DebugLog.logInfo(TAG, "start - setLogVersion(Context, String)");
        DebugLog.logInfo(TAG, "setLogVersion(): logVersion = " + version);
        DebugLog.logInfo(TAG, "end - setLogVersion(Context, String)");
        setPreferenceValue(context, LOG_VERSION, version);
    }

    /**
     * An absent key reads as -1, which tells "no version stored" apart from a stored version 0.
     */
    public static int getLogVersion(Context context) {
        DebugLog.logInfo(TAG, "start - getLogVersion(Context)");
        int result = (Integer) getPreferenceValue(context, LOG_VERSION, -1);
        DebugLog.logInfo(TAG, "getLogVersion(): logVersion = " + result);
        DebugLog.logInfo(TAG, "end - getLogVersion(Context)");
        return result;
    }

    /**
     * Stored under the manual last-date key in the long group.
     */
    public static void setManualLoggingCorrectionTime(Context context, long tmpDate) {
        DebugLog.logInfo(TAG, "start - setManualLoggingCorrectionTime(Context, long)");
        DebugLog.logInfo(TAG, "end - setManualLoggingCorrectionTime(Context, long)");
        setPreferenceValue(context, MANUAL_LOGGING_COLLECTION_LAST_DATE, tmpDate);
    }

    /**
     * Returns 0 when nothing has been stored.
     */
    public static long getManualLoggingCorrectionTime(Context context) {
        DebugLog.logInfo(TAG, "start - getManualLoggingCorrectionTime(Context)");
        long result = (Long) getPreferenceValue(context, MANUAL_LOGGING_COLLECTION_LAST_DATE, 0L);
        DebugLog.logInfo(TAG, "end - getManualLoggingCorrectionTime(Context)");
        return result;
    }

    public static void clearLegacyState(Context context) {
    }

    /**
     * DEFAULT_LONG is already a Long, so the long branch's cast of the default succeeds.
     */
    public static long getLocationCompleteTime(Context context) {
        DebugLog.logInfo(TAG, "start - getLocationCompleteTime(Context)");
        long ret = (Long) getPreferenceValue(context, LOCATION_COMPLETE_TIME, DEFAULT_LONG);

        DebugLog.logInfo(TAG, "end - getLocationCompleteTime(Context) ret = "
                + ret);
        return ret;
    }

    /**
     * The explicit (Long) makes the boxed type plain, and it matches the long case group.
     */
    public static void setLocationCompleteTime(Context context, long value) {
        DebugLog.logInfo(TAG, "start - setLocationCompleteTime(Context, long) value = "
                + value);
        setPreferenceValue(context, LOCATION_COMPLETE_TIME, (Long) value);
        DebugLog.logInfo(TAG, "end - setLocationCompleteTime(Context, long)");
    }

    /**
     * Int write through setPreferenceValue.
     */
    public static void setPassiveLocationLogCount(Context context, int value) {
        DebugLog.logInfo(TAG, "start - setPassiveLocationLogCount(Context, int) value = "
                + value);
        setPreferenceValue(context, PASSIVE_LOCATION_LOG_COUNT, value);
        DebugLog.logInfo(TAG, "end - setPassiveLocationLogCount(Context, int)");
    }

    /**
     * Returns 0 when absent.
     */
    public static int getPassiveLocationLogCount(Context context) {
        DebugLog.logInfo(TAG, "start - getPassiveLocationLogCount(Context)");
        int ret = (Integer) getPreferenceValue(context, PASSIVE_LOCATION_LOG_COUNT, 0);

        DebugLog.logInfo(TAG, "end - getPassiveLocationLogCount(Context) ret = "
                + ret);
        return ret;
    }

    /**
     * Int write through the generic setter.
     */
    public static void setPassiveLocationReceiveCount(Context context, int value) {
        DebugLog.logInfo(TAG, "start - setPassiveLocationReceiveCount(Context, int) value = "
                + value);
        setPreferenceValue(context, PASSIVE_LOCATION_RECEIVE_COUNT, value);
        DebugLog.logInfo(TAG, "end - setPassiveLocationReceiveCount(Context, int)");
    }

    /**
     * Returns 0 when no receive count has been stored.
     */
    public static int getPassiveLocationReceiveCount(Context context) {
        DebugLog.logInfo(TAG, "start - getPassiveLocationReceiveCount(Context)");
        int ret = (Integer) getPreferenceValue(context, PASSIVE_LOCATION_RECEIVE_COUNT, 0);

        DebugLog.logInfo(TAG, "end - getPassiveLocationReceiveCount(Context) ret = "
                + ret);
        return ret;
    }

    /**
     * Boxed to Long for the long group of setPreferenceValue.
     */
    public static void setPassiveLogCollectableTime(Context context, long value) {
        DebugLog.logInfo(TAG, "start - setPassiveLogCollectableTime(Context, long) value = "
                + value);
        setPreferenceValue(context, PASSIVE_LOG_COLLECTABLE_TIME, (Long) value);
        DebugLog.logInfo(TAG, "end - setPassiveLogCollectableTime(Context, long)");
    }

    /**
     * Reads with DEFAULT_LONG, so an absent key gives 0.
     */
    public static long getPassiveLogCollectableTime(Context context) {
        DebugLog.logInfo(TAG, "start - getPassiveLogCollectableTime(Context)");
        long ret = (Long) getPreferenceValue(context, PASSIVE_LOG_COLLECTABLE_TIME, DEFAULT_LONG);

        DebugLog.logInfo(TAG, "end - getPassiveLogCollectableTime(Context) ret = "
                + ret);
        return ret;
    }

    /**
     * Int write through setPreferenceValue.
     */
    public static void setOutOfServiceLogCount(Context context, int value) {
        DebugLog.logInfo(TAG, "start - setOutOfServiceLogCount(Context, int) value = "
                + value);
        setPreferenceValue(context, OUT_OF_SERVICE_LOG_COUNT, value);
        DebugLog.logInfo(TAG, "end - setOutOfServiceLogCount(Context, int)");
    }

    /**
     * Returns 0 when absent.
     */
    public static int getOutOfServiceLogCount(Context context) {
        DebugLog.logInfo(TAG, "start - getOutOfServiceLogCount(Context)");
        int ret = (Integer) getPreferenceValue(context, OUT_OF_SERVICE_LOG_COUNT, 0);

        DebugLog.logInfo(TAG, "end - getOutOfServiceLogCount(Context) ret = "
                + ret);
        return ret;
    }

    /**
     * Int write through the generic setter.
     */
    public static void setOutOfServiceSimpleLogCount(Context context, int value) {
        DebugLog.logInfo(TAG, "start - setOutOfServiceSimpleLogCount(Context, int) value = "
                + value);
        setPreferenceValue(context, OUT_OF_SERVICE_SIMPLE_LOG_COUNT, value);
        DebugLog.logInfo(TAG, "end - setOutOfServiceSimpleLogCount(Context, int)");
    }

    /**
     * Returns 0 when no simple log count has been stored.
     */
    public static int getOutOfServiceSimpleLogCount(Context context) {
        DebugLog.logInfo(TAG, "start - getOutOfServiceSimpleLogCount(Context)");
        int ret = (Integer) getPreferenceValue(context, OUT_OF_SERVICE_SIMPLE_LOG_COUNT, 0);

        DebugLog.logInfo(TAG, "end - getOutOfServiceSimpleLogCount(Context) ret = "
                + ret);
        return ret;
    }

    /**
     * The log line passes the value through DeviceInfoUtil.getDisplayDateTime. The raw long is
     * what gets stored.
     */
    public static void setOutOfServiceSimpleLogModeEndTime(Context context, long value) {
        DebugLog.logInfo(TAG, "start - setOutOfServiceSimpleLogModeEndTime(Context, long) value = "
                + DeviceInfoUtil.getDisplayDateTime(value));
        setPreferenceValue(context, OUT_OF_SERVICE_SIMPLE_LOG_MODE_END_TIME, (Long) value);
        DebugLog.logInfo(TAG, "end - setOutOfServiceSimpleLogModeEndTime(Context, long)");
    }

    /**
     * Returns 0 when no end time has been stored. The display form of the value is used only for
     * logging.
     */
    public static long getOutOfServiceSimpleLogModeEndTime(Context context) {
        DebugLog.logInfo(TAG, "start - getOutOfServiceSimpleLogModeEndTime(Context)");
        long ret = (Long) getPreferenceValue(context, OUT_OF_SERVICE_SIMPLE_LOG_MODE_END_TIME, DEFAULT_LONG);

        DebugLog.logInfo(TAG, "end - getOutOfServiceSimpleLogModeEndTime(Context) ret = "
                + DeviceInfoUtil.getDisplayDateTime(ret));
        return ret;
    }

    /**
     * Stored in the long group. The log shows the time through DeviceInfoUtil.getDisplayDateTime.
     */
    public static void setOutOfServiceCollectableTime(Context context, long value) {
        DebugLog.logInfo(TAG, "start - setOutOfServiceCollectableTime(Context, long) value = "
                + DeviceInfoUtil.getDisplayDateTime(value));
        setPreferenceValue(context, OUT_OF_SERVICE_COLLECTABLE_TIME, (Long) value);
        DebugLog.logInfo(TAG, "end - setOutOfServiceCollectableTime(Context, long)");
    }

    /**
     * Reads with DEFAULT_LONG, so an absent key gives 0.
     */
    public static long getOutOfServiceCollectableTime(Context context) {
        DebugLog.logInfo(TAG, "start - getOutOfServiceCollectableTime(Context)");
        long ret = (Long) getPreferenceValue(context, OUT_OF_SERVICE_COLLECTABLE_TIME, DEFAULT_LONG);

        DebugLog.logInfo(TAG, "end - getOutOfServiceCollectableTime(Context) ret = "
                + DeviceInfoUtil.getDisplayDateTime(ret));
        return ret;
    }

    /**
     * Queues the removal of all thirteen sector keys in one editor, including the three JSON
     * strings, and applies them once. The in-memory map drops them together, so a later
     * getOutOfServiceSectorInfo sees Integer.MIN_VALUE for every int field.
     */
    public static synchronized void clearOutOfServiceSectorInfo(Context context) {
        DebugLog.logInfo(TAG, "start - clearOutOfServiceSectorInfo(Context)");
        SharedPreferences.Editor editor;
        SharedPreferences pref = getPreferences(context, "alog");

        if (pref != null) {
            editor = pref.edit();

            editor.remove(OUT_OF_SERVICE_SECTOR_ID);
            editor.remove(OUT_OF_SERVICE_E_NODE_ID);
            editor.remove(OUT_OF_SERVICE_TAC);
            editor.remove(OUT_OF_SERVICE_PCI);
            editor.remove(OUT_OF_SERVICE_RSRP);
            editor.remove(OUT_OF_SERVICE_RSRQ);
            editor.remove(OUT_OF_SERVICE_SINR);
            editor.remove(OUT_OF_SERVICE_FREQ);
            editor.remove(OUT_OF_SERVICE_DISPLAY_ICON);
            editor.remove(OUT_OF_SERVICE_BAND_NUM);
            editor.remove(OUT_OF_SERVICE_NEIGHBOR_CELL);
            editor.remove(OUT_OF_SERVICE_NR_CELL);
            editor.remove(OUT_OF_SERVICE_NR_NEIGHBOR_CELL);

            editor.apply();
        }

        DebugLog.logInfo(TAG, "end - clearOutOfServiceSectorInfo(Context)");
    }

    /**
     * Stores one cell snapshot in a single editor, so the in-memory values change together when
     * apply() runs. info must not be null, since info.log() is called on it before any write.
     */
    public static synchronized void setOutOfServiceSectorInfo(
            Context context, OutOfServiceHelper.NeighborCellInfo info) {
        DebugLog.logInfo(TAG, "start - setOutOfServiceSectorInfo(Context, OutOfServiceLog.SectorInfo)");
        SharedPreferences.Editor editor;
        SharedPreferences pref = getPreferences(context, "alog");

        if (pref != null) {
            editor = pref.edit();
            info.log();
            editor.putInt(OUT_OF_SERVICE_SECTOR_ID, info.sectorId);
            editor.putInt(OUT_OF_SERVICE_E_NODE_ID, info.eNodeId);
            editor.putInt(OUT_OF_SERVICE_TAC, info.tac);
            editor.putInt(OUT_OF_SERVICE_PCI, info.pci);
            editor.putInt(OUT_OF_SERVICE_RSRP, info.rsrp);
            editor.putInt(OUT_OF_SERVICE_RSRQ, info.rsrq);
            editor.putInt(OUT_OF_SERVICE_SINR, info.sinr);
            editor.putInt(OUT_OF_SERVICE_FREQ, info.freq);
            editor.putInt(OUT_OF_SERVICE_DISPLAY_ICON, info.displayIcon);
            editor.putInt(OUT_OF_SERVICE_BAND_NUM, info.bandNum);
            String neighborCellJson = info.toLteNeighborJson();
            // When one of these JSON strings is null, its key is left untouched, and a string
            // stored earlier under it stays in place unless clearOutOfServiceSectorInfo has
            // removed it.
            if (neighborCellJson != null) {
                editor.putString(OUT_OF_SERVICE_NEIGHBOR_CELL, neighborCellJson);
            }
            String nrCellJson = info.toExtraJson();
            if (nrCellJson != null) {
                editor.putString(OUT_OF_SERVICE_NR_CELL, nrCellJson);
            }
            String nrNeighborJson = info.toNrNeighborJson();
            if (nrNeighborJson != null) {
                editor.putString(OUT_OF_SERVICE_NR_NEIGHBOR_CELL, nrNeighborJson);
            }
            editor.apply();
        }

        DebugLog.logInfo(TAG, "end - setOutOfServiceSectorInfo(Context, OutOfServiceLog.SectorInfo)");
    }

    /**
     * Builds a new NeighborCellInfo from the stored keys. Each int field that was never stored
     * becomes Integer.MIN_VALUE, and each JSON string is handed to its parse method only when it
     * is present.
     */
    public static synchronized OutOfServiceHelper.NeighborCellInfo getOutOfServiceSectorInfo(
            Context context) {
        DebugLog.logInfo(TAG, "start - getOutOfServiceSectorInfo(Context)");
        OutOfServiceHelper.NeighborCellInfo ret = new OutOfServiceHelper.NeighborCellInfo();
        SharedPreferences pref = getPreferences(context, "alog");

        if (pref != null) {
            // Integer.MIN_VALUE stands for an absent field, which keeps it apart from real stored
            // values such as 0.
            ret.sectorId = pref.getInt(OUT_OF_SERVICE_SECTOR_ID, Integer.MIN_VALUE);
            ret.eNodeId = pref.getInt(OUT_OF_SERVICE_E_NODE_ID, Integer.MIN_VALUE);
            ret.tac = pref.getInt(OUT_OF_SERVICE_TAC, Integer.MIN_VALUE);
            ret.pci = pref.getInt(OUT_OF_SERVICE_PCI, Integer.MIN_VALUE);
            ret.rsrp = pref.getInt(OUT_OF_SERVICE_RSRP, Integer.MIN_VALUE);
            ret.rsrq = pref.getInt(OUT_OF_SERVICE_RSRQ, Integer.MIN_VALUE);
            ret.sinr = pref.getInt(OUT_OF_SERVICE_SINR, Integer.MIN_VALUE);
            ret.freq = pref.getInt(OUT_OF_SERVICE_FREQ, Integer.MIN_VALUE);
            ret.displayIcon = pref.getInt(OUT_OF_SERVICE_DISPLAY_ICON, Integer.MIN_VALUE);
            ret.bandNum = pref.getInt(OUT_OF_SERVICE_BAND_NUM, Integer.MIN_VALUE);
            String neighborCellJson = pref.getString(OUT_OF_SERVICE_NEIGHBOR_CELL, null);
            if (neighborCellJson != null) {
                ret.parseLteNeighbors(neighborCellJson);
            }
            String nrCellJson = pref.getString(OUT_OF_SERVICE_NR_CELL, null);
            if (nrCellJson != null) {
                ret.parseExtraJson(nrCellJson);
            }
            String nrNeighborJson = pref.getString(OUT_OF_SERVICE_NR_NEIGHBOR_CELL, null);
            if (nrNeighborJson != null) {
                ret.parseNrNeighbors(nrNeighborJson);
            }
            ret.log();
        }

        DebugLog.logInfo(TAG, "end - getOutOfServiceSectorInfo(Context)");
        return ret;
    }

    /**
     * Removes the ten latest and previous status keys in one editor, and after that
     * getOutOfServiceStatus returns Integer.MIN_VALUE for all of them.
     */
    public static synchronized void clearOutOfServiceStatus(Context context) {
        DebugLog.logInfo(TAG, "start - clearOutOfServiceStatus(Context)");
        SharedPreferences.Editor editor;
        SharedPreferences pref = getPreferences(context, "alog");

        if (pref != null) {
            editor = pref.edit();

            editor.remove(OUT_OF_SERVICE_LATEST_STATE);
            editor.remove(OUT_OF_SERVICE_LATEST_NETWORK_SYSTEM);
            editor.remove(OUT_OF_SERVICE_LATEST_CELLULAR);
            editor.remove(OUT_OF_SERVICE_LATEST_SUBSCRIPTION_ID);
            editor.remove(OUT_OF_SERVICE_LATEST_COMM_SYSTEM);
            editor.remove(OUT_OF_SERVICE_PREVIOUS_STATE);
            editor.remove(OUT_OF_SERVICE_PREVIOUS_NETWORK_SYSTEM);
            editor.remove(OUT_OF_SERVICE_PREVIOUS_CELLULAR);
            editor.remove(OUT_OF_SERVICE_PREVIOUS_SUBSCRIPTION_ID);
            editor.remove(OUT_OF_SERVICE_PREVIOUS_COMM_SYSTEM);

            editor.apply();
        }

        DebugLog.logInfo(TAG, "end - clearOutOfServiceStatus(Context)");
    }

    /**
     * Writes both the latest and the previous halves of the snapshot together in one apply().
     * status must not be null, because status.log() runs first.
     */
    public static synchronized void setOutOfServiceStatus(
            Context context, OutOfServiceHelper.ServiceStateSnapshot status) {
        DebugLog.logInfo(TAG, "start - setOutOfServiceStatus(Context, OutOfServiceLog.OutOfServiceStatus)");
        SharedPreferences.Editor editor;
        SharedPreferences pref = getPreferences(context, "alog");

        if (pref != null) {
            editor = pref.edit();
            status.log();
            editor.putInt(OUT_OF_SERVICE_LATEST_STATE, status.latestServiceState);
            editor.putInt(OUT_OF_SERVICE_LATEST_NETWORK_SYSTEM, status.latestNetworkSystem);
            editor.putInt(OUT_OF_SERVICE_LATEST_CELLULAR, status.latestCellular);
            editor.putInt(OUT_OF_SERVICE_LATEST_SUBSCRIPTION_ID, status.latestSubscriptionId);
            editor.putInt(OUT_OF_SERVICE_LATEST_COMM_SYSTEM, status.latestCommSystem);
            editor.putInt(OUT_OF_SERVICE_PREVIOUS_STATE, status.previousServiceState);
            editor.putInt(OUT_OF_SERVICE_PREVIOUS_NETWORK_SYSTEM, status.previousNetworkSystem);
            editor.putInt(OUT_OF_SERVICE_PREVIOUS_CELLULAR, status.previousCellular);
            editor.putInt(OUT_OF_SERVICE_PREVIOUS_SUBSCRIPTION_ID, status.previousSubscriptionId);
            editor.putInt(OUT_OF_SERVICE_PREVIOUS_COMM_SYSTEM, status.previousCommSystem);
            editor.apply();
        }

        DebugLog.logInfo(TAG, "end - setOutOfServiceStatus(Context, OutOfServiceLog.OutOfServiceStatus)");
    }

    /**
     * Returns a new snapshot in which every field not stored reads as Integer.MIN_VALUE. After
     * clearOutOfServiceStatus, all ten fields are Integer.MIN_VALUE.
     */
    public static synchronized OutOfServiceHelper.ServiceStateSnapshot getOutOfServiceStatus(Context context) {
        DebugLog.logInfo(TAG, "start - getOutOfServiceStatus(Context)");
        OutOfServiceHelper.ServiceStateSnapshot ret = new OutOfServiceHelper.ServiceStateSnapshot();
        SharedPreferences pref = getPreferences(context, "alog");

        if (pref != null) {
            ret.latestServiceState =
                    pref.getInt(OUT_OF_SERVICE_LATEST_STATE, Integer.MIN_VALUE);
            ret.latestNetworkSystem =
                    pref.getInt(OUT_OF_SERVICE_LATEST_NETWORK_SYSTEM, Integer.MIN_VALUE);
            ret.latestCellular = pref.getInt(OUT_OF_SERVICE_LATEST_CELLULAR, Integer.MIN_VALUE);
            ret.latestSubscriptionId =
                    pref.getInt(OUT_OF_SERVICE_LATEST_SUBSCRIPTION_ID, Integer.MIN_VALUE);
            ret.latestCommSystem =
                    pref.getInt(OUT_OF_SERVICE_LATEST_COMM_SYSTEM, Integer.MIN_VALUE);
            ret.previousServiceState =
                    pref.getInt(OUT_OF_SERVICE_PREVIOUS_STATE, Integer.MIN_VALUE);
            ret.previousNetworkSystem =
                    pref.getInt(OUT_OF_SERVICE_PREVIOUS_NETWORK_SYSTEM, Integer.MIN_VALUE);
            ret.previousCellular =
                    pref.getInt(OUT_OF_SERVICE_PREVIOUS_CELLULAR, Integer.MIN_VALUE);
            ret.previousSubscriptionId =
                    pref.getInt(OUT_OF_SERVICE_PREVIOUS_SUBSCRIPTION_ID, Integer.MIN_VALUE);
            ret.previousCommSystem =
                    pref.getInt(OUT_OF_SERVICE_PREVIOUS_COMM_SYSTEM, Integer.MIN_VALUE);
            ret.log();
        }

        DebugLog.logInfo(TAG, "end - getOutOfServiceStatus(Context)");
        return ret;
    }

    /**
     * Stores the event type as an int and its time as a long in one editor. event must not be
     * null, since event.log() is called first.
     */
    public static synchronized void setOutOfServiceRecentEvent(
            Context context, OutOfServiceHelper.RecentEvent event) {
        DebugLog.logInfo(TAG, "start - setOutOfServiceRecentEvent(Context, OutOfServiceLog.RecentEvent)");
        SharedPreferences.Editor editor;
        SharedPreferences pref = getPreferences(context, "alog");

        if (pref != null) {
            editor = pref.edit();
            event.log();
            editor.putInt(OUT_OF_SERVICE_RECENT_EVENT, event.eventType);
            editor.putLong(OUT_OF_SERVICE_RECENT_EVENT_TIME, event.eventTime);
            editor.apply();
        }

        DebugLog.logInfo(TAG, "end - setOutOfServiceRecentEvent(Context, OutOfServiceLog.RecentEvent)");
    }

    /**
     * When nothing is stored, the type reads as 0 and the time as DEFAULT_LONG, which is 0.
     */
    public static synchronized OutOfServiceHelper.RecentEvent getOutOfServiceRecentEvent(
            Context context) {
        DebugLog.logInfo(TAG, "start - getOutOfServiceRecentEvent(Context)");
        OutOfServiceHelper.RecentEvent ret = new OutOfServiceHelper.RecentEvent();
        SharedPreferences pref = getPreferences(context, "alog");

        if (pref != null) {
            ret.eventType = pref.getInt(OUT_OF_SERVICE_RECENT_EVENT, 0);
            ret.eventTime = pref.getLong(OUT_OF_SERVICE_RECENT_EVENT_TIME, DEFAULT_LONG);
            ret.log();
        }

        DebugLog.logInfo(TAG, "end - getOutOfServiceRecentEvent(Context)");
        return ret;
    }

    /**
     * Removes the event type and time together. After that getOutOfServiceRecentEvent returns type
     * 0 and time 0.
     */
    public static synchronized void clearOutOfServiceRecentEvent(Context context) {
        DebugLog.logInfo(TAG, "start - clearOutOfServiceRecentEvent(Context)");
        SharedPreferences.Editor editor;
        SharedPreferences pref = getPreferences(context, "alog");

        if (pref != null) {
            editor = pref.edit();
            editor.remove(OUT_OF_SERVICE_RECENT_EVENT);
            editor.remove(OUT_OF_SERVICE_RECENT_EVENT_TIME);
            editor.apply();
        }

        DebugLog.logInfo(TAG, "end - clearOutOfServiceRecentEvent(Context)");
    }
}
