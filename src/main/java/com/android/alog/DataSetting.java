/*
 * Moves the logging configuration between a LogConfigExtended object and a flat JSON string, and
 * holds the current configuration for the instance. convertToJson writes each field under a JSON
 * key that often differs from the field name. parseJson reads the same keys back through
 * getIntOrDefault and getStringOrDefault, with a minimum, maximum and default per key, and
 * isValidConfigJson runs the same key and bound table through getIntChecked and getStringChecked.
 * The three tables must match key for key, or a value written by one method is missed or judged
 * differently by another. readConfigData2 loads the stored string through AlogPrefs, parses it and
 * replaces alogParam.
 */
package com.android.alog;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * データ設定クラス.
 *
 * 設定データを保持する。<br />
 *
 */
public class DataSetting extends DataSettingBase {

    /**
     * DEBUG TAG.
     */
    private static final String TAG = "DataSetting";

    /**
     * デフォルトのバージョン
     */
    public static final String defaultVersion = null;

    /**
     * 制限の固定値
     */
    static private int fixedLimit = 1000;

    /**
     * Alog Parameter parameter.
     */
    public LogConfigExtended alogParam = new LogConfigExtended();

    /**
     * Alog Module Parameter convert to JSON.
     *
     * @param param LogConfigExtended
     * @return Configuration information
     */
    static public String convertToJson(LogConfigExtended param) {
        DebugLog.logInfo(TAG, "convertAlogParamInternalToJson start");
        // Assigned only after every put has succeeded, so a JSONException from any put leaves it
        // null and the method returns null rather than partial JSON.
        String ret = null;
        try {
            JSONObject jo = new JSONObject();
            // Keys are the stored names, not the field names: mTotalDailyMaxLogCount is written
            // from mDailyLogCountLimit, mAutoEnable from mAutoLogFGEnable, mBlEnable from
            // mBackLightFGEnable, and so on; parseJson maps each key back to the same field.
            jo.put("mEmergencyStop", param.mEmergencyStop);
            // defaultVersion is null, so an unversioned config carries null here; Android's
            // JSONObject.put drops the key for a null value, and parseJson passes defaultVersion
            // as the fallback for that key.
            jo.put("mParameterVersion", param.mParameterVersion);
            jo.put("mTotalDailyMaxLogCount", param.mDailyLogCountLimit);
            jo.put("mTotalMaxLogCount", param.mTotalMaxLogCount);
            jo.put("mAutoEnable", param.mAutoLogFGEnable);
            jo.put("mAutoMaxLogCount", param.mAutoLogFGCountLimit);
            jo.put("mAutoMaxLogCountAPI26", param.mAutoLogNativeFGCountLimit);
            jo.put("mAutoRateRestrict", param.mAutoLogFGRateRestrict);
            jo.put("mAutoEnableBg", param.mAutoLogBGEnable);
            jo.put("mAutoMaxLogCountBg", param.mAutoLogBGCountLimit);
            jo.put("mAutoMaxLogCountBgAPI26", param.mAutoLogNativeBGCountLimit);
            jo.put("mAutoRateRestrictBg", param.mAutoLogBGRateRestrict);
            jo.put("mAutoCollectionSpan", param.mAutoLogCollectionInterval);
            jo.put("mAutoCollectionSpanAPI26", param.mAutoLogNativeCollectionInterval);
            jo.put("mAutoWifiRestrict", param.mAutoLogWifiRateRestrict);
            jo.put("mBlEnable", param.mBackLightFGEnable);
            jo.put("mBlMaxLogCount", param.mBackLightFGCountLimit);
            jo.put("mBlRateRestrict", param.mBackLightFGRateRestrict);
            jo.put("mBlCollectionSpan", param.mBackLightFGInterval);
            jo.put("mBlEnableBg", param.mBackLightBGEnable);
            jo.put("mBlMaxLogCountBg", param.mBackLightBGCountLimit);
            jo.put("mBlRateRestrictBg", param.mBackLightBGRateRestrict);
            jo.put("mBlCollectionSpanBg", param.mBackLightBGInterval);
            jo.put("mBlWifiRestrict", param.mBackLightWifiRateRestrict);
            jo.put("mManualEnable", param.mManualLogFGEnable);
            jo.put("mManualMaxLogCount", param.mManualLogFGCountLimit);
            jo.put("mManualRateRestrict", param.mManualLogFGRateRestrict);
            jo.put("mManualCollectionSpan", param.mManualLogFGInterval);
            jo.put("mManualEnableBg", param.mManualLogBGEnable);
            jo.put("mManualMaxLogCountBg", param.mManualLogBGCountLimit);
            jo.put("mManualRateRestrictBg", param.mManualLogBGRateRestrict);
            jo.put("mManualCollectionSpanBg", param.mManualLogBGInterval);
            jo.put("mManualWifiRestrict", param.mManualLogWifiRateRestrict);
            jo.put("mPassiveEnable", param.mPassiveLocationEnable);
            jo.put("mPassiveMaxLogCount", param.mPassiveLocationCountLimit);
            jo.put("mPassiveMaxContinuousCount", param.mPassiveMaxContinuousCount);
            jo.put("mPassiveRateRestrict", param.mPassiveLocationRateRestrict);
            jo.put("mPassiveReceiveCount", param.mPassiveReceiveCount);
            jo.put("mPassiveProviderNonGpsRateRestrict", param.mPassiveProviderNonGpsRateRestrict);
            jo.put("mOutOfServiceEnable", param.mOutOfServiceEnable);
            jo.put("mOutOfServiceMaxLogCount", param.mOutOfServiceCountLimit);
            jo.put("mOutOfServiceMaxSimpleLogCount", param.mOutOfServiceSimpleCount);
            jo.put("mBoostMaxCount", param.mBoostMaxCount);
            jo.put("mBoostSpan", param.mBoostSpan);
            jo.put("mBoostRestrictSpan", param.mBoostRestrictSpan);
            // The compact form is what gets returned; the four-space indented form on the next
            // line is built only for the log, and if that throws, ret is already set and is still
            // returned.
            ret = jo.toString();
            DebugLog.logInfo(TAG, "convert = " + jo.toString(4));
        } catch (JSONException e) {
            DebugLog.logDebug(TAG, "AlogParamInternal to Json Convert Error!!!!!!!!!!!!");
        }
        DebugLog.logInfo(TAG, "convertAlogParamInternalToJson end");
        return ret;
    }

