/*
 * Runs a thread that prepares its own Looper, registers GPS and network location listeners, a
 * satellite status listener and a pressure sensor listener, and then loops until torn down. Each
 * callback forwards readings to the LocationEventListener stored through setResultListener4, which
 * must be set before start() or run exits at once. GPS fixes and pressure readings are counted,
 * and sendCollectComplete2 calls onStart once enough of both have arrived. clearInstance2
 * unregisters everything and quits the looper under mLockObject, and any callback that finds the
 * result listener cleared calls it.
 */
package com.android.alog;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * 位置情報の取得スレッドクラス
 */
public class LocationThread extends Thread {
    /*
     * フィールド定義
     */
    private static final String TAG = "ThreadLocation";

    /**
     * Context
     */
    public final Context mContext;
    /**
     * モード
     */
    public final int mMode;
    /**
     * GPS受信カウント
     */
    public int mGpsCount;
    /**
     * 気圧受信カウント
     */
    public int mPressureCount;
    /**
     * 情報取得完了フラグ
     */
    public boolean mCollectCompleted;
    /**
     * ハンドラ
     */
    public Handler mHandler;
    /**
     * GPSロケーションリスナー
     */
    public LocationListener mGpsLocationListener;
    /**
     * ネットワークロケーションリスナー
     */
    public LocationListener mNetworkLocationListener;
    /**
     * ステータスリスナー
     */
    public android.location.GpsStatus.Listener mStateListener;
    /**
     * Apiレベルごとのハンドリング
     */
    public GnssCallback mGnssStatusCallback;
    /**
     * 気圧センサリスナー
     */
    public SensorEventListener mSensorListener;

    /**
     * センサーマネージャ
     */
    public SensorManager mSensorManager;
    /**
     * スレッド
     */
    public HandlerThread mHandlerThread;
    /**
     * ルーパー
     */
    public Looper mLocationLooper;
    /**
     * スレッドセーフのためのロックオブジェクト
     */
    public final Object mLockObject;

    /**
     * 位置情報更新イベントのリスナー
     */
    public LocationEventListener mLocationResultListener;

    /*
     * メソッド定義
     */

    /**
     * コンストラクタ
     *
     * @param context アプリケーションのコンテクスト
     * @param mode    モード
     */
    public LocationThread(Context context, int mode) {
        mHandlerThread = null;
        mHandler = null;
        // setListener2 creates the GPS status, GNSS and sensor listeners only while their field is
        // still null, and clearInstance2 nulls them again, so these starting values decide what
        // gets registered.
        mStateListener = null;
        mGnssStatusCallback = null;
        // Per-instance lock shared by setup in run, the result listener setters and teardown in
        // clearInstance2.
        mLockObject = new Object();
        this.mContext = context;
        this.mMode = mode;
        // Completion flag and counters start cleared; sendCollectComplete2 compares the counters
        // against its thresholds and sets the flag once.
        mCollectCompleted = false;
        mGpsCount = 0;
        mPressureCount = 0;
    }

    /*
     * 位置情報更新イベントのリスナーを削除する
     */
    public void clearResultListener4() {
        DebugLog.logInfo(TAG, "start - clearResultListener()");
        // Once cleared, later callbacks see null and call clearInstance2, which removes every
        // registration and quits the looper.
        synchronized (mLockObject) {
            if (mLocationResultListener != null) {
                DebugLog.logInfo(TAG, "end - clear mLocationResultListener");
                mLocationResultListener = null;
            }
        }
        DebugLog.logInfo(TAG, "end - clearResultListener()");
    }

    /*
     * 位置情報更新イベントのリスナーを設定する
     */
    public void setResultListener4(LocationEventListener listener) {
        DebugLog.logInfo(TAG, "start - setResultListener(LocationResultListener)");
        // Only the first listener is kept: a call while one is already set is ignored, so
        // clearResultListener4 must run before a replacement takes effect.
        synchronized (mLockObject) {
            if (mLocationResultListener == null) {
                mLocationResultListener = listener;
            }
        }
        DebugLog.logInfo(TAG, "end - setResultListener(LocationResultListener)");
    }

