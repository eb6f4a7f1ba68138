/*
 * Receives alarm and passive-location broadcasts and handles each one outside the onReceive call.
 * onReceive holds the broadcast open with goAsync, wraps the context and intent in an
 * AlarmRunnable and hands it to a RunnableRunner. The runnable checks opt-out, permission and
 * enable state, then acts on the intent action: it enables the service, forwards a collection
 * request to ServiceStateManagement or AlogJobService, or screens a location fix in
 * receivePassiveLocation2. The pendingResult, task and subscriber fields are shared by onReceive
 * and finish2. While pendingResult is set, new intents are dropped; finish2 clears all three
 * fields so the next intent is accepted.
 */
package com.android.alog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BaseBundle;

/** アラーム */
public class ReceiverAlarm extends BroadcastReceiver {

    /**
     * PendingResult
     */
    public PendingResult pendingResult = null;

    /**
     * Runner that executes task; created in onReceive, then shut down and set to null by finish2.
     */
    public RunnableRunner subscriber;
    public AlarmRunnable task;

    /**
     * Releases the asynchronous broadcast state in order: it finishes the PendingResult, drops the
     * task, then shuts down the runner. Setting pendingResult back to null is what lets onReceive
     * accept the next intent. Any exception is logged and swallowed, so callers in a finally block
     * never see it. It is synchronized and checks each field for null, so calling it again after
     * the fields are cleared does nothing.
     */
    public synchronized void finish2() {
        DebugLog.logInfo("ReceiverAlarm", "start - finish()");
        try {
            // PendingResult破棄
            if (this.pendingResult != null) {
                DebugLog.logInfo("ReceiverAlarm", "PendingResult.finish()");
                pendingResult.finish();
                pendingResult = null;
            }
            if (this.task != null) {
                DebugLog.logInfo("ReceiverAlarm", "mRunnable set null");
                task = null;
            }
            if (this.subscriber!= null) {
                DebugLog.logInfo("ReceiverAlarm", "mAlogReceiverSub.finish()");
                subscriber.shutdown();
                subscriber = null;
            }
        } catch (Exception ex) {
            DebugLog.logException("ReceiverAlarm", ex);
        }
        DebugLog.logInfo("ReceiverAlarm", "end - finish()");
    }

    /**
     * Carries one received broadcast's context and intent into the runner; run decides what to do
     * from the intent action.
     */
    public class AlarmRunnable implements Runnable {

        public Context context;
        public Intent intent;

        public AlarmRunnable(Context contextVal, Intent intentVal) {
            this.context = contextVal;
            this.intent = intentVal;
        }

