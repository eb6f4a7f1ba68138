/*
 * Reads device, SIM and network state for the rest of the package: operator codes, airplane mode,
 * screen, Doze, app standby and data-saver status, battery, memory and CPU load, permissions, last
 * known location and receiver enablement. Most methods fetch a system service, then either call
 * the platform API directly or look it up by reflection depending on the SDK level reported by
 * UtilCommon, and fall back to a fixed default such as false, null or -1 when the service is
 * missing or an exception is caught. Telephony access goes through getTelephonyManager, which on O
 * and later binds to the subscription from getDataSubscriptionID, so getSubscriberId, getMcc and
 * the methods built on them read the data SIM. The CPU helpers are called as a pair: below O,
 * getCpuUsed takes a starting snapshot and getEndCpuUsed later turns a second snapshot into a
 * percentage. Several helpers stop ServiceStateManagement through stopService when a system
 * service they need is absent.
 */
package com.android.alog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.PendingIntent;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.PatternSyntaxException;

class UtilSystem {

	/**
	 * Holder filled only by getBatteryInfo: batteryLevel is a percentage or -1 when the scale is
	 * 0, temperature is degrees (the tenths from the broadcast divided by 10) or Float.MAX_VALUE
	 * when the extra is missing, and charging is a BatteryManager plug constant, 9, 0 or -1 as
	 * mapped in getBatteryInfo.
	 */
	static class BatteryInfo{
		int batteryLevel;
		float temperature;
		int charging;
	}

	/**
	 * Snapshot from getCpuUsed: used is the sum of the first three numbers on the first line of
	 * /proc/stat and total adds the fourth; both stay 0 when fewer than four numbers could be
	 * parsed, which getEndCpuUsed treats as no data.
	 */
	static class CpuInfo{
		int used;
		int total;
	}

	/**
	 * Local copies of the restrict-background status codes compared in isRestrictBackgroundStatus;
	 * only DISABLED and WHITELISTED are tested there, so ENABLED and any unlisted value both count
	 * as restricted.
	 */
	private static final int RESTRICT_BACKGROUND_STATUS_DISABLED   = 1;
	private static final int RESTRICT_BACKGROUND_STATUS_WHITELISTED= 2;
	private static final int RESTRICT_BACKGROUND_STATUS_ENABLED    = 3;

	private static final String TAG = "UtilSystem";
	/**
	 * MCC values counted as domestic: checkStartService tests them as prefixes of the SIM id,
	 * while isDomesticNetwork compares them for equality with the three-digit MCC of the
	 * registered network.
	 */
	private static final String DOMESTIC_NETWORK[] = {"440","441"};
	/**
	 * First digits that make isDomesticNetwork classify an MCC as reserved (result 2) once it has
	 * failed the domestic comparison.
	 */
	private static final String RESERVE_NETWORK_INITIAL[] = {"0", "1", "8"};

	// getSubscriberId
	static String getSubscriberId(Context context) {
		// Returns null when there is no TelephonyManager or the SIM is not ready. On M and later,
		// and below M without READ_PHONE_STATE, the value is getSimOperator (MCC followed by MNC)
		// rather than the IMSI; both forms start with the MCC, which is the only part
		// checkStartService reads.
		DebugLog.debugLog(TAG, "start - getSubscriberId(Context)");
		TelephonyManager telephonyManager = UtilSystem.getTelephonyManager(context);
		if(telephonyManager == null){
			DebugLog.debugLog(TAG, "end1 - getSubscriberId(Context)");
			return null;
		}
		// Without a ready SIM neither the operator code nor the IMSI is usable, so null is
		// returned and checkStartService reports false.
		if(telephonyManager.getSimState() != TelephonyManager.SIM_STATE_READY ){
			DebugLog.infoLog(TAG, "SIM STATE NotReady");
			DebugLog.debugLog(TAG, "end2 - getSubscriberId(Context)");
			return null;
		}
		String id = null;
		// M disable getSubscriberId
		if(UtilCommon.isAtLeastM()){
			DebugLog.debugLog(TAG,"Use TelephonyManager.getSimOperator() ");
			id = telephonyManager.getSimOperator();
		}else{
			if(UtilSystem.checkPhonePermission(context)){
				DebugLog.debugLog(TAG,"Use TelephonyManager.getSubscriberId() ");
				try {
					id = telephonyManager.getSubscriberId();
				}catch (SecurityException e){
					DebugLog.infoLog(TAG,"getSubscriberId() SecurityException");
					DebugLog.debugLog(TAG,"TelephonyManager.getSubscriberId() Permission Denied");
				}
			}else{
				DebugLog.debugLog(TAG,"Use TelephonyManager.getSimOperator() ");
				id = telephonyManager.getSimOperator();
			}
		}
		DebugLog.debugLog(TAG, "end - getSubscriberId(Context)");
		return id;
	}

	// 標準サービス起動可能要否調査
	static boolean checkStartService(Context context) {
		// Returns true only when getSubscriberId yields a string starting with one of the
		// DOMESTIC_NETWORK entries. Example: "44010" starts with "440" and gives true, "31026"
		// gives false, and a null id gives false without entering the loop.
		DebugLog.debugLog(TAG, "start - checkStartService(Context)");
		// ドメスティックMCC取得
		String id = getSubscriberId(context);
		boolean ret = false;
		if (id == null){
			ret = false;	// IDが無ければ抜ける
		}else{

			// SIM(IMSI)のMCCがドメスティックMCCか判定
			int length = DOMESTIC_NETWORK.length;	// for文の中でforの判定の度に計算させない
			// The loop does not break on a match, but ret is only ever set to true inside it, so a
			// later non-matching entry cannot undo an earlier match.
			for(int i=0 ; i < length ; i++){
				if(id.startsWith(DOMESTIC_NETWORK[i])){
					ret = true;
				}
			}
		}
		if(!ret){
			DebugLog.infoLog(TAG,"Can not recognize SIM or unsupported SIM.");
		}
		DebugLog.debugLog(TAG, "end - checkStartService(Context) ret="+ret);
		return ret;
	}

	// mcc取得
	private static String getMcc(Context context) {
		// Takes the first three characters of the registered network's operator code, not the
		// SIM's, so the result follows the network currently serving the device. Example: "44020"
		// gives "440". A null operator or one shorter than three characters, such as an empty
		// string when not registered, gives null.
		DebugLog.debugLog(TAG, "start - getMcc(Context)");
		TelephonyManager telephonyManager = UtilSystem.getTelephonyManager(context);
		if (telephonyManager == null){
			DebugLog.warningLog(TAG, "TelephonyManager is null.");
			DebugLog.debugLog(TAG, "end1 - getMcc(Context)");
			return null;
		}
		String networkOperator = telephonyManager.getNetworkOperator();
		String mcc = null;
		if (networkOperator == null) {
			DebugLog.warningLog(TAG, "NetworkOperator is null. MCC is null");
		}else if (networkOperator.length() >= 3) {
			mcc = networkOperator.substring(0, 3);
		}
		DebugLog.debugLog(TAG, "end - getMcc(Context) ret = "+ mcc);
		return mcc;
	}

	/**
	 * Returns the versionName of the named package, or null when the PackageManager is missing or
	 * the package is not installed; the NameNotFoundException is logged and swallowed.
	 */
	static String getApplicationVersion(Context context, String packageName) {
		DebugLog.debugLog(TAG, "start - getApplicationVersion(Context, String)");
		PackageManager pm = context.getPackageManager();
		if (pm == null) {
			return null;
		}
		String versionName = null;
		try {
			PackageInfo packageInfo;
			packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			versionName = packageInfo.versionName;
		}catch (PackageManager.NameNotFoundException e) {
			DebugLog.exceptionInformation(TAG, e);
		}
		DebugLog.debugLog(TAG, "end - getApplicationVersion(Context, String)");
		return versionName;
	}

	/**
	 * Domesticネットワーク判定.<br/>
	 * ネットワークこ国内か国外か予備領域かを判定するためのメソッド.<br/>
	 * ビルドのリリースバージョンに関係なく、一律MCCのみで判定する.<br/>
	 * @return 0:国内 1:国外 2:予備領域
	 */
	static int isDomesticNetwork(Context context) {
		// Classifies by the MCC from getMcc only, checked in order: exact match with either
		// domestic entry gives 0, otherwise a reserved first digit gives 2, otherwise 1. Example:
		// "440" gives 0, "001" gives 2, "310" gives 1. getMcc only returns strings of length three
		// or null, so the substring below always has a character to take.
		DebugLog.debugLog(TAG, "start - isDomesticNetwork(Context)");
		// mcc取得
		String mcc = getMcc(context);
		if(mcc == null) {
			// No registered network, or an operator code too short to hold an MCC, is treated the
			// same as a reserved MCC.
			return 2; // mccが無ければ予備領域とする
		}

		// mccの先頭一桁でドメスティック、予備領域を判定
		String initialMcc = mcc.substring(0,1);
		int activationState;
		if(mcc.equals(DOMESTIC_NETWORK[0]) || mcc.equals(DOMESTIC_NETWORK[1])) {
			activationState = 0;
		} else if (initialMcc.equals(RESERVE_NETWORK_INITIAL[0])
				|| initialMcc.equals(RESERVE_NETWORK_INITIAL[1])
				|| initialMcc.equals(RESERVE_NETWORK_INITIAL[2])) {
			activationState = 2;
		} else {
			activationState = 1;
		}

		DebugLog.debugLog(TAG, "end - isDomesticNetwork(Context)");
		return activationState;
	}

