/*
 * Runs one communication-log collection on its own looper thread, coordinating telephony
 * listeners, a location thread, timers and a file download into one shared DataCollection. run()
 * registers the listeners and broadcast receiver, increments the persisted collection counters and
 * starts the location thread. It then schedules DelayTimerTask, which records the starting radio
 * data and starts a one-second sampling timer or finishes at once, and may start a download
 * guarded by 5 s and 20 s timeouts. Download, timeout, location and telephony callbacks arrive on
 * other threads and write into the m-fields and mCollectionData. A finishing path tears down
 * timers and listeners, adds end-of-log data and calls sendAlogResult, which saves on a new
 * thread, notifies the listener and quits the looper so run() returns.
 */
package com.android.alog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.telephony.CellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 通信ログ収集の制御クラス
 */
class ThreadCommunication extends Thread
        implements InternalListener.DownloadResultListener, InternalListener.LocationResultListener {
    private static final String TAG = "ThreadCommunication";
    /**
     * Guards run()'s setup block, the result listener, clearInstance and the listener call inside
     * sendAlogResult. A write thread started while run() still holds this lock waits here until
     * setup has finished.
     */
    private final Object objLock = new Object();
    /**
     * Orders the hand-off between onDownloadedEnd and onCollectComplete over
     * mPressureCollectComplete and mSavingLog. Whichever of the two runs second, once both
     * conditions hold, triggers the save.
     */
    private final Object objLock2 = new Object();

    private ThreadDownload mDownloadThread = null; // ダウンロードスレッド
    private ThreadLocation mLocationThread = null; // GPSスレッド

    private final Context mContext; // コンテキスト
    private CommunicationReceiver mCommunicationReceiver; // Broadcast Reciever

    private final ServiceStateManagementInternal.ExceptionCatchHandler mExceptionCatchHandler;

    private CommunicationTimerTask mCommunicationTimer; //通信タイマー
    private DelayTimerTask mDelayTimer; //遅延タイマー
    private DownloadConnectionTimerTask mDownloadConnectionTimer; // ダウンロード接続タイマー
    private DownloadReadTimerTask mDownloadReadTimer; // ダウンロード読み込みタイマー

    private final DataCollection mCollectionData;

    /**
     * Written by the telephony data-activity callback and copied into the starting communication
     * record by getStartCommunicationData.
     */
    private int mDataActivity = 0; // 通信データ送受信状態
    private int mCallState = 0; // 発着信状態
    private int mNetworkType; // ネットワークタイプ
    private int mCellularType; // セルラータイプ
    /**
     * Baseline for the hand-down comparison. It is only replaced by a non-zero cellular type, so a
     * reading of 0 keeps the previous value for the next comparison.
     */
    private int mLastCellularType; // ハンドダウン判定用直前のセルラータイプ

    /**
     * Starts at 9, the same value DelayTimerTask assigns when phone permission is missing.
     * DelayTimerTask maps idle to 3, off-hook to 0 and ringing to 1, and
     * onCallStateChangedInternal updates it during logging.
     */
    private int mPhoneActivity = 9; // 発着信中状態
    private SignalStrength mSignalStrength = null; //電波状態

    /**
     * Set to true when the mapped cellular rank rises between readings. No method here sets it
     * back to false, so once set every later sample built by getCommunicationData carries true.
     */
    private boolean mHanddown = false; // ハンドダウンするか(true:ハンドダウンする/false:ハンドダウンしない)
    private boolean mEnableGps = false; //GPS設定状態

    /**
     * Only assigned by the CellInfoCallback, which exists on Q and later. On older releases it
     * stays null when passed to the UtilCommunication helpers.
     */
    private List<CellInfo> mCellInfoList; //セルリスト

    private ScheduledExecutorService mScheduleCommunicationTimer; // ScheduledExecutorService 通信タイマー
    private ScheduledExecutorService mScheduleDelayTimer; // ScheduledExecutorService 遅延タイマー
    private ScheduledExecutorService mScheduleDownloadConnectionTimer;
    // ScheduledExecutorService ダウンロード接続タイマー
    private ScheduledExecutorService mScheduleDownloadReadTimer;
    // ScheduledExecutorService ダウンロード読み込みタイマー
    private RunnableHandler mRunnableHandlerCommunicationTimer; // RunnableHandler 通信タイマー
    private RunnableHandler mRunnableHandlerDelayTimer; // RunnableHandler 遅延タイマー
    private RunnableHandler mRunnableHandlerDownloadConnectionTimer;
    // RunnableHandler ダウンロード接続タイマー
    private RunnableHandler mRunnableHandlerDownloadReadTimer;
    // RunnableHandler ダウンロード読み込みタイマー
    private final ThreadCommunication mThreadCommunication;
    /**
     * Raw log type given to the constructor. Branches compare it against fixed codes such as 2200,
     * 2251 and 2300, sometimes after adding mLogCollectMode.
     */
    private final int mLogType;
    /**
     * Read once in the constructor. A permission granted or revoked while the run is in progress
     * is not seen.
     */
    private final boolean phonePermissionState; //電話関連パーミッション取得可否(true:取得してる/false:取得してない)
    private final boolean mIsForGround; //フォアグラウンド/バックグラウンド

    /**
     * Static, so it is shared by every instance, and each constructor overwrites it with its own
     * mode.
     */
    private static int mLogCollectMode; //ログ取得種別
    private InternalListener.AlogCollectionEndListener mAlogCollectionEndListener; // 収集完了通知リスナ
    /**
     * Static, so isRunningLog can be queried without an instance. run() sets it to true;
     * sendAlogResult's thread and clearInstance set it to false.
     */
    private static boolean mRunningLog = false; // ログ収集中か(true:ログ収集中/false:ログ収集中ではない)
    private static boolean mSavingLog = false; // ログ保存中か(true:ログ保存中/false:ログ保存中ではない)

    private UtilSystem.CpuInfo mStartCpuInfo; // 通信ログ開始時のCPU情報

    private TelephonyInfo mTelephonyInfo; // TelephonyInfo
    private final AlogParameterInternal mAlogParameter; // パラメータ

    /**
     * Captured when the listeners are registered. On N and later, writeLogData refuses to save if
     * the data subscription differs at save time.
     */
    private int beforeDataSubscriptionId; // 通信ログ開始時のサブスクリプションID
    private int voiceSubscriptionId; //音声サービス：サブスクリプションID

    private TelephonyManager.CellInfoCallback mCellInfoCallback; //CellInfoCallback

    /**
     * Set when DelayTimerTask starts. While it is true, onCollectComplete does not start a second
     * delay task.
     */
    private boolean mDelayTimerTaskRun = false; // DelayTimerTask実行中(true:実行中/false:実行中ではない)
    /**
     * When false, onDownloadedEnd does not save; the save waits for onCollectComplete in passive
     * mode 0 to set this flag. It defaults to true in run() and is cleared only when a pressure
     * sensor is present on P or later in background.
     */
    private boolean mPressureCollectComplete; //気圧の収集完了
    /**
     * Sector snapshot given by setOutOfServiceData. When it is non-null in out-of-service runs
     * whose mode is not 1, it replaces the live radio values in the start and end records.
     */
    private OutOfServiceLog.SectorInfo mSectorInfo = null;

    private HandlerThread mHandlerThread = null;
    /**
     * Bound to this thread's own looper, so broadcasts registered with it are dispatched here once
     * Looper.loop() is running.
     */
    private Handler mHandler = null;
    private Looper myLooper = null;
    /**
     * Holds the TelephonyDisplayInfo override type while connected on LTE or NR. Integer.MAX_VALUE
     * means no override, and it is also the value used below R.
     */
    private int mOverrideNetworkType;


    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param logCollectionMode ログ取得種別
     * @param logType ログ種別
     * @param parameter AlogParameter
     * @param isForGround フォアグラウンド/バックグラウンド
     * @param handler set exception catch handler
     */
    ThreadCommunication(Context context, int logCollectionMode, int logType,
                        AlogParameterInternal parameter, boolean isForGround,
                        ServiceStateManagementInternal.ExceptionCatchHandler handler) {
        super();
        mContext = context;
        mExceptionCatchHandler = handler;
        mThreadCommunication = this;
        mCollectionData = new DataCollection();
        // The static field is overwritten here, so an instance created later changes the mode seen
        // by every existing instance.
        mLogCollectMode = logCollectionMode;

        if (UtilCommon.isAtLeastN()) {
            beforeDataSubscriptionId = -1;
            voiceSubscriptionId = -1;
        } else {
            beforeDataSubscriptionId = -1;
            voiceSubscriptionId = -1;
        }
        // The app state is added to the stored log type, so one base type yields distinct stored
        // types per app state.
        int appStatus = UtilCommon.getAppState(mContext);
        mLogType = logType;
        // For out-of-service the mode is added; otherwise it is subtracted. Example: base 2300,
        // mode 2, app state s stores 2302+s; base 2200, mode 100 stores 2100+s.
        if (mLogType == 2300) {
            mCollectionData.setLogType(mLogType + mLogCollectMode + appStatus);
            DebugLog.debugLog(TAG, "set LogType = " + (mLogType + mLogCollectMode + appStatus));
        } else {
            mCollectionData.setLogType(mLogType - mLogCollectMode + appStatus);
            DebugLog.debugLog(TAG, "set LogType = " + (mLogType - mLogCollectMode + appStatus));
        }
        mAlogParameter = parameter;
        mIsForGround = isForGround;
        phonePermissionState = UtilSystem.checkPhonePermission(mContext);
    }


    /**
     * ALOG_MANAGER に結果を通知のためのリスナ設定
     * @param resultListener The orchestrator layer
     */
    void setResultListener(final InternalListener.AlogCollectionEndListener resultListener) {
        DebugLog.debugLog(TAG, "start - setResultListener(AlogCollectionEndListener)");
        synchronized (objLock) {
            DebugLog.debugLog(TAG, "setResultListener() synchronized (objLock) start");
            // The first listener sticks. A second call is ignored until clearResultListener has
            // cleared the field.
            if (mAlogCollectionEndListener == null) {
                mAlogCollectionEndListener = resultListener;
            }
            DebugLog.debugLog(TAG, "setResultListener() synchronized (objLock) end");
        }
        DebugLog.debugLog(TAG, "end - setResultListener(AlogCollectionEndListener)");
    }

    /**
     * ALOG_MANAGER に結果を通知のためのリスナのクリア
     */
    void clearResultListener() {
        DebugLog.debugLog(TAG, "start - clearResultListener()");
        synchronized (objLock) {
            DebugLog.debugLog(TAG, "clearResultListener() synchronized (objLock) start");
            if (mAlogCollectionEndListener != null) {
                mAlogCollectionEndListener = null;
            }
            DebugLog.debugLog(TAG, "clearResultListener() synchronized (objLock) end");
        }
        DebugLog.debugLog(TAG, "end - clearResultListener()");
    }

    @Override
    public void run() {
        DebugLog.debugLog(TAG, "start - CommunicationThread:run()");
        // Setup runs under objLock, so clearInstance, listener changes and sendAlogResult's
        // notification all wait until the block below ends.
        synchronized (objLock) {
            DebugLog.debugLog(TAG, "start - CommunicationThread:run() synchronized (objLock) start thread name = " + Thread.currentThread().getName());
            // Gives this worker thread its own message queue. Looper.prepare throws if the thread
            // already has a looper, so run() may only execute once on a thread.
            Looper.prepare();
            myLooper = Looper.myLooper();

            //Looper addition
            if (mHandler == null) {
                try {
                    // The HandlerThread is started here and quit in clearInstance, while the
                    // Handler below is attached to this thread's looper, not the HandlerThread's.
                    mHandlerThread = new HandlerThread("AlogThread");
                    mHandlerThread.start();
                    if (myLooper != null) {
                        mHandler = new Handler(myLooper);
                    }
                } catch (Exception ex) {
                    DebugLog.exceptionInformation(TAG, ex);
                    if (mHandler != null) {
                        mHandler = null;
                    }
                    if (myLooper != null) {
                        myLooper.quit();
                        myLooper = null;
                    }
                    if (mHandlerThread != null) {
                        mHandlerThread.quit();
                        mHandlerThread = null;
                    }
                }
            }

            // Registration happens before mRunningLog is set, so callbacks may start writing
            // fields before the counters below are updated.
            setCallBack();
            setPhoneStateListener();
            setBroadcastReceiver();
            mRunningLog = true;
            mSavingLog = false;

            // One snapshot initialises the current and the last cellular type, so the first
            // hand-down comparison starts from equal values.
            int[] networkInfo = UtilCommunication.getNetworkInfo(mContext);
            mNetworkType = networkInfo[0];
            mCellularType = networkInfo[1];
            mLastCellularType = networkInfo[1];

            // The GPS setting is captured once here and later written into the terminal data as
            // providerState 1 or 0.
            mEnableGps = UtilSystem.isProviderEnabled(mContext, LocationManager.GPS_PROVIDER);
            int logType = mLogType;
            //Out Of Service
            if (mLogType == 2300) {
                // The location thread receives the combined code for out-of-service, for example
                // 2300 with mode 2 becomes 2302, the same combined value checked in setLocation
                // and clearLocationThread.
                logType += mLogCollectMode;
            }
            mLocationThread = new ThreadLocation(mContext, logType);
            mLocationThread.setUncaughtExceptionHandler(mExceptionCatchHandler);
            mLocationThread.setResultListener(mThreadCommunication);
            // Location logging is enabled before the location thread starts, so its first results
            // are accepted by mCollectionData.
            mCollectionData.setLocationLogging(true);

            // 収集総数を一旦進める
            int totalNum = UtilSharedPreferences.getCollectionLogCountTotal(mContext);
            UtilSharedPreferences.setCollectionLogCountTotal(mContext, totalNum + 1);
            // Default wait before DelayTimerTask starts sampling. The passive branch sets it to 0,
            // and onCollectComplete can start the task earlier for the non-passive types.
            long delayTime = 10000L;

            mPressureCollectComplete = true;
            //Automatic collection
            if (2200 == mLogType) {
                //Log Collection Acquisition
                if (mIsForGround) {
                    //For Foreground
                    int autoFgCount = UtilSharedPreferences.
                            getCollectionLogCountAutoFG(mContext);
                    UtilSharedPreferences.setCollectionLogCountAutoFG(mContext, autoFgCount + 1);
                } else {
                    //For Background
                    int autoBgCount = UtilSharedPreferences.
                            getCollectionLogCountAutoBG(mContext);
                    UtilSharedPreferences.setCollectionLogCountAutoBG(mContext, autoBgCount + 1);
                }
                // Every branch except the 2251 branch resets the passive location trigger count to
                // 0, so only consecutive 2251 runs accumulate it.
                UtilSharedPreferences.setPassiveLocationLogCount(mContext, 0);
            } else if (UtilCommon.isBackLightLogType(mLogType)) {
                //Backlight logging
                if (mIsForGround) {
                    //For Foreground
                    int autoFgCount = UtilSharedPreferences.
                            getCollectionLogCountBackLightFG(mContext);
                    UtilSharedPreferences.setCollectionLogCountBackLightFG(mContext, autoFgCount + 1);
                } else {
                    //For Background
                    int autoBgCount = UtilSharedPreferences.
                            getCollectionLogCountBackLightBG(mContext);
                    UtilSharedPreferences.setCollectionLogCountBackLightBG(mContext, autoBgCount + 1);
                }
                UtilSharedPreferences.setBacklightLoggingCorrectionTime(mContext,
                        System.currentTimeMillis());
                UtilSharedPreferences.setPassiveLocationLogCount(mContext, 0);
            } else if (2251 == mLogType) {
                delayTime = 0;
                //気圧サポートチェック
                if (UtilSystem.isPressureSensorSupport(mContext)) {
                    // With a pressure sensor, the flag becomes true only on P or later while in
                    // background. Otherwise the save waits for onCollectComplete.
                    mPressureCollectComplete =
                            UtilCommon.isAtLeastP() && !mIsForGround; //V28&&BG->true
                }
                int passiveCount = UtilSharedPreferences.getCollectionLogCountPassive(mContext);
                UtilSharedPreferences.setCollectionLogCountPassive(mContext, passiveCount + 1);
                //パッシブ測位トリガー数取得(最大値確認のため+1)
                passiveCount = UtilSharedPreferences.getPassiveLocationLogCount(mContext);
                // Example: a stored count of 4 becomes 5, and with a maximum of 5 passive location
                // is stopped; the new count of 5 is stored either way.
                passiveCount++;

                if (passiveCount >= mAlogParameter.mPassiveMaxContinuousCount) {
                    //パッシブ測位停止
                    UtilSystem.stopPassiveLocation(mContext);
                }
                UtilSharedPreferences.setPassiveLocationLogCount(mContext, passiveCount);
            } else if (2300 == mLogType) {
                //Out of service
                //気圧サポートチェック
                if (UtilSystem.isPressureSensorSupport(mContext)) {
                    mPressureCollectComplete =
                            UtilCommon.isAtLeastP() && !mIsForGround; //V28&&BG->true
                }
                //Out of service 通常モード、簡易モードの区別
                if (mLogCollectMode == 2) {
                    //Simple Mode: Out of Service Simple Mode
                    int outOfServiceSimpleCount = UtilSharedPreferences.
                            getOutOfServiceSimpleLogCount(mContext);
                    UtilSharedPreferences.setOutOfServiceSimpleLogCount(mContext, outOfServiceSimpleCount + 1);
                } else {
                    //High precision mode: Out of Service High precision mode
                    int outOfServiceCount = UtilSharedPreferences.
                            getOutOfServiceLogCount(mContext);
                    UtilSharedPreferences.setOutOfServiceLogCount(mContext, outOfServiceCount + 1);
                }

                UtilSharedPreferences.setPassiveLocationLogCount(mContext, 0);
            } else {
                if (mIsForGround) {
                    //For Foreground
                    int manualFgCount = UtilSharedPreferences.getCollectionLogCountManualFG(mContext);
                    UtilSharedPreferences.setCollectionLogCountManualFG(mContext, manualFgCount + 1);
                } else {
                    //For Background
                    int manualFgCount = UtilSharedPreferences.getCollectionLogCountManualBG(mContext);
                    UtilSharedPreferences.setCollectionLogCountManualBG(mContext, manualFgCount + 1);
                }
                //Record manual logging correction time
                UtilSharedPreferences.setManualLoggingCorrectionTime(mContext,
                        System.currentTimeMillis());
                UtilSharedPreferences.setPassiveLocationLogCount(mContext, 0);
            }

            // Start CPU snapshot. setSystemResource uses it only below O to compute usage over the
            // run.
            mStartCpuInfo = UtilSystem.getCpuUsed();

            try {
                // A failed start is only logged; the delay timer is still scheduled, so sampling
                // proceeds without location results.
                mLocationThread.start();
            } catch (IllegalThreadStateException ex) {
                DebugLog.exceptionInformation(TAG, ex);
            }

            mDelayTimer = new DelayTimerTask();

            // The delay task is wrapped in a RunnableHandler so its exceptions stay inside the
            // wrapper and the scheduler thread only waits for it to finish.
            mRunnableHandlerDelayTimer = new RunnableHandler(mDelayTimer);
            this.mScheduleDelayTimer = Executors.newSingleThreadScheduledExecutor();
            try {
                this.mScheduleDelayTimer.schedule(mRunnableHandlerDelayTimer, delayTime, TimeUnit.MILLISECONDS);
            } catch (RejectedExecutionException e) {
                DebugLog.exceptionInformation(TAG, e);
                sendAlogResult(false);
            } catch (NullPointerException e) {
                DebugLog.exceptionInformation(TAG, e);
                sendAlogResult(false);
            }
            DebugLog.debugLog(TAG, "end - CommunicationThread:run() synchronized (objLock) end");
        }
        // Blocks, dispatching broadcast callbacks, until sendAlogResult's thread or clearInstance
        // quits myLooper. run() returns only after that.
        Looper.loop();
        DebugLog.debugLog(TAG, "end - CommunicationThread:run()");
    }

    /**
     * 発着信状態、ネットワークタイブなどを取得するリスナの生成
     * 
     */
    private void setPhoneStateListener() {
        DebugLog.debugLog(TAG, "start - setPhoneStateListener()");
        //データ通信状態取得
        beforeDataSubscriptionId = UtilSystem.getDataSubscriptionID();
        voiceSubscriptionId = UtilSystem.getVoiceSubscriptionID();
        mTelephonyInfo = new TelephonyInfo(mContext, beforeDataSubscriptionId);
        mTelephonyInfo.register();

        DebugLog.debugLog(TAG, "beforeDataSubscriptionId = " + beforeDataSubscriptionId);
        DebugLog.debugLog(TAG, "end - setPhoneStateListener()");
    }

    /**
     * 発着信状態、ネットワークタイブなどを取得するリスナのクリア
     * 
     */
    private synchronized void clearPhoneStateListener() {
        // Synchronized with the other clear methods on this instance's monitor, so repeated calls
        // from finishing paths unregister only once and then find null.
        if (mTelephonyInfo != null) {
            mTelephonyInfo.unregister();
            mTelephonyInfo = null;
        }
    }

    /**
     * セル情報の更新要求(Q以上)
     * 
     */
    private void setCallBack() {

        //Q以上
        if (UtilCommon.isAtLeastQ()) {
            // The callback object is created once and reused for every update request, including
            // each sampling tick.
            if (mCellInfoCallback == null) {
                mCellInfoCallback = new TelephonyManager.CellInfoCallback() {
                    @Override
                    public void onCellInfo(List<CellInfo> cellInfo) {
                        DebugLog.debugLog(TAG, "CellInfoCallback - onCellInfo(List<CellInfo>)");
                        mCellInfoList = cellInfo;
                    }

                    @Override
                    public void onError(int errorCode, Throwable detail) {
                        DebugLog.debugLog(TAG, "CellInfoCallback - onError(int, Throwable)");
                    }
                };
            }
            // The request is asynchronous: results arrive later in onCellInfo. The values read by
            // the sample being built at the same time may still come from the previous list.
            UtilSystem.requestCellInfoUpdate(mContext, mCellInfoCallback);
        }
    }

    /**
     * 測位結果の取得
     * @param location location information
     *
     */
    void setLocation(Location location) {
        DebugLog.debugLog(TAG, "start - setLocation(Location)");
        if (location != null) {
            // Location results given here are kept only for type 2251 or the combined
            // out-of-service code 2302; all other types ignore them.
            if ((mLogType == 2251 || mLogType + mLogCollectMode == 2302) && (mCollectionData != null)) {

                DataLocation.LocationMode mode;
                String provider = location.getProvider();
                // Known providers map to their modes, and any other provider name is recorded as
                // WiFi.
                switch (provider) {
                    case LocationManager.GPS_PROVIDER:
                        mode = DataLocation.LocationMode.GPS;
                        break;
                    case LocationManager.NETWORK_PROVIDER:
                        mode = DataLocation.LocationMode.Network;
                        break;
                    case LocationManager.FUSED_PROVIDER:
                        mode = DataLocation.LocationMode.Fused;
                        break;
                    default:
                        mode = DataLocation.LocationMode.WiFi;
                        break;

                }
                mCollectionData.setLocationLogging(true);
                mCollectionData.setLocationData(location, mode);
            }
        }
        DebugLog.debugLog(TAG, "end - setLocation(Location)");
    }

    /**
     * 圏外遷移データの設定
     * @param outOfServieStatus OUT OF SERVICE previous/latest status
     * @param sectorInfo (Before shift) Last known sector information
     * @param event Latest events
     *
     */
    void setOutOfServiceData(
            OutOfServiceLog.OutOfServiceStatus outOfServieStatus,
            OutOfServiceLog.SectorInfo sectorInfo,
            OutOfServiceLog.RecentEvent event) {

        DebugLog.debugLog(TAG, "start - setOutOfServiceData()");
        // Only out-of-service runs keep this data. A null status or event leaves the matching
        // fields of the new DataOutOfService unset.
        if ((mLogType == 2300) && (mCollectionData != null)) {
            DataOutOfService data = new DataOutOfService();
            if (outOfServieStatus != null) {
                DebugLog.debugLog(TAG, "previousServiceState  = " + outOfServieStatus.previousServiceState);
                DebugLog.debugLog(TAG, "previousNetworkSystem = " + outOfServieStatus.previousNetworkSystem);
                DebugLog.debugLog(TAG, "previousCellular      = " + outOfServieStatus.previousCellular);
                DebugLog.debugLog(TAG, "latestServiceState    = " + outOfServieStatus.latestServiceState);
                DebugLog.debugLog(TAG, "latestNetworkSystem   = " + outOfServieStatus.latestNetworkSystem);
                DebugLog.debugLog(TAG, "latestCellular        = " + outOfServieStatus.latestCellular);
                data.setServiceStateBefore(outOfServieStatus.previousServiceState);
                data.setCommSystemBefore(outOfServieStatus.previousNetworkSystem);
                data.setCellularBefore(outOfServieStatus.previousCellular);
                data.setServiceStateAfter(outOfServieStatus.latestServiceState);
                data.setCommSystemAfter(outOfServieStatus.latestNetworkSystem);
                data.setCellularAfter(outOfServieStatus.latestCellular);
            }
            if (event != null) {
                data.setRecentEvent(event.recentEvent);
                // Elapsed seconds since the event. Example: an event 2500 ms before now gives 2.5.
                float recentEventTime = (System.currentTimeMillis() - event.recentEventTime) / 1000.0F;
                DebugLog.debugLog(TAG, "recentEventTime = " + recentEventTime);
                //Current time - event detection time(elapsed seconds)
                data.setRecentEventTime(recentEventTime);
            }
            mCollectionData.setDataOutOfService(data);
            // The sector snapshot is kept only below S. On S and later it is null, so the sector
            // overrides in the start and end records never apply there.
            if (!UtilCommon.isAtLeastS()) {
                mSectorInfo = sectorInfo;
            } else {
                mSectorInfo = null;
            }

        }
        DebugLog.debugLog(TAG, "end - setOutOfServiceData()");
    }


    /**
     * ネットワーク情報の取得
     * @param context コンテキスト
     *
     */
    private void getNetworkInfo(final Context context) {
        DebugLog.debugLog(TAG, "start - getNetworkInfo(Context)");
        // Called from the data-connection callback and, before M without phone permission, from
        // getStartCommunicationData. It refreshes both type fields and may raise mHanddown.
        if (context != null) {
            int[] networkInfo = UtilCommunication.getNetworkInfo(context);

            mNetworkType = networkInfo[0];
            mCellularType = networkInfo[1];

            //WIFIで接続の場合は、ハンドダウン判定を行わない
            if (mNetworkType == 0) { //Device is current connected to a mobile network provider.
                int beforeCellular = UtilCommunication.getCellularHanddownMapping(context,
                        mLastCellularType);
                int afterCellular = UtilCommunication.getCellularHanddownMapping(context,
                        mCellularType);
                if (beforeCellular < afterCellular) {
                    //Handing down
                    mHanddown = true;
                }
                if (mCellularType != 0) {
                    mLastCellularType = mCellularType;
                }
            }
        }
        DebugLog.debugLog(TAG, "end - getNetworkInfo(Context)");
    }

    /**
     * システムリソース情報の設定
     */
    private void setSystemResource() {
        int endCpuUsage;
        int memoryUsage;
        // From O onward the end usage is asked for with zero start values. Earlier releases use
        // the start snapshot, and -1 records that no snapshot was taken.
        if (UtilCommon.isAtLeastO()) {
            endCpuUsage = UtilSystem.getEndCpuUsed(0, 0);
        } else {
            if (mStartCpuInfo != null) {
                endCpuUsage = UtilSystem.getEndCpuUsed(mStartCpuInfo.used,
                        mStartCpuInfo.total);
            } else {
                endCpuUsage = -1;
            }
        }
        // -1 stays as the memory value and the battery info stays null when there is no context.
        memoryUsage = -1;
        UtilSystem.BatteryInfo batteryInfo = null;
        if (mContext != null) {
            memoryUsage = UtilSystem.getMemoryUsed(mContext);
            batteryInfo = UtilSystem.getBatteryInfo(mContext);
        }
        if (mCollectionData != null) {
            mCollectionData.setSystemResource(endCpuUsage, memoryUsage, batteryInfo);
        }
    }

    /**
     * Broadcast Receiver の登録
     * (シャットダウン、WiFi状態変化)
     *
     */
    private void setBroadcastReceiver() {
        DebugLog.debugLog(TAG, "start - setBroadcastReceiver()");

        // The receiver is registered with mHandler so onReceive runs on this thread's looper.
        // Without a handler nothing is registered and clearBroadcastReceiver has nothing to undo.
        if (mHandler != null) {
            DebugLog.infoLog(TAG, "registerContentObserver() mCommunicationReceiver Other Thread");
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SHUTDOWN);
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            mCommunicationReceiver = new CommunicationReceiver();
            mContext.registerReceiver(mCommunicationReceiver, intentFilter, null, mHandler);
        } else {
            DebugLog.infoLog(TAG, "registerContentObserver() mCommunicationReceiver no register");
        }

        DebugLog.debugLog(TAG, "end - setBroadcastReceiver()");
    }

    /**
     * 端末情報のセット
     *
     */
    private void getTerminalData() {
        DebugLog.debugLog(TAG, "start - getTerminalData()");
        String deviceOsVersion = Build.VERSION.RELEASE;
        String deviceModel = Build.MODEL;
        String applicationName = mContext.getPackageName();
        String applicationVersion =
                UtilSystem.getApplicationVersion(mContext, applicationName);
        // The dots are removed before storing, so a version written as a.b.c is stored as abc.
        String toolVersion = "02.10.03";
        toolVersion = toolVersion.replace(".", "");
        // Reports the GPS setting captured in run(), not the setting at save time.
        int providerState = mEnableGps ? 1 : 0;
        mCollectionData.setTerminalData(
                4, deviceOsVersion, deviceModel,
                applicationName, applicationVersion, toolVersion, providerState);
        DebugLog.debugLog(TAG, "end - getTerminalData()");
    }

    /**
     * 通信ログ開始時の通信データ設定
     *
     */
    private void getStartCommunicationData() {
        DebugLog.debugLog(TAG, "start - getStartCommunicationData()");
        DataCommunication data = new DataCommunication();

        // Signal strength and the type fields are copied to locals first, so values written by
        // callbacks mid-build do not mix within one record.
        SignalStrength ss = mSignalStrength;
        // Before M without phone permission, the network type is refreshed here, since the
        // listener path may not supply it.
        if (!UtilCommon.isAtLeastM() && !phonePermissionState) {
            getNetworkInfo(mContext);
        }

        int networkType = mNetworkType;
        int cellularType = mCellularType;
        int dataActivity = mDataActivity;
        int phoneActivity = mPhoneActivity;

        // Integer.MAX_VALUE stands for "no override" below R and becomes the cellular icon unless
        // sector data replaces it.
        int overrideNetowrkType = Integer.MAX_VALUE;
        if (UtilCommon.isAtLeastR()) {
            overrideNetowrkType = mOverrideNetworkType;
        }
        //communication data collection
        data.setStartCommunicationData(System.currentTimeMillis(),
                networkType == 0
                        ? UtilCommunication.getAccessPointName(mContext) : null,
                UtilSystem.getSubscriberId(mContext),
                UtilCommunication.getTrackingAreCode(mContext, cellularType, mCellInfoList),
                UtilCommunication.getAntennaPict(mContext, cellularType, mCellInfoList),
                dataActivity,
                networkType,
                cellularType,
                phoneActivity);
        UtilCommunication.getCellData(mContext, ss,
                mCellInfoList, cellularType, data);


        int cellularIcon = overrideNetowrkType;
        // For out-of-service runs with a mode other than 1, live radio values are replaced by the
        // sector snapshot taken before the transition, including NR data, band and icon.
        if (mLogType == 2300 && mLogCollectMode != 1) {
            DebugLog.debugLog(TAG, "\u570f\u5916\u9077\u79fb/\u570f\u5916\u9077\u79fb(\u7c21\u6613)\u306e\u5834\u5408\u3001\u4e8b\u524d\u306b\u53d6\u5f97\u3057\u3066\u3044\u305f\u5024\u306b\u66f4\u65b0");
            //When moving outside the service, reflect the sector information acquired beforehand instead of cell information at the start of communication logging
            if (mSectorInfo != null) {
                DebugLog.debugLog(TAG, "\u30bb\u30af\u30bf\u60c5\u5831\u53cd\u6620");
                data.setOutOfServiceRadioData(
                        mSectorInfo.rsrp,
                        mSectorInfo.rsrq,
                        mSectorInfo.sinr,
                        mSectorInfo.eNodeID,
                        mSectorInfo.sectorID,
                        mSectorInfo.pci,
                        mSectorInfo.freq,
                        mSectorInfo.tac);
                //NR cell information setting
                data.setNrRadioData(mSectorInfo.mDataNrCellInfo);
                //bandnumber setting
                data.setBandData(mSectorInfo.bandNum);
                cellularIcon = mSectorInfo.displayIcon;
            }
        }
        //cellular icon setting
        data.setCellularIcon(cellularIcon);
        // The starting record is the first communication entry; the sampling timer appends later
        // ones.
        mCollectionData.addCommunicationData(data);

        DebugLog.debugLog(TAG, "end - getStartCommunicationData()");
    }

    /**
     * 通信ログ収集中の通信データ取得
     *
     */
    private synchronized DataCommunication getCommunicationData() {
        DebugLog.debugLog(TAG, "start - getCommunicationData()");
        DataCommunication data = new DataCommunication();

        SignalStrength ss = mSignalStrength;
        int[] networkInfo = UtilCommunication.getNetworkInfo(mContext);
        int networkType = networkInfo[0];
        int cellularType = networkInfo[1];
        int phoneActivity = mPhoneActivity;

        // Before M without phone permission, the hand-down rule from getNetworkInfo is applied
        // here per sample, using the freshly read types.
        if (!UtilCommon.isAtLeastM() && !phonePermissionState) {
            DebugLog.debugLog(TAG, "Handdown Judge");
            if (networkType == 0) {
                int beforeCellular = UtilCommunication.getCellularHanddownMapping(mContext, mLastCellularType);
                int afterCellular = UtilCommunication.getCellularHanddownMapping(mContext, cellularType);
                if (beforeCellular < afterCellular) {
                    mHanddown = true;
                }
                if (cellularType != 0) {
                    mLastCellularType = cellularType;
                }
            }

        }
        //communication data collection
        long currentTime = System.currentTimeMillis();
        int antennaPict = UtilCommunication.getAntennaPict(mContext,
                cellularType, mCellInfoList);
        int overrideNetowrkType = Integer.MAX_VALUE;
        if (UtilCommon.isAtLeastR()) {
            overrideNetowrkType = mOverrideNetworkType;
        }
        // Each sample carries the current mHanddown value, which stays true once any earlier
        // reading set it.
        data.setCommunicationData(currentTime, antennaPict, networkType,
                cellularType, phoneActivity, mHanddown, overrideNetowrkType);

        UtilCommunication.getCellData(mContext, ss,
                mCellInfoList, cellularType, data);
        DebugLog.debugLog(TAG, "end - getCommunicationData()");
        return data;
    }

    /**
     * 通信ログ終了時の通信データ取得
     *
     */
    private synchronized DataCommunication getEndCommunicationData() {
        DebugLog.debugLog(TAG, "start - getEndCommunicationData()");
        DataCommunication data = new DataCommunication();

        SignalStrength ss = mSignalStrength;
        int[] networkInfo = UtilCommunication.getNetworkInfo(mContext);
        int networkType = networkInfo[0];
        int cellularType = networkInfo[1];
        int phoneActivity = mPhoneActivity;

        if (!UtilCommon.isAtLeastM() && !phonePermissionState) {
            DebugLog.debugLog(TAG, "Handdown Judge");
            if (networkType == 0) {
                int beforeCellular = UtilCommunication.getCellularHanddownMapping(mContext, mLastCellularType);
                int afterCellular = UtilCommunication.getCellularHanddownMapping(mContext, cellularType);
                if (beforeCellular < afterCellular) {
                    mHanddown = true;
                }
                if (cellularType != 0) {
                    mLastCellularType = cellularType;
                }
            }

        }
        //communication data collection
        long currentTime = System.currentTimeMillis();
        int antennaPict = UtilCommunication.getAntennaPict(mContext,
                cellularType, mCellInfoList);
        int overrideNetowrkType = Integer.MAX_VALUE;
        if (UtilCommon.isAtLeastR()) {
            overrideNetowrkType = mOverrideNetworkType;
        }
        data.setCommunicationData(currentTime, antennaPict, networkType,
                cellularType, phoneActivity, mHanddown, overrideNetowrkType);

        // The end record uses the end-specific cell helper, which fills neighbour data that
        // periodic samples do not.
        UtilCommunication.getEndCellData(mContext, ss, cellularType, mCellInfoList, data);
        // For out-of-service runs with a mode other than 1 and a stored sector, the neighbour
        // lists and NR data come from that snapshot.
        if (mLogType == 2300 && mLogCollectMode != 1 && mSectorInfo != null) {
            DebugLog.debugLog(TAG, "\u570f\u5916\u9077\u79fb/\u570f\u5916\u9077\u79fb(\u7c21\u6613)\u306e\u5834\u5408\u3001\u4e8b\u524d\u306b\u53d6\u5f97\u3057\u3066\u3044\u305f\u30cd\u30a4\u30d0\u30fc\u30bb\u30eb\u60c5\u5831\u306b\u66f4\u65b0");
            DebugLog.debugLog(TAG, "set OutOfService SectorInfo");
            data.setEndCommunicationData(null, mSectorInfo.mNeighborCell, mSectorInfo.mDataNrNeighborCellList);
            //NR cell information setting
            data.setNrRadioData(mSectorInfo.mDataNrCellInfo);
        }

        DebugLog.debugLog(TAG, "end - getEndCommunicationDta()");
        return data;
    }

    /**
     * instance destruction
     *
     */
    void clearInstance() {
        // Stops logging flags first so callbacks that check getLogging stop adding data, then
        // unregisters listeners, cancels timers and stops the location and download threads.
        synchronized (objLock) {
            DebugLog.debugLog(TAG, "start - clearInstance() synchronized (objLock) start");
            mCollectionData.setLogging(false);
            mCollectionData.setLocationLogging(false);
            clearPhoneStateListener();
            clearBroadcastReceiver();
            clearDelayTimer();
            clearDownloadConnectionTimer();
            clearDownloadReadTimer();
            clearCommunicationTimer();
            clearLocationThread();
            clearDownloadThread();
            mRunningLog = false;
            mSavingLog = false;
            mDelayTimerTaskRun = false;
            // The looper is quit after everything else is released, which lets run() leave
            // Looper.loop().
            if (mHandler != null) {
                DebugLog.infoLog(TAG, "clearInstance() mHandler set null");
                mHandler = null;
            }
            if (myLooper != null) {
                DebugLog.debugLog(TAG, "clearInstance() Looper.quit()");
                myLooper.quit();
                myLooper = null;
            }
            if (mHandlerThread != null) {
                DebugLog.infoLog(TAG, "clearInstance() mHandlerThread set null");
                mHandlerThread.quit();
                mHandlerThread = null;
            }

            DebugLog.debugLog(TAG, "end - clearInstance() synchronized (objLock) end");
        }
    }

    /**
     * Broadcast Receiver のクリア
     *
     */
    private synchronized void clearBroadcastReceiver() {
        // unregisterReceiver throws for a receiver that is not registered, so the field is cleared
        // right after the first unregister.
        if (mCommunicationReceiver != null) {
            mContext.unregisterReceiver(mCommunicationReceiver);
            mCommunicationReceiver = null;
            DebugLog.debugLog(TAG, "clearInstance - mCommunicationReceiver");
        }
    }

    /**
     * 遅延タイマーのクリア
     *
     */
    private void clearDelayTimer() {
        if (mScheduleDelayTimer != null) {
            // shutdownNow cancels the pending schedule and interrupts a task waiting in
            // RunnableHandler. close() then shuts down the inner executor, which does not stop a
            // task that is already running.
            mScheduleDelayTimer.shutdownNow();
            mScheduleDelayTimer = null;
            DebugLog.debugLog(TAG, "clearDelayTimer - mScheduleDelayTimer");
        }
        if (mRunnableHandlerDelayTimer != null) {
            mRunnableHandlerDelayTimer.close();
            mRunnableHandlerDelayTimer = null;
            DebugLog.debugLog(TAG, "clearDelayTimer - mRunnableHandlerDelayTimer");
        }
        if (mDelayTimer != null) {
            mDelayTimer = null;
            DebugLog.debugLog(TAG, "clearDelayTimer - mDelayTimer");
        }
    }

    /**
     * ダウンロード接続タイマーのクリア
     *
     */
    private synchronized void clearDownloadConnectionTimer() {
        if (mScheduleDownloadConnectionTimer != null) {
            // Called from onConnectionEnd once connected, so the 5-second connection timeout
            // cannot fire after a successful connection.
            mScheduleDownloadConnectionTimer.shutdownNow();
            mScheduleDownloadConnectionTimer = null;
            DebugLog.debugLog(TAG, "clearDownloadConnectionTimer - mScheduleDownloadConnectionTimer");
        }
        if (mRunnableHandlerDownloadConnectionTimer != null) {
            mRunnableHandlerDownloadConnectionTimer.close();
            mRunnableHandlerDownloadConnectionTimer = null;
            DebugLog.debugLog(TAG, "clearDownloadConnectionTimer - mRunnableHandlerDownloadConnectionTimer");
        }
        if (mDownloadConnectionTimer != null) {
            mDownloadConnectionTimer = null;
            DebugLog.debugLog(TAG, "clearDownloadConnectionTimer - mDownloadConnectionTimer");
        }
    }

    /**
     * ダウンロード読み込みタイマーのクリア
     *
     */
    private synchronized void clearDownloadReadTimer() {
        if (mScheduleDownloadReadTimer != null) {
            mScheduleDownloadReadTimer.shutdownNow();
            mScheduleDownloadReadTimer = null;
            DebugLog.debugLog(TAG, "clearDownloadReadTimer - mScheduleDownloadReadTimer");
        }
        if (mRunnableHandlerDownloadReadTimer != null) {
            mRunnableHandlerDownloadReadTimer.close();
            mRunnableHandlerDownloadReadTimer = null;
            DebugLog.debugLog(TAG, "clearDownloadReadTimer - mRunnableHandlerDownloadReadTimer");
        }
        if (mDownloadReadTimer != null) {
            mDownloadReadTimer = null;
            DebugLog.debugLog(TAG, "clearDownloadReadTimer - mDownloadReadTimer");
        }
    }

    /**
     * 通信タイマーのクリア
     *
     */
    private synchronized void clearCommunicationTimer() {
        if (mScheduleCommunicationTimer != null) {
            // Stops the one-second sampling schedule. A tick already running still completes its
            // sample.
            mScheduleCommunicationTimer.shutdownNow();
            mScheduleCommunicationTimer = null;
            DebugLog.debugLog(TAG, "clearCommunicationTimer - mScheduleCommunicationTimer");
        }
        if (mRunnableHandlerCommunicationTimer != null) {
            mRunnableHandlerCommunicationTimer.close();
            mRunnableHandlerCommunicationTimer = null;
            DebugLog.debugLog(TAG, "clearCommunicationTimer - mRunnableHandlerCommunicationTimer");
        }
        if (mCommunicationTimer != null) {
            mCommunicationTimer = null;
            DebugLog.debugLog(TAG, "clearCommunicationTimer - mCommunicationTimer");
        }
    }

    /**
     * erases Location Thread
     *
     */
    private synchronized void clearLocationThread() {
        if (mLocationThread != null) {
            // The location thread is told to stop and loses its listener before the join, so late
            // results are not delivered here.
            mLocationThread.clearInstance();
            mLocationThread.clearResultListener();
            try {
                // Waits at most 1 ms, so teardown does not block on a slow location thread.
                mLocationThread.join(1);
            } catch (InterruptedException ex) {
                DebugLog.errorLog(TAG, "InterruptedException1", ex);
            } catch (IllegalArgumentException ex) {
                DebugLog.errorLog(TAG, "IllegalArgumentException", ex);
            }
            mLocationThread = null;
            //Perform for Pressure Analysis
            if (mCollectionData.getHasPressure()) {
                int logType = mLogType;
                if (logType == 2251
                        || logType + mLogCollectMode == 2302) {
                    mCollectionData.mPressureData.calcPressureData();
                } else {
                    long currentTimeMillis = System.currentTimeMillis();
                    DebugLog.debugLog(TAG, "\u4f4d\u7f6e\u6e2c\u4f4d\u7d42\u4e86\u6642\u523b\uff1a" + UtilSystem.getDateTime2(currentTimeMillis));
                    UtilSharedPreferences.
                            setLocationCompleteTime(mContext, currentTimeMillis);
                    mCollectionData.mPressureData.calcPressureData(
                            mCollectionData.mLocationData.getGPSTerminalTime());
                }

            }
            DebugLog.debugLog(TAG, "clearInstance - mLocationThread");
        }
    }

    /**
     * deletes th Download Thread
     *
     */
    private synchronized void clearDownloadThread() {
        if (mDownloadThread != null) {
            mDownloadThread.clearResultListener();
            mDownloadThread.cancel();
            mDownloadThread = null;
            DebugLog.debugLog(TAG, "clearInstance - mDownloadThread");
        }
    }

    /**
     * ログデータの保存
     * @return true: 保存成功/false: 保存しない
     *
     */
    private boolean writeLogData() {
        DebugLog.debugLog(TAG, "start - writeLogData()");

        // Out-of-service housekeeping runs before any save check: modes 0 and 2 clear the stored
        // sector info, and mode 1 records a time 900000 ms ahead.
        if (mLogType == 2300) {
            switch (mLogCollectMode) {
                case 0:
                    UtilSharedPreferences.clearOutOfServiceSectorInfo(mContext);
                    break;
                case 2:
                    UtilSharedPreferences.clearOutOfServiceSectorInfo(mContext);
                    break;
                case 1:
                    //簡易ログモード終了時刻(15分後)の設定
                    UtilSharedPreferences.setOutOfServiceSimpleLogModeEndTime(mContext,
                            System.currentTimeMillis() + 15 * 60 * 1000);
                    break;
                default:
                    break;

            }
        }

        int dataSubscriptionID;
        if (UtilCommon.isAtLeastN()) {
            dataSubscriptionID = UtilSystem.getDataSubscriptionID();
            DebugLog.debugLog(TAG, "writeLogData() subscriptionId = " + dataSubscriptionID);
            //Abnormal exit if subscriber ID changes
            if (dataSubscriptionID != beforeDataSubscriptionId) {
                DebugLog.debugLog(TAG, "end - SubscriptionId Change - writeLogData()");
                return false;
            }
        }
        //exits abnormally when error code exits in Download information
        if (mCollectionData.mDownloadData.getErrorCode() == -1) {
            DebugLog.debugLog(TAG, "end - Error Abort - writeLogData()");
            return false;
        }
        //Exit abnormally when there is no collected data
        if (!mCollectionData.isCollectData()) {
            DebugLog.debugLog(TAG, "end - Collect Data None - writeLogData()");
            return false;
        }

        //does not save if location settings are disabled
        boolean stateGps = UtilSystem.isProviderEnabled(mContext, LocationManager.GPS_PROVIDER);
        boolean stateNetwork =
                UtilSystem.isProviderEnabled(mContext, LocationManager.NETWORK_PROVIDER);
        // The log is dropped only when both GPS and network location are off; either one enabled
        // is enough.
        if (!stateGps && !stateNetwork) {
            DebugLog.debugLog(TAG, "end - LocationSetting disable - writeLogData()");
            return false;
        }

        //does not save in airplane mode
        if (UtilSystem.checkAirPlaneModeOn(mContext)) {
            DebugLog.debugLog(TAG, "end - AirPlaneMode ON - writeLogData()");
            return false;
        }
        //does not save when mock location is enabled
        if (UtilSystem.getMockLocationSetting(mContext)) {
            DebugLog.debugLog(TAG, "end - Mock Location ON - writeLogData()");
            return false;
        }

        // Background restriction applies only to non-out-of-service runs in mode 0 while the app
        // is not in foreground. Out-of-service runs instead require the last location to pass the
        // mesh check.
        if (mLogType != 2300) {
            //Background restriction check
            if (mLogCollectMode == 0) {
                if (!UtilCommon.isForeGround(mContext)) {
                    if (UtilSystem.isRestrictBackgroundStatus(mContext)) {
                        DebugLog.debugLog(TAG, "end - isRestrictBackgroundStatus true - writeLogData()");
                        return false;
                    }
                }
            }
        } else {//Where there is Out Of Service
            DebugLog.debugLog(TAG, "check MeshCode");
            if (!UtilCommon.checkMeshID(
                    mCollectionData.mLocationData.getLatitude(),
                    mCollectionData.mLocationData.getLongitude())) {
                DebugLog.debugLog(TAG, "end - Out Of Japan Area - writeLogData()");
                return false;
            }
        }
        //Background (Application StandBy)
        if (UtilSystem.isAppStandby(mContext)) {
            DebugLog.debugLog(TAG, "end - isAppStandby true - writeLogData()");
            return false;
        }

        //出力データへの変換
        DataAlogInput out = UtilModel.getAlogData(mCollectionData);
        if (out == null) {
            DebugLog.debugLog(TAG, "mesh code error");
            DebugLog.debugLog(TAG, "end6 - writeLogData()");
            return false;
        }
        //log write
        int logCollectionMode = getLogCollectModeIndex(mLogType, mLogCollectMode);
        boolean isWrited = LogIOManager.getLogIOManager().write(mContext,
                logCollectionMode, out, mAlogParameter.mTotalMaxLogCount,
                DataSetting.getMaxSendLogCount(mAlogParameter));
        // The completion broadcast is sent only after a successful write, carrying the converted
        // output's log type.
        if (isWrited) {
            sendStoreCompleted(mContext, out.getLogType());
        }

        DebugLog.debugLog(TAG, "end - writeLogData()");
        return isWrited;
    }

    /**
     * Log Collection in Progress or not
     * @return true: log collection in progress/false: log collection not in progress
     */
    static boolean isRunningLog() {
        return mRunningLog;
    }

    /**
     * ログ保存開始可否の判定(保存中でなければ保存中にする)
     * @return true: 保存開始/false: 既に保存中
     */
    private synchronized boolean isSavingLog() {
        // Synchronized gate: the first caller stops logging, marks saving and returns true; later
        // callers get false. This keeps the download end and both timeout tasks from finishing the
        // same run twice.
        if (mSavingLog) {
            return false;
        }
        mCollectionData.setLogging(false);
        mSavingLog = true;
        return true;
    }

    /**
     * ログ保存と結果通知を別スレッドで行う
     * @param result true: ログを保存する/false: ログを保存しない
     *
     */
    private void sendAlogResult(final boolean result) {
        DebugLog.debugLog(TAG, "start - sendAlogResult(boolean)");
        // Saving runs on a new thread so the caller, often a callback or timer thread, is not held
        // by file writes or by waiting for objLock.
        Thread alogWriteThread = new Thread() {
            @Override
            public void run() {
                DebugLog.debugLog(TAG, "start - log write Thread name = " + Thread.currentThread().getName());
                boolean writeResult;
                writeResult = false;
                // With false the log is not written and the listener is told false.
                if (result) {
                    writeResult = writeLogData();
                }
                try {
                    // The listener call is under objLock, so it cannot overlap setResultListener,
                    // clearResultListener or clearInstance.
                    synchronized (objLock) {
                        DebugLog.debugLog(TAG, "sendAlogResult() synchronized (objLock) start");
                        if (mAlogCollectionEndListener != null) {
                            DebugLog.debugLog(TAG, "call onAlogRsult - sendAlogResult(boolean)");
                            mAlogCollectionEndListener.onAlogRsult(writeResult, mLogType);
                        }
                        DebugLog.debugLog(TAG, "sendAlogResult() synchronized (objLock) end");
                    }

                } catch (Exception e) {
                    DebugLog.exceptionInformation(TAG, e);
                    DebugLog.errorLog(TAG, "- Exception -");
                }
                // Flags are reset and the looper is quit after notification, which ends run()'s
                // Looper.loop() and the worker thread.
                mRunningLog = false;
                mDelayTimerTaskRun = false;
                if (myLooper != null) {
                    DebugLog.debugLog(TAG, "clearInstance() Looper.quit()");
                    myLooper.quit();
                    myLooper = null;
                }

                DebugLog.debugLog(TAG, "end - log write Thread");
            }
        };
        alogWriteThread.start();
        DebugLog.debugLog(TAG, "end - sendAlogResult(boolean)");
    }

    /**
     * Calls when communication with HTTP server starts
     * 
     * @param connectionTime Start time of HTTP communication time
     * 
     */
    @Override
    public void onConnectionStart(long connectionTime) {
        DebugLog.debugLog(TAG, "ResultListener - mDownloadThread:onConnectionStart(long)");
        mCollectionData.setConnectionStart(connectionTime);
    }

    /**
     * Call when communication with HTTP server is completed
     * 
     * @param connectionEndTime HTTP communication Completion time
     * @return setConnectionEnd result
     * 
     */
    @Override
    public boolean onConnectionEnd(long connectionEndTime) {
        DebugLog.debugLog(TAG, "ResultListener - mDownloadThread:onConnectionEnd(long)");
        // A completed connection cancels the 5-second connection timeout; the 20-second read
        // timeout keeps running until the download ends.
        clearDownloadConnectionTimer();
        return mCollectionData.setConnectionEnd(connectionEndTime);
    }

    /**
     * called when download file download is completed
     * @param errorCode error code
     * @param connectionEndTime connection end time
     * @param downloadEndTime Download completion time
     * @param dSize Download file size
     * @param ipVersion IP version
     * @param connectedTime connected time
     * @param rttErrorCode RTT measurement error code
     * 
     */
    @Override
    public void onDownloadedEnd(
            int errorCode, long connectionEndTime, long downloadEndTime,
            long dSize, int ipVersion, long connectedTime, int rttErrorCode) {

        String threadName = Thread.currentThread().getName();
        DebugLog.debugLog(TAG, "ResultListener - mDownloadThread:onDownloadedEnd(int, " +
                "long, long, long, int) thread name = " + threadName);
        DebugLog.debugLog(TAG, "errorCode = ".concat(String.valueOf(errorCode)));
        DebugLog.debugLog(TAG, "endConnectionTime = ".concat(String.valueOf(connectionEndTime)));
        DebugLog.debugLog(TAG, "endDownloadTime = ".concat(String.valueOf(downloadEndTime)));
        DebugLog.debugLog(TAG, "downloadSize = ".concat(String.valueOf(dSize)));
        DebugLog.debugLog(TAG, "ipVersion = ".concat(String.valueOf(ipVersion)));
        DebugLog.debugLog(TAG, "connectedTime = ".concat(String.valueOf(connectedTime)));
        DebugLog.debugLog(TAG, "rttErrorCode = ".concat(String.valueOf(rttErrorCode)));

        // Only the first finishing path gets past the gate. Timers, the download thread and
        // listeners are then released before the end record is built, so no new sample is added
        // after it.
        if (isSavingLog()) {
            clearDownloadConnectionTimer();
            clearDownloadReadTimer();
            clearCommunicationTimer();
            clearDelayTimer();
            clearDownloadThread();
            clearPhoneStateListener();
            clearBroadcastReceiver();
            // The end record is built after the listeners are cleared, so it uses the last values
            // they stored.
            DataCommunication endData = getEndCommunicationData();
            setSystemResource();
            mCollectionData.addEndCommunicationData(endData);
            mCollectionData.setRttResult(rttErrorCode, connectedTime);
            mCollectionData.setDownloadEnd(errorCode, connectionEndTime, downloadEndTime, dSize, ipVersion);

            // The save happens here only if pressure collection is already complete. Otherwise
            // onCollectComplete later sees mSavingLog set and saves.
            synchronized (objLock2) {
                if (mPressureCollectComplete) {
                    mCollectionData.setLocationLogging(false);
                    clearLocationThread();
                    sendAlogResult(true);
                }
            }
        }
    }

    /**
     * 
     * Data size being DL
     * 
     */
    @Override
    public void onDownloadDSize(long dSize) {
        DebugLog.debugLog(TAG, "ResultListener - mDownloadThread:onDownloadDSize(long)");
        mCollectionData.setDownloadDSize(dSize);
    }

    /**
     * the received barometric pressure
     * 
     * @param info 気圧データ
     * 
     */
    @Override
    public void onPressure(PressureData info) {
        DebugLog.debugLog(TAG, "ResultListener - mLocationThread:onPressure(float)");
        mCollectionData.setPressure(info);
    }

    /**
     * 
     * Barometer sensor available Notification
     * 
     * @param hasPressure 気圧センサ有: true 無: false
     * 
     */
    @Override
    public void onHasPressure(boolean hasPressure) {
        DebugLog.debugLog(TAG, "ResultListener - onHasPressure(float)");
        mCollectionData.setHasPressure(hasPressure);
        // Without a sensor, the pressure data is marked as such so the log does not wait on
        // readings that will not come.
        if (!hasPressure) {
            mCollectionData.mPressureData.setNonePressureSensor();
        }
    }

    /**
     * 
     * Network positioning result
     * 
     * @param location 測位結果
     * @param locationMode 測位方式
     * 
     */
    @Override
    public void onNetworkLocation(Location location, DataLocation.LocationMode locationMode) {
        DebugLog.debugLog(TAG, "ResultListener - mLocationThread:onNetworkLocation(Location, LocationMode)");
        mCollectionData.setLocationData(location, locationMode);
    }

    /**
     * Satellite information
     * 
     * @param satellites Satellite Information List
     * 
     */
    @Override
    public void onGpsSatellites(List<Float> satellites) {
        DebugLog.debugLog(TAG, "ResultListener - mLocationThread:onGpsSatellites(List<GpsSatellite>)");
        mCollectionData.setGpsSatellites(satellites);
    }

    /**
     * GPS positioning result
     * 
     * @param location 測位結果
     * @param locationMode 測位方式
     * 
     */
    @Override
    public void onGPSLocation(Location location, DataLocation.LocationMode locationMode) {
        DebugLog.debugLog(TAG, "ResultListener - mLocationThread:onGPSLocation(Location, LocationMode)");
        mCollectionData.setLocationData(location, locationMode);
    }

    /**
     * 測位完了通知
     * 
     */
    @Override
    public void onCollectComplete() {
        DebugLog.debugLog(TAG, "ResultListener - mLocationThread:onCollectComplete() start");
        // For type 2251 completion matters only in mode 0, where it releases the pressure hold. If
        // the download already finished, the save happens here.
        if (mLogType == 2251) {
            //passive mode
            if (mLogCollectMode == 0) {
                synchronized (objLock2) {
                    mPressureCollectComplete = true;
                    if (mSavingLog) {
                        DebugLog.debugLog(TAG, "\u2605DL\u5b8c\u4e86\u6e08\u307f\u30ed\u30b0\u4fdd\u5b58\u958b\u59cb");
                        mCollectionData.setLocationLogging(false);
                        clearLocationThread();
                        sendAlogResult(true);
                    }
                }
            }
        } else {
            //Immediate start of HTTP communication / wireless log collection process
            if (!mDelayTimerTaskRun) {
                DebugLog.debugLog(TAG, "\u2605HTTP\u901a\u4fe1/\u7121\u7dda\u30ed\u30b0\u53ce\u96c6\u51e6\u7406\u306e\u5373\u6642\u8d77\u52d5");
                // The scheduled delay task is cancelled first so it does not run a second time
                // when its delay expires.
                clearDelayTimer();
                mDelayTimer = new DelayTimerTask();
                Thread delayThread = new Thread(mDelayTimer);
                try {
                    delayThread.start();
                } catch (IllegalThreadStateException ex) {
                    sendAlogResult(false);
                    DebugLog.exceptionInformation(TAG, ex);
                }
            }
        }
        DebugLog.debugLog(TAG, "ResultListener - mLocationThread:onCollectComplete() end");
    }

    /**
     * 
     * traffic log collection Completion (Log save)
     * 
     */
    private void onLogComplete() {
        DebugLog.debugLog(TAG, "start - onLogComplete() thread name = " + Thread.currentThread().getName());
        DebugLog.debugLog(TAG, "\u2605\u30ed\u30b0\u4fdd\u5b58\u958b\u59cb");
        // Set directly without the isSavingLog gate. This method runs only from paths where
        // isStartFileDL is false, so no download or timeout task competes with it.
        mSavingLog = true;
        clearCommunicationTimer();
        clearDelayTimer();
        clearLocationThread();
        // The icon starts as the current override type; for out-of-service runs with a mode other
        // than 1 and a stored sector it becomes the sector's icon.
        int cellularIcon = Integer.MAX_VALUE;
        if (UtilCommon.isAtLeastR()) {
            cellularIcon = mOverrideNetworkType;
        }
        clearPhoneStateListener();
        clearBroadcastReceiver();

        DataCommunication endData = getEndCommunicationData();
        if (mLogType == 2300 && mLogCollectMode != 1) {
            DebugLog.debugLog(TAG, "\u570f\u5916\u9077\u79fb/\u570f\u5916\u9077\u79fb(\u7c21\u6613)\u306e\u5834\u5408");

            //When moving outside the service, reflect the sector information acquired beforehand
            if (mSectorInfo != null) {
                DebugLog.debugLog(TAG, "\u30bb\u30af\u30bf\u60c5\u5831\u53cd\u6620");
                endData.setOutOfServiceRadioData(
                        mSectorInfo.rsrp,
                        mSectorInfo.rsrq,
                        mSectorInfo.sinr,
                        mSectorInfo.eNodeID,
                        mSectorInfo.sectorID,
                        mSectorInfo.pci,
                        mSectorInfo.freq,
                        mSectorInfo.tac);
                endData.setBandData(mSectorInfo.bandNum);
                cellularIcon = mSectorInfo.displayIcon;
            }
        }
        endData.setCellularIcon(cellularIcon);
        setSystemResource();
        mCollectionData.addEndCommunicationData(endData);
        // This path only runs when no download was started, so the download end is recorded
        // without download results.
        mCollectionData.setDownloadEnd(0, 0, 0,
                0, 9);
        mCollectionData.setResult();
        // Always requests a save; writeLogData's checks still decide whether anything is written.
        sendAlogResult(true);
        DebugLog.debugLog(TAG, "end - onLogComplete()");
    }

    /**
     * when a location from a Mock Provider is received
     * <p>
     * collections are ended without saving the log.
     * </p>
     * 
     */
    @Override
    public void onFromMockProvider() {
        DebugLog.debugLog(TAG, "ResultListener - mLocationThread:onFromMockProvider()");

        // Teardown and reporting run on a separate thread because clearInstance waits for objLock
        // and joins the location thread that invokes this callback.
        Runnable run = new Runnable() {
            @Override
            public void run() {
                DebugLog.debugLog(TAG, "start - onFromMockProvider::run() thread name = " + Thread.currentThread().getName());
                clearInstance();
                sendAlogResult(false);
                DebugLog.debugLog(TAG, "end - onFromMockProvider::run()");
            }

        };
        Thread mockThread = new Thread(run);
        try {

            mockThread.start();
        } catch (IllegalThreadStateException ex) {
            DebugLog.exceptionInformation(TAG, ex);
        }
    }

    /**
     * Send log store completion broadcast
     * @param context context
     * @param logType log type
     * 
     */
    private void sendStoreCompleted(Context context, int logType) {
        DebugLog.debugLog(TAG, "start - sendStoreCompleted");
        // The broadcast is limited to this app's package and carries the log type in the log_type
        // extra.
        final String logCollectionCompleted = "com.android.alog.ACTION_LOG_STORE_COMPLETED" + " : " + logType;
        DebugLog.infoLog(TAG, logCollectionCompleted);
        Intent completedIntent = new Intent();
        String action = "com.android.alog.ACTION_LOG_STORE_COMPLETED";
        completedIntent.setAction(action);
        String packageName = context.getPackageName();
        completedIntent.setPackage(packageName);
        completedIntent.putExtra("log_type", logType);
        context.sendBroadcast(completedIntent);
        DebugLog.debugLog(TAG, "end - sendStoreCompleted to " + packageName);
    }

    /**
     * Example: base 2300 gives 2 whatever the mode; base 2200 with mode 100 gives 1; base 2200
     * with mode 0 gives 0.
     */
    private int getLogCollectModeIndex(int logType, int logCollectMode) {
        int logCollectModeIndex;
        if (logType == 2300) {
            //Out Of Service
            logCollectModeIndex = 2;
        } else {
            if (logCollectMode == 100) {
                logCollectModeIndex = 1;
            } else {
                logCollectModeIndex = 0;
            }
        }
        return logCollectModeIndex;
    }

    /**
     * 
     * @param logType log type
     * @param logCollectMode log collect mode
     * @return true: Monitoring start/false: no monitoring
     * 
     */
    private boolean isStartCommunicationTimer(int logType, int logCollectMode) {
        boolean ret = true;

        // Out-of-service modes 0 and 2 take no periodic samples: DelayTimerTask then calls
        // onLogComplete right after the starting record.
        if (logType == 2300) {
            if (logCollectMode == 0 || logCollectMode == 2) {
                ret = false;
            }
        }

        return ret;
    }

    /**
     * @param logType log type
     * @param logCollectMode log collect mode
     * @return true: file download at start/false: no file download
     * 
     */
    private boolean isStartFileDL(int logType, int logCollectMode) {
        boolean ret = true;
        // Downloads are skipped for out-of-service runs and for mode 100; all other combinations
        // download.
        if (logType == 2300) {
            ret = false;
        } else if (logCollectMode == 100) {
            ret = false;
        }
        return ret;
    }

    /**
     * execution task of communication timer
     * 
     */
    private class CommunicationTimerTask implements Runnable {
        @Override
        public void run() {
            DebugLog.debugLog(TAG, "start - CommunicationTimerTask:run() thread name = " + Thread.currentThread().getName());
            // Once logging has been switched off by a save or clear, the next tick cancels the
            // timer instead of sampling.
            if (mCollectionData.getLogging()) {
                //Cell information update request
                setCallBack();
                DataCommunication commData = getCommunicationData();
                mCollectionData.addCommunicationData(commData);
                // Mode 100 and the combination 2300 with mode 1 (sum 2301) finish after the first
                // tick that has a signal strength. Ticks before any strength arrives just add
                // samples.
                if (mLogCollectMode == 100 || mLogType + mLogCollectMode == 2301) {
                    if (mSignalStrength != null) {
                        onLogComplete();
                    }
                }
            } else {
                DebugLog.debugLog(TAG, "logging ng stop communicationTimer ");
                clearCommunicationTimer();
            }
            DebugLog.debugLog(TAG, "end - CommunicationTimerTask:run()");
        }
    }

    /**
     * execution task for file download completion timer
     * 
     */
    private class DownloadReadTimerTask implements Runnable {
        @Override
        public void run() {
            DebugLog.debugLog(TAG, "start - DownloadReadTimerTask:run() thread name = " + Thread.currentThread().getName());
            // Fires 20 s after DelayTimerTask when the download has not ended; passing the gate
            // means no other path finished first.
            if (isSavingLog()) {
                mDownloadThread.cancel();
                clearCommunicationTimer();
                clearDelayTimer();
                clearLocationThread();
                clearDownloadThread();
                clearPhoneStateListener();
                clearBroadcastReceiver();

                long currTime = System.currentTimeMillis();
                DataCommunication endData = getEndCommunicationData();
                setSystemResource();
                mCollectionData.addEndCommunicationData(endData);
                mCollectionData.setLocationLogging(false);
                // Error code 2 marks this read timeout, with the current time as the download end
                // time.
                mCollectionData.setDownloadEnd(
                        2,
                        0, currTime, 0, 9);
                sendAlogResult(true);
            }
            DebugLog.debugLog(TAG, "end - DownloadReadTimerTask:run()");
        }
    }

    /**
     * Execute task of connection completion timer for file download
     * 
     */
    private class DownloadConnectionTimerTask implements Runnable {
        @Override
        public void run() {
            DebugLog.debugLog(TAG, "start - DownloadConnectionTimerTask:run() thread name = " + Thread.currentThread().getName());
            // Fires 5 s after DelayTimerTask unless onConnectionEnd cancelled it first.
            if (isSavingLog()) {
                mDownloadThread.cancel();
                clearDownloadReadTimer();
                clearCommunicationTimer();
                clearDelayTimer();
                clearLocationThread();
                clearDownloadThread();
                clearPhoneStateListener();
                clearBroadcastReceiver();
                long currTime = System.currentTimeMillis();
                DataCommunication endData = getEndCommunicationData();
                setSystemResource();
                mCollectionData.addEndCommunicationData(endData);
                mCollectionData.setLocationLogging(false);
                // Error code 1 marks this connection timeout, with the current time as the
                // connection end time.
                mCollectionData.setDownloadEnd(
                        1,
                        currTime, 0, 0, 9);
                sendAlogResult(true);
            }
            DebugLog.debugLog(TAG, "end - DownloadConnectionTimerTask:run()");
        }
    }

    /**
     * execution task of Delay Timer
     * 
     */
    private class DelayTimerTask implements Runnable {

        /**
         * 発着信状態の設定、通信データ収集開始、通信タイマー・ファイルDLの開始
         * 
         */
        @Override
        public void run() {
            DebugLog.debugLog(TAG, "start - DelayTimerTask:run() thread name = " + Thread.currentThread().getName());
            try {
                //Cell information update notification
                setCallBack();
                // Set before any other work, so a concurrent onCollectComplete does not start a
                // second copy.
                mDelayTimerTaskRun = true;
                // Example: with permission, a ringing call state gives 1, off-hook gives 0, idle
                // gives 3; without permission the value is 9.
                if (phonePermissionState) {
                    if (mCallState == TelephonyManager.CALL_STATE_IDLE) {
                        mPhoneActivity = 3;
                    } else if (mCallState == TelephonyManager.CALL_STATE_OFFHOOK) {
                        mPhoneActivity = 0;
                    } else if (mCallState == TelephonyManager.CALL_STATE_RINGING) {
                        mPhoneActivity = 1;
                    }
                } else {
                    //Telephony permission denial
                    mPhoneActivity = 9;
                }
                DebugLog.debugLog(TAG, "mPhoneActivity = " + mPhoneActivity);
                // Logging starts here, so call-state changes only update mPhoneActivity from this
                // point on.
                mCollectionData.setLogging(true);
                getTerminalData();
                getStartCommunicationData();

                if (isStartCommunicationTimer(mLogType, mLogCollectMode)) {

                    mCommunicationTimer = new CommunicationTimerTask();
                    mRunnableHandlerCommunicationTimer = new RunnableHandler(mCommunicationTimer);
                    //ScheduledExecutorService
                    mScheduleCommunicationTimer = Executors.newSingleThreadScheduledExecutor();
                    // Samples start 1 s after the starting record and repeat every 1 s. Through
                    // RunnableHandler a slow tick delays the next one instead of overlapping it.
                    mScheduleCommunicationTimer.scheduleAtFixedRate(mRunnableHandlerCommunicationTimer, 1000, 1000, TimeUnit.MILLISECONDS);
                } else {
                    //onLogComplete
                    onLogComplete();
                }
                //ファイルDL開始
                if (isStartFileDL(mLogType, mLogCollectMode)) {
                    mDownloadConnectionTimer = new DownloadConnectionTimerTask();
                    mRunnableHandlerDownloadConnectionTimer = new RunnableHandler(mDownloadConnectionTimer);
                    //ScheduledExecutorService Processing after 5 seconds
                    mScheduleDownloadConnectionTimer = Executors.newSingleThreadScheduledExecutor();
                    // Both timeouts are armed before the download starts, so a download that hangs
                    // while connecting or reading still ends the run.
                    mScheduleDownloadConnectionTimer.schedule(mRunnableHandlerDownloadConnectionTimer, 5000, TimeUnit.MILLISECONDS);

                    mDownloadReadTimer = new DownloadReadTimerTask();
                    mRunnableHandlerDownloadReadTimer = new RunnableHandler(mDownloadReadTimer);
                    //ScheduledExecutorService Processing after 20 seconds
                    mScheduleDownloadReadTimer = Executors.newSingleThreadScheduledExecutor();
                    mScheduleDownloadReadTimer.schedule(mRunnableHandlerDownloadReadTimer, 20000, TimeUnit.MILLISECONDS);

                    mDownloadThread = new ThreadDownload(mContext);
                    mDownloadThread.setResultListener(mThreadCommunication);
                    // The download reports through this instance's DownloadResultListener methods.
                    mDownloadThread.execute();
                }

            } catch (Exception e) {
                DebugLog.exceptionInformation(TAG, e);
                sendAlogResult(false);
            }
            DebugLog.debugLog(TAG, "end - DelayTimerTask:run()");
        }
    }

    /**
     * Runnable実行ハンドラ
     * 
     */
    private static class RunnableHandler implements Runnable {
        /**
         * Runs the wrapped task on its own single-thread executor and waits for it. Exceptions
         * stay inside, so a fixed-rate schedule keeps firing after a failing tick.
         */
        Runnable mRunnable;
        ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

        private RunnableHandler(Runnable runnable) {
            mRunnable = runnable;
        }

        @Override
        public void run() {
            DebugLog.debugLog(TAG, "start - RunnableHandler:run() thread name = " + Thread.currentThread().getName());
            Future<?> future = null;
            try {
                future = mExecutorService.submit(mRunnable);
                // An interrupt from shutdownNow ends this wait with an exception, and the future
                // is then cancelled with interruption.
                future.get();
            } catch (Exception e) {
                if (future != null) {
                    future.cancel(true);
                }
                DebugLog.debugLog(TAG, "RunnableHandler:" + e.getMessage());
            }
            DebugLog.debugLog(TAG, "end - RunnableHandler:run()");
        }

        /**
         * close() shuts down the executor and drops references. It does not stop a task that is
         * already running.
         */
        synchronized void close() {
            // After close, a later run call fails on the null executor; the exception is caught
            // and only logged.
            if (mRunnable != null) {
                mRunnable = null;
            }
            if (mExecutorService != null) {
                mExecutorService.shutdown();
                mExecutorService = null;
            }
        }
    }

    /**
     * Broadcast Receiver
     * 
     */
    private class CommunicationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLog.debugLog(TAG, "start - onReceive(Context, Intent) thread name = " + Thread.currentThread().getName());

            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            DebugLog.debugLog(TAG, "action=" + action);

            // Shutdown tears everything down and reports false; the run is not saved.
            if (Intent.ACTION_SHUTDOWN.equals(action)) {
                //Shutdown instance release
                clearInstance();
                sendAlogResult(false);
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)
                    || WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                //WiFi Network
                DebugLog.debugLog(TAG, "WiFi state change");
                // A Wi-Fi state change refreshes both type fields without a hand-down check.
                int[] networkInfo = UtilCommunication.getNetworkInfo(mContext);
                mNetworkType = networkInfo[0];
                mCellularType = networkInfo[1];
            }
            DebugLog.debugLog(TAG, "end - onReceive(Context, Intent)");
        }

    }

    /**
     * Holds the TelephonyManagers and listener objects registered for one run so unregister can
     * remove exactly those. The voice manager list and its callback or listener list are filled in
     * the same loop, so index i in one matches index i in the other.
     */
    class TelephonyInfo {

        /**
         * data services TelephonyManager
         */
        TelephonyManager mDataTelephonyManager = null;

        List<TelephonyManager> mVoiceTelephonyManagerList = new ArrayList<>();

        /**
         * SDK31 and higher, callback for data services
         */
        LocalTelephonyCallback localTelephonyCallback;

        /**
         * SDK31 and higher: callback for voice services
         */
        List<CallStateTelephonyCallback> callStateTelephonyCallbackList = new ArrayList<>();

        /**
         * SDK30 and below, phone state listener for data services
         */
        LocalPhoneStateListener localPhoneStateListener;
        /**
         * SDK30 and under: phone state listener for voice services
         */
        List<CallStatePhoneStateListener> callStatePhoneStateListenerList = new ArrayList<>();
        /**
         * module application context
         */
        Context context;

        /**
         * data communication subscriber ID
         */
        int mDataSubscriptionID;

        public TelephonyInfo(Context context, int beforeDataSubscriptionID) {
            this.context = context;
            this.mDataSubscriptionID = beforeDataSubscriptionID;
        }

        @SuppressWarnings("deprecation")
        public void register() {
            // Nothing is registered below N, so the telephony-driven fields keep their defaults
            // there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mDataTelephonyManager = UtilSystem.getTelephonyManager(context);
                if (UtilCommon.isAtLeastS()) {
                    //S
                    if (31 <= UtilCommon.getTargetSDKVersion(context)) {
                        //TargetVer31 or higher
                        localTelephonyCallback = new LocalTelephonyCallback(mDataSubscriptionID);
                        UtilSystem.registerTelephonyCallback(mDataTelephonyManager, localTelephonyCallback);
                        SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                        // Per-subscription call-state callbacks are registered only with phone
                        // permission. Without it the S path tracks data events only.
                        if (subscriptionManager != null && phonePermissionState) {
                            //When telephony permission is granted
                            List<SubscriptionInfo> subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
                            if (subscriptionInfoList != null) {
                                for (SubscriptionInfo subscriptionInfo : subscriptionInfoList) {
                                    CallStateTelephonyCallback callStateTelephonyCallback = new CallStateTelephonyCallback(subscriptionInfo.getSubscriptionId());

                                    TelephonyManager telephonyManagerBySubscriber = UtilSystem.getTelephonyManager(context, subscriptionInfo.getSubscriptionId());
                                    UtilSystem.registerTelephonyCallback(telephonyManagerBySubscriber, callStateTelephonyCallback);
                                    mVoiceTelephonyManagerList.add(telephonyManagerBySubscriber);
                                    callStateTelephonyCallbackList.add(callStateTelephonyCallback);
                                }
                            }
                        }
                        return;
                    }

                }
                // The override type is reset to "none" before the display-info listener can report
                // a value.
                mOverrideNetworkType = Integer.MAX_VALUE;
                //PhoneStateListener registration
                localPhoneStateListener = new LocalPhoneStateListener(mDataSubscriptionID);

                //When telephone permission exists on R or later, display info is also listened to.
                int listnerFlag;
                // Display info is listened to only with phone permission on R or later.
                if (phonePermissionState) {
                    if (UtilCommon.isAtLeastR()) {
                        listnerFlag = PhoneStateListener.LISTEN_DATA_ACTIVITY | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE |
                                PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED;
                        DebugLog.debugLog(TAG, "register():DATA_CONNECTION_STATE,DATA_ACTIVITY,SIGNAL_STRENGTHS,DISPLAY_INFO_CHANGED");
                    } else {
                        listnerFlag = PhoneStateListener.LISTEN_DATA_ACTIVITY | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS;
                        DebugLog.debugLog(TAG, "register():DATA_CONNECTION_STATE,DATA_ACTIVITY,SIGNAL_STRENGTHS");
                    }
                } else {
                    listnerFlag = PhoneStateListener.LISTEN_DATA_ACTIVITY | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS;
                    DebugLog.debugLog(TAG, "register():DATA_CONNECTION_STATE,DATA_ACTIVITY,SIGNAL_STRENGTHS");
                }
                mDataTelephonyManager.listen(localPhoneStateListener, listnerFlag);
                // With permission one call-state listener is registered per active subscription.
                // Without it a single listener is registered on the manager for ID -1 and labelled
                // 0.
                if (phonePermissionState) {
                    SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                    if (subscriptionManager != null) {
                        List<SubscriptionInfo> subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
                        if (subscriptionInfoList != null) {
                            for (SubscriptionInfo subscriptionInfo : subscriptionInfoList) {
                                CallStatePhoneStateListener callStatePhoneStateListener = new CallStatePhoneStateListener(subscriptionInfo.getSubscriptionId());
                                TelephonyManager telephonyManagerBySubscriber = UtilSystem.getTelephonyManager(context, subscriptionInfo.getSubscriptionId());
                                DebugLog.debugLog(TAG, "register():CALL_STATE" + "  subID = " + subscriptionInfo.getSubscriptionId());
                                telephonyManagerBySubscriber.listen(callStatePhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                                mVoiceTelephonyManagerList.add(telephonyManagerBySubscriber);
                                callStatePhoneStateListenerList.add(callStatePhoneStateListener);
                            }
                        }
                    }
                } else {
                    TelephonyManager telephonyManagerBySubscriber = UtilSystem.getTelephonyManager(context, -1);
                    if (telephonyManagerBySubscriber != null) {
                        CallStatePhoneStateListener callStatePhoneStateListener = new CallStatePhoneStateListener(0);
                        telephonyManagerBySubscriber.listen(callStatePhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                        mVoiceTelephonyManagerList.add(telephonyManagerBySubscriber);
                        callStatePhoneStateListenerList.add(callStatePhoneStateListener);
                    }
                }
            }
        }

        @SuppressWarnings("deprecation")
        synchronized void unregister() {
            // Uses the same SDK and target test as register, so the matching kind of listener is
            // removed.
            if (Build.VERSION.SDK_INT >= 31 && 31 <= UtilCommon.getTargetSDKVersion(context)) {
                //S (SDK31 and above) && targetsdk31 and above
                if (localTelephonyCallback != null && mDataTelephonyManager != null) {
                    UtilSystem.unregisterTelephonyCallback(mDataTelephonyManager, localTelephonyCallback);
                    localTelephonyCallback = null;
                }

                int size = mVoiceTelephonyManagerList.size();
                if (size != 0) {
                    for (int i = 0; i < size; i++) {
                        // Relies on the two lists being the same length and in the same order,
                        // which register's paired add calls provide.
                        UtilSystem.unregisterTelephonyCallback(mVoiceTelephonyManagerList.get(i), callStateTelephonyCallbackList.get(i));
                    }
                    callStateTelephonyCallbackList.clear();
                }
            } else {
                if (localPhoneStateListener != null && mDataTelephonyManager != null) {
                    mDataTelephonyManager.listen(localPhoneStateListener, PhoneStateListener.LISTEN_NONE);
                    localPhoneStateListener = null;
                }
                int size = mVoiceTelephonyManagerList.size();
                for (int i = 0; i < size; i++) {
                    mVoiceTelephonyManagerList.get(i).listen(callStatePhoneStateListenerList.get(i), PhoneStateListener.LISTEN_NONE);
                }
                callStatePhoneStateListenerList.clear();
            }
            // Both references are dropped so a repeated unregister finds nothing to remove.
            mDataTelephonyManager = null;
            mVoiceTelephonyManagerList.clear();
        }


        class CallStateTelephonyCallback extends TelephonyCallback
                implements TelephonyCallback.CallStateListener {
            private final String TAG;
            int mVoiceSubscriptionID;
            int receiveCnt;

            public CallStateTelephonyCallback(int subscriptionID) {
                super();
                TAG = "CallStateTelephonyCallback[" + subscriptionID + "]";
                mVoiceSubscriptionID = subscriptionID;
                receiveCnt = 0;
            }

            @Override
            public void onCallStateChanged(int state) {
                // The first callback after registration reports the current state. An initial idle
                // is skipped; any other initial state is passed on.
                if(receiveCnt == 0){
                    //Call status acquisition for the first time
                    if (state != TelephonyManager.CALL_STATE_IDLE){
                        onCallStateChangedInternal(TAG, state, mVoiceSubscriptionID);
                    }else{
                        DebugLog.debugLog(TAG, "onCallStateChange() first received SKIP CALL_STATE_IDLE");
                    }
                }else{
                    onCallStateChangedInternal(TAG, state, mVoiceSubscriptionID);
                }
                receiveCnt++;
            }
        }


        private class LocalTelephonyCallback extends TelephonyCallback implements TelephonyCallback.DataActivityListener,
                TelephonyCallback.DataConnectionStateListener,
                TelephonyCallback.SignalStrengthsListener,
                TelephonyCallback.DisplayInfoListener {
            private final String TAG;

            public LocalTelephonyCallback(int subscriptionID) {
                super();
                TAG = "LocalTelephonyCallback[" + subscriptionID + "]";
            }

            @Override
            public void onDataActivity(int direction) {
                onDataActivityInternal(TAG, direction);
            }

            @Override
            public void onDataConnectionStateChanged(int state, int networkType) {
                onDataConnectionStateChangedInternal(TAG, state, networkType);
            }

            @Override
            public void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {
                onDisplayInfoChangedInternal(TAG, telephonyDisplayInfo);
            }

            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                onSignalStrengthsChangedInternal(TAG, signalStrength);
            }
        }

        /**
         * Inner class for detecting that communication data has arrived
         */
        private class LocalPhoneStateListener extends PhoneStateListener {
            private final String TAG;

            /**
             * Constract
             * @param subscriptionId data communication subscriber ID
             */
            public LocalPhoneStateListener(int subscriptionId) {
                super();
                TAG = "LocalPhoneStateListener[" + subscriptionId + "]";
            }

            /**
             * Listerner for detecting that communication data has arrived
             * @param direction data communication information.
             * -DATA_ACTIVITY_IN (1)
             * -DATA_ACTIVITY_OUT (2)
             * -DATA_ACTIVITY_INOUT (3)
             * -DATA_ACTIVITY_DORMANT (4)
             * -DATA_ACTIVITY_NONE (0)
             * 
             */
            @Override
            public void onDataActivity(int direction) {
                onDataActivityInternal(TAG, direction);
            }

            @Override
            public void onDataConnectionStateChanged(int state, int networkType) {
                onDataConnectionStateChangedInternal(TAG, state, networkType);
            }

            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                onSignalStrengthsChangedInternal(TAG, signalStrength);
            }

            @Override
            public void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {
                onDisplayInfoChangedInternal(TAG, telephonyDisplayInfo);
            }
        }


        private class CallStatePhoneStateListener extends PhoneStateListener {
            private final String TAG;
            int mVoiceSubscriptionID;
            int receiveCnt;

            public CallStatePhoneStateListener(int subscriptionID) {
                super();
                TAG = "CallStatePhoneStateListener[" + subscriptionID + "]";
                mVoiceSubscriptionID = subscriptionID;
                receiveCnt = 0;
            }

            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // Same first-event rule as the TelephonyCallback version: an initial idle report
                // is skipped.
                if(receiveCnt == 0){
                    //Call status acquisition for the first time
                    if (state != TelephonyManager.CALL_STATE_IDLE){
                        onCallStateChangedInternal(TAG, state, mVoiceSubscriptionID);
                    }else{
                        DebugLog.debugLog(TAG, "onCallStateChange() first received SKIP CALL_STATE_IDLE");
                    }
                }else{
                    onCallStateChangedInternal(TAG, state, mVoiceSubscriptionID);
                }
                receiveCnt++;
            }


        }

        private void onDataActivityInternal(String tag, int direction) {
            DebugLog.debugLog(tag, "start - onDataActivityInternal(int)");
            mDataActivity = direction;
            DebugLog.debugLog(tag, "onDataActivityInternal(int) direction = " + mDataActivity);
            DebugLog.debugLog(tag, "end - onDataActivityInternal(int)");

        }

        private void onCallStateChangedInternal(String tag, int state, int subscriptionID) {
            DebugLog.debugLog(tag, "start - onCallStateChangedInternal(int, String)");
            if (mCollectionData != null) {
                if (mCollectionData.getLogging()) {
                    // Once mPhoneActivity is 0 (off-hook) it stays 0 for the run. Ringing sets 1
                    // only if it was not already 0, and idle never changes it here.
                    if (mPhoneActivity != 0) {
                        if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                            mPhoneActivity = 0;
                        } else if (state == TelephonyManager.CALL_STATE_RINGING) {
                            mPhoneActivity = 1;
                        }
                    }
                }
                // The last call state and its subscription are recorded even when not logging, so
                // DelayTimerTask can map the state when it starts.
                mCallState = state;
                voiceSubscriptionId = subscriptionID;
                DebugLog.debugLog(tag, "onCallStateChangedInternal(int, String) state = " + state);
            }

            DebugLog.debugLog(tag, "end - onCallStateChangedInternal(int, String)");
        }

        private void onDataConnectionStateChangedInternal(String tag, int state, int networkType) {
            DebugLog.debugLog(tag, "start - onDataConnectionStateChangedInternal(int, int)");
            // The reported state and type are not used; network info is re-read, which may also
            // set the hand-down flag.
            getNetworkInfo(mContext);
            DebugLog.debugLog(tag, "end - onDataConnectionStateChangedInternal(int, int)");
        }

        private void onSignalStrengthsChangedInternal(String tag, SignalStrength signalStrength) {
            DebugLog.debugLog(tag, "start - onSignalStrengthsChangedInternal(SignalStrength) " + "ss = " + signalStrength.toString());
            // A non-null value here is also what lets the short modes finish on their next
            // sampling tick.
            mSignalStrength = signalStrength;
            DebugLog.debugLog(tag, "end - onSignalStrengthsChangedInternal(SignalStrength)");

        }

        private void onDisplayInfoChangedInternal(String tag, TelephonyDisplayInfo telephonyDisplayInfo) {
            DebugLog.debugLog(tag, "start - onDisplayInfoChangedInternal(TelephonyDisplayInfo)");
            if (UtilCommon.isAtLeastR()) {
                // Only LTE or NR display info carries an override type; any other type resets it
                // to Integer.MAX_VALUE, the "no override" value.
                if ((telephonyDisplayInfo.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE) ||
                        (telephonyDisplayInfo.getNetworkType() == TelephonyManager.NETWORK_TYPE_NR)) {
                    mOverrideNetworkType = telephonyDisplayInfo.getOverrideNetworkType();
                    DebugLog.debugLog(tag, "LTE Connect OverrideNetworkType = " + mOverrideNetworkType);
                } else {
                    //LTE Disconnection
                    mOverrideNetworkType = Integer.MAX_VALUE;
                }
            }
            DebugLog.debugLog(tag, "end - onDisplayInfoChangedInternal(TelephonyDisplayInfo)");

        }
    }
}
