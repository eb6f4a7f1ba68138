package com.android.alog;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;

/**
 * AlogLib
 *
 */
@SuppressWarnings("unused")
public class AlogLib {
	public interface ResultCallback {
		void onResult(int result, LogReader reader);
	}

	public interface ListCallback {
		void onResult(int result, List list);
	}

	/**
	 * Assigned only in getInstance(). disable() and enable3() dereference it, so instances must be
	 * obtained through getInstance().
	 */
	public AlogConfigManager configManager = null;

	public static AlogLib instance = null;

	/**
	 * Constructor of class.
	 *
	 * @hide
	 */
	public AlogLib() {
		DebugLog.logInfo("AlogLib", "AlogLib constructor");
	}

	/**
	 * Get AlogLib instance.
	 * <p>
	 * @return AlogLib instance
	 * @hide
	 */
	public static synchronized AlogLib getInstance() {
		DebugLog.logWarning("AlogLib", "getInstantce");
		if (instance == null) {
			instance = new AlogLib();
			instance.configManager = new AlogConfigManager();
		}
		return instance;
	}

	/**
	 * Calls the content provider.
	 *
	 * @param context the context
	 * @param method  of call
	 * @param arg     method
	 * @return bundle returned
	 * @hide
	 */
	public static Bundle callProvider(Context context, String method, String arg) {
		DebugLog.logInfo("AlogLib", "call start");
		String pkgName = context.getPackageName();
		if (TextUtils.isEmpty(pkgName)) {
			DebugLog.logDebug("AlogLib", "call end getPackageName error");
			return null;
		}

		Uri uri = Uri.parse("content://" + pkgName + ".AlogProvider");
		DebugLog.logInfo("AlogLib", "URI:" + uri.toString());
		Bundle bundle = context.getContentResolver().call(uri, method, arg, null);
		DebugLog.logInfo("AlogLib", "call end");

		return bundle;
	}

	/**
	 * Inquiry to the content provider.
	 *
	 * @param context   the context
	 * @param uriString uri string
	 * @return cursor obtained from search results, otherwise null
	 * @hide
	 */
	public final Cursor query2(Context context, String uriString) {
		DebugLog.logInfo("AlogLib", "query start");
		String pkgName = context.getPackageName();
		if (TextUtils.isEmpty(pkgName)) {
			DebugLog.logDebug("AlogLib", "query end getPackageName error");
			return null;
		}

		Uri uri = Uri.parse("content://" + pkgName + ".AlogProvider" + "/" + uriString);
		DebugLog.logInfo("AlogLib", "URI:" + uri.toString());
		Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
		DebugLog.logInfo("AlogLib", "query end");
		return cursor;
	}

	/**
	 * Start the Service during enabled()<br>
	 *
	 * @param context        the context
	 * @param alogParameters alog parameter
	 * @return the following numeric values - 0 success<br>
	 * -99 error(exception)<br>
	 * @hide
	 */
	public final int startEnableService(Context context, String alogParameters) {
		// Returns -99 only when startService throws. The job path always returns 0.
		int nRet = 0;

		if (!UtilCommon.isServiceEnabled()) {
			Intent intent = new Intent(context, ServiceStateManagement.class);
			intent.setAction("com.android.alog.ENABLE");
			intent.putExtra("extra_enable_config", true);
			intent.putExtra("extra_alog_parameter", alogParameters);
			try {
				context.startService(intent);
			} catch (IllegalStateException e) {
				DebugLog.logInfo("AlogLib", "startService() IllegalStateException");
				nRet = -99;
			} catch (SecurityException e) {
				DebugLog.logInfo("AlogLib", "startService() SecurityException");
				nRet = -99;
			}
		} else {
			AlogJobService.startEnableJob(context, alogParameters);
		}
		return nRet;
	}