    /**
     * モックかどうかの判定
     *
     * @param l Location
     * @return モックの場合はtrue
     */
    public final boolean isFromMockProvider2(Location l) {
        DebugLog.logInfo(TAG, "start - isFromMockProvider(Location)");
        boolean res;
        // Mock detection is delegated only when UtilCommon.isRuntimePermissionApi() is true;
        // otherwise the method returns false and the location is treated as real.
        if (UtilCommon.isRuntimePermissionApi()) {
            res = UtilCommon.getIsFromMockProvider2(l);
        } else {
            res = false;
        }
        DebugLog.logInfo(TAG, "end - isFromMockProvider(Location)");
        return res;
    }

    /*
     * 全ての位置情報に関するリスナーからのリスナー通知を削除する。
     */
    public void clearInstance2() {
        DebugLog.logInfo(TAG, "start - clearInstance()");
        // Each registration is removed and its field nulled, so a repeated call, such as one from
        // a callback after teardown, skips the parts already cleared.
        synchronized (mLockObject) {
            if (mContext != null && mStateListener != null) {
                DebugLog.logInfo(TAG, "clearInstance() mStateListener");
                UtilCommon.removeGpsStatusListener2(mContext, mStateListener);
                mStateListener = null;
            }

            if (mContext != null && mGnssStatusCallback != null) {
                DebugLog.logInfo(TAG, "clearInstance() mGnssStatusCallback");
                UtilCommon.unregisterGnssStatusCallback2(mContext, mGnssStatusCallback);
                mGnssStatusCallback = null;
            }

            if (mContext != null && mGpsLocationListener != null) {
                DebugLog.logInfo(TAG, "clearInstance() mGpsLocationListener");
                UtilCommon.removeLocationUpdates(mContext, mGpsLocationListener);
                mGpsLocationListener = null;
            }

            if (mContext != null && mNetworkLocationListener != null) {
                DebugLog.logInfo(TAG, "clearInstance() mNetworkLocationListener");
                UtilCommon.removeLocationUpdates(mContext, mNetworkLocationListener);
                mNetworkLocationListener = null;
            }

            // The sensor listener is unregistered through the manager, so it is only dropped when
            // setListener2 obtained a manager.
            if (mSensorManager != null) {
                DebugLog.logInfo(TAG, "clearInstance() mSensorManager");
                mSensorManager.unregisterListener(mSensorListener);
                mSensorListener = null;
                mSensorManager = null;
            }

            // The handler is only dropped here; the looper it is bound to is quit just below.
            if (mHandler != null) {
                DebugLog.logWarning(TAG, "clearInstance() mHandler set null");
                mHandler = null;
            }

            // Quitting this looper makes Looper.loop() in run return, which lets the thread
            // finish.
            if (mLocationLooper != null) {
                DebugLog.logInfo(TAG, "clearInstance() mLocationLooper");
                mLocationLooper.quit();
                mLocationLooper = null;
            }

            // The HandlerThread started in run has its own looper and is quit separately.
            if (mHandlerThread != null) {
                DebugLog.logWarning(TAG, "clearInstance() mHandlerThread set null");
                mHandlerThread.quit();
                mHandlerThread = null;
            }
        }
        DebugLog.logInfo(TAG, "end - clearInstance()");
    }