    /**
     * JSON to Alog Parameter parameter.
     *
     * @param jsonStr String resulting from JSON arisen
     * @return LogConfig
     */
    static public LogConfigExtended parseJson(String jsonStr) {
        DebugLog.logInfo(TAG, "convertAlogParamToJson(): jsonStr=" + jsonStr);

        // Created before parsing, so a null or malformed input still yields an object whose every
        // field is assigned by the getters below.
        LogConfigExtended ret = new LogConfigExtended();

        // Stays null when jsonStr is null or cannot be parsed, in which case every getter below
        // receives null instead of an object.
        JSONObject jo = null;
        if (jsonStr != null) {
            try {
                jo = new JSONObject(jsonStr);
            } catch (JSONException e) {
                DebugLog.logDebug(TAG, "convertJsonToAlogParamInternal(): can't convert jsonStr to JSONObject");
            }
        }
        // Each call passes key, minimum, maximum and default; for example, mTotalDailyMaxLogCount
        // is bounded 1 to 3000 with default 100, and flags such as mEmergencyStop use 0 to 1.
        // isValidConfigJson repeats these numbers, so a bound changed here must change there too.
        ret.mEmergencyStop = getIntOrDefault(jo, "mEmergencyStop", 0, 1, 0);
        // Passes 7 as both bounds and defaultVersion as the fallback, and defaultVersion is null.
        ret.mParameterVersion  = getStringOrDefault(jo, "mParameterVersion", 7, 7, defaultVersion);
        ret.mDailyLogCountLimit = getIntOrDefault(jo, "mTotalDailyMaxLogCount", 1, 3000, 100);
        ret.mTotalMaxLogCount = getIntOrDefault(jo, "mTotalMaxLogCount", 1, 3000, 20);
        ret.mAutoLogFGEnable = getIntOrDefault(jo, "mAutoEnable", 0, 1, 1);
        ret.mAutoLogFGCountLimit = getIntOrDefault(jo, "mAutoMaxLogCount", 0, 1500, 10);
        ret.mAutoLogNativeFGCountLimit = getIntOrDefault(jo, "mAutoMaxLogCountAPI26", 0, 1500, 10);
        ret.mAutoLogFGRateRestrict = getIntOrDefault(jo, "mAutoRateRestrict", 0, 100, 0);
        ret.mAutoLogBGEnable = getIntOrDefault(jo, "mAutoEnableBg", 0, 1, 0);
        ret.mAutoLogBGCountLimit = getIntOrDefault(jo, "mAutoMaxLogCountBg", 0, 1500, 0);
        ret.mAutoLogNativeBGCountLimit = getIntOrDefault(jo, "mAutoMaxLogCountBgAPI26", 0, 1500, 0);
        ret.mAutoLogBGRateRestrict = getIntOrDefault(jo, "mAutoRateRestrictBg", 0, 100, 0);
        // The automatic and backlight collection intervals take a floor of 60, while the manual
        // intervals below take a floor of 1; all of them share the ceiling of 80000.
        ret.mAutoLogCollectionInterval = getIntOrDefault(jo, "mAutoCollectionSpan", 60, 80000, 1800);
        ret.mAutoLogNativeCollectionInterval = getIntOrDefault(jo, "mAutoCollectionSpanAPI26", 60, 80000, 1800);
        ret.mAutoLogWifiRateRestrict = getIntOrDefault(jo, "mAutoWifiRestrict", 0, 100, 50);
        ret.mBackLightFGEnable = getIntOrDefault(jo, "mBlEnable", 0, 1, 0);
        ret.mBackLightFGCountLimit = getIntOrDefault(jo, "mBlMaxLogCount", 0, 1500, 0);
        ret.mBackLightFGRateRestrict = getIntOrDefault(jo, "mBlRateRestrict", 0, 100, 0);
        ret.mBackLightFGInterval = getIntOrDefault(jo, "mBlCollectionSpan", 60, 80000, 10800);
        ret.mBackLightBGEnable = getIntOrDefault(jo, "mBlEnableBg", 0, 1, 0);
        ret.mBackLightBGCountLimit = getIntOrDefault(jo, "mBlMaxLogCountBg", 0, 1500, 0);
        ret.mBackLightBGRateRestrict = getIntOrDefault(jo, "mBlRateRestrictBg", 0, 100, 0);
        ret.mBackLightBGInterval = getIntOrDefault(jo, "mBlCollectionSpanBg", 60, 80000, 10800);
        ret.mBackLightWifiRateRestrict = getIntOrDefault(jo, "mBlWifiRestrict", 0, 100, 50);
        ret.mManualLogFGEnable = getIntOrDefault(jo, "mManualEnable", 0, 1, 0);
        // Manual count limits allow up to 3000, twice the 1500 used for the automatic, backlight
        // and passive limits.
        ret.mManualLogFGCountLimit = getIntOrDefault(jo, "mManualMaxLogCount", 0, 3000, 0);
        ret.mManualLogFGRateRestrict = getIntOrDefault(jo, "mManualRateRestrict", 0, 100, 0);
        ret.mManualLogFGInterval = getIntOrDefault(jo, "mManualCollectionSpan", 1, 80000, 2400);
        ret.mManualLogBGEnable = getIntOrDefault(jo, "mManualEnableBg", 0, 1, 0);
        ret.mManualLogBGCountLimit = getIntOrDefault(jo, "mManualMaxLogCountBg", 0, 3000, 0);
        ret.mManualLogBGRateRestrict = getIntOrDefault(jo, "mManualRateRestrictBg", 0, 100, 0);
        ret.mManualLogBGInterval = getIntOrDefault(jo, "mManualCollectionSpanBg", 1, 80000, 2400);
        ret.mManualLogWifiRateRestrict = getIntOrDefault(jo, "mManualWifiRestrict", 0, 100, 50);
        ret.mPassiveLocationEnable = getIntOrDefault(jo, "mPassiveEnable", 0, 1, 0);
        ret.mPassiveLocationCountLimit = getIntOrDefault(jo, "mPassiveMaxLogCount", 0, 1500, 0);
        // Both passive counts are held to 1 to 3, with defaults of 2 here and 3 for
        // mPassiveReceiveCount.
        ret.mPassiveMaxContinuousCount = getIntOrDefault(jo, "mPassiveMaxContinuousCount", 1, 3, 2);
        ret.mPassiveLocationRateRestrict = getIntOrDefault(jo, "mPassiveRateRestrict", 0, 100, 0);
        ret.mPassiveReceiveCount = getIntOrDefault(jo, "mPassiveReceiveCount", 1, 3, 3);
        // Among the rate restrictions, this is the only one whose default is neither 0 nor 50.
        ret.mPassiveProviderNonGpsRateRestrict = getIntOrDefault(jo, "mPassiveProviderNonGpsRateRestrict", 0, 100, 87);
        ret.mOutOfServiceEnable = getIntOrDefault(jo, "mOutOfServiceEnable", 0, 1, 0);
        ret.mOutOfServiceCountLimit = getIntOrDefault(jo, "mOutOfServiceMaxLogCount", 0, 1500, 20);
        ret.mOutOfServiceSimpleCount = getIntOrDefault(jo, "mOutOfServiceMaxSimpleLogCount", 0, 1500, 5);
        ret.mBoostMaxCount = getIntOrDefault(jo, "mBoostMaxCount", 0, 100, 1);
        // mBoostSpan defaults to its own ceiling of 3600, while mBoostRestrictSpan allows 180 to
        // 10800 and defaults to 7200.
        ret.mBoostSpan = getIntOrDefault(jo, "mBoostSpan", 180, 3600, 3600);
        ret.mBoostRestrictSpan = getIntOrDefault(jo, "mBoostRestrictSpan", 180, 10800, 7200);

        DebugLog.logInfo(TAG, "convertAlogParamToJson end");
        return ret;
    }