        @Override
        public void run() {

            DebugLog.logInfo("ReceiverAlarm", "start goAsync() thread name = " + Thread.currentThread().getName());

            /** 受信アクション */
            String action = null;

            try {
                // Without both values nothing can be done; the return still passes through the
                // finally block, so finish2 releases the PendingResult.
                if (null == this.intent || null == this.context) {
                    DebugLog.logInfo("ReceiverAlarm", "end - onReceive(Context, Intent)");
                    return;
                }

                action = this.intent.getAction();

                DebugLog.logInfo("ReceiverAlarm", "action=" + action);

                // Force opt-out ends every action, ENABLE included, before any other check runs.
                if (AlogPreferenceUtil.getForceOptOutStatus(this.context)) {   // 強制オプトアウト中か
                    // 強制オプトアウト中は処理終了
                    DebugLog.logInfo("ReceiverAlarm", "end - Alog Force Opt-out - onReceive(Context, Intent)");
                    return;
                }

                // ENABLE is handled before the collection permission check. When isServiceEnabled
                // is true, it wipes the stored parameters, re-reads the config and passes the
                // fresh params to AlogJobService. It returns without reaching the other actions.
                if ("com.android.alog.ENABLE".equals(action)) {                                 // 有効状態処理
                    if (UtilCommon.isServiceEnabled()) {
                        // 以前の設定情報を削除
                        AlogPrefs.deleteAlogParameters(this.context);
                        DataSetting dataSetting = new DataSetting();
                        dataSetting.readConfigData2(this.context);
                        LogConfigExtended params = dataSetting.getAlogParam();

                        // 有効化処理
                        AlogJobService.enableService(this.context, params);
                    }
                    return;
                }

                // Every action below needs this start check to pass; the second argument is passed
                // as true.
                if (!UtilCommon.checkAndStartCollection(this.context, true)) {   // 動作許可確認
                    // API_LEVEL等 本SDKが利用不可状態
                    DebugLog.logInfo("ReceiverAlarm", "end - API level NG or Permission error - onReceive(Context, Intent)");
                    return;
                }

                if (AlogPreferenceUtil.getServiceEnableOnPref(this.context)) {  // Alog有効判定
                    // 稼働設定準備
                    DataSetting dataSetting = new DataSetting();
                    dataSetting.readConfigData2(this.context);
                    dataSetting.getAlogParam();

                    // Alog動作可能判定
                    if (AlogPrefs.getAlogOperationMode2(this.context)) {
                        // The actions below run only when the prefs enable flag, the operation
                        // mode and checkStartService2 all allow it.
                        if (DeviceInfoUtil.checkStartService2(this.context)) {
                            if ("com.android.alog.alog_collection_time".equals(action)) {               // 定期発動アラームリスナー判定
	                            // action="com.android.alog.alog_collection_time"
                                Intent intentService = new Intent(this.context, ServiceStateManagement.class);
                                intentService.setAction("com.android.alog.alog_collection_time");
                                // Forwards the alarm's scheduled time, with -1 when the received
                                // intent carries none.
                                intentService.putExtra("alarm_time", this.intent.getLongExtra("alarm_time", -1L));
                                startServiceSafely(this.context, intentService);
                                DebugLog.logInfo("ReceiverAlarm", "start service - alog collection time");
                            } else if ("com.android.alog.alog_collection_manual".equals(action)) { // 個別発動アラームリスナー判定
                                // action="com.android.alog.alog_collection_manual"

                                if (UtilCommon.isServiceEnabled()) {
                                    // 1200 is used when the intent carries no log_type extra.
                                    int logType = this.intent.getIntExtra("log_type", 1200);
                                    AlogJobService.startManualCollection(this.context, logType);
                                }
                            } else if ("com.android.alog.alog_collection_time_backlight".equals(action)) { // 定期発動アラームリスナー アラーム画面点灯時間判定
                                Intent intentService = new Intent(this.context, ServiceStateManagement.class);
                                intentService.setAction("com.android.alog.alog_collection_time_backlight");
                                intentService.putExtra("alarm_time", this.intent.getLongExtra("alarm_time", -1L));
                                // Besides the alarm time, the backlight variant forwards the
                                // backlight start time (default -1) and the foreground flag
                                // (default false).
                                intentService.putExtra("extra_collection_bl_start_time", this.intent.getLongExtra("extra_collection_bl_start_time", -1L));
                                intentService.putExtra("isForeground", this.intent.getBooleanExtra("isForeground", false));
                                startServiceSafely(this.context, intentService);
                                DebugLog.logInfo("ReceiverAlarm", "start service - alog collection backlight");
                            } else if ("com.android.alog.passive_location".equals(action)) { // Passiveリスナー位置情報判定
                                // action="com.android.alog.passive_location"
                                if (this.intent.hasExtra("location")) { // 位置情報の有無判定
                                    // Only intents that carry a location extra are screened; any
                                    // other passive intent ends with no action.
                                    receivePassiveLocation2(this.context, this.intent);
                                }
                            }
                        }
                    } else {
                        DebugLog.logWarning("ReceiverAlarm", "Alog有効状態ですが、動作停止状態の為ログ収集できません。");
                    }
                } else {
                    DebugLog.logWarning("ReceiverAlarm", "Alog無効状態");
                }
            } catch (Exception ex) {
                // Only the word is logged, not the exception; the finally block still re-arms the
                // alarm and releases state.
                DebugLog.logInfo("ReceiverAlarm", "Exception");
            } finally {
                // Only the periodic collection action re-arms the alarm, and only while
                // getAlogState returns 1. This runs in finally, so the next alarm is set even when
                // the branch above returned early or threw. For example, a periodic alarm that
                // arrives during force opt-out still re-arms if the state is 1.
                if ((AlogPreferenceUtil.getAlogState(this.context) == 1)               // Alog状態が有効状態
                        && (action != null)                          // アクションが指定されていること
                        && ("com.android.alog.alog_collection_time".equals(action))) { // アラームリスナー

                    // dataSettingオブジェクトのinitialize処理
                    DataSetting dataSetting = new DataSetting();
                    // The config is read again here because the copy read in the try block is out
                    // of scope.
                    dataSetting.readConfigData2(this.context);
                    LogConfigExtended params = dataSetting.getAlogParam();

                    // アラーム設定
                    LogCollectionManager.setAlarmLog2(this.context, params);
                }
                // PendingResultの破棄
                finish2();
            }

            // Async処理終了
            DebugLog.logInfo("ReceiverAlarm", "end goAsync()");

        }

    }