    /**
     * 全センサー取得完了時にイベント送信を行う
     */
    public final void sendCollectComplete2() {
        DebugLog.logInfo(TAG, "start - sendCollectComplete()");
        // Exceptions from the result listener are logged and swallowed so the calling sensor or
        // location callback carries on.
        try {
            //必要な情報が揃うまで待つ
            if (!mCollectCompleted && 5 <= mPressureCount) {
                // Completion always needs at least five pressure readings; in modes 2251 and 2302
                // no location listeners are registered, so those five readings alone complete
                // collection.
                if (mMode == 2251 || mMode == 2302) {
                    //気圧のみ設定の場合は、気圧が取得できなければ送信しない
                    DebugLog.logInfo(TAG, "Pressure receive " + mPressureCount + " cnt");
                    mCollectCompleted = true;
                    if (mLocationResultListener != null) {
                        mLocationResultListener.onStart();
                    }
                } else if (2 <= mGpsCount) {
                    DebugLog.logInfo(TAG, "GPS Location receive " + mGpsCount + " cnt and " + "Pressure receive " + mPressureCount + " cnt");
                    mCollectCompleted = true;
                    //LocationResultListenerを呼び、全センサー取得完了を通知する
                    if (mLocationResultListener != null) {
                        mLocationResultListener.onStart();
                    }
                }
            }
        } catch (Exception ex) {
            DebugLog.logException(TAG, ex);
            DebugLog.logDebug(TAG, "- Exception -");
        }
        DebugLog.logInfo(TAG, "end - sendCollectComplete()");
    }

    /**
     * Returns false when latitude or longitude is NaN, or when checkAccuracy is true and accuracy
     * is NaN; a null location returns true.
     */
    public static boolean checkLocationValue2(Location location, boolean checkAccuracy) {
        DebugLog.logWarning(TAG, "start - checkLocationValue()");

        if (location != null) {
            //緯度・経度がNaNではないかチェック
            if (Double.isNaN(location.getLatitude())) {
                DebugLog.logDebug(TAG, "end - Latitude is NaN" + "- checkLocationValue()");
                return false;
            }

            if (Double.isNaN(location.getLongitude())) {
                DebugLog.logDebug(TAG, "end - Longitude is NaN" + "- checkLocationValue()");
                return false;
            }

            //引数で精度チェックが指定された時
            if (checkAccuracy && Float.isNaN(location.getAccuracy())) {
                DebugLog.logDebug(TAG, "end - Accuracy is NaN" + "- checkLocationValue()");
                return false;
            }
        } else {
            DebugLog.logInfo(TAG, "end - location is null - checkLocationValue()");
            return true;
        }
        DebugLog.logWarning(TAG, "end - checkLocationValue()");
        return true;
    }

