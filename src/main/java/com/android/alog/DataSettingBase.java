/*
 * Shared helpers for reading parsed settings. checkOperationMode2 turns the emergency-stop flag in
 * a config string into an operation mode and stores it only when it changed. The int and string
 * readers pull a bounded value from a JSONObject. Each reader comes in a lenient form that falls
 * back to a default and a checked form that can throw JSONException.
 */
package com.android.alog;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DataSettingBase {
  public static boolean checkOperationMode2(Context context, String data) {
    LogConfigExtended setting = DataSetting.parseJson(data);
    boolean isAlogMode;
    boolean curAlogMode;
    // An emergency-stop value of 0 means normal operation (mode true); any other value means
    // stopped.
    if ( 0 == setting.mEmergencyStop ) {
      isAlogMode = true;
    } else {
      isAlogMode = false;
    }
    curAlogMode = AlogPrefs.getAlogOperationMode2(context);
    DebugLog.logInfo("DataSettingBase", "start - checkOperationMode(): Previous Result=" +
      curAlogMode + ", Latest Result=" + isAlogMode);
    // Returns true only when the stored mode changed: for example, a stored true and an emergency
    // stop of 1 writes false and returns true.
    if (curAlogMode != isAlogMode) {
      AlogPrefs.setAlogOperationMode2(context, isAlogMode);
      curAlogMode = true;
    }else{
      curAlogMode = false;
    }
    DebugLog.logInfo("DataSettingBase", "end - checkOperationMode() ret=" + curAlogMode);
    return curAlogMode;
  }
  public static int getIntOrDefault(JSONObject json, String key, int minVal, int maxVal, int defVal2) {
    int result = 0;
    try {
      // Passing ignoreRangeError true makes getIntChecked return defVal2 instead of throwing, so
      // this catch is only a fallback.
      result = getIntChecked(json, key, minVal, maxVal, defVal2, true);
    } catch (JSONException e) {
      result = defVal2;
    }
    return result;
  }

  public static int getIntChecked(JSONObject json, String key,int minVal, int maxVal,
      int defVal2, boolean ignoreRangeError) throws JSONException {
    int ret = defVal2;

    if (null == json) { DebugLog.logInfo("DataSettingBase", "getInt(): json = null"); }
    else {
      try {
        ret = json.getInt(key);
        // Bounds are inclusive: with minVal 1 and maxVal 10, a value of 12 becomes defVal2 when
        // lenient, or throws when strict.
        if (minVal > ret || ret > maxVal) {
          if (ignoreRangeError) {
            DebugLog.logInfo("DataSettingBase", "getInt(): range error ret:" + ret);
            ret = defVal2;
          } else {
            // This exception is caught by the catch below, logged, and rethrown because
            // ignoreRangeError is false.
            throw new JSONException("value is out of range.");
          }
        }
      } catch (JSONException e) {
        DebugLog.logInfo("DataSettingBase", "getInt(): key=" + key + " exceptionMessage="
            + e.getMessage());
        if (ignoreRangeError) { ret = defVal2; } else { throw e; }
      }
    }

    return ret;
  }

  public static String getStringOrDefault(JSONObject json, String key, int minVal, int maxVal, String defVal2) {
    String result = "";
    try {
      result = getStringChecked(json, key, minVal, maxVal, defVal2, true);
    } catch (JSONException e) {
      result = defVal2;
    }
    return result;
  }

  public static String getStringChecked(JSONObject json, String key,int minVal, int maxVal,
      String defVal2, boolean ignoreRangeError) throws JSONException {
    String ret = defVal2;

    if (null == json) { DebugLog.logInfo("DataSettingBase", "getString(): json = null"); }
    else {
      try {
        ret = json.getString(key);
        // The range limits the string's length, not its content.
        if (minVal > ret.length() || ret.length() > maxVal) {
          if (ignoreRangeError) {
            DebugLog.logInfo("DataSettingBase", "getString(): range error ret:" + ret);
            ret = defVal2;
          } else {
            throw new JSONException("value is out of range.");
          }
        }
      } catch (JSONException e) {
        DebugLog.logInfo("DataSettingBase", "getString(): key=" + key + " exceptionMessage="
            + e.getMessage());
        if (ignoreRangeError) { ret = defVal2; } else { throw e; }
      }
    }

    return ret;
  }

}
