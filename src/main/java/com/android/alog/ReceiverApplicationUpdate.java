/*
 * Handles app-update broadcasts outside onReceive: onReceive holds the broadcast with goAsync and
 * gives an UpdateRunnable to a RunnableRunner, and finish3 releases the PendingResult, task and
 * runner afterwards. The runnable first repairs stored state, clearing invalid config JSON with
 * its download time and deleting old parameters. It then brings the force opt-out flag and the
 * notify activity's enabled state into line. If collection may start and the service is enabled, a
 * package-replaced action starts a config check and forwards the update to ServiceStateManagement
 * or AlogJobService; if the prefs say disabled, ReceiverEvent is switched off instead.
 */
package com.android.alog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * アプリ更新
 */
public class ReceiverApplicationUpdate extends BroadcastReceiver {

    /**
     * PendingResult
     */
    public PendingResult pendingResult = null;

    /**
     * Runner that executes task; shut down and set to null by finish3.
     */
    public RunnableRunner subscriber;
    public UpdateRunnable task;

    /**
     * Finishes the PendingResult, drops the task and shuts down the runner. Resetting
     * pendingResult to null lets onReceive accept the next intent. Exceptions are logged and
     * swallowed, so the finally block in run cannot throw from here.
     */
    public synchronized void finish3() {
        DebugLog.logInfo("ReceiverApplicationUpdate", "start - finish()");
        try {
            // PendingResult破棄
            if (this.pendingResult != null) {
                DebugLog.logInfo("ReceiverApplicationUpdate", "PendingResult.finish()");
                pendingResult.finish();
                pendingResult = null;
            }
            if (this.task != null) {
                DebugLog.logInfo("ReceiverApplicationUpdate", "mRunnable set null");
                this.task = null;
            }
            if (this.subscriber!= null) {
                DebugLog.logInfo("ReceiverApplicationUpdate", "mAlogReceiverSub.finish()");
                this.subscriber.shutdown();
                this.subscriber = null;
            }
        } catch (Exception ex) {
            DebugLog.logException("ReceiverApplicationUpdate", ex);
        }
        DebugLog.logInfo("ReceiverApplicationUpdate", "end - finish()");
    }

    /**
     * Carries one update broadcast's context and intent into the runner.
     */
    public class UpdateRunnable implements Runnable {

        public Context context;
        public Intent intent;

        public UpdateRunnable(Context contextVal, Intent intentVal) {
            this.context = contextVal;
            this.intent = intentVal;
        }