    /*
     * 位置情報リスナー、センサーリスナー等を設定する。
     * GPSやネットワークが既に有効な場合はリスナーを直ちに設定
     *
     * NW測位を停止(OFF)にしている場合もGPS測位ができる可能性があるので
     * 位置情報取得を行わない処理は無い
     *
     * ロケーションメソッドはスレッドセーフを考慮する
     */
    public final void setListener2() {
        DebugLog.logInfo(TAG, "start - setListener()");
        // Modes 2251 and 2302 skip both location providers and go straight to the satellite and
        // pressure listeners.
        if (mMode != 2251 && mMode != 2302) {
            //プロバイダが有効かチェック
            boolean isGpsProvider = DeviceInfoUtil.isProviderEnabled2(mContext, LocationManager.GPS_PROVIDER);
            boolean isNwProvider = DeviceInfoUtil.isProviderEnabled2(mContext, LocationManager.NETWORK_PROVIDER);

            // GPSの位置情報取得
            if (isGpsProvider) {
                DebugLog.logInfo(TAG, "位置情報取得 GPS有効 - 情報取得開始");
                // GPS fixes are the only location updates that count toward completion.
                mGpsLocationListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        DebugLog.logInfo(TAG, "start - GpsLocationListener::onLocationChanged(Location)");

                        DebugLog.logInfo(TAG, "thread name:" + Thread.currentThread().getName());
                        try {
                            // Accuracy is not checked for GPS fixes, only latitude and longitude.
                            boolean chkLocation = checkLocationValue2(location, false);
                            if (!chkLocation) {
                                DebugLog.logInfo(TAG, "location value error");
                                return;
                            }
                            DebugLog.logInfo(TAG, "GpsLocationListener::onLocationChanged() time : " + DeviceInfoUtil.getDisplayDateTime(location.getTime()));
                            // A cleared result listener means collection was stopped, so the whole
                            // set of registrations is torn down instead of forwarding.
                            if (mLocationResultListener == null) {
                                // リスナーが未設定の場合は、まずリスナーを削除する
                                clearInstance2();
                                DebugLog.logInfo(TAG, "mLocationResultListener = null");
                                return;
                            }

                            // Mock fixes report onStop and are neither forwarded nor counted.
                            if (isFromMockProvider2(location)) {
                                mLocationResultListener.onStop();
                                DebugLog.logInfo(TAG, "isFromMockProvider true");
                                return;
                            }

                            // Forwarding comes before counting so sendCollectComplete2 sees this
                            // fix in mGpsCount.
                            mLocationResultListener.onLocationChanged(location, DataLocation.LocationProvider.GPS);
                            mGpsCount++;

                            sendCollectComplete2();
                        } catch (Exception ex) {
                            DebugLog.logException(TAG, ex);
                            DebugLog.logDebug(TAG, "- Exception -");
                        }
                        DebugLog.logInfo(TAG, "end - GpsLocationListener::onLocationChanged(Location)");
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                        DebugLog.logInfo(TAG, "start - GpsLocationListener::onStatusChanged(String, int, Bundle)");
                        // Status and provider callbacks do no work of their own beyond tearing
                        // down once the result listener is cleared.
                        if (mLocationResultListener == null) {
                            // リスナーが未設定の場合は、まずリスナーを削除する
                            clearInstance2();
                            DebugLog.logInfo(TAG, "mLocationResultListener = null");
                            return;
                        }
                        DebugLog.logInfo(TAG, "end - GpsLocationListener::onStatusChanged(String, int, Bundle)");
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                        DebugLog.logInfo(TAG, "start - GpsLocationListener::onProviderEnabled(String)");
                        if (mLocationResultListener == null) {
                            // リスナーが未設定の場合は、まずリスナーを削除する
                            clearInstance2();
                            DebugLog.logInfo(TAG, "mLocationResultListener = null");
                            return;
                        }
                        DebugLog.logInfo(TAG, "end - GpsLocationListener::onProviderEnabled(String)");
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                        DebugLog.logInfo(TAG, "start - GpsLocationListener::onProviderDisabled(String)");
                        if (mLocationResultListener == null) {
                            // リスナーが未設定の場合は、まずリスナーを削除する
                            clearInstance2();
                            DebugLog.logInfo(TAG, "mLocationResultListener = null");
                            return;
                        }
                        DebugLog.logInfo(TAG, "end - GpsLocationListener::onProviderDisabled(String)");
                    }
                };
                UtilCommon.requestLocationUpdates2(mContext, LocationManager.GPS_PROVIDER, mGpsLocationListener, mLocationLooper);
            }

            //BG状態の場合は、前回のNW測位から一定時間経過していなければNW測位を行わない
            if (!UtilCommon.isForeGround2(mContext)) {
                // In the background, network requests are throttled by a start time kept in
                // preferences; in the foreground this block is skipped and the stored time is
                // neither read nor updated.
                long currentBgNetworkLocationTime = System.currentTimeMillis();
                //NWで初回測位したかを確認しBG状態中の一定時間未満の測位処理をスキップする
                //初回測位時はセーブ処理の後に必ず次の処理を通過する
                long beforeBgNetworkLocationTime = AlogPreferenceUtil.getBgNetworkLocationStartTime(mContext);
                // A stored 0 means no earlier background request, so the current time is saved and
                // the request goes ahead.
                if(beforeBgNetworkLocationTime != 0) {
                    DebugLog.logInfo(TAG, "現在時刻                       = " + DeviceInfoUtil.getDisplayDateTime(currentBgNetworkLocationTime));
                    DebugLog.logInfo(TAG, "BG状態でNetwork測位した前回時刻 = " + DeviceInfoUtil.getDisplayDateTime(beforeBgNetworkLocationTime));
                    //前回のNW測位リクエストから21分に満たない場合は測位処理をスキップする
                    if (currentBgNetworkLocationTime < (beforeBgNetworkLocationTime + 1260000L)) {
                        DebugLog.logInfo(TAG, "位置情報取得 NW測位スキップ(BG状態での一定時間未経過)");
                        isNwProvider = false;
                    } else {
                        AlogPreferenceUtil.setBgNetworkLocationStartTime(mContext, currentBgNetworkLocationTime);
                    }
                }else{
                    AlogPreferenceUtil.setBgNetworkLocationStartTime(mContext, currentBgNetworkLocationTime);
                }
            }