	/**
	 * Terminate the service during disable.
	 *
	 * @param context the context
	 * @return the following numeric values - 0 success<br>
	 * -1 failed<br>
	 * -4 failed(error by state)<br>
	 * @hide
	 */
	public synchronized int disable(Context context) {
		// The local disable steps run before the provider is asked. They take effect even when the
		// agreement update fails and -4 is returned.
		DebugLog.logWarning("AlogLib", "disable start");
		/* Argument check */
		if (context == null) {
			DebugLog.logDebug("AlogLib", "disable end argument error");
			return -1;
		}

		configManager.stopConfigDataCheckThread(context);

		LogIOManager.getInstance().cancelTasks();


		/* Update AgreementSetting */
		int nRet = -4;
		// Success needs a first row whose column 0 is "agreement_setting" and whose column 1 is 0.
		// A null cursor, no row or any other value leaves -4.
		Cursor cursor = query2(context, "agreement_setting/disable");
		if (null == cursor) {
			DebugLog.logDebug("AlogLib", "disable end agreement off failed");
		} else {
			try {
				if (cursor.moveToFirst()) {
					String key = cursor.getString(0);
					if ("agreement_setting".equals(key)) {
						int val = cursor.getInt(1);
						if (val == 0) {
							nRet = 0;
							DebugLog.logWarning("AlogLib", "disable agreement off SUCCESS");
						}
					}
				}
			} catch (CursorIndexOutOfBoundsException e) {
				DebugLog.logDebug("AlogLib", "Cursor CursorIndexOutOfBoundsException");
				nRet = -4;
			} finally {
				cursor.close();
			}
		}

		// The DISABLE notification is sent whatever nRet is. Errors from startService are only
		// logged.
		if (!UtilCommon.isServiceEnabled()) {
			/* Notify ServiceStateManagement of the disable */
			Intent intent = new Intent(context, ServiceStateManagement.class);
			intent.setAction("com.android.alog.DISABLE");
			try {
				context.startService(intent);
			} catch (IllegalStateException e) {
				DebugLog.logInfo("AlogLib", "startService() IllegalStateException");
			} catch (SecurityException e) {
				DebugLog.logInfo("AlogLib", "startService() SecurityException");
			}
		}

		DebugLog.logWarning("AlogLib", "disable end ret = " + nRet);
		return nRet;
	}

	/**
	 * AlogLib enabling.
	 *
	 * @param context the context
	 * @return the following numeric values - 0 success<br>
	 * -1 failed<br>
	 * -99 error(exception)<br>
	 * -4 failed(error by state)<br>
	 * -2 Internet Permission error<br>
	 * @hide
	 */
	public synchronized int enable3(Context context) {
		// Order: job ID check, provider agreement update, stored config check, service start, then
		// the config manager.
		DebugLog.logWarning("AlogLib", "enable start");
		/* Argument check */
		if (context == null) {
			DebugLog.logDebug("AlogLib", "enable end argument error");
			return -1;
		}

		// A null job ID list fails with -1 before the provider is queried.
		if(UtilCommon.getJobIdList2(context)==  null)  {
			 DebugLog.logDebug("AlogLib", "enable end job ID num Error");
			 return -1;
		}

		/* Check Internet Permission */
		/* Check Agreement Setting */
		int nRet = -4;
		Cursor cursor = query2(context, "agreement_setting/enable");
		if (null == cursor) {
			DebugLog.logDebug("AlogLib", "enable end agreement on failed");
		} else {
			try {
				if (cursor.moveToFirst()) {
					String key = cursor.getString(0);
					if ("agreement_setting".equals(key)) {
						int val = cursor.getInt(1);
						// 0 means success and -1 returns -2. Any other value leaves -4.
						if (val == 0) {
							nRet = 0;
						} else if (val == -1) {
							DebugLog.logDebug("AlogLib", "enable end Internet Permission Error ");
							// The return inside the try still runs the finally block, so the
							// cursor is closed.
							return -2;
						}
					}
				}
			} catch (CursorIndexOutOfBoundsException e) {
				DebugLog.logDebug("AlogLib", "Cursor CursorIndexOutOfBoundsException");
				nRet = -99;
			} finally {
				cursor.close();
			}
			DebugLog.logWarning("AlogLib", "enable end SUCCESS");
		}
		if (nRet != 0) {
			return nRet;
		}

		// A cached config is dropped when the API level it was downloaded for differs from the
		// running one.
		if(AlogPreferenceUtil.getApiLevelOfConfigDl(context) != Build.VERSION.SDK_INT) {
			DebugLog.logWarning("AlogLib", "enable(): API level is changed.");
			AlogPrefs.setConfigData3(context, null);
		}
		String alogParam = AlogPrefs.getConfigData3(context);
		if (alogParam == null) {
			// With no cached config, "{}" is passed on as an empty JSON object.
			alogParam = "{}";
		}
		else if (!DataSetting.isValidConfigJson(alogParam)){
			// Clears the stored config and sets its download time to 0. alogParam falls back to
			// "{}" as when no config is cached.
			DebugLog.logInfo("AlogLib", "enable(): delete configData and dl time.");
			AlogPrefs.setConfigData3(context, null);
			AlogPrefs.setConfigDataDlTime3(context, 0L);
			alogParam = "{}";
		}

		// The service starts only when the operation mode preference is true. enable2 runs either
		// way.
		if (AlogPrefs.getAlogOperationMode2(context)) {
			nRet = startEnableService(context, alogParam);
		}
		configManager.startConfigDataCheckThread(context);
		return nRet;
	}

