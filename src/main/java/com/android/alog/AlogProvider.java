/*
 * Exposes the library's stored settings to other components through a content provider, backed by
 * AlogPreferenceUtil. call() matches a method name to the paired get/set wrappers, and each
 * wrapper logs, then reads or writes one preference through getContext(). query() serves a
 * two-segment URI path of key and action, returning a two-column key/value cursor for the
 * agreement, force opt-out and library state settings. Insert, update, delete and getType throw
 * UnsupportedOperationException, and onCreate prepares nothing, so each handler fetches the
 * context when it runs.
 */
package com.android.alog;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;

public class AlogProvider extends ContentProvider {

  /**
   * Holds the URI path keys used by query(), the method names matched by call(), and the Bundle
   * keys that results are stored under; matching is exact and case-sensitive, so the set names
   * must be sent with their leading capital S.
   */
  public class verkeyName {
    public static final String AGREEMENT_SETTING_KEY = "agreement_setting";
    public static final String ALOG_LIB_STATE = "alog_lib_state";
    public static final String DEBUG_STR="debug";
    public static final String FORCE_OPT_OUT_SETTING_KEY = "force_opt_out_setting";

    public static final String GET_JOB_MODULE_NUMBER="getJobModuleNumber";
    public static final String GET_CONFIG_DATA_DL_TIME="getConfigDataDlTime";
    public static final String GET_OPERATION_MODE="getOperationMode";
    public static final String GET_JOB_COUNT="getJobCount";
    public static final String GET_CONFIG_DATA="getConfigData";
    public static final String SET_JOB_MODULE_NUMBER="SetJobModuleNumber";
    public static final String SET_CONFIG_DATA_DL_TIME="SetConfigDataDlTime";
    public static final String SET_OPERATION_MODE="SetOperationMode";
    public static final String SET_JOB_COUNT="SetJobCount";
    public static final String SET_CONFIG_DATA="SetConfigData";
    public static final String ALOG_JOB_MODULE_NUMBER = "alog_job_module_number";
    public static final String ALOG_CONFIG_DATA_DL_TIME = "alog_config_data_dl_time";
    public static final String ALOG_OPERATION_MODE = "alog_operation_mode";
    public static final String ALOG_JOB_COUNT = "alog_job_count";
    public static final String ALOG_CONFIG_DATA = "alog_config_data";
  };

  private static final String LOG_TAG = "AlogProvider";

  /**
   * Values placed in query() cursors: 1 or 0 report a stored flag for "get" requests, while 0 and
   * 1 also report success and failure for writes, so the meaning depends on the request; -1
   * reports a refused enable.
   */
  private static int Disable = 0;
  private static int Enable = 1;

  private static int Failure = 1;
  private static int Success = 0;

  private static int UnKnown = -1;