            // 上記でスキップ対象となった場合はNW位置情報取得を適用しない
            if (isNwProvider) {
                DebugLog.logInfo(TAG, "位置情報取得 NW有効 - 情報取得開始");
                // Network fixes go to onLocationUpdate instead of onLocationChanged and never
                // touch mGpsCount or completion.
                mNetworkLocationListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        DebugLog.logInfo(TAG, "start - NetworkLocationListener::onLocationChanged(String)");

                        DebugLog.logInfo(TAG, "thread name:" + Thread.currentThread().getName());
                        try {
                            boolean chkLocation = checkLocationValue2(location, false);
                            if (!chkLocation) {
                                DebugLog.logInfo(TAG, "location value error");
                                return;
                            }
                            DebugLog.logInfo(TAG, "NetworkLocationListener::onLocationChanged() time : " + DeviceInfoUtil.getDisplayDateTime(location.getTime()));
                            if (mLocationResultListener == null) {
                                // リスナーが未設定の場合は、まずリスナーを削除する
                                clearInstance2();
                                DebugLog.logInfo(TAG, "mLocationResultListener = null");
                                return;
                            }

                            if (isFromMockProvider2(location)) {
                                mLocationResultListener.onStop();
                                DebugLog.logInfo(TAG, "isFromMockProvider true");
                                return;
                            }

                            // The provider defaults to Network and becomes WiFi only when extras
                            // hold networkLocationType equal to "wifi"; missing extras or any
                            // other value keep Network.
                            Bundle bundle = location.getExtras();
                            DataLocation.LocationProvider provider = DataLocation.LocationProvider.Network;
                            if (bundle != null) {
                                String typestr = bundle.getString("networkLocationType");
                                DebugLog.logInfo(TAG, "networkLocationType extras:" + typestr);
                                if (typestr != null && typestr.equals("wifi")) {
                                    provider = DataLocation.LocationProvider.WiFi;
                                }
                            }

                            mLocationResultListener.onLocationUpdate(location, provider);
                            DebugLog.logInfo(TAG, "end - NetworkLocationListener::onLocationChanged(String)");
                        } catch (Exception ex) {
                            DebugLog.logException(TAG, ex);
                            DebugLog.logDebug(TAG, "- Exception -");
                        }
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                        DebugLog.logInfo(TAG, "start - NetworkLocationListener::onStatusChanged(String, int, Bundle)");
                        if (mLocationResultListener == null) {
                            // リスナーが未設定の場合は、まずリスナーを削除する
                            clearInstance2();
                            DebugLog.logInfo(TAG, "mLocationResultListener = null");
                            return;
                        }
                        DebugLog.logInfo(TAG, "end - NetworkLocationListener::onStatusChanged(String, int, Bundle)");
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                        DebugLog.logInfo(TAG, "start - NetworkLocationListener::onProviderEnabled(String)");
                        if (mLocationResultListener == null) {
                            // リスナーが未設定の場合は、まずリスナーを削除する
                            clearInstance2();
                            DebugLog.logInfo(TAG, "mLocationResultListener = null");
                            return;
                        }
                        DebugLog.logInfo(TAG, "end - NetworkLocationListener::onProviderEnabled(String)");
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                        DebugLog.logInfo(TAG, "start - NetworkLocationListener::onProviderDisabled(String)");
                        if (mLocationResultListener == null) {
                            // リスナーが未設定の場合は、まずリスナーを削除する
                            clearInstance2();
                            DebugLog.logInfo(TAG, "mLocationResultListener = null");
                            return;
                        }
                        DebugLog.logInfo(TAG, "end - NetworkLocationListener::onProviderDisabled(String)");
                    }
                };
                UtilCommon.requestLocationUpdates2(mContext, LocationManager.NETWORK_PROVIDER, mNetworkLocationListener, mLocationLooper);
            }
        }

        //衛星の情報
        if (UtilCommon.isAndroid12OrLater()) {
            //Android 12以上GnssStatus.Callbackの使用
            if (mGnssStatusCallback == null) {
                // The callback reads mLocationResultListener on every status update, so clearing
                // it reaches the callback as well.
                mGnssStatusCallback = new GnssCallback(mLocationResultListener);
                // Kept in mGnssStatusCallback so clearInstance2 can unregister it, and created
                // only while that field is null, so repeated setup registers it once.
                UtilCommon.registerGnssStatusCallback2(mContext, mGnssStatusCallback);
            }
        } else {
            //Android 12未満GpsStatus.Listenerの使用
            if (mStateListener == null) {
                // Before Android 12 the older GpsStatus listener is used; each event rereads the
                // full status and reports satellite SNR values.
                mStateListener = new android.location.GpsStatus.Listener() {
                    @Override
                    public void onGpsStatusChanged(int event) {
                        DebugLog.logInfo(TAG, "start - GpsStatus.Listener::onGpsStatusChanged(int)");

                        if (mContext == null) {
                            return;
                        }

                        GpsStatus status = UtilCommon.getGpsStatus2(mContext);
                        if (status != null) {
                            List<Float> list = new ArrayList<>();
                            for (GpsSatellite sateliteStatus : status.getSatellites()) {
                                // Only SNR strictly between 0 and 100 is kept; example: 0 and 100
                                // are dropped, 35.5 is kept.
                                if (0 < sateliteStatus.getSnr() && 100 > sateliteStatus.getSnr()) {
                                    list.add(sateliteStatus.getSnr());
                                }
                            }

                            // The list is built before the listener check, so with no listener the
                            // values are discarded and everything is torn down.
                            try {
                                //既に結果リスナーが存在しない場合は何もせずに終了する
                                if (mLocationResultListener == null) {
                                    //リスナーが未設定の場合は、まずリスナーを削除する
                                    clearInstance2();
                                    DebugLog.logInfo(TAG, "mLocationResultListener = null");
                                    return;
                                }

                                mLocationResultListener.onCellsUpdate(list);
                            } catch (Exception ex) {
                                DebugLog.logException(TAG, ex);
                                DebugLog.logDebug(TAG, "- Exception -");
                            }
                        }
                        DebugLog.logInfo(TAG, "end - GpsStatus.Listener::onGpsStatusChanged(int)");
                    }
                };
                UtilCommon.addGpsStatusListener2(mContext, mStateListener);
            }
        }

        // センサーマネージャの取得
        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        // 気圧センサ
        if (mSensorManager != null) {
            // Pressure listening is set up only when a pressure sensor exists and no sensor
            // listener is held yet, so repeated calls do not register twice.
            List<Sensor> pressureSensor = mSensorManager.getSensorList(Sensor.TYPE_PRESSURE);
            if ((null != pressureSensor) && (0 < pressureSensor.size()) && (null == mSensorListener)) {
                mSensorListener = new SensorEventListener() {
                    @Override
                    public void onAccuracyChanged(Sensor sensor, int accuracy) {
                        //リスナーが未設定の場合は、まずリスナーを削除する
                        if (mLocationResultListener == null) {
                            clearInstance2();
                            DebugLog.logInfo(TAG, "mLocationResultListener = null");
                        }
                    }

                    @Override
                    public void onSensorChanged(SensorEvent sensorEvent) {
                        try {
                            //リスナーが未設定の場合は、まずリスナーを削除する
                            if (mLocationResultListener == null) {
                                clearInstance2();
                                DebugLog.logInfo(TAG, "mLocationResultListener = null");
                                return;
                            }

                            //値が範囲外の場合は何もしない
                            float value = sensorEvent.values[0];
                            // Readings outside 0 to 9999.9999 inclusive are dropped without
                            // counting; accepted ones are stamped with wall-clock time, not the
                            // event timestamp.
                            if ((0 <= value) && (9999.9999 >= value)) {
                                PressureData pressure = new PressureData();
                                pressure.time = System.currentTimeMillis();
                                pressure.pressure = value;
                                mLocationResultListener.onStatusUpdate(pressure);

                                // Counting after forwarding lets sendCollectComplete2 include this
                                // reading.
                                mPressureCount++;
                                sendCollectComplete2();
                                DebugLog.logInfo(TAG, "No." + mPressureCount + " 時刻 = " + pressure.time + " 気圧 = " + pressure.pressure + "hPa");
                            }
                        } catch (Exception ex) {
                            DebugLog.logException(TAG, ex);
                            DebugLog.logDebug(TAG, "- Exception -");
                        }
                    }
                };
                // Registration passes mHandler from run, which is bound to this thread's looper;
                // the result is reported through onEnabledChanged only when a result listener is
                // set.
                final boolean enabled = DeviceInfoUtil.registerSensorListener(mContext, mSensorManager, mSensorListener, 200000, mHandler);

                try {
                    //リスナーが未設定の場合はＮＰＥにならないように確認する
                    if (mLocationResultListener != null) {
                        mLocationResultListener.onEnabledChanged(enabled);
                    }
                } catch (Exception ex) {
                    DebugLog.logException(TAG, ex);
                    DebugLog.logDebug(TAG, "- Exception -");
                }
            } else {
                DebugLog.logInfo(TAG, "No pressure sensor");
            }
        }

        DebugLog.logInfo(TAG, "end - setListener()");
    }

    /*
     * 位置情報取得開始処理
     */
    @Override
    public void run() {
        /*
         * 基本となる処理のみ同期化
         */
        DebugLog.logInfo(TAG, "start - run() thread name = " + Thread.currentThread().getName());
        // Setup runs under the lock so clearInstance2 from another thread cannot interleave with
        // it; Looper.loop() stays outside so the lock is released while the thread waits for
        // events.
        synchronized (mLockObject) {
            //リスナーが設定されていなければ起動されない
            if (mLocationResultListener == null) {
                // Without a result listener the thread ends before any looper or registration
                // exists.
                DebugLog.logInfo(TAG, "mLocationResultListener = null");
                return;
            }

            // Looper.prepare throws if this thread already has a looper, so run can prepare one
            // only once per thread.
            Looper.prepare();
            mLocationLooper = Looper.myLooper();
            try {
                if (mHandler == null) {
                    // mHandler is built on this thread's looper, not the HandlerThread's; the
                    // HandlerThread is kept so clearInstance2 can quit it.
                    mHandlerThread = new HandlerThread("AlogThread");
                    mHandlerThread.start();

                    if (mLocationLooper != null) {
                        mHandler = new Handler(mLocationLooper);
                    }
                }
            } catch (Exception ex) {
                // On failure the handler and both loopers are released, and setup still continues
                // with mHandler null.
                DebugLog.logException(TAG, ex);
                if (mHandler != null) {
                    mHandler = null;
                }
                if (mLocationLooper != null) {
                    mLocationLooper.quit();
                    mLocationLooper = null;
                }
                if (mHandlerThread != null) {
                    mHandlerThread.quit();
                    mHandlerThread = null;
                }
            }

            setListener2();
        }
        // Blocks handling callbacks until clearInstance2 quits mLocationLooper; the end log runs
        // only after that.
        Looper.loop();
        DebugLog.logInfo(TAG, "end - run()");
    }

    /**
     * Android 12 and later callback: it stores the latest satellite count and passes C/N0 values
     * to the listener read from the outer mLocationResultListener at each update.
     */
    public class GnssCallback extends GnssStatus.Callback {
        /*
         * フィールド
         */
        public final String tag = "GnssStatusCallback";//ログ用タグ
        /**
         * Stays -1 until the first status arrives; kept as a double and cast to int for the loop
         * bound in collectCn0Values.
         */
        public double satelliteCount = -1;
        public final LocationEventListener resultListener;

        /*
	 * メソッド
	 */

        /*
         * コンストラクタ
         */
        public GnssCallback(LocationEventListener resultListener) {
            this.resultListener = resultListener;
        }

        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {
            DebugLog.logInfo(tag, "start onSatelliteStatusChanged!");
            //衛星個数の更新
            satelliteCount = status.getSatelliteCount();
            DebugLog.logInfo(tag, "onSatelliteStatusChanged: mSatelliteCount : " + satelliteCount);
            // Copied to a local so a concurrent clear cannot null the listener between the check
            // and the call.
            final LocationEventListener resultListener = mLocationResultListener;

            //既に結果リスナーが存在しない場合は何もせずに終了する
            if (resultListener == null) {
                //リスナーが未設定の場合は、まずリスナーを削除する
                DebugLog.logInfo(tag, "mLocationResultListener = null");
                clearInstance2();
                //何もせずに終了する
            } else {

                // satelliteCount must be updated first because collectCn0Values uses it as its
                // loop bound.
                List<Float> list = collectCn0Values(status);
                resultListener.onCellsUpdate(list);
            }

            DebugLog.logInfo(tag, "end onSatelliteStatusChanged!");
        }


        /*
         * GnssStatusからcn0を集め同期処理を用いてリストにまとめる
         */
        public final synchronized List<Float> collectCn0Values(GnssStatus status) {
            DebugLog.logInfo(tag, "----------------------------------------------------------");
            //最新の衛星情報を取得
            List<Float> list = new ArrayList<>();

            try {
                // The loop runs up to the stored count; an out-of-range index ends the scan and
                // the values gathered so far are returned.
                for (int i = 0; i < (int) satelliteCount; i++) {
                    int svid = status.getSvid(i);
                    int constellationType = status.getConstellationType(i);
                    float value = status.getCn0DbHz(i);

                    //衛星システムごとにsvidを補正し、対象外の衛星は除外する
                    switch (constellationType) {
                        // Unknown, Galileo and IRNSS satellites are skipped; GPS and QZSS keep
                        // their svid, and unlisted types fall to default unchanged.
                        case GnssStatus.CONSTELLATION_UNKNOWN:
                            continue;

                        case GnssStatus.CONSTELLATION_GPS:
                            break;

                        case GnssStatus.CONSTELLATION_SBAS:
                            // Example: SBAS svid 120 becomes 33.
                            svid -= 87;
                            break;

                        case GnssStatus.CONSTELLATION_GLONASS:
                            // Example: GLONASS svid 1 becomes 65.
                            svid += 64;
                            break;

                        case GnssStatus.CONSTELLATION_BEIDOU:
                            // Example: BeiDou svid 1 becomes 201.
                            svid += 200;
                            break;

                        case GnssStatus.CONSTELLATION_GALILEO:
                            continue;

                        case GnssStatus.CONSTELLATION_QZSS:
                            break;

                        case GnssStatus.CONSTELLATION_IRNSS:
                            continue;
                        default:
                    }

                    // Only adjusted svids from 1 to 255 qualify, and of those only C/N0 strictly
                    // between 0 and 100 is kept; example: SBAS svid 80 becomes -7 and is dropped.
                    if (0 < svid && 255 >= svid) {
                        DebugLog.logInfo(tag, "getSvid() = " + svid + ", getConstellationType() = " + constellationType + ", getCn0DbHz() = " + value);
                        if (0 < value && 100 > value) {
                            list.add(value);
                        }
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                // ArrayIndexOutOfBoundsExceptionが発生した場合の処理
                e.printStackTrace(); // エラーの詳細を表示
            }

            DebugLog.logInfo(tag, "----------------------------------------------------------");
            return list;
        }

        /**
         * Start and stop events need no action; only satellite status updates produce output.
         */
        @Override
        public void onStarted() {
            DebugLog.logInfo(tag, "start onStarted!");
            //何もしない
            DebugLog.logInfo(tag, "end onStarted!");
        }

        @Override
        public void onStopped() {
            DebugLog.logInfo(tag, "start onStopped!");
            //何もしない
            DebugLog.logInfo(tag, "end onStopped!");
        }

    }
}
