/*
 * Static helpers for the log-collection code: API-level checks and fixed feature switches,
 * foreground detection for the app's own package, wrappers around LocationManager and
 * AlarmManager, permission checks, and job or alarm setup. The foreground checks walk
 * ActivityManager's running processes and running services and match each entry against the
 * current package name. On Android 10 and later, a foreground service counts only if its declared
 * foreground service type includes location. From Android 11 it also needs a fine-location app op
 * that is not ignored or errored. The LocationManager and AlarmManager wrappers call stopService2
 * when the system service is missing. The static alogProcess flag is written by isAlogProcess2 and
 * read by isForeGround2.
 */
package com.android.alog;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Abstract and made only of static members, so it is used through the class name and never
 * instantiated.
 */
public abstract class UtilCommon {

    /**
     * ALOGを実行するプロセスか否か
     */
    public static boolean alogProcess = false;

    /**
     * 位置情報の使用特権一覧
     */
    public static String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Returns a constant true. isServiceEnabled, isLifecycleSupported, isRuntimePermissionApi and
     * isNetworkCheckEnabled follow the same pattern and select branches in the methods below.
     */
    public static boolean isFeatureEnabled() {
        return true;
    }

    /**
     * stopService2 and checkAndStartCollection branch on this value: job scheduling when true,
     * alarms or stopping ServiceStateManagement when false.
     */
    public static boolean isServiceEnabled() {
        return true;
    }

    /**
     * isForeGround2 and isAppActive2 use the activity-lifecycle monitor only on the side where
     * this returns false.
     */
    public static boolean isLifecycleSupported() {
        return true;
    }

    /**
     * checkPermission2, hasPermission2 and isAppActive2 use this to choose between
     * checkSelfPermission and DeviceInfoUtil.checkUsedPermission2.
     */
    public static boolean isRuntimePermissionApi() {
        return true;
    }

    /**
     * Compares the running SDK_INT against named version codes, inclusively. isAndroid9OrLater and
     * isApi28OrHigher test the same level, as do the Android 10 and API 29 pair and the Android 12
     * and API 31 pair.
     */
    public static boolean isAndroid9OrLater() {
        return Build.VERSION_CODES.P <= Build.VERSION.SDK_INT;
    }

    public static boolean isAndroid10OrLater() {
        return Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT;
    }

    public static boolean isAndroid11OrLater() {
        return Build.VERSION_CODES.R <= Build.VERSION.SDK_INT;
    }

    public static boolean isAndroid12OrLater() {
        return Build.VERSION_CODES.S <= Build.VERSION.SDK_INT;
    }

    /**
     * Inclusive form: a device at exactly API 23 passes, and one at API 22 fails.
     */
    public static boolean isApi23OrHigher() {
        return Build.VERSION_CODES.M <= Build.VERSION.SDK_INT;
    }

    public static boolean isApi24OrHigher() {
        return Build.VERSION_CODES.N <= Build.VERSION.SDK_INT;
    }

    public static boolean isApi26OrHigher() {
        return Build.VERSION_CODES.O <= Build.VERSION.SDK_INT;
    }

    public static boolean isApi28OrHigher() {
        return Build.VERSION_CODES.P <= Build.VERSION.SDK_INT;
    }

    public static boolean isApi29OrHigher() {
        return Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT;
    }

    public static boolean isApi31OrHigher() {
        return Build.VERSION_CODES.S <= Build.VERSION.SDK_INT;
    }

    public static boolean isNetworkCheckEnabled() {
        return true;
    }

    /**
     * CellSignalStrengthLte.getRsrq() is public from API 26.
     */
    public static boolean isRsrqSupported() {
        return isApi26OrHigher();
    }

    /**
     * Inclusive at both ends: 2210 and 2230 return true, while 2209 and 2231 return false.
     */
    public static boolean isWithinCodeRange(int code) {
        return 2210 <= code && code <= 2230;
    }

    /**
     * アプリがアクティブか否かを判定する<br>
     *
     * @param context コンテキスト
     * @return true:アクティブ状態、false:非アクティブ状態
     */
    public static boolean isForeGround2(Context context) {
        // The result starts false and stays false when context, ActivityManager, PackageManager or
        // the process list is null.
        DebugLog.logInfo("UtilCommon", "start - isForeGround(Context context)");

        boolean ret = false;

        // The lifecycle-callback answer is used only for the ALOG process while lifecycle support
        // reports false. Otherwise the running-process list decides.
        if(alogProcess && !UtilCommon.isLifecycleSupported()) {

            // ALOGからのActivityLifecycleによる判定
            ret = UtilCommon.isActivityLifecycleForeground();

        } else {

            if (context != null) {

                // Each running process name is resolved through PackageManager and compared with
                // this package name. A process name that is not a package name throws
                // NameNotFoundException and is skipped.
                String myPkgName = context.getPackageName();

                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                if (am != null) {

                    List<ActivityManager.RunningAppProcessInfo> appList = am.getRunningAppProcesses();
                    PackageManager pm = context.getPackageManager();

                    if (appList != null && pm != null) {

                        for (ActivityManager.RunningAppProcessInfo appProcess : appList) {

                            DebugLog.logInfo("UtilCommon", "app processName = " + appProcess.processName);

                            try {

                                // GET_META_DATA only affects what is loaded into ApplicationInfo.
                                // Only packageName is read here.
                                ApplicationInfo ai = pm.getApplicationInfo(appProcess.processName, PackageManager.GET_META_DATA);

                                if (ai.packageName.equals(myPkgName)) {
                                    DebugLog.logInfo("UtilCommon", "app importance = " + appProcess.importance);
                                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                                        ret = true;
                                    }
                                    // The first process of this package decides, whatever its
                                    // importance. Later processes of the same package are never
                                    // examined.
                                    break;
                                }

                            } catch (PackageManager.NameNotFoundException e) {
                                DebugLog.logInfo("UtilCommon", "NameNotFoundException");
                            } catch (Exception e) {
                                DebugLog.logException("UtilCommon", e);
                            }
                        }
                    }
                }
            }
        }