	/**
	 * Check AlogLib State.
	 *
	 * @param context the context
	 * @return state the following numeric values - state<br>
	 * -99 error<br>
	 * -1 argument error<br>
	 * @hide
	 */
	public synchronized int getAlogLibState(Context context) {
		DebugLog.logWarning("AlogLib", "getAlogLibState start");
		/* Argument check */
		if (context == null) {
			DebugLog.logDebug("AlogLib", "getAlogLibState end argument error");
			return -1;
		}

		/* Get AlogLibState */
		int nRet = -99;
		Cursor cursor = query2(context, "alog_lib_state/get");
		if (null == cursor) {
			DebugLog.logDebug("AlogLib", "getAlogLibState end query Cursor is null");
			return nRet;
		}
		try {
			if (cursor.moveToFirst()) {
				String key = cursor.getString(0);
				if ("alog_lib_state".equals(key)) {
					// Column 1 is returned as is. notifyAppForeground treats 3 as a stop.
					nRet = cursor.getInt(1);
				}
			}
		} catch (CursorIndexOutOfBoundsException e) {
			DebugLog.logDebug("AlogLib", "Cursor CursorIndexOutOfBoundsException");
		} finally {
			cursor.close();
		}
		DebugLog.logWarning("AlogLib", "getAlogLibState end ret = " + nRet);
		return nRet;
	}

	/**
	 * AlogLib return the state of enabled/disabled.
	 *
	 * @param context the context
	 * @return the following numeric values - true Enable<br>
	 * false Disable<br>
	 * @hide
	 */
	public synchronized boolean isEnable(Context context) {
		DebugLog.logWarning("AlogLib", "isEnable start");
		/* Argument check */
		if (context == null) {
			DebugLog.logDebug("AlogLib", "isEnable end argument error");
			return false;
		}

		/* Get AlogLibState */
		boolean ret = false;
		// The get query reports 1 for enabled. The enable and disable queries instead use 0 to
		// mean the update succeeded.
		Cursor cursor = query2(context, "agreement_setting/get");

		if (null == cursor) {
			DebugLog.logDebug("AlogLib", "isEnable end query Cursor is null");
			return ret;
		}
		try {
			if (cursor.moveToFirst()) {
				String key = cursor.getString(0);
				if ("agreement_setting".equals(key) &&
						(cursor.getInt(1) == 1)) {
					ret = true;
				}
			}
		} catch (CursorIndexOutOfBoundsException e) {
			DebugLog.logDebug("AlogLib", "Cursor CursorIndexOutOfBoundsException");
		} finally {
			cursor.close();
		}
		DebugLog.logWarning("AlogLib", "isEnable end ret = " + ret);
		return ret;
	}

	/**
	 * Notify Alog that app is in ForeGround.
	 *
	 * @param context the context
	 * @hide
	 */
	public synchronized void notifyAppForeground(Context context) {
		DebugLog.logWarning("AlogLib", "notifyAppForeground start");
		/* Argument check */
		if (context == null) {
			DebugLog.logDebug("AlogLib", "notifyAppForeground end argument error");
			return;
		}

		/* Get AlogLib State */
		int ret = getAlogLibState(context);
		// State 3 stops the notification before the agreement is checked.
		if (ret == 3) {
			DebugLog.logDebug("AlogLib", "notifyAppForeground end AlogLib force opt-out");
			return;
		}

		/* Get Agreement Setting */
		if (!isEnable(context)) {
			DebugLog.logDebug("AlogLib", "notifyAppForeground end AlogLib DISABLE");
			return;
		}
		/* Execute notification */
		sendNotify(context, "com.android.alog.notify_app_foreground");
		DebugLog.logWarning("AlogLib", "notifyAppForeground end");
	}
	/**
	 * Sends a broadcast.
	 *
	 * @param context the context
	 * @param action  an action
	 * @hide
	 */
	public final void sendNotify(Context context, String action) {
		DebugLog.logInfo("AlogLib", "sendNotify start");
		/* Device check */
		if (UtilCommon.isAndroid10OrLater()) {
			Intent intent = new Intent(context, ReceiverServiceStart.class);
			intent.setAction(action);
			context.sendBroadcast(intent);
		}else{
			DebugLog.logWarning("AlogLib", "Android9.0以下 非サポート");
		}
		DebugLog.logInfo("AlogLib", "sendNotify end");
	}
}