    /**
     * 防御的パラメータ上限値を返す.
     *
     * @param param LogConfig
     * @return 固定値
     */
    static public int getFixedLimit(LogConfigExtended param) {
        // The argument is not read; the result is fixedLimit, 1000, which no code in this class
        // reassigns.
        return fixedLimit;
    }

    /**
     * 常駐が必要かどうか判定する(バックライトOFF時の収集の有効・無効).
     *
     * @param context インスタンス
     * @param internalParam LogConfig
     * @return boolean true:常駐する false:常駐しない
     */
    static public boolean isServiceRunningEnable2(Context context, LogConfigExtended internalParam) {
        DebugLog.logInfo(TAG, "start - isServiceRunningEnable(Context)");
        boolean ret = false;
        // A null configuration yields no residency rather than an exception.
        if(null != internalParam) {
            // When UtilCommon.isServiceEnabled() is true, the result is false whatever the
            // backlight flags hold; the flags are consulted only when it is false.
            if(UtilCommon.isServiceEnabled()) {
                DebugLog.logInfo(TAG, "Over OS 8.0 Already Not Resident.");
                ret = false;
            } else {
                // Residency is needed if mBlEnable or mBlEnableBg is exactly 1.
                if (internalParam.mBackLightFGEnable == 1 || internalParam.mBackLightBGEnable == 1) {
                    ret = true;
                } else {
                    // Reached when neither flag equals 1, for example when both hold 0, the
                    // default parseJson passes for each.
                    DebugLog.logInfo(TAG, "BACKLIGHT COLLECTION ALL OFF => Service Stop");
                    ret = false;
                }
            }
        } else {
            DebugLog.logInfo(TAG, "AlogParameter error Not Resident.");
            ret = false;
        }

        DebugLog.logInfo(TAG, "end - isServiceRunningEnable(Context) ret = " + ret);
        return ret;
    }

