/*
 * Persists one flat set of integer collection settings, plus a job ID list, in the "alog"
 * preference file and rebuilds an AlogParameterInternal from it. setAlogParameter writes every
 * field along with the enable_config flag in one synchronous commit. getAlogParameter reads the
 * fields back only while that flag is true and fills any gaps with fixed defaults.
 * deleteAlogParameter removes the same keys with an asynchronous apply. The enable_config flag is
 * the state all three share, and it decides whether a read yields an object or null. The file
 * itself comes from getPreference in the base class.
 */
package com.android.alog;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Reads and writes the collection settings kept in the "alog" preference file.
 */
class UtilSharedPreferences extends UtilSharedPreferencesBase {
    /**
     * Every member is static, so no instance is needed and the constructor holds no state.
     */
    UtilSharedPreferences() {
    }

    /**
     * Removes the stored settings so that getAlogParameter returns null until setAlogParameter
     * runs again. The write is asynchronous.
     */
    static void deleteAlogParameter(Context context) {
        DebugLog.debugLog("UtilSharedPreferencesBase", "start - deleteAlogParameter(Context)");
        // All removals are queued on this one editor and take effect through the single apply call
        // at the end.
        SharedPreferences.Editor spEditor = getPreference(context, "alog").edit();
        // Removing enable_config alone is enough to make getAlogParameter return null.
        spEditor.remove("enable_config");
        // The keys removed here match the keys setAlogParameter writes, one for one. A key added
        // there needs a matching removal here, or it would stay in the file after a delete.
        spEditor.remove("total_daily_max_log_count");
        spEditor.remove("total_max_log_count");
        spEditor.remove("alog_job_id");
        spEditor.remove("auto_enable");
        spEditor.remove("auto_max_log_count");
        spEditor.remove("auto_max_log_count_api26");
        spEditor.remove("auto_rate_restrict");
        spEditor.remove("auto_enable_bg");
        spEditor.remove("auto_max_log_count_bg");
        spEditor.remove("auto_max_log_count_bg_api26");
        spEditor.remove("auto_rate_restrict_bg");
        spEditor.remove("auto_collection_span");
        spEditor.remove("auto_collection_span_api26");
        spEditor.remove("auto_wifi_restrict");
        spEditor.remove("bl_enable");
        spEditor.remove("bl_max_log_count");
        spEditor.remove("bl_rate_restrict");
        spEditor.remove("bl_collection_span");
        spEditor.remove("bl_enable_bg");
        spEditor.remove("bl_max_log_count_bg");
        spEditor.remove("bl_rate_restrict_bg");
        spEditor.remove("bl_collection_span_bg");
        spEditor.remove("bl_wifi_restrict");
        spEditor.remove("manual_enable");
        spEditor.remove("manual_max_log_count");
        spEditor.remove("manual_rate_restrict");
        spEditor.remove("manual_collection_span");
        spEditor.remove("manual_enable_bg");
        spEditor.remove("manual_max_log_count_bg");
        spEditor.remove("manual_rate_restrict_bg");
        spEditor.remove("manual_collection_span_bg");
        spEditor.remove("manual_wifi_restrict");
        spEditor.remove("passive_enable");
        spEditor.remove("passive_max_continuous_count_key");
        spEditor.remove("passive_max_log_count");
        spEditor.remove("passive_rate_restrict");
        spEditor.remove("passive_receive_count");
        spEditor.remove("passive_provider_nongps_rate");
        spEditor.remove("out_of_service_enable");
        spEditor.remove("out_of_service_max_log_count");
        spEditor.remove("out_of_service_max_simple_log_count");
        spEditor.remove("boost_span");
        spEditor.remove("boost_max_count");
        spEditor.remove("boost_restrict_span");
        // apply returns no result, so a failed disk write goes unnoticed by this method.
        spEditor.apply();
        DebugLog.debugLog("UtilSharedPreferencesBase", "end - deleteAlogParameter(Context)");
    }

    static void changeOldAlogParameter(Context context) {
        DebugLog.debugLog("UtilSharedPreferencesBase", "start - changeOldAlogParameter(Context)");
        DebugLog.debugLog("UtilSharedPreferencesBase", "end - changeOldAlogParameter(Context)");
    }