	// uuidの取得
	static UUID getUuid(){
		DebugLog.debugLog(TAG, "start - getUuid()");
		// A new random UUID is created on every call and nothing is cached, so two calls return
		// different values.
		UUID uuid = UUID.randomUUID();
		DebugLog.debugLog(TAG, "end - getUuid()");
		return uuid;
	}

	// 機内モード判定
	@TargetApi(17)
    @SuppressWarnings("unchecked")
	static boolean checkAirPlaneModeOn(Context context){
		// Returns true only when the airplane-mode setting reads 1. Below API 17 it reads
		// Settings.System; on P and later it calls Settings.Global.getInt directly; in between it
		// calls the same method through reflection. A missing setting or any reflection failure
		// returns false instead of throwing.
		DebugLog.debugLog(TAG, "start - checkAirPlaneModeOn(Context)");
		// 判定用flg
		boolean ret = false;
		int state = 0;

		if(Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT){
			ContentResolver cr = context.getContentResolver();
			if (UtilCommon.isAtLeastP()){
				try {
					state = android.provider.Settings.Global.getInt(cr,Settings.Global.AIRPLANE_MODE_ON );
				} catch (SettingNotFoundException e) {
					DebugLog.errorLog(TAG, "SettingNotFoundException", e);
					DebugLog.debugLog(TAG, "end1 - checkAirPlaneModeOn(Context)");
					return false;
				}
			}else{
				try {
					Class clazz = Class.forName("android.provider.Settings$Global");	// Global
					// Selecting the (ContentResolver, String) overload picks the variant that
					// throws when the setting is absent; through reflection that arrives as an
					// InvocationTargetException wrapping SettingNotFoundException, which the
					// handler below turns into false.
					Method method = clazz.getMethod("getInt", new Class[]{ContentResolver.class, String.class});
					Integer intval = (Integer) method.invoke(null, new Object[]{ cr, Settings.Global.AIRPLANE_MODE_ON});
					state = (Integer) intval;
				} catch (ClassNotFoundException e) {
					DebugLog.errorLog(TAG, "ClassNotFoundException",e);
					DebugLog.debugLog(TAG, "end3 - checkAirPlaneModeOn(Context)");
					return false;
				} catch (NoClassDefFoundError e) {
					DebugLog.errorLog(TAG, "NoClassDefFoundError",e);
					DebugLog.debugLog(TAG, "end4 - checkAirPlaneModeOn(Context)");
					return false;
				} catch (NoSuchMethodException e) {
					DebugLog.errorLog(TAG, "NoSuchMethodException1",e);
					DebugLog.debugLog(TAG, "end5 - checkAirPlaneModeOn(Context)");
					return false;
				} catch (IllegalArgumentException e) {
					DebugLog.errorLog(TAG, "IllegalArgumentException",e);
					DebugLog.debugLog(TAG, "end6 - checkAirPlaneModeOn(Context)");
					return false;
				} catch (IllegalAccessException e) {
					DebugLog.errorLog(TAG, "IllegalAccessException",e);
					DebugLog.debugLog(TAG, "end7 - checkAirPlaneModeOn(Context)");
					return false;
				} catch (InvocationTargetException e) {
					DebugLog.errorLog(TAG, "InvocationTargetException",e);
					DebugLog.debugLog(TAG, "end8 - checkAirPlaneModeOn(Context)");
					return false;
				}catch (NullPointerException e){
					DebugLog.errorLog(TAG, "NullPointerException",e);
					DebugLog.debugLog(TAG, "end9 - checkAirPlaneModeOn(Context)");
					return false;
				}
			}
		}else{
			try {
				state = android.provider.Settings.System.getInt(context.getContentResolver(),
						android.provider.Settings.System.AIRPLANE_MODE_ON );
			} catch (SettingNotFoundException e) {
				DebugLog.errorLog(TAG, "SettingNotFoundException", e);
				DebugLog.debugLog(TAG, "end1 - checkAirPlaneModeOn(Context)");
				return false;
			}
			DebugLog.debugLog(TAG, "end2 - checkAirPlaneModeOn(Context)");
			// The pre-17 branch returns here, so the shared state check below is reached only from
			// the two Settings.Global paths.
			return state == 1;
		}
		DebugLog.debugLog(TAG, "end - checkAirPlaneModeOn(Context)");
		if(state == 1){
			ret = true;
		}
		return ret;
	}

	/**
	 * 電話着信待ち受け開始指定.<br/>
	 * 電話の着信状態の変化を待ち受けを開始指定します.<br/>
	 * @param listener	PhoneStateListener
	 * @param event		イベント種類 PhoneStateListener定数
	 *
	 * @see android.telephony.PhoneStateListener
	 */
	static void registerPhoneStateListener(Context context, PhoneStateListener listener, int event){
		// Registers on the manager from getTelephonyManager, which on O and later is bound to the
		// data subscription, so the listener hears that SIM's events. With no manager the service
		// is stopped instead of registering. The event mask is passed through unchanged, so
		// PhoneStateListener.LISTEN_NONE removes an earlier registration.
		DebugLog.debugLog(TAG, "start - registerPhoneStateListener(PhoneStateListener, int)");
		TelephonyManager tm = UtilSystem.getTelephonyManager(context);
		if(tm == null){
			UtilSystem.stopService(context);
			DebugLog.debugLog(TAG, "end1 - registerPhoneStateListener(Context, PhoneStateListener, int)");
			return;
		}
		tm.listen(listener,event);
		DebugLog.debugLog(TAG, "end - registerPhoneStateListener(Context, PhoneStateListener, int)");
		return;
	}

	@TargetApi(Build.VERSION_CODES.Q)
	static void requestCellInfoUpdate(Context context, TelephonyManager.CellInfoCallback callback){
		// Only acts on Q and later; the callback runs on the executor held in
		// AlogJobService.mAlogExecutorService. When the request throws SecurityException the
		// exception is logged and no update is requested, so the callback is not invoked for this
		// call.
		DebugLog.debugLog(TAG, "start - requestCellInfoUpdate(Context, TelephonyManager.CellInfoCallback)");
		if(UtilCommon.isAtLeastQ()) {
			TelephonyManager tm = UtilSystem.getTelephonyManager(context);
			if(tm == null){
				DebugLog.debugLog(TAG, "end1 - requestCellInfoUpdate(Context, TelephonyManager.CellInfoCallback)");
				return;
			}
			try {
				tm.requestCellInfoUpdate(AlogJobService.mAlogExecutorService,
										callback);
			} catch(SecurityException se) {
				DebugLog.exceptionInformation(TAG,se);
			}
		}
		DebugLog.debugLog(TAG, "end - requestCellInfoUpdate(Context, TelephonyManager.CellInfoCallback)");
	}

	/**
	 * Provider有効判定.<br/>
	 * プロバイダーが有効か否かを指定します.<br/>
	 * @param context	コンテキスト
	 * @param provider	地図プロバイダ定数
	 *
	 * @see android.location.LocationManager
	 */
	static boolean isProviderEnabled(Context context, String provider){
		// Returns false for a null context; when no LocationManager is available it also stops the
		// service. Otherwise it returns LocationManager.isProviderEnabled for the given provider
		// name, such as LocationManager.GPS_PROVIDER.
		boolean isProviderEnabled = false;
		DebugLog.debugLog(TAG, "start - isProviderEnabled(Context, String)");
		if (context == null){
			DebugLog.debugLog(TAG, "end - context null - isProviderEnabled(Context, String)");
			return isProviderEnabled;
		}
		LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		if(lm == null){
			stopService(context);
			DebugLog.debugLog(TAG, "end1 - isProviderEnabled(Context, String)");
			return isProviderEnabled;
		}
		DebugLog.debugLog(TAG, "end - isProviderEnabled(Context, String)");
		return lm.isProviderEnabled(provider);
	}