  /**
   * Reads the stored job count; the get/set wrappers below follow the same pattern of logging,
   * delegating with getContext() and returning the preference result.
   */
  public final int getJobCount2() {
    DebugLog.logInfo(LOG_TAG, "start - getJobCount()");
    int ret = AlogPreferenceUtil.getJobCount(getContext());
    DebugLog.logInfo(LOG_TAG, "end - getJobCount(): jobCount="+ret);
    return ret;
  }
  public final long getConfigDataDlTime2() {
    DebugLog.logInfo(LOG_TAG, "start - getConfigDataDlTime()");
    long ret = AlogPreferenceUtil.getConfigDataDlTime(getContext());
    DebugLog.logInfo(LOG_TAG, "end - getConfigDataDlTime(): configDataDlTime="+ret);
    return ret;
  }
  public final boolean setJobCount2(int count) {
    DebugLog.logInfo(LOG_TAG, "start - setJobCount(): count="+count);
    boolean ret = AlogPreferenceUtil.setJobCount(getContext(), count);
    DebugLog.logInfo(LOG_TAG, "end - setJobCount(): ret="+ret);
    return ret;
  }
  /**
   * A method name outside the constants gives an empty Bundle, and a getter fills one typed entry.
   * A setter returns an empty Bundle on success and null when its argument can't be parsed. A null
   * method name makes the String switch throw NullPointerException.
   */
  @Override
  public Bundle call(String method, String arg, Bundle extras) {
      Bundle result = new Bundle();
      switch (method) {
          case verkeyName.GET_JOB_MODULE_NUMBER:
              result.putInt(verkeyName.ALOG_JOB_MODULE_NUMBER, getJobModuleNumber2());
              return result;
          case verkeyName.SET_JOB_MODULE_NUMBER:
              try {
                  // Only a parse failure, including a null arg, returns null here; the boolean
                  // returned by the write is not inspected.
                  setJobModuleNumber2(Integer.parseInt(arg));
              } catch (Exception ex) {
                  return null;
              }
              return result;
          case verkeyName.GET_CONFIG_DATA_DL_TIME:
              result.putLong(verkeyName.ALOG_CONFIG_DATA_DL_TIME, getConfigDataDlTime2());
              return result;
          case verkeyName.SET_CONFIG_DATA_DL_TIME:
              try {
                  setConfigDataDlTime2(Long.parseLong(arg));
              } catch (Exception ex) {
                  return null;
              }
              return result;
          case verkeyName.GET_OPERATION_MODE:
              result.putBoolean(verkeyName.ALOG_OPERATION_MODE, getOperationMode2());
              return result;
          case verkeyName.SET_OPERATION_MODE:
              try {
                  // Boolean.parseBoolean never throws: "true" in any case gives true, and any
                  // other text, including null, gives false, so an unrecognised arg turns the mode
                  // off rather than returning null.
                  setOperationMode2(Boolean.parseBoolean(arg));
              } catch (Exception ex) {
              }
              return result;
          case verkeyName.GET_JOB_COUNT:
              result.putInt(verkeyName.ALOG_JOB_COUNT, getJobCount2());
              return result;
          case verkeyName.SET_JOB_COUNT:
              try {
                  // Unlike the other setters, a false write result also returns null, so callers
                  // see storage failures for the job count.
                  if (!setJobCount2(Integer.parseInt(arg))) {
                      return null;
                  }
              } catch (Exception ex) {
                  return null;
              }
              return result;
          case verkeyName.GET_CONFIG_DATA:
              result.putString(verkeyName.ALOG_CONFIG_DATA, getConfigData2());
              return result;
          case verkeyName.SET_CONFIG_DATA:
              try {
                  // Any exception from storing the config string is swallowed, and the empty
                  // Bundle is still returned.
                  setConfigData2(arg);
              } catch (Exception ex) {
              }
              return result;
      }
      return result;
  }
  public final int getJobModuleNumber2() {
    DebugLog.logInfo(LOG_TAG, "start - getJobModuleNumber()");
    int ret = AlogPreferenceUtil.getJobModuleNumber(getContext());
    DebugLog.logInfo(LOG_TAG, "end - getJobModuleNumber(): jobModuleNumber="+ret);
    return ret;
  }

  public final boolean getOperationMode2() {
    DebugLog.logInfo(LOG_TAG, "start - getOperationMode()");
    boolean ret = AlogPreferenceUtil.getAlogOperationMode(getContext());
    DebugLog.logInfo(LOG_TAG, "end - getOperationMode(): operationMode="+ret);
    return ret;
  }

  public final boolean setConfigDataDlTime2(long configDataDlTime) {
    DebugLog.logInfo(LOG_TAG, "start - setConfigDataDlTime(): configDataDlTime="+configDataDlTime);
    boolean ret = AlogPreferenceUtil.setConfigDataDlTime(getContext(), configDataDlTime);
    DebugLog.logInfo(LOG_TAG, "end - setConfigDataDlTime(): ret="+ret);
    return ret;
  }

  public final boolean setJobModuleNumber2(int jobModuleNumber) {
    DebugLog.logInfo(LOG_TAG, "start - setJobModuleNumber(): num="+jobModuleNumber);
    boolean ret = AlogPreferenceUtil.setJobModuleNumber(getContext(), jobModuleNumber);
    DebugLog.logInfo(LOG_TAG, "end - setJobModuleNumber(): ret="+ret);
    return ret;
  }

  public final void setOperationMode2(boolean operationMode) {
    DebugLog.logInfo(LOG_TAG, "start - setOperationMode(): mode="+operationMode);
    AlogPreferenceUtil.setAlogOperationMode(getContext(), operationMode);
    DebugLog.logInfo(LOG_TAG, "end - setOperationMode()");
  }

  public final String getConfigData2() {
    DebugLog.logInfo(LOG_TAG, "start - getConfigData()");
    String ret = AlogPreferenceUtil.getConfigData(getContext());
    DebugLog.logInfo(LOG_TAG, "end - getConfigData(): configData="+ret);
    return ret;
  }
  public final boolean setConfigData2(String configDataStr) {
    DebugLog.logInfo(LOG_TAG, "start - setConfigData(): configDataStr="+configDataStr);
    boolean ret = AlogPreferenceUtil.setConfigData(getContext(), configDataStr);
    DebugLog.logInfo(LOG_TAG, "end - setConfigData(): ret="+ret);
    return ret;
  }

  /**
   * Only query() and call() serve requests; the write and type operations throw.
   */
  @Override public int delete(Uri uri, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException();
  }

  @Override public String getType(Uri uri) {
    throw new UnsupportedOperationException();
  }