    /**
     * Stores every field of parameters and sets enable_config, which turns on reading in
     * getAlogParameter. parameters and its mAlogJobID list must be non-null, or a
     * NullPointerException is thrown.
     */
    static void setAlogParameter(Context context, AlogParameterInternal parameters) {
        DebugLog.debugLog("UtilSharedPreferencesBase", "start - setAlogParameter(Context)");
        // sp is kept as well as the editor because it is read again after the commit for the
        // confirmation log line.
        SharedPreferences sp = getPreference(context, "alog");
        SharedPreferences.Editor spEditor = sp.edit();
        // Every call sets enable_config to true. In this class only deleteAlogParameter clears it
        // again.
        spEditor.putBoolean("enable_config", true);
        spEditor.putInt("total_daily_max_log_count", parameters.mTotalDailyMaxLogCount);
        spEditor.putInt("total_max_log_count", parameters.mTotalMaxLogCount);
        // Job IDs are stored as one JSON array string, for example IDs 3 and 7 become "[3,7]".
        JSONArray arrayAlogJobId = new JSONArray();
        // Each ID is put as its Integer. An empty list stores "[]", which getAlogParameter parses
        // back into an empty list.
        for (int jobId = 0; jobId < parameters.mAlogJobID.size(); jobId++) {
            arrayAlogJobId.put(parameters.mAlogJobID.get(jobId));
        }
        spEditor.putString("alog_job_id", arrayAlogJobId.toString());
        // Each remaining field is stored as a plain int under the exact key getAlogParameter
        // reads. If a key is renamed on only one side, reads of that field silently fall back to
        // the default.
        spEditor.putInt("auto_enable", parameters.mAutoEnable);
        spEditor.putInt("auto_max_log_count", parameters.mAutoMaxLogCount);
        // The API26 variants are always written here, so after a set call getAlogParameter never
        // needs their fallback to the non-API26 value.
        spEditor.putInt("auto_max_log_count_api26", parameters.mAutoMaxLogCountAPI26);
        spEditor.putInt("auto_rate_restrict", parameters.mAutoRateRestrict);
        spEditor.putInt("auto_enable_bg", parameters.mAutoEnableBg);
        spEditor.putInt("auto_max_log_count_bg", parameters.mAutoMaxLogCountBg);
        spEditor.putInt("auto_max_log_count_bg_api26", parameters.mAutoMaxLogCountBgAPI26);
        spEditor.putInt("auto_rate_restrict_bg", parameters.mAutoRateRestrictBg);
        spEditor.putInt("auto_collection_span", parameters.mAutoCollectionSpan);
        spEditor.putInt("auto_collection_span_api26", parameters.mAutoCollectionSpanAPI26);
        spEditor.putInt("auto_wifi_restrict", parameters.mAutoWifiRestrict);
        spEditor.putInt("bl_enable", parameters.mBlEnable);
        spEditor.putInt("bl_max_log_count", parameters.mBlMaxLogCount);
        spEditor.putInt("bl_rate_restrict", parameters.mBlRateRestrict);
        spEditor.putInt("bl_collection_span", parameters.mBlCollectionSpan);
        spEditor.putInt("bl_enable_bg", parameters.mBlEnableBg);
        spEditor.putInt("bl_max_log_count_bg", parameters.mBlMaxLogCountBg);
        spEditor.putInt("bl_rate_restrict_bg", parameters.mBlRateRestrictBg);
        spEditor.putInt("bl_collection_span_bg", parameters.mBlCollectionSpanBg);
        spEditor.putInt("bl_wifi_restrict", parameters.mBlWifiRestrict);
        spEditor.putInt("manual_enable", parameters.mManualEnable);
        spEditor.putInt("manual_max_log_count", parameters.mManualMaxLogCount);
        spEditor.putInt("manual_rate_restrict", parameters.mManualRateRestrict);
        spEditor.putInt("manual_collection_span", parameters.mManualCollectionSpan);
        spEditor.putInt("manual_enable_bg", parameters.mManualEnableBg);
        spEditor.putInt("manual_max_log_count_bg", parameters.mManualMaxLogCountBg);
        spEditor.putInt("manual_rate_restrict_bg", parameters.mManualRateRestrictBg);
        spEditor.putInt("manual_collection_span_bg", parameters.mManualCollectionSpanBg);
        spEditor.putInt("manual_wifi_restrict", parameters.mManualWifiRestrict);
        spEditor.putInt("passive_enable", parameters.mPassiveEnable);
        spEditor.putInt("passive_max_continuous_count_key", parameters.mPassiveMaxContinuousCount);
        spEditor.putInt("passive_max_log_count", parameters.mPassiveMaxLogCount);
        spEditor.putInt("passive_rate_restrict", parameters.mPassiveRateRestrict);
        spEditor.putInt("passive_receive_count", parameters.mPassiveReceiveCount);
        spEditor.putInt("passive_provider_nongps_rate", parameters.mPassiveProviderNonGpsRateRestrict);
        spEditor.putInt("out_of_service_enable", parameters.mOutOfServiceEnable);
        spEditor.putInt("out_of_service_max_log_count", parameters.mOutOfServiceMaxLogCount);
        spEditor.putInt("out_of_service_max_simple_log_count", parameters.mOutOfServiceMaxSimpleLogCount);
        spEditor.putInt("boost_span", parameters.mBoostSpan);
        spEditor.putInt("boost_max_count", parameters.mBoostMaxCount);
        spEditor.putInt("boost_restrict_span", parameters.mBoostRestrictSpan);
        // commit() writes synchronously, so a later getAlogParameter sees the new values. The log
        // line reads enable_config back to confirm the write.
        boolean result = spEditor.commit();
        // A false result is neither reported nor retried. The method still returns normally, so
        // the caller cannot tell whether the values reached storage.
        if (result) {
            DebugLog.debugLog("UtilSharedPreferencesBase", "commit() result = " + sp.getBoolean("enable_config", false));
        }
        DebugLog.debugLog("UtilSharedPreferencesBase", "end - setAlogParameter(Context)");
    }