    /**
     * 設定情報のJsonファイル内容の値の妥当性チェック.
     *
     * @param jsonStr String resulting from JSON arisen
     * @return 妥当な設定値の場合
     */
    static public boolean isValidConfigJson(String jsonStr) {
        DebugLog.logInfo(TAG, "isValidConfigDataJson()");
        // Becomes true only when parsing and every check below finish without a JSONException; a
        // null string returns false without parsing.
        boolean ret = false;
        if (jsonStr != null) {
            try {
                JSONObject obj = new JSONObject(jsonStr);
                // The return values are discarded, so these calls act purely as checks, using the
                // same keys, bounds and defaults as parseJson with false as the last argument; the
                // first JSONException skips the remaining checks.
                getIntChecked(obj, "mEmergencyStop", 0, 1, 0, false);
                getStringChecked(obj, "mParameterVersion", 7, 7, defaultVersion, false);
                getIntChecked(obj, "mTotalDailyMaxLogCount", 1, 3000, 100, false);
                getIntChecked(obj, "mTotalMaxLogCount", 1, 3000, 20, false);
                getIntChecked(obj, "mAutoEnable", 0, 1, 1, false);
                getIntChecked(obj, "mAutoMaxLogCount", 0, 1500, 10, false);
                getIntChecked(obj, "mAutoMaxLogCountAPI26", 0, 1500, 10, false);
                getIntChecked(obj, "mAutoRateRestrict", 0, 100, 0, false);
                getIntChecked(obj, "mAutoEnableBg", 0, 1, 0, false);
                getIntChecked(obj, "mAutoMaxLogCountBg", 0, 1500, 0, false);
                getIntChecked(obj, "mAutoMaxLogCountBgAPI26", 0, 1500, 0, false);
                getIntChecked(obj, "mAutoRateRestrictBg", 0, 100, 0, false);
                getIntChecked(obj, "mAutoCollectionSpan", 60, 80000, 1800, false);
                getIntChecked(obj, "mAutoCollectionSpanAPI26", 60, 80000, 1800, false);
                getIntChecked(obj, "mAutoWifiRestrict", 0, 100, 50, false);
                getIntChecked(obj, "mBlEnable", 0, 1, 0, false);
                getIntChecked(obj, "mBlMaxLogCount", 0, 1500, 0, false);
                getIntChecked(obj, "mBlRateRestrict", 0, 100, 0, false);
                getIntChecked(obj, "mBlCollectionSpan", 60, 80000, 10800, false);
                getIntChecked(obj, "mBlEnableBg", 0, 1, 0, false);
                getIntChecked(obj, "mBlMaxLogCountBg", 0, 1500, 0, false);
                getIntChecked(obj, "mBlRateRestrictBg", 0, 100, 0, false);
                getIntChecked(obj, "mBlCollectionSpanBg", 60, 80000, 10800, false);
                getIntChecked(obj, "mBlWifiRestrict", 0, 100, 50, false);
                getIntChecked(obj, "mManualEnable", 0, 1, 0, false);
                getIntChecked(obj, "mManualMaxLogCount", 0, 3000, 0, false);
                getIntChecked(obj, "mManualRateRestrict", 0, 100, 0, false);
                getIntChecked(obj, "mManualCollectionSpan", 1, 80000, 2400, false);
                getIntChecked(obj, "mManualEnableBg", 0, 1, 0, false);
                getIntChecked(obj, "mManualMaxLogCountBg", 0, 3000, 0, false);
                getIntChecked(obj, "mManualRateRestrictBg", 0, 100, 0, false);
                getIntChecked(obj, "mManualCollectionSpanBg", 1, 80000, 2400, false);
                getIntChecked(obj, "mManualWifiRestrict", 0, 100, 50, false);
                getIntChecked(obj, "mPassiveEnable", 0, 1, 0, false);
                getIntChecked(obj, "mPassiveMaxLogCount", 0, 1500, 0, false);
                getIntChecked(obj, "mPassiveMaxContinuousCount", 1, 3, 2, false);
                getIntChecked(obj, "mPassiveRateRestrict", 0, 100, 0, false);
                getIntChecked(obj, "mPassiveReceiveCount", 1, 3, 3, false);
                getIntChecked(obj, "mPassiveProviderNonGpsRateRestrict", 0, 100, 87, false);
                getIntChecked(obj, "mOutOfServiceEnable", 0, 1, 0, false);
                getIntChecked(obj, "mOutOfServiceMaxLogCount", 0, 1500, 20, false);
                getIntChecked(obj, "mOutOfServiceMaxSimpleLogCount", 0, 1500, 5, false);
                getIntChecked(obj, "mBoostMaxCount", 0, 100, 1, false);
                getIntChecked(obj, "mBoostSpan", 180, 3600, 3600, false);
                getIntChecked(obj, "mBoostRestrictSpan", 180, 10800, 7200, false);
                ret = true;

            } catch (JSONException e) {
                DebugLog.logDebug(TAG, "isValidConfigDataJson(): json string is invalid.");
            }
        }
        DebugLog.logInfo(TAG, "isValidConfigDataJson(): ret=" + ret);
        return ret;
    }

