/*
 * Reads and writes shared library settings by passing a method name and a string argument to
 * AlogLib.callProvider, which returns a bundle or null. Each setter turns its value into a string
 * and reports success as a non-null bundle. Each getter reads one key from the returned bundle and
 * falls back to a fixed default when either the bundle or the key is missing. deleteAlogParameters
 * works differently: it edits the local "alog" preferences file directly.
 */
package com.android.alog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.BaseBundle;

public abstract class AlogPrefs extends AlogPreferenceUtil {
    /**
     * The provider's answer is ignored, so the caller cannot tell whether the mode was stored.
     */
    public static void setAlogOperationMode2(Context context, boolean value) {
        DebugLog.logInfo("UtilSharedPreferencesBase", "setAlogOperationMode(): value = " + value);
        AlogLib.callProvider(context, "SetOperationMode", Boolean.toString(value));
    }

    /**
     * Defaults to true both when the provider call yields nothing and when the bundle lacks the
     * key.
     */
    public static boolean getAlogOperationMode2(Context context) {
        BaseBundle bundle = AlogLib.callProvider(context, "getOperationMode", null);
        if (bundle == null) {
            return true;
        }
        return bundle.getBoolean("alog_operation_mode", true);
    }

    /**
     * A true result only means the provider returned a bundle; the bundle's contents are not
     * checked.
     */
    public static boolean setConfigData3(Context context, String configDataStr) {
        DebugLog.logInfo("UtilSharedPreferencesBase", "setConfigData(): configDataStr = " + configDataStr);
        return AlogLib.callProvider(context, "SetConfigData", configDataStr) != null;
    }

    /**
     * Null stands both for a failed provider call and for config data that is absent.
     */
    public static String getConfigData3(Context context) {
        BaseBundle bundle = AlogLib.callProvider(context, "getConfigData", null);
        if (bundle == null) {
            return null;
        }
        return bundle.getString("alog_config_data", null);
    }

    public static boolean setConfigDataDlTime3(Context context, long configDataDlTime) {
        DebugLog.logInfo("UtilSharedPreferencesBase", "setConfigData(): configDataDlTime = " + configDataDlTime);
        return AlogLib.callProvider(context, "SetConfigDataDlTime", Long.toString(configDataDlTime)) != null;
    }

    /**
     * Zero is returned when no download time is available, so a stored zero cannot be told apart
     * from a failure.
     */
    public static long getConfigDataDlTime3(Context context) {
        BaseBundle bundle = AlogLib.callProvider(context, "getConfigDataDlTime", null);
        if (bundle == null) {
            return 0;
        }
        return bundle.getLong("alog_config_data_dl_time", 0);
    }

    public static boolean setJobCount3(Context context, int count) {
        DebugLog.logInfo("UtilSharedPreferencesBase", "setJobCount(): count = " + count);
        return AlogLib.callProvider(context, "SetJobCount", Integer.toString(count)) != null;
    }

    /**
     * -1 marks an unavailable count, so a stored count of -1 reads the same as a failure.
     */
    public static int getJobCount3(Context context) {
        BaseBundle bundle = AlogLib.callProvider(context, "getJobCount", null);
        if (bundle == null) {
            return -1;
        }
        return bundle.getInt("alog_job_count", -1);
    }

    public static boolean setJobModuleNumber3(Context context, int moduleNumber) {
        DebugLog.logInfo("UtilSharedPreferencesBase", "setJobModuleNumber(): moduleNumber = " + moduleNumber);
        return AlogLib.callProvider(context, "SetJobModuleNumber", Integer.toString(moduleNumber)) != null;
    }

    /**
     * Uses the same -1 fallback as getJobCount3.
     */
    public static int getJobModuleNumber3(Context context) {
        BaseBundle bundle = AlogLib.callProvider(context, "getJobModuleNumber", null);
        if (bundle == null) {
            return -1;
        }
        return bundle.getInt("alog_job_module_number", -1);
    }

    /**
     * Gathers every removal in one editor so that all the keys are cleared in a single apply.
     * Removing a key that is not present has no effect, so this can run on an empty file.
     */
    public static void deleteAlogParameters(Context context) {
        DebugLog.logInfo("UtilSharedPreferencesBase", "start - deleteAlogParameter(Context)");
        SharedPreferences pref = AlogPreferenceUtil.getPreferences(context, "alog");
        SharedPreferences.Editor edit = pref.edit();
        edit.remove("enable_config");
        edit.remove("total_daily_max_log_count");
        edit.remove("total_max_log_count");
        edit.remove("auto_enable");
        edit.remove("auto_max_log_count");
        edit.remove("auto_max_log_count_api26");
        edit.remove("auto_rate_restrict");
        edit.remove("auto_enable_bg");
        edit.remove("auto_max_log_count_bg");
        edit.remove("auto_max_log_count_bg_api26");
        edit.remove("auto_rate_restrict_bg");
        edit.remove("auto_collection_span");
        edit.remove("auto_collection_span_api26");
        edit.remove("auto_wifi_restrict");
        edit.remove("bl_enable");
        edit.remove("bl_max_log_count");
        edit.remove("bl_rate_restrict");
        edit.remove("bl_collection_span");
        edit.remove("bl_enable_bg");
        edit.remove("bl_max_log_count_bg");
        edit.remove("bl_rate_restrict_bg");
        edit.remove("bl_collection_span_bg");
        edit.remove("bl_wifi_restrict");
        edit.remove("manual_enable");
        edit.remove("manual_max_log_count");
        edit.remove("manual_rate_restrict");
        edit.remove("manual_collection_span");
        edit.remove("manual_enable_bg");
        edit.remove("manual_max_log_count_bg");
        edit.remove("manual_rate_restrict_bg");
        edit.remove("manual_collection_span_bg");
        edit.remove("manual_wifi_restrict");
        edit.remove("passive_enable");
        edit.remove("passive_max_continuous_count_key");
        edit.remove("passive_max_log_count");
        edit.remove("passive_rate_restrict");
        edit.remove("out_of_service_enable");
        edit.remove("out_of_service_max_log_count");
        edit.remove("out_of_service_max_simple_log_count");
        edit.remove("boost_span");
        edit.remove("boost_max_count");
        edit.remove("boost_restrict_span");
        // apply updates the in-memory preferences at once, writes to disk in the background and
        // returns no result, so a failed disk write goes unreported here.
        edit.apply();
        DebugLog.logInfo("UtilSharedPreferencesBase", "end - deleteAlogParameter(Context)");
    }
}