    /**
     * Andoridアラーム受信時処理
     * @param context コンテキスト
     * @param intent インテント
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // Accepts one broadcast at a time: if a PendingResult is still held from an earlier
        // intent, the new intent is logged and dropped.
        DebugLog.logInfo("ReceiverAlarm", "start - onReceive(Context, Intent)");

        // A null context or intent gets no goAsync call, so the broadcast completes when this
        // method returns.
        if ((context != null) && (intent != null)) {

            // PendingResult作成/確認
            if (null == this.pendingResult) {
                /**
                 * アラーム受信時処理 PendingResult作成
                 */
                this.pendingResult = goAsync();

                // The task, the runner and the PendingResult are kept in fields so finish2 can
                // release them later.
                this.task = new AlarmRunnable (
                        context,
                        intent);

                RunnableRunner runner = new RunnableRunner(task);

                this.subscriber = runner;

                // When runRunnable2 returns false, finish2 is called at once; otherwise the held
                // PendingResult would keep every later intent blocked.
                if (!this.subscriber.runRunnable2()) {
                    this.finish2();
                }
            } else {
                DebugLog.logInfo("ReceiverAlarm", "PendingResult not null skip Intent");
            }
        }

        DebugLog.logInfo("ReceiverAlarm", "end - onReceive(Context, Intent)");

    }

    /**
     * Passive位置情報受信処理
     *
     * @param context コンテキスト
     * @param intent インテント
     */
    public void receivePassiveLocation2(final Context context, final Intent intent) {
        // 位置情報取得
        DebugLog.logInfo("ReceiverAlarm", "start receivePassiveLocation()");

        // インテント情報取得
        BaseBundle bundle = intent.getExtras();

        // Missing extras or a missing location end the method with no broadcast message, unlike
        // every later rejection.
        if (bundle != null) {
            // 位置情報取得
            Location location = (Location) bundle.get("location");

            if (location != null) {

                // 位置情報の取得元種別を位置情報から取得
                String useLocationProvider = location.getProvider();

                // 位置情報の種別がfusedの場合、取得元種別をチェックする。
                if (useLocationProvider.equals("fused")) {
                    // A fused fix is re-checked by checkLocationProvider2, which returns the
                    // location to use or null. On null, a mismatch message is broadcast and the
                    // fix is dropped.
                    location = UtilCommon.checkLocationProvider2(context, location);
                    if (location == null) {
                        // 位置情報provider種が一致しない旨のメッセージを通知する。
                        BroadcastMessages.broadcastPassiveReceive(context, "fused 不一致");
                        return;
                    }
                }

                // 情報出力
                DebugLog.logInfo("ReceiverAlarm", "LocationData: " +
                        "locationType=" + location.getProvider() +
                        " Latitude=" + location.getLatitude() +
                        " Longitude=" + location.getLongitude() +
                        " Accuracy=" + location.getAccuracy() +
                        " Altitude=" + location.getAltitude() +
                        " Speed=" + location.getSpeed() +
                        " Bearing=" + location.getBearing() +
                        " Time=" + DeviceInfoUtil.getDisplayDateTime(location.getTime()));

                // 稼働設定準備
                DataSetting dataSetting = new DataSetting();
                // Params are needed both for the background-location check and for every rejection
                // counter call below.
                dataSetting.readConfigData2(context);
                LogConfigExtended params = dataSetting.getAlogParam();

                //== Alog動作可能状態判定 ==//
                if (!UtilModel.canUseBackgroundLocation(context,
                        params.mPassiveLocationEnable,
                        UtilCommon.isForeGround2(context))) {
                    // Alog動作不可の場合処理スキップ
                    DeviceInfoUtil.stopPassiveLocation2(context);
                    // On this path, passive location is stopped through stopPassiveLocation2 and
                    // checkPassiveLocationReceiveCnt2 is not called, unlike the later checks.
                    DebugLog.logWarning("ReceiverAlarm", "end - ログ収集不可：無効状態 - onReceive(Context, Intent)");

                    // 無効状態である旨のメッセージを通知する。
                    BroadcastMessages.broadcastPassiveReceive(context, "Passive無効");
                    return;
                }
                //== Alog動作可能状態判定 ==//

                //== 収集ログ値チェック ==//
                // 位置情報を確認
                if (!LocationThread.checkLocationValue2(location, true)) {
                    // 値が妥当でない場合
                    LogCollectionManager.checkPassiveLocationReceiveCnt2(context, params);

                    // From here on, each rejection calls checkPassiveLocationReceiveCnt2, logs,
                    // broadcasts a reason and returns. The checks run in a fixed order, and the
                    // first one to fail ends the method.
                    DebugLog.logWarning("ReceiverAlarm", "end - ログ収集不可：location Value error - checkPassiveLocation(Context, Intent)");

                    // 位置情報の値が不正である旨のメッセージを通知する。
                    BroadcastMessages.broadcastPassiveReceive(context, "位置情報エラー値");
                    return;
                }
                //== 収集ログ値チェック ==//

                //== 時間値チェック ==//
                // 現在時刻を取得
                long now = System.currentTimeMillis();

                // 前回のログ収集時位置測位完了時刻を取得
                long beforrCollectionLocationTime = AlogPreferenceUtil.getLocationCompleteTime(context);

                // 前回のログ収集時位置測位完了時刻を出力
                DebugLog.logWarning("ReceiverAlarm", "前回のログ収集の位置測位終了時刻：" +
                        DeviceInfoUtil.getDisplayDateTime(beforrCollectionLocationTime));
                // 前回のログ収集時位置測位から60秒経過前
                if (beforrCollectionLocationTime + 60000L > now) {
                    // 位置情報取得から60秒未経過の場合
                    LogCollectionManager.checkPassiveLocationReceiveCnt2(context, params);

                    // Example: last completion at 1,000,000 ms and now 1,050,000 gives 1,060,000 >
                    // 1,050,000, so the fix is rejected. At now 1,060,000 the sum is not greater,
                    // so it passes.
                    DebugLog.logWarning("ReceiverAlarm", "end - ログ収集不可：AlogSDKログ収集後60秒未経過 - onReceive(Context, Intent)");

                    // 前回のログ収集時の取得位置時刻から60秒未経過である旨のメッセージを通知する。
                    BroadcastMessages.broadcastPassiveReceive(context, "ログ収集後60秒未経過");
                    return;
                }
                // 次回ログ収集可能時間を取得
                long nextCollectionTime = AlogPreferenceUtil.getPassiveLogCollectableTime(context);

                // 次回ログ収集可能時間を出力
                DebugLog.logWarning("ReceiverAlarm", "次回自動測定(他アプリ測位)収集可能時間：" +
                        DeviceInfoUtil.getDisplayDateTime(nextCollectionTime));

                // 次回ログ収集可能時間未経過
                if (nextCollectionTime > now) {
                    // Rejected while the stored next passive collection time is still in the
                    // future; a time equal to now passes.
                    LogCollectionManager.checkPassiveLocationReceiveCnt2(context, params);

                    DebugLog.logWarning("ReceiverAlarm", "end - ログ収集不可：自動測定(他アプリ測位)ログ収集可能時間未経過 - onReceive(Context, Intent)");

                    // 次回のログ収集可能時間未経過である旨のメッセージを通知する。
                    BroadcastMessages.broadcastPassiveReceive(context, "他アプリログ収集可能時間未経");
                    return;
                }

                // GPS時刻ギャップ判定
                if (!LogCollectionManager.checkPassiveLocationTime2(location)) {

                    // The gap between the fix's time and the device time is judged by
                    // checkPassiveLocationTime2.
                    LogCollectionManager.checkPassiveLocationReceiveCnt2(context, params);

                    DebugLog.logWarning("ReceiverAlarm", "end - ログ収集不可：GPS時刻ギャップエラー - checkPassiveLocation(Context, Intent)");

                    // GPS時刻ギャップエラーである旨のメッセージを通知する。
                    BroadcastMessages.broadcastPassiveReceive(context, "GPS時刻ギャップエラー");
                    return;
                }
                //== 時間値チェック ==//

                // Mock位置情報使用時はログを収集しない。
                if (UtilCommon.isRuntimePermissionApi() && location.isFromMockProvider()) {
                    // Mock fixes are only checked when isRuntimePermissionApi is true; otherwise
                    // isFromMockProvider is not consulted.
                    LogCollectionManager.checkPassiveLocationReceiveCnt2(context, params);

                    DebugLog.logWarning("ReceiverAlarm", "end - ログ収集不可：疑似ロケーションON - onReceive(Context, Intent)");

                    //取得位置情報が疑似情報のため不正である旨のメッセージを通知する
                    BroadcastMessages.broadcastPassiveReceive(context, "疑似ロケーションON");
                    return;
                }

                //== 水平取得精度・取得プロバイダチェック ==//

                // 水平精度閾値判定
                if (location.getAccuracy() > 30.0F) {
                    // Accuracy strictly above 30.0 is rejected; exactly 30.0 passes.
                    LogCollectionManager.checkPassiveLocationReceiveCnt2(context, params);
                    DebugLog.logWarning("ReceiverAlarm", "end - ログ収集不可：水平精度閾値以上 - onReceive(Context, Intent)");

                    // 水平精度が閾値以上である旨のメッセージを通知する。
                    BroadcastMessages.broadcastPassiveReceive(context, "水平精度閾値以上");
                    return;
                }
                // GPS以外の位置情報は制限率で間引く
                if(!location.getProvider().equals(LocationManager.GPS_PROVIDER) && params.mPassiveProviderNonGpsRateRestrict >= LogCollectionManager.getRateRestrictRandom2()) {
                    // Non-GPS fixes are thinned out; GPS fixes skip this check. For example, with
                    // mPassiveProviderNonGpsRateRestrict 30, a random value of 50 keeps the fix,
                    // while 30 or below drops it.
                    LogCollectionManager.checkPassiveLocationReceiveCnt2(context, params);
                    DebugLog.logWarning("ReceiverAlarm", "end - ログ収集不可：非GPS制限率 - onReceive(Context, Intent)");

                    // 非GPS制限率である旨のメッセージを通知する。
                    BroadcastMessages.broadcastPassiveReceive(context, "非GPS制限率");
                    return;
                }
                //== 水平取得精度・取得プロバイダチェック ==//

                if(!UtilCommon.isServiceEnabled()) {
                    // ServiceStateManagementを呼びだす。
                    Intent intentService = new Intent(context, ServiceStateManagement.class);
                    // When isServiceEnabled is false, the fix goes to ServiceStateManagement as a
                    // started service. Otherwise it goes to AlogJobService with the params. Either
                    // way "OK" is broadcast, even if startServiceSafely swallowed a start failure.
                    intentService.setAction("com.android.alog.alog_collection_passive");
                    intentService.putExtra("extra_location", location);
                    startServiceSafely(context, intentService);

                } else {

                    // ログ収集
                    AlogJobService.startPassiveCollection(context, location, params);

                }

                // OKである旨のメッセージを通知する。
                BroadcastMessages.broadcastPassiveReceive(context, "OK");
            }
        }

        // Reached after an accepted fix or when the extras or location were missing; the early
        // returns above skip this log.
        DebugLog.logInfo("ReceiverAlarm", "end receivePassiveLocation()");
    }

    /**
     * Starts the service and swallows IllegalStateException and SecurityException after logging
     * them, so a refused start does not end the caller. The caller gets no sign that the start
     * failed.
     */
    public void startServiceSafely(Context context, Intent intent) {
        try {
            context.startService(intent);
        } catch (IllegalStateException e) {
            DebugLog.logInfo("ReceiverAlarm", "startService() IllegalStateException");
        } catch (SecurityException e) {
            DebugLog.logInfo("ReceiverAlarm", "startService() SecurityException");
        }

    }

}