    /**
     * Returns null when enable_config is absent or false. Otherwise it returns a full object,
     * using the defaults below for any key that is missing.
     */
    public static AlogParameterInternal getAlogParameter(Context context) {
        DebugLog.debugLog("UtilSharedPreferencesBase", "start - getAlogParameter(Context)");
        SharedPreferences sp = getPreference(context, "alog");
        AlogParameterInternal parameters = null;
        // A missing flag and a stored false are treated the same way, and both return null.
        // Callers must check for null before using any field.
        if (sp.getBoolean("enable_config", false)) {
            parameters = new AlogParameterInternal();
            // Each getInt returns either the stored int or the literal default. The keys must hold
            // ints, because getInt throws ClassCastException for any other stored type, and
            // nothing here catches it.
            parameters.mTotalDailyMaxLogCount = sp.getInt("total_daily_max_log_count", 100);
            parameters.mTotalMaxLogCount = sp.getInt("total_max_log_count", 20);
            // A missing or empty value gives an empty job ID list.
            String jSonAlogJobID = sp.getString("alog_job_id", "");
            // The list is created before parsing, so a returned object never has a null
            // mAlogJobID, even when parsing fails.
            parameters.mAlogJobID = new ArrayList<>();
            if (!TextUtils.isEmpty(jSonAlogJobID)) {
                try {
                    // A string that is not a JSON array, such as "abc", throws JSONException here
                    // and leaves the list empty.
                    JSONArray arrayAlogJobId = new JSONArray(jSonAlogJobID);
                    for (int i = 0; i < arrayAlogJobId.length(); i++) {
                        // getString turns a stored number into text before parsing it. A bad entry
                        // ends the loop and keeps the IDs read before it. For example, "[3,x,7]"
                        // gives [3].
                        parameters.mAlogJobID.add(Integer.valueOf(Integer.parseInt(arrayAlogJobId.getString(i))));
                    }
                } catch (Exception e) {
                    // Both a malformed array and a bad entry end up here. This branch only logs,
                    // and the remaining keys are still read.
                    DebugLog.debugLog("UtilSharedPreferencesBase", "no job ID");
                }
            }
            // auto_enable is the only enable key that defaults to 1. Every other enable flag,
            // including auto_enable_bg, defaults to 0.
            parameters.mAutoEnable = sp.getInt("auto_enable", 1);
            parameters.mAutoMaxLogCount = sp.getInt("auto_max_log_count", 10);
            // The API26 value must be read after mAutoMaxLogCount, because it falls back to that
            // value. If only auto_max_log_count=10 is stored, both fields become 10.
            parameters.mAutoMaxLogCountAPI26 = sp.getInt("auto_max_log_count_api26", parameters.mAutoMaxLogCount);
            // Rate restrictions default to 0 throughout this method, for auto, bl, manual and
            // passive, in both foreground and background.
            parameters.mAutoRateRestrict = sp.getInt("auto_rate_restrict", 0);
            parameters.mAutoEnableBg = sp.getInt("auto_enable_bg", 0);
            parameters.mAutoMaxLogCountBg = sp.getInt("auto_max_log_count_bg", 0);
            // Falls back to mAutoMaxLogCountBg, so this line must stay after it.
            parameters.mAutoMaxLogCountBgAPI26 = sp.getInt("auto_max_log_count_bg_api26", parameters.mAutoMaxLogCountBg);
            parameters.mAutoRateRestrictBg = sp.getInt("auto_rate_restrict_bg", 0);
            parameters.mAutoCollectionSpan = sp.getInt("auto_collection_span", 1800);
            // Falls back to mAutoCollectionSpan, which defaults to 1800 when both keys are
            // missing.
            parameters.mAutoCollectionSpanAPI26 = sp.getInt("auto_collection_span_api26", parameters.mAutoCollectionSpan);
            // auto_wifi_restrict, bl_wifi_restrict and manual_wifi_restrict all default to the
            // same value, 50.
            parameters.mAutoWifiRestrict = sp.getInt("auto_wifi_restrict", 50);
            parameters.mBlEnable = sp.getInt("bl_enable", 0);
            parameters.mBlMaxLogCount = sp.getInt("bl_max_log_count", 0);
            parameters.mBlRateRestrict = sp.getInt("bl_rate_restrict", 0);
            // The bl and manual collection spans, foreground and background, default to 60. The
            // auto span defaults to 1800.
            parameters.mBlCollectionSpan = sp.getInt("bl_collection_span", 60);
            parameters.mBlEnableBg = sp.getInt("bl_enable_bg", 0);
            parameters.mBlMaxLogCountBg = sp.getInt("bl_max_log_count_bg", 0);
            parameters.mBlRateRestrictBg = sp.getInt("bl_rate_restrict_bg", 0);
            parameters.mBlCollectionSpanBg = sp.getInt("bl_collection_span_bg", 60);
            parameters.mBlWifiRestrict = sp.getInt("bl_wifi_restrict", 50);
            parameters.mManualEnable = sp.getInt("manual_enable", 0);
            parameters.mManualMaxLogCount = sp.getInt("manual_max_log_count", 0);
            parameters.mManualRateRestrict = sp.getInt("manual_rate_restrict", 0);
            parameters.mManualCollectionSpan = sp.getInt("manual_collection_span", 60);
            parameters.mManualEnableBg = sp.getInt("manual_enable_bg", 0);
            parameters.mManualMaxLogCountBg = sp.getInt("manual_max_log_count_bg", 0);
            parameters.mManualRateRestrictBg = sp.getInt("manual_rate_restrict_bg", 0);
            parameters.mManualCollectionSpanBg = sp.getInt("manual_collection_span_bg", 60);
            parameters.mManualWifiRestrict = sp.getInt("manual_wifi_restrict", 50);
            parameters.mPassiveEnable = sp.getInt("passive_enable", 0);
            // passive_max_continuous_count_key and passive_receive_count have nonzero defaults, 2
            // and 3, while the passive log count and rate restriction default to 0.
            parameters.mPassiveMaxContinuousCount = sp.getInt("passive_max_continuous_count_key", 2);
            parameters.mPassiveMaxLogCount = sp.getInt("passive_max_log_count", 0);
            parameters.mPassiveRateRestrict = sp.getInt("passive_rate_restrict", 0);
            parameters.mPassiveReceiveCount = sp.getInt("passive_receive_count", 3);
            parameters.mPassiveProviderNonGpsRateRestrict = sp.getInt("passive_provider_nongps_rate", 87);
            parameters.mOutOfServiceEnable = sp.getInt("out_of_service_enable", 0);
            // When the out_of_service keys are absent, the full log limit defaults to 20 and the
            // simple log limit to 5, but collection stays off because out_of_service_enable
            // defaults to 0.
            parameters.mOutOfServiceMaxLogCount = sp.getInt("out_of_service_max_log_count", 20);
            parameters.mOutOfServiceMaxSimpleLogCount = sp.getInt("out_of_service_max_simple_log_count", 5);
            parameters.mBoostSpan = sp.getInt("boost_span", 3600);
            parameters.mBoostMaxCount = sp.getInt("boost_max_count", 1);
            parameters.mBoostRestrictSpan = sp.getInt("boost_restrict_span", 7200);
        }
        DebugLog.debugLog("UtilSharedPreferencesBase", "end - getAlogParameter(Context)");
        // A non-null result has every field set, either from storage or from the defaults above.
        // Null means enable_config is absent or false.
        return parameters;
    }
}