        // isModelNamed matches only "ModelV2", so this test is decided by ret and the OS level. An
        // inactive app on Android 10 or later gets a second check through its running foreground
        // services.
        if(!isModelNamed("ModelV4") && !ret && isAndroid10OrLater()) {
            // アクティブでなくAndroidOS10以上の場合、Foregroundサービスのチェックを行う

            ret = isForegroundService2(context);
        }

        DebugLog.logInfo("UtilCommon", "end - isForeGround(Context context) ret = " + ret);

        return ret;
    }

    /**
     * Foregroundサービスか否かを判定する<br>
     *
     * @param context コンテキスト
     * @return true:Foregroundサービス、false:非Foregroundサービス
     */
    public static boolean isForegroundService2(Context context) {
        DebugLog.logInfo("UtilCommon", "start - isForegroundService(Context context)");

        boolean ret = false;

        // Below Android 10 this returns false without querying anything. On 10 and later,
        // hasRunningForegroundService also requires the location service type.
        if (isAndroid10OrLater()) {

            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            ret = hasRunningForegroundService(context, am, context.getPackageManager(), context.getPackageName());

        }


        DebugLog.logInfo("UtilCommon", "end - isForegroundService(Context context) ret = " + ret);

        return ret;
    }

    /**
     * @param context コンテキスト
     * @param pkgMgr PackageManager
     * @param packageName パッケージ名
     * @param className パッケージ名から取得するサービスのクラス名
     * @return フォアグランドサービスタイプがロケーションか否か
     */
    public static boolean isForegroundServiceTypeLocation2(Context context, PackageManager pkgMgr, String packageName, String className) {
        DebugLog.logInfo("UtilCommon", "start - isForegroundServiceTypeLocation(Context, PackageManager, String, String)");

        boolean ret = false;

        // A null PackageManager yields false without any lookup.
        if(pkgMgr != null) {

            boolean typeLocation = false;

            try {
                // The package's declared services are searched for an exact match on
                // ServiceInfo.name. That field holds the fully qualified class name, as does
                // ComponentName.getClassName from the caller.
                PackageInfo info = pkgMgr.getPackageInfo(packageName, PackageManager.GET_SERVICES);
                ServiceInfo[] serviceInfos = info.services;

                for (ServiceInfo serviceInfo : serviceInfos) {
                    if (serviceInfo.name.equals(className)) {
                        DebugLog.logInfo("UtilCommon", "Check Service = " + serviceInfo.name);
                        // getForegroundServiceType is called through
                        // DeviceInfoUtil.invokeNoArgMethod. A null result leaves the service
                        // unmatched, and a non-null result is cast to Integer.
                        Object foregroundServiceTypeObj = DeviceInfoUtil.invokeNoArgMethod(serviceInfo, "getForegroundServiceType");
                        if(foregroundServiceTypeObj != null) {
                            int foregroundServiceType = ((Integer)foregroundServiceTypeObj).intValue();
                            // Bit test: a type mask that combines location with another type still
                            // passes, because only the location bit is compared.
                            if ((foregroundServiceType & ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION) == ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION) {
                                DebugLog.logInfo("UtilCommon", "find foregroundServiceTypeLocation.");
                                typeLocation = true;
                                break;
                            } else {
                                DebugLog.logInfo("UtilCommon", "none foregroundServiceTypeLocation.");
                            }
                        }
                    }
                }

            } catch (Exception e) {
                // Any lookup failure, including a missing package, leaves typeLocation false, so
                // the method returns false.
                DebugLog.logErrorWithThrowable("UtilCommon", "Exception", e);
            }

            if (typeLocation) {

                try {
                    // Below Android 11, a location-typed service is enough for true.
                    ret = true;

                    if(isAndroid11OrLater()) {
                        // Fine locationの操作が許可されているかを確認する

                        final AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                        if(appOpsManager == null) {
                            ret = false;
                        } else {
                            String opStr = AppOpsManager.OPSTR_FINE_LOCATION;
                            // unsafeCheckOpNoThrow returns the mode for this app's uid without
                            // throwing. Allowed, default and foreground modes keep true; only
                            // IGNORED and ERRORED clear it.
                            int opCode = appOpsManager.unsafeCheckOpNoThrow(opStr, context.getApplicationInfo().uid, context.getPackageName());
                            if (opCode == AppOpsManager.MODE_IGNORED || opCode == AppOpsManager.MODE_ERRORED) {
                                DebugLog.logInfo("UtilCommon", "MODE_IGNORED or MODE_ERRORED");
                                ret = false;
                            }
                        }
                    }

                } catch (Exception e) {
                    // If the app-op check itself throws, the result falls back to true, because
                    // the service type already matched.
                    ret = true;
                    DebugLog.logErrorWithThrowable("UtilCommon", "Exception", e);
                }
            }

        }

        DebugLog.logInfo("UtilCommon", "end - isForegroundServiceTypeLocation(Context, PackageManager, String, String) ret = " + ret);

        return ret;
    }

    /**
     * Modelが指定値と一致するかを判定する
     *
     * @param model 指定Model
     * @return 判定結果
     */
    public static boolean isModelNamed(String model) {
        // Exact, case-sensitive match against "ModelV2". A null model gives false, because equals
        // is called on the literal.
        return "ModelV2".equals(model);
    }

    /**
     * GnssStatus.Callback登録<br>
     *
     * @param context コンテキスト
     * @param callback GnssStatus.Callback
     */
    public static void registerGnssStatusCallback2(Context context, GnssStatus.Callback callback) {

        DebugLog.logInfo("UtilCommon", "start - registerGnssStatusCallback(Context, GnssStatus.Callback)");

        // Registration happens only on Android 12 or later. Below that, the callback is not
        // registered and the method only logs.
        if (isAndroid12OrLater()) {

            LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            // A missing LocationManager triggers stopService2 and returns without registering.
            if (lm == null) {
                UtilCommon.stopService2(context);
                DebugLog.logInfo("UtilCommon", "end1 - registerGnssStatusCallback(Context, GnssStatus.Callback)");
                return;
            }
            try {
                // Callbacks are delivered on AlogJobService.executor. A SecurityException, such as
                // one from missing location permission, is logged and swallowed, so the caller
                // gets no signal that registration failed.
                lm.registerGnssStatusCallback(AlogJobService.executor, callback);
            } catch (SecurityException e) {
                DebugLog.logInfo("UtilCommon", "LocationManager.addGpsStatusListener() Permission Denied.");
            }
        }

        DebugLog.logInfo("UtilCommon", "end - registerGnssStatusCallback(Context, GnssStatus.Callback)");
    }
    /**
     * リスナ解除<br>
     *
     * @param context コンテキスト
     * @param listener リスナ
     */
    public static void removeGpsStatusListener2(Context context, GpsStatus.Listener listener) {
        DebugLog.logInfo("UtilCommon", "start - removeGpsStatusListener(Context, GpsStatus.Listener)");

        // Same null-manager handling as the other wrappers: stopService2, then return.
        LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            UtilCommon.stopService2(context);
            DebugLog.logInfo("UtilCommon", "end1 - removeGpsStatusListener(Context, GpsStatus.Listener)");
            return;
        }
        try {
            // Only SecurityException and UnsupportedOperationException are caught. Any other
            // runtime exception reaches the caller.
            lm.removeGpsStatusListener(listener);
        } catch (SecurityException e) {
            DebugLog.logInfo("UtilCommon", "LocationManager.removeGpsStatusListener() Permission Denied.");
        } catch (UnsupportedOperationException e) {
            DebugLog.logInfo("UtilCommon", "LocationManager.removeGpsStatusListener() UnsupportedOperationException.");
        }

        DebugLog.logInfo("UtilCommon", "end - removeGpsStatusListener(Context, GpsStatus.Listener)");
    }
    /**
     * 位置情報リスナ解除<br>
     *
     * @param context コンテキスト
     * @param locationListener ロケーションリスナ
     */
    public static void removeLocationUpdates(Context context, LocationListener locationListener) {

        DebugLog.logInfo("UtilCommon", "start - removeUpdates(Context, LocationListener)");

        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            UtilCommon.stopService2(context);
            DebugLog.logInfo("UtilCommon", "end1 - removeUpdates(Context, LocationListener)");
            return;
        }
        try {
            // Unlike the GPS-status wrappers, any exception here also calls stopService2 before
            // returning.
            lm.removeUpdates(locationListener);
        } catch(Exception e) {
            UtilCommon.stopService2(context);
            DebugLog.logDebug("UtilCommon", e.getMessage());
            DebugLog.logInfo("UtilCommon", "end2 - removeUpdates(Context, LocationListener)");
            return;
        }

        DebugLog.logInfo("UtilCommon", "end - removeUpdates(Context, LocationListener)");
    }

    /**
     * 位置情報更新を依頼する<br>
     *
     * @param context コンテキスト
     * @param locationProvider ロケーションプロバイダ
     * @param locationListener ロケーションリスナ
     * @param looper ルーパー
     */
    public static void requestLocationUpdates2(Context context, String locationProvider, LocationListener locationListener, Looper looper) {
        DebugLog.logInfo("UtilCommon", "start - requestLocationUpdates(Context, String, LocationListener, Looper)");

        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            UtilCommon.stopService2(context);
            DebugLog.logInfo("UtilCommon", "end1 - requestLocationUpdates(Context, String, LocationListener, Looper)");
            return;
        }
        try {
            // A minimum time of zero and a minimum distance of zero request every fix the provider
            // produces, and callbacks run on the given Looper. Any failure, such as an unknown
            // provider or a SecurityException, calls stopService2 and returns.
            lm.requestLocationUpdates(locationProvider, 0L, 0.0F, locationListener, looper);
        } catch(Exception e) {
            UtilCommon.stopService2(context);
            DebugLog.logDebug("UtilCommon", e.getMessage());
            DebugLog.logInfo("UtilCommon", "end2 - requestLocationUpdates(Context, String, LocationListener, Looper)");
            return;
        }

        DebugLog.logInfo("UtilCommon", "end - requestLocationUpdates(Context, String, LocationListener, Looper)");
    }

    /**
     * アラーム登録
     *
     * @param context コンテキスト
     */
    public static void setAlarm3(Context context, int countParam, long mills, PendingIntent pendingIntent) {
        DebugLog.logInfo("UtilCommon", "start - setAlarm(Context, int, long, PendingIntent)");
        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        if (alarmMgr == null) {
            // Returns without the end log entry when AlarmManager is missing.
            UtilCommon.stopService2(context);
            return;
        }

        // countParam is passed straight through as the AlarmManager alarm type, and mills as the
        // trigger time in that type's time base. From API 19, set is inexact, so the system may
        // defer delivery.
        alarmMgr.set(countParam, mills, pendingIntent);

        DebugLog.logInfo("UtilCommon", "end - setAlarm(Context, int, long, PendingIntent)");
    }

    /**
     * サービス停止
     *
     * @param context コンテキスト
     */
    public static void stopService2(Context context) {
        DebugLog.logInfo("UtilCommon", "start - stopService(Context)");

        // While isServiceEnabled returns true, nothing is stopped. ServiceStateManagement is
        // stopped only on the other branch.
        if(isServiceEnabled()) {
            // do nothing
        } else {
            context.stopService(new Intent(context, ServiceStateManagement.class));
        }

        DebugLog.logInfo("UtilCommon", "end1 - stopService(Context)");
    }
    /**
     * 解除
     *
     * @param context コンテキスト
     * @param callback GnssStatus.Callback
     */
    public static void unregisterGnssStatusCallback2(Context context, GnssStatus.Callback callback) {
        DebugLog.logInfo("UtilCommon", "start - unregisterGnssStatusCallback(Context, GnssStatus.Callback)");

        // Mirrors registerGnssStatusCallback2: nothing is done below Android 12.
        if (isAndroid12OrLater()) {

            LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            if (lm == null) {
                UtilCommon.stopService2(context);
                DebugLog.logInfo("UtilCommon", "end1 - unregisterGnssStatusCallback(Context, GnssStatus.Callback)");
                return;
            }

            // Exceptions from unregisterGnssStatusCallback are not caught here and reach the
            // caller.
            lm.unregisterGnssStatusCallback(callback);
        }

        DebugLog.logInfo("UtilCommon", "end - unregisterGnssStatusCallback(Context, GnssStatus.Callback)");
    }

    /**
     * リスナ登録<br>
     *
     * @param context コンテキスト
     * @param gpsStatusListener GpsStatus.Listener
     */
    public static void addGpsStatusListener2(Context context, GpsStatus.Listener gpsStatusListener) {
        DebugLog.logInfo("UtilCommon", "start - addGpsStatusListener(Context, GpsStatus.Listener)");

        LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            UtilCommon.stopService2(context);
            DebugLog.logInfo("UtilCommon", "end1 - addGpsStatusListener(Context, GpsStatus.Listener)");
            return;
        }
        try {
            // SecurityException and UnsupportedOperationException are logged and swallowed. Other
            // exceptions propagate.
            lm.addGpsStatusListener(gpsStatusListener);
        } catch (SecurityException e) {
            DebugLog.logInfo("UtilCommon", "LocationManager.addGpsStatusListener() Permission Denied.");
        } catch (UnsupportedOperationException e) {
            DebugLog.logInfo("UtilCommon", "LocationManager.addGpsStatusListener() UnsupportedOperationException.");
        }


        DebugLog.logInfo("UtilCommon", "end - addGpsStatusListener(Context, GpsStatus.Listener)");
    }

    /**
     * ALOG対応APIレベルか否かを判定
     *
     * @return true:対応APIレベル<br>
     *         false:未対応APIレベル
     */
    public static boolean isApiLevelSupported() {

        // Only an upper bound is checked. SDK_INT 36 gives true, and 37 gives false with a
        // warning.
        boolean isApiLevelSupported = true;

        // 対応APIレベル(0～36)に含まれるか否かを判定
        if(Build.VERSION.SDK_INT <= 36) {
            isApiLevelSupported = true;
        } else {
            isApiLevelSupported = false;
            DebugLog.logWarning("UtilCommon", "API Level(" + Build.VERSION.SDK_INT + ") not support");
        }

        return isApiLevelSupported;
    }

    /**
     * パーミッションチェックと自動収集の開始を行う
     *
     * @param context マネージャー内で維持されるContext
     * @param needNoticePermissionError 自動収集の開始を行う場合にtrueを指定する
     * @return true:パーミッション許可<br>
     *         false:パーミッション未許可
     */
    public static boolean checkAndStartCollection(Context context, boolean needNoticePermissionError) {

        // Two checks combine. The result starts from the API-level check and is forced to false if
        // location permission is missing, so either failure alone gives false.
        boolean isPermissionRet = true;

        // APIレベルチェック
        isPermissionRet = UtilCommon.isApiLevelSupported();

        // 必要なパーミッションが許可されているか否かを判定
        if (!UtilCommon.checkPermission2(context)) {
            DebugLog.logWarning("UtilCommon", "Permission not granted !!!!");
            isPermissionRet = false;
        }

        // アラーム設定・自動収集開始
        if ( ( needNoticePermissionError ) && ( AlogPreferenceUtil.getServiceEnableOnPref(context) ) && ( AlogPrefs.getAlogOperationMode2(context) ) ) {

            // Collection starts only when the caller asks, the service-enabled preference is on
            // and the operation-mode preference is true. This block runs regardless of the
            // permission and API result computed above.
            DataSetting dataSetting = new DataSetting();
            // readConfigData2 is called before getAlogParam. scheduleAlogJob uses the same
            // sequence.
            dataSetting.readConfigData2(context);
            LogConfigExtended alogParam = dataSetting.getAlogParam();


            if ( UtilCommon.isServiceEnabled() ) {
                // Scheduling is skipped when a job tagged "auto_collection" is already scheduled,
                // so repeated calls do not stack jobs. The alarm branch below has no such check.
                if (!AlogJobService.isJobScheduled(context, "auto_collection")) {
                    // オート収集未開始

                    // オート収集実行
                    AlogJobService.scheduleJob(context, alogParam);
                }
            } else {
                LogCollectionManager.setAlarmLog2(context, alogParam);
            }
        }

        return isPermissionRet;
    }

    /**
     * 引数のlocationと「getLastKnownLocation(LocationManager.GPS_PROVIDER)」「getLastKnownLocation(LocationManager.NETWORK_PROVIDER)」で<br>
     * 同一内容があれば、それを返す<br>
     *
     * @param inLocation onLocationChangedのLocation
     * @return タイム値が同じLocation
     */
    public static Location checkLocationProvider2(Context context, Location inLocation) {
        // inLocation must be non-null: its provider is read for the log line and its time for
        // matching.
        DebugLog.logInfo("UtilCommon", "start - checkLocationProvider(Location) provider = " + inLocation.getProvider());
        Location ret = null;

        LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {

            // The GPS fix is checked before the network fix, so if both share the input's
            // timestamp, the GPS one is returned. getLastKnownLocation can throw SecurityException
            // without location permission, and that is not caught here.
            Location[] lastKnownLocationArray = {
                    lm.getLastKnownLocation(LocationManager.GPS_PROVIDER),
                    lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            };

            for(Location compareLocationDataBuffer : lastKnownLocationArray) {

                // Matching uses getTime alone, in milliseconds. The result is null when there is
                // no LocationManager, no last-known fix, or no fix with an equal time.
                if (( compareLocationDataBuffer != null ) && ( inLocation.getTime() == compareLocationDataBuffer.getTime() ) ) {
                    ret = compareLocationDataBuffer;
                    DebugLog.logInfo("UtilCommon", "replace LocationData " + compareLocationDataBuffer.getProvider());
                    break;
                }
            }
        }

        DebugLog.logInfo("UtilCommon", "end - checkLocationProvider(Location)");

        return ret;
    }

    /**
     * MeshIDを判定する
     *
     * @param latitude 緯度
     * @param longitude 経度
     */
    public static boolean checkMeshID2(double latitude, double longitude) {
        DebugLog.logInfo("UtilCommon", "start - checkMeshID(double,double) latitude = " + latitude + ", longitude = " + longitude);

        boolean ret = false;
        // Negative latitude or longitude returns false at once, before any calculation.
        if(latitude < 0 || longitude < 0) {
            // 処理しない
            DebugLog.logInfo("UtilCommon", "end - negative value - checkMeshID(double,double) ret = " + ret);
            return ret;
        }

        // Latitude is multiplied by 1.5 and truncated. For example, 35.7 becomes 53.55, which
        // gives 53.
        int calcLatitude = (int)(latitude * 15.0d / 10.0d);
        DebugLog.logInfo("UtilCommon", "calcLatitude = " + calcLatitude);

        // Longitude keeps its integer part modulo 100. For example, 139.7 becomes 139, which gives
        // 39.
        int calcLongitude = ((int)longitude) % 100;
        DebugLog.logInfo("UtilCommon", "calcLongitude = " + calcLongitude);

        // The two parts join as digits: 53 * 100 + 39 = 5339. That value is in the table below, so
        // the point (35.7, 139.7) returns true.
        int meshID = calcLatitude * 100 + calcLongitude;
        DebugLog.logInfo("UtilCommon", "meshID = " + meshID);

        // 判定対象のMeshID
        final int[] MESH_ID_ARRAY = {
                3036,

                3622, 3623, 3624,
                3631, 3641, 3653,
                3724, 3725, 3741,
                3823, 3824,
                3831, 3841,
                3926, 3927, 3928,
                3942,
                4027, 4028, 4040, 4042,
                4128, 4129, 4142,
                4229, 4230,
                4328, 4329,
                4429,
                4440,
                4529, 4530, 4531, 4540,
                4629, 4630, 4631,
                4728, 4729, 4730, 4731, 4739, 4740,
                4828, 4829, 4830, 4831, 4839,
                4928, 4929, 4930, 4931, 4932, 4933, 4934, 4939,
                5029, 5030, 5031, 5032, 5033, 5034, 5035, 5036, 5038, 5039,
                5129, 5130, 5131, 5132, 5133, 5134, 5135, 5136, 5137, 5138, 5139,
                5229, 5231, 5232, 5233, 5234, 5235, 5236, 5237, 5238, 5239, 5240,
                5332, 5333, 5334, 5335, 5336, 5337, 5338, 5339, 5340,
                5432, 5433, 5435, 5436, 5437, 5438, 5439, 5440,
                5531, 5536, 5537, 5538, 5539, 5540, 5541,
                5636, 5637, 5638, 5639, 5640, 5641,
                5738, 5739, 5740, 5741,
                5839, 5840, 5841,
                5939, 5940, 5941, 5942,
                6039, 6040, 6041,
                6139, 6140, 6141, 6239, 6240, 6241, 6243,
                6339, 6340, 6341, 6342, 6343,
                6439, 6440, 6441, 6442, 6443, 6444, 6445,
                6540, 6541, 6542, 6543, 6544, 6545, 6546,
                6641, 6642, 6643, 6644, 6645, 6646, 6647,
                6740, 6741, 6742, 6747, 6748,
                6840, 6841, 6842, 6847, 6848,
        };

        // Linear scan over the fixed table, which is built as a local array on every call.
        for(int meshIDItem : MESH_ID_ARRAY) {
            if(meshID == meshIDItem) {
                ret = true;
                break;
            }
        }

        DebugLog.logInfo("UtilCommon", "end - checkMeshID(double,double) ret = " + ret);

        return ret;
    }

    /**
     * すべてのパーミッションが許可状態か否かを判定する
     *
     * @return
     *   true:許可済み<br>
     *   false:許可されていないパーミッションが一つでも存在する
     */
    public static boolean checkPermission2(Context context) {
        DebugLog.logInfo("UtilCommon", "start - checkPermission(context)");

        boolean  ret = true;

        // When runtime permissions report false, true means at least one location permission
        // passes checkUsedPermission2. Otherwise every listed permission must be granted.
        if(!isRuntimePermissionApi()) {
            boolean tempRet = false;
            String[] permissionList = getLocationPermissions();
            for(String permission : permissionList) {
                if(DeviceInfoUtil.checkUsedPermission2(context, permission)) {
                    tempRet = true;
                }
            }
            ret = tempRet;
        } else {
            // An empty missing-list means every permission in getLocationPermissions is granted.
            if(getMissingPermissions2(context, getLocationPermissions()).length == 0) {
                // 全パーミッションが許可済みの場合
                ret = true;
            } else {
                ret = false;
            }
        }

        DebugLog.logInfo("UtilCommon", "end -checkPermission(context) ret " + ret);

        return ret;
    }

    /**
     * 設定を読み込み、ジョブを設定する。
     *
     * @param context コンテキスト
     */
    public static void scheduleAlogJob(Context context) {

        // Unlike checkAndStartCollection, this calls rescheduleJob unconditionally, with no
        // preference check and no already-scheduled check.
        DataSetting dataSetting = new DataSetting();
        dataSetting.readConfigData2(context);

        LogConfigExtended alogParam = dataSetting.getAlogParam();
        AlogJobService.rescheduleJob(context, alogParam);

    }

    /**
     * アプリ状態をALOG判別用に返す<br>
     *
     * @param context コンテキスト
     * @return アプリ状態(ALOG判別用)<br>
     *     10000 : IMPORTANCE_FOREGROUND<br>
     *     20000 : IMPORTANCE_FOREGROUND_SERVICE<br>
     *     80000 : 上記以外の importance<br>
     *     90000 : 判定できない場合
     */
    public static int getAppState2(Context context) {
        DebugLog.logInfo("UtilCommon", "start - getAppState(Context context)");

        // Starts as the unknown state. It stays unknown when context, ActivityManager,
        // PackageManager or the process list is null, or when no process of this package resolves.
        int appState = UtilConstants.LOG_COLLECTION_APP_STATE_UNKNOWN;

        if (context != null) {

            String myPkgName = context.getPackageName();

            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {

                List<ActivityManager.RunningAppProcessInfo> appList = am.getRunningAppProcesses();
                PackageManager pm = context.getPackageManager();

                if (appList != null && pm != null) {

                    for (ActivityManager.RunningAppProcessInfo appProcess : appList) {

                        DebugLog.logInfo("UtilCommon", "app processName = " + appProcess.processName);

                        try {

                            ApplicationInfo ai = pm.getApplicationInfo(appProcess.processName, PackageManager.GET_META_DATA);

                            if (ai.packageName.equals(myPkgName)) {
                                DebugLog.logInfo("UtilCommon", "app importance = " + appProcess.importance);
                                // The switch maps importance to a collection state. Foreground
                                // maps straight to the foreground state, and every unlisted
                                // importance maps to background.
                                switch(appProcess.importance) {
                                    case ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND:
                                        appState = UtilConstants.LOG_COLLECTION_APP_STATE_FG;
                                        break;
                                    case ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE:
                                        // Foreground-service importance counts as foreground
                                        // service below Android 10. On 10 and later it counts only
                                        // if isForegroundService2 finds a running location-typed
                                        // foreground service; otherwise it is treated as
                                        // background.
                                        if (!isAndroid10OrLater() || isForegroundService2(context)) {
                                            appState = UtilConstants.LOG_COLLECTION_APP_STATE_FG_SERVICE;
                                        } else {
                                            appState = UtilConstants.LOG_COLLECTION_APP_STATE_BG;
                                        }
                                        break;
                                    default:
                                        appState = UtilConstants.LOG_COLLECTION_APP_STATE_BG;
                                        break;
                                }
                                // As in isForeGround2, the first matching process of the package
                                // decides the state.
                                break;
                            }

                        } catch (PackageManager.NameNotFoundException e) {
                            DebugLog.logInfo("UtilCommon", "NameNotFoundException");
                        } catch (Exception e) {
                            DebugLog.logException("UtilCommon", e);
                        }
                    }
                }
            }
        }

        DebugLog.logInfo("UtilCommon", "end - getAppState(Context context) ret = " + appState);

        return appState;
    }

    /**
     * ステータス取得<br>
     *
     * @param context コンテキスト
     * @return GpsStatus
     */
    public static GpsStatus getGpsStatus2(Context context) {
        DebugLog.logInfo("UtilCommon", "start - getGpsStatus(Context)");

        GpsStatus ret = null;

        LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            // Null is returned when LocationManager is missing, when the call yields null, and
            // when it throws NullPointerException.
            stopService2(context);
            DebugLog.logInfo("UtilCommon", "end1 - getGpsStatus(Context)");
            return null;
        }
        try {
            // Passing null asks LocationManager to allocate a new GpsStatus. Only
            // NullPointerException is caught, so other exceptions, such as SecurityException,
            // propagate.
            ret = lm.getGpsStatus(null);
            if (ret != null) {
                DebugLog.logInfo("UtilCommon", "end - getGpsStatus(Context)");
            } else {
                DebugLog.logInfo("UtilCommon", "end2 - getGpsStatus(Context)");
            }
        } catch (NullPointerException e) {
            DebugLog.logErrorWithThrowable("UtilCommon", "NullPointerException",e);
        }

        return ret;
    }

    /**
     * ALOGによるMock通知判定<br>
     * Android 9 未満ではリフレクションで判定する
     *
     * @param locationData ロケーション
     * @return true:Mock location<br>
     * 　　　　false:Real location
     */
    public static boolean getIsFromMockProvider2(Location locationData) {
        DebugLog.logInfo("UtilCommon", "start - getIsFromMockProvider(Location)");

        boolean ret = false;

        // On Android 9 or later isFromMockProvider is called directly. Below that it is looked up
        // by reflection on the runtime class, and each reflection failure gives false.
        if(isAndroid9OrLater()) {

            ret = locationData.isFromMockProvider();

        } else {

            try {

                Method method = locationData.getClass().getMethod("isFromMockProvider");

                Object isFromMockProvider = method.invoke(locationData);

                // A null invoke result keeps false. A non-null result is cast to Boolean and
                // unboxed.
                if (isFromMockProvider != null) {
                    ret = (Boolean)isFromMockProvider;
                }

            } catch (NoSuchMethodException e) {
                DebugLog.logDebug("UtilCommon", "NoSuchMethodException");
                DebugLog.logInfo("UtilCommon", "end - NoSuchMethodException - getIsFromMockProvider(Location)");
                ret = false;
            } catch (IllegalArgumentException e) {
                DebugLog.logDebug( "UtilCommon", "IllegalArgumentException");
                DebugLog.logInfo("UtilCommon", "end - IllegalArgumentException - getIsFromMockProvider(Location)");
                ret = false;
            } catch (IllegalAccessException e) {
                DebugLog.logDebug("UtilCommon", "IllegalAccessException");
                DebugLog.logInfo("UtilCommon", "end - IllegalAccessException - getIsFromMockProvider(Location)");
                ret = false;
            } catch (InvocationTargetException e) {
                DebugLog.logDebug("UtilCommon", "InvocationTargetException");
                DebugLog.logInfo("UtilCommon", "end - InvocationTargetException - getIsFromMockProvider(Location)");
                ret = false;
            }

        }

        DebugLog.logInfo("UtilCommon", "end - getIsFromMockProvider(Location)");

        return ret;
    }

    /**
     * ジョブ数を取得<br>
     *
     * @return ジョブ数
     */
    public static int getJobIdCount2(Context context) {

        // Reads the stored job count directly; getJobIdList2 uses the same value to build its
        // list.
        int ret = AlogPrefs.getJobCount(context);

        DebugLog.logInfo("UtilCommon", "getJobIdCount(): " + ret);

        return ret;
    }

    /**
     * ジョブサービスの実行ID情報を取得<br>
     *
     * @return ジョブIDのリスト
     */
    public static ArrayList getJobIdList2(Context context) {

        ArrayList ret = null;

        int moduleNumber = AlogPrefs.getJobModuleNumber(context);
        int jobCount     = AlogPrefs.getJobCount(context);
        // JobIdResolver builds the list from the stored module number and job count. A null list
        // is kept as null.
        ret = jobid.JobIdResolver.createJobIdList(moduleNumber, jobCount);

        if (ret == null) {
            DebugLog.logInfo("UtilCommon", "getJobIdList(): JobModuleNumber and JobCount are not set.");
        } else {
            int size = ret.size();
            // Only lists of exactly 4 or 8 IDs are returned. Any other size, including an empty
            // list, becomes null.
            if ((size == 4) || (size == 8)) {
                DebugLog.logInfo("UtilCommon", "getJobIdList(): " + ret);
            } else {
                ret = null;
                DebugLog.logInfo("UtilCommon", "getJobIdList(): JobCount is invalid.");
            }
        }

        return ret;
    }

    /**
     * 許可されていない使用特権の一覧を取得する<br>
     *
     * @param permissions 判定対象の使用特権リスト
     * @return 許可されていない使用特権のリスト
     */
    public static String[] getMissingPermissions2(Context context, String[] permissions) {
        DebugLog.logInfo("UtilCommon", "start - getMissingPermissions(Context, String[])");

        // Keeps input order and keeps repeats. An empty input gives an empty array, which
        // checkPermission2 treats as all granted.
        ArrayList<String> missingList = new ArrayList<String>();

        for (String permission : permissions) {
            if (!hasPermission2(context, permission)) {
                missingList.add(permission);
            }
        }

        // Because the array has the exact size, toArray fills it in place instead of allocating
        // another.
        String[] ret = new String[missingList.size()];
        missingList.toArray(ret);

        DebugLog.logInfo("UtilCommon", "end - getMissingPermissions(Context, String[])");

        return ret;
    }

    /**
     * 位置情報の使用特権一覧を取得する<br>
     *
     * @return 使用特権リスト
     */
    public static String[] getLocationPermissions() {
        // Returns the static array itself, so a caller that writes into it changes the list used
        // by every later permission check.
        return locationPermissions;
    }

    /**
     * 自パッケージのプロセスがフォアグランドか否かを判定する<br>
     * Android 10 以上で importance が FOREGROUND_SERVICE の場合は、フォアグランドサービスのタイプも確認する<br>
     *
     * @param context コンテキスト
     * @param am ActivityManager
     * @param pkgMgr PackageManager
     * @param packageName パッケージ名
     * @return true フォアグランドプロセス<br>
     *     false 非フォアグランドプロセス
     */
    public static boolean isForegroundProcessRunning(Context context, ActivityManager am, PackageManager pkgMgr, String packageName) {
        DebugLog.logInfo("UtilCommon", "start - getRunningAppProcesses(Context, ActivityManager, PackageManager, String)");

        boolean ret = false;

        if (am != null) {

            List<ActivityManager.RunningAppProcessInfo> appList = am.getRunningAppProcesses();

            if (appList != null && pkgMgr != null) {

                // Holds the importance of the latest matching process; it feeds only ret and the
                // version branches below.
                int importance = 0;

                for (ActivityManager.RunningAppProcessInfo appProcess : appList) {

                    DebugLog.logInfo("UtilCommon", "app processName = " + appProcess.processName);

                    try {

                        ApplicationInfo ai = pkgMgr.getApplicationInfo(appProcess.processName, PackageManager.GET_META_DATA);

                        if (ai.packageName.equals(packageName)) {
                            DebugLog.logInfo("UtilCommon", "app importance = " + appProcess.importance);
                            importance = appProcess.importance;
                            // Before the version-specific handling, both foreground and
                            // foreground-service importance count as foreground.
                            ret = (importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                                    || importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE);

                            // On Android 10 and later, a foreground match does not break. Without
                            // a break, ret ends up reflecting the last matching process examined,
                            // which may reset it to false.
                            if(isAndroid10OrLater()) {

                                // FOREGROUND_SERVICE の場合のみ判定を確定し、それ以外は残りのプロセスも確認する
                                if(importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE) {

                                    ret = hasRunningForegroundService(context, am, pkgMgr, packageName);
                                    if(ret) {
                                        break;
                                    }

                                }

                            } else {

                                // Below Android 10, the first match with foreground or
                                // foreground-service importance ends the loop. A background match
                                // keeps looking.
                                if(ret) {
                                    break;
                                }

                            }
                        }

                    } catch (Exception e) {
                        // A failure for one process, such as NameNotFoundException for a process
                        // name that is not a package, is logged and the loop moves on.
                        DebugLog.logException("UtilCommon", e);
                    }
                }
            }
        }

        DebugLog.logInfo("UtilCommon", "end - getRunningAppProcesses(Context, ActivityManager, PackageManager, String) ret = " + ret);

        return ret;
    }

    /**
     * フォアグランドサービス起動チェック<br>
     *
     * @param am ActivityManager
     * @param packageName パッケージ名
     * @return true フォアグランドサービスあり<br>
     *     false フォアグランドサービスなし
     */
    public static boolean hasRunningForegroundService(Context context, ActivityManager am, PackageManager pkgMgr, String packageName) {
        DebugLog.logInfo("UtilCommon", "start - getRunningServiceInfo(Context, ActivityManager, String)");

        boolean ret = false;

        if (am != null) {

            // Asks for up to Integer.MAX_VALUE entries. On Android 8 and later the platform
            // returns only the caller's own services, which fits here because only this package is
            // matched.
            List<ActivityManager.RunningServiceInfo> serviceInfoList = am.getRunningServices(Integer.MAX_VALUE);

            if (serviceInfoList != null) {
                for (ActivityManager.RunningServiceInfo serviceInfo : serviceInfoList) {

                    // packageName must be non-null, because it is the receiver of equals.
                    if (packageName.equals(serviceInfo.service.getPackageName())) {

                        DebugLog.logInfo("UtilCommon", "serviceInfo.service.getClassName() = " + serviceInfo.service.getClassName());
                        DebugLog.logInfo("UtilCommon", "serviceInfo.foreground = " + serviceInfo.foreground);

                        // ret tracks the latest service of the package. A later non-foreground
                        // service resets it to false, so only the break on a confirmed match keeps
                        // true.
                        ret = serviceInfo.foreground;

                        if(isAndroid10OrLater()) {

                            if(ret) {

                                // On Android 10 and later, a foreground service must also declare
                                // the location type to count, and from Android 11 it must also
                                // pass the fine-location app-op check.
                                ret = isForegroundServiceTypeLocation2(context, pkgMgr, packageName, serviceInfo.service.getClassName());
                                if(ret) {
                                    break;
                                }

                            }

                        } else {
                            if(ret) {
                                break;
                            }
                        }

                    }
                }
            }
        }

        DebugLog.logInfo("UtilCommon", "end - getRunningServiceInfo(Context, ActivityManager, String) ret = " + ret);

        return ret;
    }

    /**
     * ターゲットSDK取得<br>
     *
     * @param context コンテキスト
     * @return ターゲットSDKバージョン
     */
    public static int getTargetSdkVersion(Context context) {
        // Reads targetSdkVersion from this app's own ApplicationInfo; nothing else in this class
        // calls it.
        ApplicationInfo info = context.getApplicationInfo();
        DebugLog.logInfo("UtilCommon", "targetSDKVersion = " + info.targetSdkVersion);
        return info.targetSdkVersion;
    }

    /**
     * 指定付与権限を許可されているかを判定する<br>
     *
     * @param context コンテキスト
     * @param permission 付与権限
     * @return 判定結果
     */
    public static boolean hasPermission2(Context context, String permission) {
        DebugLog.logInfo("UtilCommon", "start - judgePermission(Context, String)");
        // When runtime permissions report false, the decision goes to
        // DeviceInfoUtil.checkUsedPermission2. Otherwise checkSelfPermission decides, and only
        // PERMISSION_GRANTED gives true.
        if(!isRuntimePermissionApi()) {
            DebugLog.logInfo("UtilCommon", "end api level small - hasPermission(Context, String)");
            return DeviceInfoUtil.checkUsedPermission2(context, permission);
        }

        boolean checkRet = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        DebugLog.logInfo("UtilCommon", "end - judgePermission(Context, String) permission = " + permission + " checkRet = " + checkRet);
        return checkRet;
    }

    /**
     * アプリアクティブ状態取得<br>
     *
     * @return true : アクティブ<br>
     *         false : 非アクティブ
     */
    public static boolean isActivityLifecycleForeground() {
        DebugLog.logInfo("UtilCommon", "start - isActivityLifecycleForeGround()");

        // The answer is whatever state the AlogActivityLifecycleCallbacks singleton currently
        // holds.
        final AlogActivityLifecycleCallbacks monitor = AlogActivityLifecycleCallbacks.getInstance();

        DebugLog.logInfo("UtilCommon", "end - isActivityLifecycleForeGround()");

        return monitor.isForeground();
    }

    /**
     * {@link #alogProcess} を更新する<br>
     * ServiceStateManagement が別プロセスで動作する場合は false とする
     *
     * @param context コンテキスト
     */
    public static boolean isAlogProcess2(Context context) {
        DebugLog.logInfo("UtilCommon", "start - isAlogProcess(Context)");
        // Set to true before the lookup, so a missing PackageManager or any exception leaves
        // alogProcess true.
        alogProcess = true;

        try {
            String pkgName = context.getPackageName();
            PackageManager pkgMgr = context.getPackageManager();

            if (pkgMgr != null) {

                PackageInfo info = pkgMgr.getPackageInfo(pkgName, PackageManager.GET_SERVICES);
                ServiceInfo[] serviceInfos = info.services;

                for (ServiceInfo serviceInfo : serviceInfos) {

                    DebugLog.logInfo("UtilCommon", "name = " + serviceInfo.name);
                    DebugLog.logInfo("UtilCommon", "processName = " + serviceInfo.processName);

                    // Only ServiceStateManagement declared in a process whose name contains ':',
                    // such as ':remote', sets the flag to false. The service name must be the
                    // fully qualified class name.
                    if (serviceInfo.name.equals("com.android.alog.ServiceStateManagement")
                            && serviceInfo.processName.contains(":")) {
                        alogProcess = false;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.logErrorWithThrowable("UtilCommon", "Exception", e);
        }

        DebugLog.logInfo("UtilCommon", "end - isAlogProcess(Context) ret = " + alogProcess);

        return alogProcess;
    }

    /**
     * アプリがアクティブか否かを判定する<br>
     *
     * @param context コンテキスト
     * @return true:アクティブ状態、false:非アクティブ状態
     */
    public static boolean isAppActive2(Context context) {
        DebugLog.logInfo("UtilCommon", "start - isAppActive(Context context)");

        // isModelNamed matches only "ModelV2", so with "ModelV4" the negation is true and the
        // method returns true here, before any process check.
        if(!UtilCommon.isModelNamed("ModelV4")) {
            DebugLog.logInfo("UtilCommon", "end - isAppActive(Context context) ret = true");
            return true;
        }

        boolean foreground = false;

        if (context != null) {

            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            PackageManager pkgMgr = context.getPackageManager();
            String packageName = context.getPackageName();
            // A null context or null ActivityManager leaves foreground false.
            if (am != null) {

                // The two switches pick one of three sequences: lifecycle state then foreground
                // services, process importance then foreground services, or process importance
                // alone.
                if (!UtilCommon.isLifecycleSupported()) {

                    foreground = UtilCommon.isActivityLifecycleForeground();
                    if(!foreground) {
                        foreground = UtilCommon.hasRunningForegroundService(context, am, pkgMgr, packageName);
                    }

                } else {
                    if (!UtilCommon.isRuntimePermissionApi()) {

                        foreground = UtilCommon.isForegroundProcessRunning(context, am, pkgMgr, packageName);
                        if (!foreground) {
                            foreground = UtilCommon.hasRunningForegroundService(context, am, pkgMgr, packageName);
                        }

                    } else {

                        foreground = UtilCommon.isForegroundProcessRunning(context, am, pkgMgr, packageName);

                    }
                }

            }
        }

        DebugLog.logInfo("UtilCommon", "end - isAppActive(Context context) ret = " + foreground);

        return foreground;
    }
}