  @Override public Uri insert(Uri uri, ContentValues values) {
    throw new UnsupportedOperationException();
  }

  /**
   * No setup is done here; each operation looks up getContext() itself.
   */
  @Override public boolean onCreate() {
    return true;
  }

  @Override public Cursor query(Uri uri, String[] projection, String selection,
      String[] selectionArgs, String sortOrder) {
    String uriStr;
    String encVal;
    boolean enable = false;
    DebugLog.logInfo(LOG_TAG, "start - query(Uri,String[],String,String[],String)");
    // A null URI or path list gives a null cursor, while a well-formed URI with an unrecognised
    // key gives an empty cursor.
    if (null == uri || null == uri.getPathSegments()) {
      DebugLog.logInfo(LOG_TAG, "end no match - query(Uri,String[],String,String[],String)");
      return null;
    }
    DebugLog.logInfo(LOG_TAG, "uri = " + uri.toString());
    MatrixCursor cursor = new MatrixCursor(new String[] { "key", "value" });
    Context context = getContext();
    List<String> paths = uri.getPathSegments();

    DebugLog.logInfo(LOG_TAG, "segment = " + paths.toString());

    // Expects exactly key/action: for example, .../agreement_setting/get gives segments
    // ["agreement_setting", "get"]. Any other segment count returns the empty cursor.
    if (paths.size() != 2) {
      DebugLog.logInfo(LOG_TAG, "end match - query(Uri,String[],String,String[],String)");
      return cursor;
    }

    uriStr = paths.get(0);
    encVal = paths.get(1);

    if (verkeyName.AGREEMENT_SETTING_KEY.equals(uriStr)) {
      if ("get".equals(encVal)) {
        DebugLog.logInfo(LOG_TAG, "get agrement");
        if (AlogPreferenceUtil.getServiceEnableOnPref(context)) {
          enable = true;
        }
        cursor.addRow(new Object[]{uriStr, (enable ? Enable : Disable)});
      } else {
        DebugLog.logWarning(LOG_TAG, "set agrement : " + encVal);
        // Only the exact text "enable" turns the service on; any other value that is not "get",
        // such as "disable", turns it off.
        enable = "enable".equals(encVal);

        // enabling requires the INTERNET permission
        if (enable &&
          !DeviceInfoUtil.checkInternetPermissionForDebug2(context)) {
          // Returns before the preference is written, so the stored setting is left unchanged and
          // the caller sees -1.
          DebugLog.logWarning(LOG_TAG, "INTERNET Permission not granted");
          cursor.addRow(new Object[] { uriStr, UnKnown });
          return cursor;
        }
        if (AlogPreferenceUtil.setServiceEnableOnPref(context, enable)) {
          cursor.addRow(new Object[]{uriStr, Success});
        } else {
          cursor.addRow(new Object[]{uriStr, Failure});
        }
        // After a disable, the alog job is scheduled again when both the service check and the API
        // level check pass, whether or not the write above succeeded.
        if (!enable) {
          if (UtilCommon.isServiceEnabled()
            && UtilCommon.isApiLevelSupported()) {
            UtilCommon.scheduleAlogJob(context);
          }
        }
      }
    } else if (verkeyName.FORCE_OPT_OUT_SETTING_KEY.equals(uriStr)) {
      if ("get".equals(encVal)) {
        boolean optOutStatus = false;
        DebugLog.logInfo(LOG_TAG, "get force opt-out");
        optOutStatus = AlogPreferenceUtil.getForceOptOutStatus(context);
        cursor.addRow(new Object[]{uriStr, (optOutStatus ? Enable : Disable)});
      } else {
        DebugLog.logInfo(LOG_TAG, "set force opt-out");
        // Any action other than "get" sets force opt-out to true; this path cannot clear it.
        if (AlogPreferenceUtil.setForceOptOutStatus(context, true)) {
          cursor.addRow(new Object[]{uriStr, Success});
        } else {
          cursor.addRow(new Object[]{uriStr, Failure});
        }
      }
    } else if (verkeyName.ALOG_LIB_STATE.equals(uriStr)) {
      // The action segment is ignored here, and the library state value is returned as the row
      // value.
      cursor.addRow(new Object[]{uriStr, AlogPreferenceUtil.getAlogState(context)});
    } else if (verkeyName.DEBUG_STR.equals(uriStr)) {
      // The debug key yields no cursor at all; the cursor is closed first so it is not left open.
      cursor.close();
      return null;
    }
    DebugLog.logInfo(LOG_TAG, "end match - query(Uri,String[],String,String[],String)");
    return cursor;
  }

  @Override public int update(Uri uri, ContentValues values, String selection,
      String[] selectionArgs) {
    throw new UnsupportedOperationException();
  }
}