	/**
	 * モックロケーション設定取得<br/>
	 * モックロケーションを許可・不許可を取得する.<br/>
	 */
	static boolean getMockLocationSetting(Context context){
		// Reads Settings.Secure.ALLOW_MOCK_LOCATION only below M and returns true when it equals
		// 1. On M and later it returns false without reading any setting, and a missing setting
		// also returns false.
		DebugLog.debugLog(TAG, "start - getMockLocationSetting(Context)");

		if(!UtilCommon.isAtLeastM()) {
			try {
				if (Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION) == 1) {
					// 許可
					DebugLog.debugLog(TAG, "end1 - getMockLocationSetting(Context)");
					return true;
				}

			} catch (SettingNotFoundException e) {
				DebugLog.errorLog(TAG, "InvocationTargetException");
				DebugLog.debugLog(TAG, "end1 - getMockLocationSetting(Context)");
			}
		}
		DebugLog.debugLog(TAG, "end - getMockLocationSetting(Context)");
		return false;
	}



	/**
	 * 気圧センサーリスナー登録.<br/>
	 * センサーイベントのリスナーを登録する.<br/>
	 * @param sensorEventListener
	 * @return	気圧センサーが利用可能か否か(true:利用可 false:利用不可)
	 */
	static boolean addSensorManagerListener(Context context, SensorManager sensorManager, SensorEventListener sensorEventListener, int sensoer, Handler handler) {
		// Registers the listener for the default pressure sensor at the sampling rate given in
		// sensoer, delivering events on the handler's thread when a handler is passed. With a null
		// SensorManager the service is stopped and false returned. Unregistering is left to the
		// caller, using the same listener.
		DebugLog.debugLog(TAG, "start - addSensorManagerListener(Context, SensorEventListener)");
		boolean ret = false;
		if(sensorManager == null){
			stopService(context);
			DebugLog.debugLog(TAG, "end1 - addSensorManagerListener(Context, SensorEventListener)");
			return ret;
		}
		// getDefaultSensor returns null on devices without a barometer; the return value of this
		// method is decided by that null check after registration.
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
		if(handler != null) {
			sensorManager.registerListener(sensorEventListener, sensor, sensoer, handler);
		} else {
			sensorManager.registerListener(sensorEventListener, sensor, sensoer);
		}
		DebugLog.debugLog(TAG, "end - addSensorManagerListener(Context, SensorEventListener)");
		if(sensor != null){
			ret = true;
		}
		return ret;
	}

    /**
     * PowerManager.isInteractive() の結果を取得する.<br/>
     * API LevelがP未満の場合はリフレクションで呼び出す.<br/>
     *
     * @param powerManager PowerManagerのインスタンス
     * @return isInteractive 画面の状態<br/>
     *			0 : 画面Off状態<br/>
     *			1 : 画面On状態<br/>
	 *			-1 : 正しく画面の状態を取得できなかった場合<br/>
     */
    @TargetApi(19)
    @SuppressWarnings("all")
    private static int getIsInteractive( PowerManager powerManager ) {
		// The int result separates failure (-1) from screen off (0) and on (1), which a boolean
		// could not. On P and later the call is direct; below P the public isInteractive method is
		// looked up by name on the runtime class, and any reflection exception returns -1.
		DebugLog.debugLog(TAG, "start - getIsInteractive(PowerManager)");
        int isInteractive;
		if(UtilCommon.isAtLeastP()) {
			isInteractive = powerManager.isInteractive() ? 1 : 0;
		}else{
			try {
				Method method = powerManager.getClass().getMethod( "isInteractive" );
				Object obj = method.invoke( powerManager );
				Boolean retVal = (Boolean)obj;
				// The reflected method returns a boxed Boolean, unboxed here into 1 or 0.
				isInteractive = retVal.booleanValue() ? 1 : 0;
			} catch( NoSuchMethodException e ) {
				DebugLog.errorLog(TAG, "NoSuchMethodException", e);
				DebugLog.debugLog(TAG, "end1 - getIsInteractive(PowerManager)");
				return -1;
			} catch( IllegalArgumentException e ) {
				DebugLog.errorLog(TAG, "IllegalArgumentException", e);
				DebugLog.debugLog(TAG, "end2 - getIsInteractive(PowerManager)");
				return -1;
			} catch( IllegalAccessException e ) {
				DebugLog.errorLog(TAG, "IllegalAccessException", e);
				DebugLog.debugLog(TAG, "end3 - getIsInteractive(PowerManager)");
				return -1;
			} catch( InvocationTargetException e ) {
				DebugLog.errorLog(TAG, "InvocationTargetException", e);
				DebugLog.debugLog(TAG, "end4 - getIsInteractive(PowerManager)");
				return -1;
			}
		}
		DebugLog.debugLog(TAG, "end - getIsInteractive(PowerManager)");
		return isInteractive;
    }

	/**
	 * ログ出力用の時間取得.<br/>
	 * アプリケーションのメイン処理の際に取得する.<br/>
	 * @return	日付文字列
	 */
	static String getDateTime(long timeMillis) {
		// Formats in the Asia/Tokyo zone whatever the device zone is, as 17 digits with no
		// separators. Example: 0 ms gives "19700101090000000", since the epoch is 09:00 in that
		// zone. A new SimpleDateFormat is built per call because the class is not thread-safe, so
		// callers on any thread get independent formatters.
		DebugLog.debugLog(TAG, "start - getDateTime(long)");
		Date date = new Date(timeMillis);
		// フォーマットを作成
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.JAPAN);
		// フォーマットからタイムゾーンを取得
	    TimeZone zone = TimeZone.getTimeZone("Asia/Tokyo");
	    // フォーマットへタイムゾーンを設定
	    format.setTimeZone(zone);
	    String time = format.format(date);
		DebugLog.debugLog(TAG, "end - getDateTime(long) ret="+time);
		return time;
	}

	/**
	 * ログ出力用の時間取得.<br/>
	 * アプリケーションのメイン処理の際に取得する.<br/>
	 * @return	日付文字列を返す
	 */
	static String getDateTime2(long timeMillis) {
		// Same conversion as getDateTime with separators and without logging. Example: 0 ms gives
		// "1970-01-01 09:00:00.000".
		Date date = new Date(timeMillis);
		// フォーマットを作成
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.JAPAN);
		// フォーマットからタイムゾーンを取得
	    TimeZone zone = TimeZone.getTimeZone("Asia/Tokyo");
	    // フォーマットへタイムゾーンを設定
	    format.setTimeZone(zone);
		return format.format(date);
	}

	/**
	 * 異常終了.<br/>
	 * 異常な状態になった際に呼び出されてサービスを終了する.<br/>
	 * @param context	Context
	 */
	private static void stopService(Context context){
		// Stops ServiceStateManagement through an explicit intent; the helpers call it when a
		// system service they rely on is missing. Calling it when the service is not running has
		// no effect beyond the return value of Context.stopService, which is ignored here.
		DebugLog.debugLog(TAG, "start - stopService(Context)");
		Intent intent = new Intent(context, ServiceStateManagement.class);
		context.stopService(intent);
		DebugLog.debugLog(TAG, "end1 - stopService(Context)");
		return;
	}

	/**
	 * スクリーン状態の取得.<br/>
	 * スクリーン状態を取得する.<br/>
	 * @param context	コンテキスト
	 * @return	スクリーン状態(true:On false:Off)
	 */
	static boolean isInteractive(Context context){
		// Returns false when there is no PowerManager. Below Lollipop the older isScreenOn is
		// used; from Lollipop it goes through getIsInteractive, and a -1 failure from there is
		// reported as false, the same as screen off.
		DebugLog.debugLog(TAG, "start - isInteractive()");
		boolean isInteractive = false;
		PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		if(powerManager != null){
			if(Build.VERSION_CODES.LOLLIPOP > Build.VERSION.SDK_INT){
				isInteractive = powerManager.isScreenOn();
			}else{
				int ret = getIsInteractive(powerManager);
				if(ret != -1){
					isInteractive = ret == 1 ? true : false;
				}else{
					DebugLog.debugLog(TAG, "end1 isInteractive() refrection error -PowerManager");
				}
			}
		}
		DebugLog.debugLog(TAG, "end - isInteractive()");
		return isInteractive;
	}

	/**
	 * App Standby状態の取得.<br/>
	 * P以降はStandbyBucketが40以上の場合のみ、isAppInactive()の結果を返す.<br/>
	 * @param context	コンテキスト
	 * @return	App Standby状態(true:Standby false:Standbyでない)
	 */
	@TargetApi(Build.VERSION_CODES.M)
	static boolean isAppStandby(Context context){
		// Returns false below M or without a UsageStatsManager. isForegroundState holds the result
		// of isAppInactive for this package. On P and later that result is passed on only when
		// getAppStandbyBucket reports 40 or more, so a bucket below 40, or -1 from a failed
		// lookup, gives false. Below P the isAppInactive result is returned as it is.
		DebugLog.debugLog(TAG, "start - isAppStandby(Context context)");
		boolean isAppStandby = false;
		if(!UtilCommon.isAtLeastM()){
			DebugLog.debugLog(TAG, "end api level samll - isAppStandby(Context context)");
			return isAppStandby;
		}
		boolean isForegroundState = false;
		UsageStatsManager usageStatsManager = (UsageStatsManager)context.getSystemService(Context.USAGE_STATS_SERVICE);
		if(usageStatsManager != null){
			isForegroundState = usageStatsManager.isAppInactive(context.getPackageName());
			if(UtilCommon.isAtLeastP()) {
				int state = getAppStandbyBucket(context);
				DebugLog.debugLog(TAG, "getAppStandbyBucket() = " + state);
				if(state >= 40){
					isAppStandby = isForegroundState;
				}
			}else{
				isAppStandby = isForegroundState;
			}
		}

		DebugLog.debugLog(TAG, "end - isAppStandby(Context context) ret = " + isAppStandby);
		return isAppStandby;
	}

	/**
	 * getAppStandbyBucket() をリフレクションで呼び出すメソッド
	 * API 28以上で呼び出しを行う
	 * @param context
	 * @return StandbyBucketの値。取得できなかった場合は-1
	 */
	@TargetApi(Build.VERSION_CODES.P)
	@SuppressWarnings("all")
	private static int getAppStandbyBucket(Context context){
		// Returns the bucket for this app from UsageStatsManager.getAppStandbyBucket called by
		// reflection, or -1 below P, without a UsageStatsManager, or when any reflection exception
		// is caught. The boxed Integer from invoke is unboxed by the int cast.
		DebugLog.debugLog(TAG, "start - getAppStandbyBucket(Context context)");
		int state = -1;
		if(UtilCommon.isAtLeastP()) {
			UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
			if (usageStatsManager != null) {
				try {
					Method method = usageStatsManager.getClass().getMethod("getAppStandbyBucket");
					Object object = method.invoke(usageStatsManager);
					state = (int) object;
				} catch (NoSuchMethodException e) {
					DebugLog.errorLog(TAG, "NoSuchMethodException", e);
					DebugLog.debugLog(TAG, "end1 - isAppStandby(Context)");
				} catch (IllegalArgumentException e) {
					DebugLog.errorLog(TAG, "IllegalArgumentException", e);
					DebugLog.debugLog(TAG, "end2 - isAppStandby(Context)");
				} catch (IllegalAccessException e) {
					DebugLog.errorLog(TAG, "IllegalAccessException", e);
					DebugLog.debugLog(TAG, "end3 - isAppStandby(Context)");
				} catch (InvocationTargetException e) {
					DebugLog.errorLog(TAG, "InvocationTargetException", e);
					DebugLog.debugLog(TAG, "end4 - isAppStandby(Context)");
				}
			}
		}
		DebugLog.debugLog(TAG, "end - getAppStandbyBucket(Context context)");
		return state;
	}

	/**
	 *現在、スマホが「Doze 状態」にあるかを調べる方法
	 * @param context
	 * @return	Doze状態
	 */
	@TargetApi(Build.VERSION_CODES.M)
	@SuppressWarnings("all")
	static boolean isDozeMode(Context context) {
		// Reports PowerManager.isDeviceIdleMode: directly on P and later, by reflection from M up
		// to P. Below M, without a PowerManager, or on any reflection exception it returns false.
		DebugLog.debugLog(TAG, "start - isDozeMode(Context context)");
		boolean	isDozeMode = false;
		if(!UtilCommon.isAtLeastM()){
			DebugLog.debugLog(TAG, "end api level samll - isDozeMode(Context context)");
			return isDozeMode;
		}
		PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		if(powerManager != null){
            if(UtilCommon.isAtLeastP()) {
                isDozeMode = powerManager.isDeviceIdleMode();
            }else{
                try {
					Method method = powerManager.getClass().getMethod("isDeviceIdleMode");
					Object object = method.invoke(powerManager);
					isDozeMode = (boolean) object;
				} catch (NoSuchMethodException e) {
					DebugLog.errorLog(TAG, "NoSuchMethodException", e);
					DebugLog.debugLog(TAG, "end1 - isDozeMode(Context)");
					return isDozeMode;
				} catch (IllegalArgumentException e) {
					DebugLog.errorLog(TAG, "IllegalArgumentException", e);
					DebugLog.debugLog(TAG, "end2 - isDozeMode(Context)");
					return isDozeMode;
				} catch (IllegalAccessException e) {
					DebugLog.errorLog(TAG, "IllegalAccessException", e);
					DebugLog.debugLog(TAG, "end3 - isDozeMode(Context)");
					return isDozeMode;
				} catch (InvocationTargetException e) {
					DebugLog.errorLog(TAG, "InvocationTargetException", e);
					DebugLog.debugLog(TAG, "end4 - isDozeMode(Context)");
					return isDozeMode;
				}
            }
		}
		DebugLog.debugLog(TAG, "end - isDozeMode(Context context) ret = " + isDozeMode);
		return isDozeMode;
	}

	/**
	 * 節約モード状態を取得する.<br/>
	 * @param context	コンテキスト
	 * @return	true : バックグラウンド通信制限中 false : 制限なし
	 */
	@TargetApi(Build.VERSION_CODES.N)
	@SuppressWarnings("all")
	static boolean isRestrictBackgroundStatus(Context context) {
		// Returns true when the restrict-background status is neither DISABLED nor WHITELISTED.
		// Example: 1 or 2 gives false, 3 gives true. Below N, without a ConnectivityManager, on a
		// null reflective result or on any reflection exception it returns false. The call is
		// direct on P and later and by reflection from N up to P.
		DebugLog.debugLog(TAG, "start - isRestrictBackgroundStatus(Context context)");
		boolean isrestrictBackground = false;

		if(!UtilCommon.isAtLeastN()){
			DebugLog.debugLog(TAG, "end - API level is small - isRestrictBackgroundStatus(Context context)");
			return isrestrictBackground;
		}
		ConnectivityManager connectivityManager =(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(connectivityManager != null){
			int restrictBackground;
			if(UtilCommon.isAtLeastP()){
				restrictBackground = connectivityManager.getRestrictBackgroundStatus();
			}else{
				try {
					Object obj = connectivityManager.getClass().getMethod("getRestrictBackgroundStatus").invoke(connectivityManager);

					if(obj == null){
						DebugLog.errorLog(TAG, "obj Null");
						DebugLog.debugLog(TAG, "end5 - isRestrictBackgroundStatus(Context)");
						return isrestrictBackground;
					}
					restrictBackground = (int)obj;
				}catch (NoSuchMethodException e) {
					DebugLog.errorLog(TAG, "NoSuchMethodException", e);
					DebugLog.debugLog(TAG, "end1 - isRestrictBackgroundStatus(Context)");
					return isrestrictBackground;
				} catch( IllegalArgumentException e ) {
					DebugLog.errorLog(TAG, "IllegalArgumentException", e);
					DebugLog.debugLog(TAG, "end2 - isRestrictBackgroundStatus(Context)");
					return isrestrictBackground;
				} catch( IllegalAccessException e ) {
					DebugLog.errorLog(TAG, "IllegalAccessException", e);
					DebugLog.debugLog(TAG, "end3 - isRestrictBackgroundStatus(Context)");
					return isrestrictBackground;
				} catch( InvocationTargetException e ) {
					DebugLog.errorLog(TAG, "InvocationTargetException", e);
					DebugLog.debugLog(TAG, "end4 - isRestrictBackgroundStatus(Context)");
					return isrestrictBackground;
				}
			}
			DebugLog.debugLog(TAG, "getRestrictBackgroundStatus = " + restrictBackground);
			if(restrictBackground != RESTRICT_BACKGROUND_STATUS_DISABLED &&
			   restrictBackground != RESTRICT_BACKGROUND_STATUS_WHITELISTED){
				isrestrictBackground = true;
			}
		}
		DebugLog.debugLog(TAG, "end - isRestrictBackgroundStatus(Context context)");
		return isrestrictBackground;
	}

	/**
	 * 気圧センサー対応チェック
	 * @param context
	 * @return　true　対応端末 false 未対応端末
	 */
	static boolean isPressureSensorSupport(Context context){
		// Only checks whether any pressure sensor is listed; unlike addSensorManagerListener it
		// registers nothing. A missing SensorManager gives false.
		DebugLog.debugLog(TAG, "start - isRestrictBackgroundStatus(Context context)");
		boolean	isPressureSensorSupport = false;
		SensorManager sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		if(sensorManager != null){
			isPressureSensorSupport = !sensorManager.getSensorList(Sensor.TYPE_PRESSURE).isEmpty();
		}
		return isPressureSensorSupport;
	}

	/**
	 * 電話の状態通知イベントのリスナーを登録するためのパーミッションが配布されているかの判定.<br/>
	 * @param context	コンテキスト
	 * @return	true:状態通知が行える端末 false:状態表示できない端末<br/>
	 * パーミッションの配布場所:AndroidManifest.xml<br/>
	 * android.permission.READ_PHONE_STATE<br/>
	 */
	static boolean checkPhonePermission(Context context){
		// Two checks, both of which must pass: the permission must be declared in this app's
		// manifest (checkUsedPermission) and granted at run time (UtilCommon.hasPermission). The
		// run-time check is skipped when the manifest check fails.
		DebugLog.debugLog(TAG, "start - checkPhonePermission(Context)");
		String checkPermission = "android.permission.READ_PHONE_STATE";
		// マニフェストにパーミッションが記載されているか否かを判定
		boolean ret = UtilSystem.checkUsedPermission(context, checkPermission);

		if(ret){
			// ユーザ同意ポップがアップされているか確認
			ret = UtilCommon.hasPermission(context,checkPermission);
		}
		DebugLog.debugLog(TAG, "end - checkPhonePermission(Context) ret = "+ret);
		return ret;
	}

	/**
	 * デバックログだけインターネット系の権限を判定しない
	 * @param context	コンテキスト
	 * @return	常にtrue
	 */
	static boolean checkInternetPermissionForDebug(Context context){
		// Returns true without checking anything, so a caller using it in place of
		// checkInternetPermission never blocks on the INTERNET permission.
		DebugLog.debugLog(TAG, "start - checkInternetPermissionForDebug(Context)");
		boolean ret = true;		// 判定は行わない
		DebugLog.debugLog(TAG, "end - checkInternetPermissionForDebug(Context) ret = "+ret);
		return ret;
    }

	/**
	 * ログ送信のインターネットHTTP通信に関するパーミッションが配布されているかの判定.<br/>
	 * @param context	コンテキスト
	 * @return	true:権限があればtrue <br/>
	 * android.permission.INTERNET<br/>
	 */
	static boolean checkInternetPermission(Context context){
		// Same two-stage check as checkPhonePermission, applied to INTERNET: declared in the
		// manifest first, then granted.
		DebugLog.debugLog(TAG, "start - checkInternetPermission(Context)");
		boolean ret = UtilSystem.checkUsedPermission(context, "android.permission.INTERNET");
		if(ret){
			// ユーザ同意ポップがアップされているか確認
			ret = UtilCommon.hasPermission(context,"android.permission.INTERNET");
		}
		DebugLog.debugLog(TAG, "end - checkInternetPermission(Context) ret = "+ret);
		return ret;
	}

	/**
	 * バックグラウンド常時測位権限がパーミッションが配布されているかの判定.<br/>
	 * @param context	コンテキスト
	 * @return	true:権限があればtrue
	 */
	static boolean checkAccessBackgroundPermission(Context context){
		// Below Q returns true without checking, since ACCESS_BACKGROUND_LOCATION only exists from
		// Q onward. On Q and later only the run-time grant is checked; unlike the other permission
		// helpers, the manifest is not checked.
		DebugLog.debugLog(TAG, "start - checkAccessBackgroundPermission(Context)");
		boolean ret = true;
		if(UtilCommon.isAtLeastQ()) {
			// ユーザ同意ポップがアップされているか確認
			ret = UtilCommon.hasPermission(context, "android.permission.ACCESS_BACKGROUND_LOCATION");
		}
		DebugLog.debugLog(TAG, "end - checkAccessBackgroundPermission(Context) ret = "+ret);
		return ret;
	}

	/**
	 * マニフェストにパーミッションが記載されているか否かを判定.<br/>
	 * @param context 	コンテキスト
	 * @param checkPermission	パーミッション名
	 * @return	true:パーミッション有り false:パーミッション無し
	 */
	static boolean checkUsedPermission(Context context, String checkPermission){
		// Scans the permissions this app requests for an exact string match.
		// PackageInfo.requestedPermissions is null when the app declares none; the resulting
		// NullPointerException, like any other exception, is caught by the broad handler and the
		// result stays false.
		DebugLog.debugLog(TAG, "start - checkUsedPermission(Context,String) checkPermission = "+checkPermission);
		boolean ret = false;
		try {
			String packagesub = context.getPackageName();
			PackageInfo pUsedPermisson = context.getPackageManager().getPackageInfo(packagesub,PackageManager.GET_PERMISSIONS);
			String aPerm[] = pUsedPermisson.requestedPermissions;
			int length = aPerm.length;
			for(int index = 0; index < length ; index++){
				if(aPerm[index].equals(checkPermission)){
					DebugLog.debugLog(TAG, packagesub + " has " + checkPermission + " permission.");
					ret = true;
				}
			}
		}catch (Exception e) {
			DebugLog.errorLog(TAG, "Exception", e);
		}
		DebugLog.debugLog(TAG, "end - checkUsedPermission(Context,String) ret = "+ret);
		return ret;
	}

	/**
	 * パッシブ測位を開始する.<br/>
	 * パッシブ測位を開始する<br/>
	 */
	static void startPassiveLocation(Context context){
		// Subscribes a broadcast PendingIntent to the passive provider with minimum time 0 and
		// distance 0, so every fix obtained for other requests is delivered without this app
		// switching location on itself. The intent comes from UtilModel.getReceiverIntent with the
		// passive-location action. A SecurityException or IllegalArgumentException is logged and
		// nothing is registered.
		DebugLog.debugLog(TAG, "start - startPassiveLocation(Context) ");
		try {
			LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			if(lm != null){
				Intent i = UtilModel.getReceiverIntent(context);
				i.setAction("com.android.alog.passive_location");

				// Request code 0 and FLAG_UPDATE_CURRENT must match stopPassiveLocation, because
				// removal finds the registration by PendingIntent equality;
				// getBroadcastPendingIntent adds FLAG_MUTABLE on S and later so the system can
				// fill in location extras on delivery.
				lm.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, getBroadcastPendingIntent(context, 0,i,PendingIntent.FLAG_UPDATE_CURRENT));
			}
		} catch (SecurityException se) {
			//6.0以降で ACCESS_FINE_LOCATIONの権限が許可されていない場合に発生
			DebugLog.debugLog(TAG,se.getMessage());
		}catch (IllegalArgumentException ie){
			DebugLog.debugLog(TAG,ie.getMessage());
		}
		DebugLog.debugLog(TAG, "end - startPassiveLocation(Context)");
	}

	/**
	 * パッシブ測位を停止する.<br/>
	 * パッシブ測位を停止する.<br/>
	 */
	static void stopPassiveLocation(Context context){
		// Rebuilds the intent exactly as startPassiveLocation does, with the same action and
		// request code. A PendingIntent matches when the request code and the intent, extras
		// aside, are equal, so changing either here would leave the passive updates running.
		DebugLog.debugLog(TAG, "start - stopPassiveLocation(Context)");
		try {
			LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			if(lm != null){
				Intent i = UtilModel.getReceiverIntent(context);
				i.setAction("com.android.alog.passive_location");
				lm.removeUpdates(getBroadcastPendingIntent(context, 0, i,PendingIntent.FLAG_UPDATE_CURRENT));
			}
		} catch (SecurityException se) {
			//6.0以降で ACCESS_FINE_LOCATIONの権限が許可されていない場合に発生
			DebugLog.debugLog(TAG,se.getMessage());
		}catch (IllegalArgumentException ie){
			DebugLog.debugLog(TAG,ie.getMessage());
		}
		DebugLog.debugLog(TAG, "end - stopPassiveLocation(Context)");
	}

	/**
	 * メモリの使用率を取得する .<br/>
	 * メモリの使用率を取得する<br/>
	 * @param context コンテキスト
	 */
	static int getMemoryUsed(Context context) {
		// Returns memory in use as a truncated percentage: 100 × (1 − availMem / totalMem).
		// Example: totalMem 4000 MB and availMem 1000 MB give ramUsed 0.25 and a result of 75. It
		// returns -1 for a null context, a missing ActivityManager, unusable totals or a
		// RuntimeException.
		DebugLog.debugLog(TAG, "start - getMemoryUsed(Context)");
		// Error値
		int memoryUsed = -1;

		// contextnull
		if(context == null){
			DebugLog.debugLog(TAG, "end - Context null - getMemoryUsed(Context)");
			return memoryUsed;
		}
		try {
			//ActivityManager取得
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

			if (activityManager != null) {
				//メモリ情報取得
				MemoryInfo memoryInfo = new MemoryInfo();
				activityManager.getMemoryInfo(memoryInfo);

				// ログ出力 Store Byte
				DebugLog.debugLog(TAG, "MemoryInfo.totalMem :" + memoryInfo.totalMem);
				DebugLog.debugLog(TAG, "MemoryInfo.availMem :" + memoryInfo.availMem);

				// 使用率判定(availMeme/totalMem)
				if( memoryInfo.totalMem != -1	&&
					memoryInfo.availMem != -1	&&
					memoryInfo.totalMem != 0		){

					// Memory use ratio
					float ramUsed = memoryInfo.availMem / (float) memoryInfo.totalMem;
					memoryUsed = (int) (100 * (1 - ramUsed));

					DebugLog.debugLog(TAG, "Memory Used :" + memoryUsed);
				}
			}
		}catch (RuntimeException e) {
			DebugLog.debugLog(TAG, "end - RuntimeException - getMemoryUsed(Context)");
		}

		DebugLog.debugLog(TAG, "end - getMemoryUsed(Context) Memory Used :" + memoryUsed);
		return memoryUsed;
	}

	/**
	 * CPU使用率の取得 .<br/>
	 * CPU使用率の取得<br/>
	 * @return cpuInfo CPU情報->used:使われているCPU時間 total:全体のCPU時間
	 * 対応OS 8.0未満(8.0以上はnull)
	 */
	@TargetApi(Build.VERSION_CODES.O)
	static  CpuInfo getCpuUsed() {
		// Works only below O, where /proc/stat is read; on O and later it returns null. The first
		// line is the aggregate cpu line whose first four numbers are user, nice, system and idle
		// time. Example: "cpu  100 20 30 850 ..." gives used 150 and total 1000. With fewer than
		// four numbers both fields stay 0.
		DebugLog.debugLog(TAG,"start - getCpuUsed()");
		CpuInfo cpuInfo = null;
		if(!UtilCommon.isAtLeastO()) {
			cpuInfo = new CpuInfo();
			cpuInfo.used = 0;
			cpuInfo.total = 0;
			String cpuStat = readFile("/proc/stat");
			if (cpuStat != null) {
				try {
					// Splitting on a single space turns the label and the double space after it
					// into the tokens "cpu" and ""; both fail Integer.parseInt and are skipped by
					// the NumberFormatException handler, leaving only the numbers in order.
					String[] stat=cpuStat.split(" ");
					List<Integer> index = new ArrayList<Integer>();
					for (String str : stat) {
						try {
							index.add(Integer.parseInt(str));
						} catch (UnsupportedOperationException uo) {
							DebugLog.debugLog(TAG, " - UnsupportedOperationException - getCpuUsed()");
						} catch (ClassCastException ce) {
							DebugLog.debugLog(TAG, " - ClassCastException - getCpuUsed()");
						} catch (NullPointerException ne) {
							DebugLog.debugLog(TAG, " - NullPointerException - getCpuUsed()");
						} catch (NumberFormatException e) {		//先頭のcpuという文字列や空白等
						} catch (IllegalArgumentException ae) {
							DebugLog.debugLog(TAG, " - IllegalArgumentException - getCpuUsed()");
						}
					}
					// 値設定
					if (index.size() >= 4) {
						int used = index.get(0) + index.get(1) + index.get(2);
						int total = index.get(0) + index.get(1) + index.get(2) + index.get(3);
						cpuInfo.used = used;
						cpuInfo.total = total;
						DebugLog.debugLog(TAG, "cpuUsed: " + used);
						DebugLog.debugLog(TAG, "cpuUsed: " + total);
					}
				} catch (PatternSyntaxException se) {
					DebugLog.debugLog(TAG, " - PatternSyntaxException - getCpuUsed()");
				} catch (IndexOutOfBoundsException ie) {
					DebugLog.debugLog(TAG, " - IndexOutOfBoundsException - getCpuUsed()");
				}
			}
		}
		DebugLog.debugLog(TAG,"end - getCpuUsed()");
		return cpuInfo;
	}

	/**
	 * CPU使用率の取得 .<br/>
	 * CPU使用率の取得<br/>
	 * 8.0以上はCPU周波数から算出し、8.0未満はgetCpuUsed()との差分から算出する
	 * @param startCpuUsed		getCpuUsed()の戻り値のused
	 * @param startCpuTotal		getCpuUsed()の戻り値のtotal
	 * @return endCpuUsed(値が取得できなかった場合は"-1")
	 */
	@TargetApi(Build.VERSION_CODES.O)
	static int getEndCpuUsed(int startCpuUsed, int startCpuTotal) {
		// On O and later the arguments are ignored and the result is the summed current frequency
		// of all cores divided by their summed maximum, times 100. Example: two cores at 1000000
		// and 500000 with maximum 2000000 each give 1500000 / 4000000 = 37 after truncation. Below
		// O a second getCpuUsed snapshot is compared with the start values. It returns -1 when no
		// figure can be formed.
		DebugLog.debugLog(TAG,"start - getEndCpuUsed(int,int)");

		int cpuUsed = -1;	//-1 error時
		if(UtilCommon.isAtLeastO()){
			class CpuFilter implements FilenameFilter{
				@Override
				public boolean accept(File dir, String filename){
					boolean match = false;
					try{
						// matches() tests the whole name, so core directories such as "cpu0" or
						// "cpu12" pass while siblings like "cpufreq" and "cpuidle" are excluded.
						match = filename.matches("cpu[0-9]*");
					}catch (PatternSyntaxException se) {
						DebugLog.debugLog(TAG, " - PatternSyntaxException - accept(File,String)");
					}
					return match;
				}

			}

			try {
				File dir = new File("/sys/devices/system/cpu/");
				File [] cpuArray = dir.listFiles(new CpuFilter());

				if(cpuArray != null){
					int totalMaxCpuFrequency = 0;
					int totalCpuScalingFrequency = 0;
					for(File file : cpuArray){
						StringBuilder filePath = new StringBuilder();
						filePath.append("/sys/devices/system/cpu/");
						filePath.append(file.getName());
						String pathCpuFreq = filePath.toString();

						// readLineFile gives 0 for a missing, unreadable or non-numeric file, so a
						// core without cpufreq entries adds nothing to either sum instead of
						// aborting the loop.
						int cpuMaxFreq = readLineFile(pathCpuFreq+"/cpufreq/cpuinfo_max_freq");
						int cpuScalingFreq = readLineFile(pathCpuFreq+"/cpufreq/scaling_cur_freq");

						DebugLog.debugLog(TAG, file.getName()+"={"+"cpuScalingFreq="+cpuScalingFreq+
																","+"cpuMaxFreq="+cpuMaxFreq+"}");
						totalCpuScalingFrequency += cpuScalingFreq;
						totalMaxCpuFrequency += cpuMaxFreq;
					}
					// A zero maximum sum, for example when no frequency file could be read, leaves
					// the result at -1 rather than dividing by zero.
					if(totalMaxCpuFrequency != 0){
						cpuUsed = (int)(((float)totalCpuScalingFrequency/(float)totalMaxCpuFrequency)*100);
					}
				}
			}catch(NullPointerException ne){
				DebugLog.debugLog(TAG, " - NullPointerException - getEndCpuUsed(int,int)");
			}catch(SecurityException se){
				DebugLog.debugLog(TAG, " - SecurityException - getEndCpuUsed(int,int)");
			}
		}else{
			CpuInfo cpuInfo = getCpuUsed();
			// A snapshot with used or total 0 means /proc/stat could not be parsed, so the result
			// stays -1.
			if(cpuInfo != null && cpuInfo.used != 0 && cpuInfo.total != 0){
				DebugLog.debugLog(TAG, "startCpuUsed: " + startCpuUsed);
				DebugLog.debugLog(TAG, "startCpuTotal: " + startCpuTotal);
				DebugLog.debugLog(TAG, "endCpuUsed: " + cpuInfo.used);
				DebugLog.debugLog(TAG, "endCpuTotal: " + cpuInfo.total);
				// Percentage of the interval spent busy. Example: start 150/1000 and end 450/1600
				// give (450 − 150) / (1600 − 1000) = 300 / 600, so 50. An unchanged total leaves
				// -1, and an unchanged used count gives 0 directly.
				int subTotal = cpuInfo.total - startCpuTotal;
				if(subTotal != 0){
					if(cpuInfo.used - startCpuUsed == 0){
						cpuUsed = 0;
					}else{
						cpuUsed = (int)((((float)cpuInfo.used - (float)startCpuUsed)/(float)subTotal)*100);
					}
				}
			}
		}
		DebugLog.debugLog(TAG,"end - getEndCpuUsed(int,int) cpuUsed = "+cpuUsed);
		return cpuUsed;
	}

	// ファイルの先頭行を読み込む
	private static String readFile(String path) {
		// Returns only the first line of the file as UTF-8 text, or null for an empty path, a
		// missing file or any of the caught exceptions. The reader is closed in the finally block
		// whether or not reading succeeded.
		String line = null;
		BufferedReader in = null;
		if (TextUtils.isEmpty(path)) {
			DebugLog.debugLog(TAG, "end - path null or empty - readFile(String)");
			return null;
		}
		File file = new File(path);
		if (!file.exists()) {
			DebugLog.debugLog(TAG, "end - path not exists - readFile(String)");
			return null;
		}
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"), 1024);
			line = in.readLine();
		}catch (FileNotFoundException e) {
			DebugLog.debugLog(TAG, "end - FileNotFoundException - readFile(String)");
			line = null;
		}catch (IllegalArgumentException e) {
			DebugLog.debugLog(TAG, "end - IllegalArgumentException - readFile(String)");
			line = null;
		} catch (NullPointerException e) {
			DebugLog.debugLog(TAG, "end - NullPointerException - readFile(String)");
			line = null;
		} catch (UnsupportedEncodingException e) {
			DebugLog.debugLog(TAG, "end - UnsupportedEncodingException - readFile(String)");
			line = null;
		} catch (SecurityException e) {
			DebugLog.debugLog(TAG, "end - SecurityException - readFile(String)");
			line = null;
		} catch (IOException e) {
			DebugLog.debugLog(TAG, "end - IOException - readFile(String)");
			line = null;
		} finally {
			if (in != null) {
				try {
					in.close();
				}catch (IOException e) {
					DebugLog.debugLog(TAG, "end - IOException - readFile(String)");

				}
			}
		}
		return line;
	}

	/**
	 * Parses the first line of the file as an int; a missing file or text that is not a plain
	 * integer gives 0, the same value as a genuine 0.
	 */
	private static int readLineFile(String path) {
		int lineValue = 0;
		try {
			String lineStr = readFile(path);
			if(lineStr != null){
				lineValue = Integer.parseInt(lineStr);
			}
		}catch (NumberFormatException e) {
			DebugLog.debugLog(TAG, " - NumberFormatException - readLineFile(String)");
		}
		return lineValue;
	}

	/**
	 * Apricotの最新の状態にあるバッテリー状態を取得.
	 * @param context	コンテキスト
	 * @return	BatteryInfo
	 */
	static BatteryInfo getBatteryInfo(Context context) {
		// Registering a null receiver for ACTION_BATTERY_CHANGED returns the last sticky broadcast
		// without subscribing, so nothing needs unregistering. It returns null for a null context
		// or when no sticky intent exists.
		DebugLog.debugLog(TAG, "start - getBatteryInfo(Context)");
		BatteryInfo batteryInfo = null;
		if (context == null) {
			DebugLog.debugLog(TAG, "end - context null - getBatteryInfo(Context)");
			return batteryInfo;
		}
		// スティッキーなバッテリー状態Intentを取得
        Intent intent;
        IntentFilter receiverFilter;
        receiverFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		intent = context.registerReceiver(null, receiverFilter);
		if (intent != null) {
			batteryInfo = new BatteryInfo();
			// Integer.MAX_VALUE marks a missing extra so it cannot be confused with a real
			// reading. The extra is in tenths of a degree Celsius: 312 becomes 31.2.
			int temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, Integer.MAX_VALUE);
			if (temp != Integer.MAX_VALUE) {
				DebugLog.debugLog(TAG, "EXTRA_TEMPERATURE = " + temp);
				batteryInfo.temperature = temp / 10f;
				DebugLog.debugLog(TAG, "Battery temperature = " + batteryInfo.temperature);
			}else{
				batteryInfo.temperature = Float.MAX_VALUE;
			}
			// 現在の充電状態
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			// Level divided by scale, as a truncated percentage. Example: level 45 with scale 50
			// gives 90. A scale of 0 gives -1 instead of dividing by zero.
			if (scale != 0) {
			// 電池残量
				int battery = (int)(((float)level / (float)scale) * 100);
				batteryInfo.batteryLevel = battery;
				DebugLog.debugLog(TAG, "Battery battery     = " + batteryInfo.batteryLevel);
			}else{
				batteryInfo.batteryLevel = -1;
			}
			// 充電方式
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			// Charging or full reports the plug type, where AC, USB and wireless keep their
			// BatteryManager values and any other plug value becomes 9. Discharging or not
			// charging gives 0, and an unknown or missing status gives -1.
			switch(status) {
				case BatteryManager.BATTERY_STATUS_CHARGING:
				case BatteryManager.BATTERY_STATUS_FULL:
					batteryInfo.charging = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
					switch(batteryInfo.charging) {
						case BatteryManager.BATTERY_PLUGGED_AC:
						case BatteryManager.BATTERY_PLUGGED_USB:
						case BatteryManager.BATTERY_PLUGGED_WIRELESS:
							break;
						default:
							batteryInfo.charging = 9;
							break;
					}
					break;
				case BatteryManager.BATTERY_STATUS_DISCHARGING:
				case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
					batteryInfo.charging = 0;
					break;
				case BatteryManager.BATTERY_STATUS_UNKNOWN:
				default:
					batteryInfo.charging = -1;
					break;
			}
			DebugLog.debugLog(TAG, "Battery chargePlug  = " + batteryInfo.charging);
		}
		DebugLog.debugLog(TAG, "end - getBatteryInfo(Context)");
		return batteryInfo;
	}

	/**
	 * 前回測位した端末位置の情報を所得する.
	 * @param context	コンテキスト
	 * @return	Location
	 */
	static Location getLastKnownLocation(Context context) {
		// With fine-location permission it reads the cached GPS and network fixes; with only
		// coarse permission it reads the network fix; with neither it returns null. A
		// SecurityException is logged and also gives null.
		DebugLog.debugLog(TAG, "start - getLastKnownLocation(Context)");
		if (context == null){
			return null;
		}
		Location location = null;
		try {
			LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			Location locationGps = null;
			Location locationNetWork = null;
			if (lm != null) {
				if(UtilCommon.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")) {
					locationGps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					locationNetWork = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}else if(UtilCommon.hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION")) {
					locationNetWork = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
				// When both fixes exist the newer one by getTime wins, and a tie goes to the
				// network fix because the comparison is strict. Otherwise whichever fix is
				// non-null is returned.
				if(locationNetWork != null && locationGps != null){
					if(locationNetWork.getTime() < locationGps.getTime()){
						location = locationGps;
					}else{
						location = locationNetWork;
					}
				}else if (locationNetWork == null) {
					if(locationGps != null){
						location = locationGps;
					}
				}else{
					location = locationNetWork;
				}
			}
		}catch (SecurityException se) {
			DebugLog.exceptionInformation(TAG, se);
		}
		DebugLog.debugLog(TAG,"end - getLastKnownLocation(Context)");
		return location;
	}

	/**
	 * モバイル設定端末状態の取得.<br/>
	 * 端末のモバイル設定状態を取得する.
	 * @param context	コンテキスト
	 * @return true:設定有無
	 */
	static boolean isMobileDataSetting(Context context){
		// Above O it calls TelephonyManager.isDataEnabled by reflection on the data-subscription
		// manager; at O and below it calls ConnectivityManager.getMobileDataEnabled by reflection.
		// A null context, a missing manager or a caught reflection exception gives false.
		DebugLog.debugLog(TAG, "start - isMobileDataSetting(Context)");
		boolean ret = false;
		try {
			if (context != null) {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O){
					DebugLog.debugLog(TAG, "get TelephonyManager.isDataEnabled()");
					TelephonyManager tm = UtilSystem.getTelephonyManager(context);
					if (tm != null) {
						Object obj = tm.getClass().getMethod("isDataEnabled").invoke(tm);
						if(obj != null) {
							ret = (boolean) obj;
						}
					}
				} else {
					DebugLog.debugLog(TAG, "get ConnectivityManager.getMobileDataEnabled()");
					ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
					if (cm != null) {
						ret = (boolean) cm.getClass().getMethod("getMobileDataEnabled").invoke(cm);
					}
				}
			}
		}catch (NoSuchMethodException e) {
			DebugLog.errorLog(TAG, "NoSuchMethodException", e);
		}catch( IllegalArgumentException e ) {
			DebugLog.errorLog(TAG, "IllegalArgumentException", e);
		}catch( IllegalAccessException e ) {
			DebugLog.errorLog(TAG, "IllegalAccessException", e);
		}catch( InvocationTargetException e ) {
			DebugLog.errorLog(TAG, "InvocationTargetException", e);
		}
		DebugLog.debugLog(TAG, "end - isMobileDataSetting(Context) ret = "+ret);
		return ret;
	}

	@SuppressLint("MissingPermission")
	static int getTelephonyServiceState(Context context){
		// Returns ServiceState.getState() for the data-subscription manager, such as
		// ServiceState.STATE_IN_SERVICE, on O and later. It returns -1 below O, for a null
		// context, without a manager, for a null ServiceState or on a SecurityException; -1 is not
		// a ServiceState value, so it cannot be mistaken for a real state.
		int state = -1;
		if(context != null &&
		   UtilCommon.isAtLeastO()){
			DebugLog.debugLog(TAG, "start - getTelephonyServiceState(Context)");
			TelephonyManager tm = UtilSystem.getTelephonyManager(context);
			if (tm != null) {
				try {
                    ServiceState serviceState = tm.getServiceState();
                    if (serviceState != null) {
                        state =	serviceState.getState();
                    }
				}catch (SecurityException se){
					DebugLog.infoLog(TAG,"getTelephonyServiceState() SecurityException");
					DebugLog.debugLog(TAG,"TelephonyManager.getServiceState() Permission Denied");
				}
			}
			DebugLog.debugLog(TAG, "start - getTelephonyServiceState(Context) ret = "+state);
		}
		return state;
	}

	/**
	 * 引数のBroadCastReceiverの現在の状態を返却.
	 */
	static boolean getBroadCastReceiverCurrentState(Context context , String BroadCastReceiverName){
		// Returns true only when the receiver class in this package was explicitly set to ENABLED.
		// A component never changed through setComponentEnabledSetting reports
		// COMPONENT_ENABLED_STATE_DEFAULT and gives false here even if the manifest enables it.
		DebugLog.debugLog(TAG, "start - getBroadCastReceiverCurrentState(Context,String)");
		boolean ret = false;
		PackageManager pm = context.getPackageManager();
		if(pm != null){
			try{
				ComponentName componentName = new ComponentName(context.getPackageName(),BroadCastReceiverName);
				int currentState = pm.getComponentEnabledSetting(componentName);
				DebugLog.debugLog(TAG,"changeBroadCastReceiverState() Receiver = "+BroadCastReceiverName+", currentState = "+currentState);
				if(currentState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED){
					ret = true;	//有効
				}
			}catch(IllegalArgumentException ie){
				DebugLog.debugLog(TAG,"changeBroadCastReceiverState() IllegalArgumentException");
			}catch(NullPointerException ne){
				DebugLog.debugLog(TAG,"changeBroadCastReceiverState() NullPointerException");
			}catch(SecurityException se){
				DebugLog.debugLog(TAG,"changeBroadCastReceiverState() SecurityException");
			}
		}
		DebugLog.debugLog(TAG, "end - getBroadCastReceiverCurrentState(Context,String) ret = "+ret);
		return ret;
	}

	/**
	 * BroadCastReceiverの有効化無効化を設定可能.<br/>
	 * @param context				コンテキスト
	 * @param BroadCastReceiverName Receiverクラス名
	 * @param isEnable				変更状態（true:有効 false:無効）
	 */
	static void changeBroadCastReceiverState(Context context , String BroadCastReceiverName, boolean isEnable) {
		// Writes the new state only when it differs from the current one; since DEFAULT differs
		// from ENABLED, the first enable of an untouched receiver is always written. DONT_KILL_APP
		// keeps the app's process alive while the component state changes. A null context does
		// nothing, and the listed exceptions are logged and swallowed.
		DebugLog.debugLog(TAG, "start - changeBroadCastReceiverState(Context,String,boolean)");
		if(context != null){
			PackageManager pm = context.getPackageManager();

			if(pm != null){
				int newState = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
				if(!isEnable ){
					newState = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
				}
				try{
					ComponentName componentName = new ComponentName(context.getPackageName(),BroadCastReceiverName);
					int currentState = pm.getComponentEnabledSetting(componentName);
					DebugLog.debugLog(TAG,"changeBroadCastReceiverState() Receiver = "+BroadCastReceiverName+", currentState = "+currentState+", newState = "+newState);
					if(currentState != newState){
						pm.setComponentEnabledSetting(componentName,newState,PackageManager.DONT_KILL_APP);
					}
				}catch(IllegalArgumentException ie){
					DebugLog.debugLog(TAG,"changeBroadCastReceiverState() IllegalArgumentException");
				}catch(NullPointerException ne){
					DebugLog.debugLog(TAG,"changeBroadCastReceiverState() NullPointerException");
				}catch(SecurityException se){
					DebugLog.debugLog(TAG,"changeBroadCastReceiverState() SecurityException");
				}
			}
		}
		DebugLog.debugLog(TAG, "end - changeBroadCastReceiverState(Context,String,boolean)");
	}

	/**************************************************
	* サービスが起動中か判定する
	**************************************************/
	@SuppressWarnings("deprecation")
	static boolean isRunningService(Context context) {
		// Below O it scans running services for one whose package is this app and whose class name
		// equals the canonical name of ServiceStateManagement, stopping at the first match. On O
		// and later, or for a null context, it returns false without looking.
		DebugLog.debugLog(TAG, "start - isRunningService(Context)");
		boolean ret = false;
		// O未満のみ判定する
		if(!UtilCommon.isAtLeastO() && context != null){
			ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			if(am != null){
				String serviceClassName = ServiceStateManagement.class.getCanonicalName();
				if(serviceClassName != null){
					List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);
					if(list != null){
						for(ActivityManager.RunningServiceInfo i:list){
							if(context.getPackageName().equals(i.service.getPackageName())) {
								if (serviceClassName.equals(i.service.getClassName())) {
									ret = true;
									break;
								}
							}
						}
					}
				}
			}
		}

		DebugLog.debugLog(TAG, "end - isRunningService(Context) ret = "+ret);
		return ret;
	}

	/**************************************************
	* 指定した名前の引数なしメソッドを対象オブジェクトに対して呼び出す
	* @param obj 対象オブジェクト
	* @param myObjName メソッド名
	* @return returnMethod メソッドの戻り値(失敗時はnull)
	**************************************************/
	static Object getMethod(Object obj,String myObjName) {
		// Invokes a public no-argument method, inherited ones included, by name on the object's
		// runtime class. It returns null for a null object, an empty name, no such method, a
		// method that throws or an access failure; a void method also yields null, so null alone
		// does not show that the call failed.
		DebugLog.debugLog(TAG, "start - getMethod(Object,String) "+"methodName = "+myObjName);
		Object returnMethod = null;

		if(obj == null || TextUtils.isEmpty(myObjName)){
			return returnMethod;
		}

		Class<?> myClass = obj.getClass();

		Method method;
		try {
			method = myClass.getMethod(myObjName);
		}catch (NoSuchMethodException e){
			DebugLog.errorLog(TAG, myObjName + " NoSuchMethodException", e);
			return returnMethod;
		}

		try {
			returnMethod = method.invoke(obj);
		}catch (InvocationTargetException e) {
			DebugLog.errorLog(TAG,myObjName + " InvocationTargetException",e);
			return returnMethod;
		}catch (IllegalAccessException e){
			DebugLog.errorLog(TAG,myObjName + " IllegalAccessException",e);
			return returnMethod;
		}

		DebugLog.debugLog(TAG, "end - getMethod(Object,String) "+myObjName+"() ret = "+returnMethod);
		return returnMethod;
	}

	/**************************************************
	* PendingIntentの作成時に必要なflg追加
	**************************************************/
	static PendingIntent getBroadcastPendingIntent(Context context, int requestCode,Intent intent, int flg){
		// On S and later FLAG_MUTABLE is added to the caller's flags, because from S a
		// PendingIntent must state its mutability, and a mutable one lets the sender fill in
		// extras such as delivered locations. Below S the flags pass through unchanged.
		DebugLog.debugLog(TAG, "start - getBroadcastPendingIntent(Context,int,Intent,int)");
		PendingIntent pendingIntent;
		if(!UtilCommon.isAtLeastS()){
			pendingIntent = PendingIntent.getBroadcast(context, requestCode,intent,flg);
		} else {
			pendingIntent = PendingIntent.getBroadcast(context, requestCode,intent,flg | PendingIntent.FLAG_MUTABLE);
		}
		DebugLog.debugLog(TAG, "end - getBroadcastPendingIntent(Context,int,Intent,int)");
		return pendingIntent;
	}


	/**************************************************
	* Data　有効なSIM SubIDの取得
	**************************************************/
	public static int getDataSubscriptionID(){
		// On R and later it returns the active data subscription, from N up to R the default data
		// subscription, and below N -1, the value of SubscriptionManager.INVALID_SUBSCRIPTION_ID,
		// which getTelephonyManager treats as no subscription.
		DebugLog.debugLog(TAG, "start - getDataSubscriptionID()");

		int subID = -1;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				DebugLog.debugLog(TAG, "Call getActiveDataSubscriptionId()");
				subID = SubscriptionManager.getActiveDataSubscriptionId();
			}else{
				DebugLog.debugLog(TAG, "Call getDefaultDataSubscriptionId()");
				subID = SubscriptionManager.getDefaultDataSubscriptionId();
			}
		}

		DebugLog.debugLog(TAG,"end - getDataSubscriptionID() subID = "+subID);
		return subID;
	}

	/**
	 * Returns the default voice subscription on N and later, otherwise -1
	 * (INVALID_SUBSCRIPTION_ID).
	 */
	public static int getVoiceSubscriptionID(){
		DebugLog.debugLog(TAG, "start - getVoiceSubscriptionID()");

		int subID = -1;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			subID = SubscriptionManager.getDefaultVoiceSubscriptionId();
		}
		DebugLog.debugLog(TAG,"end - getVoiceSubscriptionID() subID = "+subID);
		return subID;
	}

	/**************************************************
	* Data　有効なSIM SubIDのTelephonyManagerの取得
	* context コンテキスト
	* 当メソッドを利用して取得したTelephonyManagerの値が必要なAPIは
	* PermissionがONになっているアルカリ単位で許可を出さなければ正常に動作しないAPIであるが、
	* この設定値はSubID単位で取得できないので
	* AndroidManifest.xmlに記載されていないPermissionが必要なAPIの使用で
	* SubIDのTelephonyManagerを取得する場合は利用しない。
	* SecurityExceptionが発生する。
	**************************************************/
	public static TelephonyManager getTelephonyManager(Context context){
		// On O and later with a valid data subscription, the default manager is narrowed with
		// createForSubscriptionId so later calls read that SIM; otherwise the default manager is
		// returned. Null is returned only when the system service itself is unavailable.
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			int subId = getDataSubscriptionID();
			if(subId != SubscriptionManager.INVALID_SUBSCRIPTION_ID){
				if(telephonyManager != null){
					DebugLog.debugLog(TAG,"getTelephonyManager(Context,int) return SubID TelephonyManager");
					telephonyManager = telephonyManager.createForSubscriptionId(subId);
				}else{
					telephonyManager = null;
				}
			}else{
				DebugLog.debugLog(TAG,"getTelephonyManager(Context) return Default TelephonyManager");
			}
		}else{
			DebugLog.debugLog(TAG,"getTelephonyManager(Context) return Default TelephonyManager");
		}
		return telephonyManager;
	}

	/**************************************************
	* Data　有効なSIM SubIDのTelephonyManagerの取得
	* context コンテキスト
	 * subscriptionId subscriptionId
	 * ↑ペアレントプロセスにおいて(getService()等で取得したAlogservice)
	 * getTelephonyManager(Context)で呼び出した場合
	 * Data　有効なSIM  SubIDは-1になるため
	 * 別途ServiceStateManagementなどからSubIDは伝播しておく。
	**************************************************/
	public static TelephonyManager getTelephonyManager(Context context,int subscriptionId){
		// Same narrowing as the one-argument overload, but the subscription id comes from the
		// caller and the threshold is N, so a process where getDataSubscriptionID gives -1 can
		// still bind to a known SIM. An invalid id returns the default manager.
		TelephonyManager telephonyManager;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
			telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			if(telephonyManager != null){
				if(subscriptionId != SubscriptionManager.INVALID_SUBSCRIPTION_ID){
					telephonyManager = telephonyManager.createForSubscriptionId(subscriptionId);
					DebugLog.debugLog(TAG,"getTelephonyManager(Context,int) return SubID TelephonyManager");
				}else{
					DebugLog.debugLog(TAG,"getTelephonyManager(Context,int) return Default TelephonyManager");
				}
			}else{
				telephonyManager = null;
			}
		}else{
			DebugLog.debugLog(TAG,"getTelephonyManager(Context,int) return Default TelephonyManager");
			telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		}
		return telephonyManager;
	}

	/***********************************************************************
	* コールバックはAlogJobServiceのExecutorで実行する
	* API31以上でのみ有効
	***********************************************************************/
	@TargetApi(Build.VERSION_CODES.S)
	public static void registerTelephonyCallback(TelephonyManager telephonyManager, TelephonyCallback telephonyCallback){
		// Only acts on S and later; below S nothing is registered, and registerPhoneStateListener
		// covers the listener-based path. Callbacks run on the executor in
		// AlogJobService.mAlogExecutorService, and a null manager is ignored.
		if(UtilCommon.isAtLeastS()){
			DebugLog.debugLog(TAG, "start - registerTelephonyCallback(TelephonyManager, TelephonyCallback)");
			if (telephonyManager != null){
				telephonyManager.registerTelephonyCallback(AlogJobService.mAlogExecutorService, telephonyCallback);
			}
			DebugLog.debugLog(TAG, "end - registerTelephonyCallback(TelephonyManager, TelephonyCallback)");
		}
	}
	/***********************************************************************
	 * TelephonyCallbackの登録を解除する
	 * API31以上でのみ有効
	 ***********************************************************************/
	@TargetApi(Build.VERSION_CODES.S)
	public static void unregisterTelephonyCallback(TelephonyManager telephonyManager, TelephonyCallback telephonyCallback){
		// Counterpart of registerTelephonyCallback on S and later; removal matches the callback
		// instance, so the same object that was registered must be passed.
		if(UtilCommon.isAtLeastS()){
			DebugLog.debugLog(TAG, "start - unregisterTelephonyCallback(TelephonyManager, TelephonyCallback)");
			if(telephonyManager != null) {
				telephonyManager.unregisterTelephonyCallback(telephonyCallback);
			}
			DebugLog.debugLog(TAG, "end - unregisterTelephonyCallback(TelephonyManager, TelephonyCallback)");
		}
	}
}