        @Override
        public void run() {
            DebugLog.logInfo("ReceiverApplicationUpdate", "start goAsync() thread name = " + Thread.currentThread().getName());
            try {
                if (null == this.intent || null == this.context) {
                    DebugLog.logInfo("ReceiverApplicationUpdate", "end1 - onReceive(Context, Intent)");
                    return;
                }

                // This cleanup runs before the action, opt-out or permission checks, so each
                // delivered intent repairs invalid config: the stored config is set to null and
                // its download time to 0.
                String configData = AlogPrefs.getConfigData3(this.context);
                if (!DataSetting.isValidConfigJson(configData)) {
                    DebugLog.logInfo("ReceiverApplicationUpdate", "run(): delete configData and dl time.");
                    AlogPrefs.setConfigData3(this.context, null);
                    AlogPrefs.setConfigDataDlTime3(this.context, 0L);
                }
                // 旧バージョンのパラメータ削除
                AlogPreferenceUtil.deleteOldParameters(this.context);

                String action = intent.getAction();

                DebugLog.logInfo("ReceiverApplicationUpdate", "action=" + action);

                // Opt-out stays on only while disableNotifyActivity returns true. When it returns
                // false, the flag is cleared and processing continues as if not opted out.
                if (AlogPreferenceUtil.getForceOptOutStatus(this.context)) {   // 強制オプトアウト中か
                    if(DeviceInfoUtil.disableNotifyActivity(this.context)) {
                        // 強制オプトアウト中は処理終了
                        DebugLog.logInfo("ReceiverApplicationUpdate", "end - Alog Force Opt-out - onReceive(Context, Intent)");
                        return;
                    }
                    else {
                        //強制オプトアウト機能ONだが、暗黙的Intentを受け取るActivityがない → OFFに変更
                        DebugLog.logWarning("ReceiverApplicationUpdate",
                                "Intent受信用ActivityのAndroidManifestからの定義削除により強制オプトアウト機能OFF");
                        AlogPreferenceUtil.setForceOptOutStatus(this.context, false);
                    }
                } else {
                    // When not opted out and disableNotifyActivity returns true, the
                    // AlogNotifyActivity component is switched on.
                    if(DeviceInfoUtil.disableNotifyActivity(this.context)) {    // 送信用Activityが存在するか
                        DebugLog.logWarning("ReceiverApplicationUpdate", "強制オプトアウト機能：ON");
                        DeviceInfoUtil.changeComponentEnabledState2(this.context, "com.android.alog.AlogNotifyActivity", true);
                    }
                    else {
                        DebugLog.logWarning("ReceiverApplicationUpdate", "強制オプトアウト機能：OFF");
                    }
                }
                // Everything below needs this start check to pass.
                if (!UtilCommon.checkAndStartCollection(this.context, true)) {   // 動作許可確認
                    // API_LEVEL等 本SDKが利用不可状態
                    DebugLog.logInfo("ReceiverApplicationUpdate", "end - API level NG or Permission error - onReceive(Context, Intent)");
                    return;
                }

                if (AlogPreferenceUtil.getServiceEnableOnPref(this.context)) {  // Alog有効判定
                    // 稼働設定準備
                    if (DeviceInfoUtil.checkStartService2(this.context)) {
                        // Only the package-replaced action does further work; any other action
                        // ends here with no change.
                        if (UtilConstants.BROADCAST_ACTION_MY_PACKAGE_REPLACED.equals(action)) {
                            // 設定処理
                            new AlogConfigManager().startConfigDataCheckThread(this.context);

                            // パラメータ取得
                            DataSetting dataSetting = new DataSetting();
                            dataSetting.readConfigData2(this.context);
                            LogConfigExtended params = dataSetting.getAlogParam();

                            // With null params, neither the service start nor applicationUpdate
                            // runs, but the config check thread has already been started.
                            if (params != null) {
                                // SDK有効確認処理
                                if (!UtilCommon.isServiceEnabled()) {
                                    Intent intentService = new Intent(this.context, ServiceStateManagement.class);
                                    intentService.setAction("com.android.alog.application_update");

                                    // Same pattern as startServiceSafely in the alarm receiver: a
                                    // refused start is logged and swallowed, and the start message
                                    // below is logged either way.
                                    try {
                                        this.context.startService(intentService);
                                    } catch (IllegalStateException e) {
                                        DebugLog.logInfo("ReceiverApplicationUpdate", "startService() IllegalStateException");
                                    } catch (SecurityException e) {
                                        DebugLog.logInfo("ReceiverApplicationUpdate", "startService() SecurityException");
                                    }
                                    DebugLog.logInfo("ReceiverApplicationUpdate", "start service - application update");
                                } else {
                                    // アプリ更新処理
                                    AlogJobService.applicationUpdate(this.context, params);
                                }
                            }
                        }
                    }
                } else {
                    // Runs only when the prefs enable flag is off: the ReceiverEvent component is
                    // disabled.
                    DeviceInfoUtil.changeComponentEnabledState2(this.context, "com.android.alog.ReceiverEvent", false);
                }
            } catch (Exception ex) {
                // Only the word is logged; finish3 still runs in the finally block.
                DebugLog.logInfo("ReceiverApplicationUpdate", "Exception");
            } finally {
                // PendingResultの破棄
                finish3();
            }
            // Async処理終了
            DebugLog.logInfo("ReceiverApplicationUpdate", "end goAsync()");
        }

    }

    /**
     * Andoridアラーム受信時処理
     *
     * @param context コンテキスト
     * @param intent  インテント
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // Accepts one broadcast at a time: while a PendingResult is held, new intents are logged
        // and dropped. A null context or intent skips goAsync entirely.
        DebugLog.logInfo("ReceiverApplicationUpdate", "start - onReceive(Context, Intent)");

        if ((context != null) && (intent != null)) {

            // PendingResult作成/確認
            if (null == this.pendingResult) {
                /**
                 * アラーム受信時処理 PendingResult作成
                 */
                this.pendingResult = goAsync();

                this.task = new UpdateRunnable (
                        context,
                        intent);

                RunnableRunner runner = new RunnableRunner(task);

                this.subscriber = runner;

                // When runRunnable2 returns false, finish3 releases everything at once so later
                // intents are not dropped forever.
                if (!this.subscriber.runRunnable2()) {
                    this.finish3();
                }
            } else {
                DebugLog.logInfo("ReceiverApplicationUpdate", "PendingResult not null skip Intent");
            }
        }

        DebugLog.logInfo("ReceiverApplicationUpdate", "end - onReceive(Context, Intent)");

    }

}