    public LogConfigExtended getAlogParam() {
        // Returns the held reference itself, so a caller changing the returned object changes this
        // instance's configuration.
        return alogParam;
    }

    public final void setAlogParam(LogConfigExtended logConfig) {
        // Keeps the given reference rather than a copy; being final, the method cannot be
        // overridden, so readConfigData2 always stores through this assignment.
        alogParam = logConfig;
    }

    /**
     * 設定データを読み込む.
     *
     * @param context インスタンス
     */
    public void readConfigData2(Context context) {
        DebugLog.logInfo(TAG, "start - readConfigData(context)");

        // The stored JSON string goes to parseJson without first passing isValidConfigJson; a null
        // result takes the else branch.
        String configData = AlogPrefs.getConfigData3(context);
        // This local shadows the field of the same name, and the field changes only through
        // setAlogParam below.
        LogConfigExtended alogParam = null;
        // Both branches call parseJson, the else branch with null, so the instance receives a new
        // object either way and the previous configuration is dropped.
        if (configData != null) {
            // 設定値復旧
            alogParam = parseJson(configData);
        } else {
            // 設定がない場合、デフォルト値をセット
            alogParam = parseJson(null);
        }

        // Stores the object only after parseJson has assigned all of its fields.
        setAlogParam(alogParam);

        DebugLog.logInfo(TAG, "end - readConfigData(context)");
    }
}
