/*
 * Handles airplane-mode, boot, quickboot, SIM-state, restart and app foreground/background
 * broadcasts. It responds by starting the collection service or its jobs, scheduling a delayed
 * restart, or recording recent events. onReceive calls goAsync() and wraps the intent in a
 * ServiceStartWork that a RunnableRunner runs. finish5 then releases the pending result and clears
 * the shared fields. ServiceStartWork.run applies opt-out, collection and enable checks, then
 * dispatches on the action using a LogConfigExtended read for each broadcast. sendStartService2
 * either starts ServiceStateManagement or reschedules jobs, and sendServiceRestartBroadcast2 arms
 * an alarm that sends the restart action back to this receiver.
 */
package com.android.alog;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * サービスの開始処理を担当するレシーバクラス
 */
public class ReceiverServiceStart extends BroadcastReceiver {
    public ServiceStartWork work;
    public RunnableRunner runner;
    /**
     * Non-null from goAsync() in onReceive until finish5; while set, new intents are dropped.
     */
    public PendingResult pendingResult = null;

    /**
     * Start Work.
     */
    public class ServiceStartWork implements Runnable {
        public Context context;
        public Intent intent;

        public ServiceStartWork(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }

        /**
         * Every path through the try, including the early returns, ends in finish5 via the finally
         * block.
         */
        @Override
        public void run() {
            DebugLog.log("ReceiverServiceStart",
                    "start goAsync() thread name = " + Thread.currentThread().getName());

            try {
                if (intent != null && context != null) {
                    final String action = intent.getAction();
                    DebugLog.log("ReceiverServiceStart",
                            "action = " + action);

                    // Opt-outを確認
                    if (AlogPreferenceUtil.getForceOptOutStatus(context)) {
                        DebugLog.log("ReceiverServiceStart", "end - Alog Force Opt-out - "
                                + "onReceive(Context, Intent)");
                        return;
                    }

                    // Unlike ReceiverEvent, a failed collection check or a disabled enable
                    // preference returns here without disabling any component.
                    if (!UtilCommon.checkAndStartCollection(context, true)) {
                        DebugLog.log("ReceiverServiceStart", "end - API level NG or Permission error - "
                                + "onReceive(Context, Intent)");
                        return;
                    }

                    // Log収集条件の確認。
                    if (!AlogPreferenceUtil.getServiceEnableOnPref(context)) {
                        DebugLog.log("ReceiverServiceStart",
                                "end2 - enable off - onReceive(Context, Intent)");
                        return;
                    }

                    // Boot and quickboot skip the operation-mode gate because their branch below
                    // checks it itself, and still starts the config check thread when the mode is
                    // off. For other actions, an off mode disables the ReceiverEvent component,
                    // not this one.
                    if (!Intent.ACTION_BOOT_COMPLETED.equals(action)
                            && !UtilConstants.BROADCAST_ACTION_HTC_QUICKBOOT_POWERON.equals(action)) {
                        // BootCompleted、Quickboot以外の場合はAlogConfigStore値を参照。
                        if (!AlogPrefs.getAlogOperationMode2(context)) {
                            DebugLog.log("ReceiverServiceStart",
                                    "end - Alog Operation Mode off - onReceive(Context, Intent)");
                            DeviceInfoUtil.changeComponentEnabledState2(context, "com.android.alog.ReceiverEvent",
                                    false);
                            return;
                        }
                    }

                    DataSetting dataSetting = new DataSetting();
                    dataSetting.readConfigData2(context);
                    LogConfigExtended config = dataSetting.getAlogParam();

                    // A null config means no action is handled and control goes straight to
                    // finish5.
                    if (config != null) {
                        if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(action)) {
                            // Nothing, not even the recent event, is recorded unless
                            // checkStartService2 allows a start.
                            if (DeviceInfoUtil.checkStartService2(context)) {
                                final int requestCode;

                                // A missing state extra defaults to false and is handled as
                                // airplane mode off, which starts the service and records 100; on
                                // records 101 without starting anything.
                                final boolean airPlaneModeOn = intent.getBooleanExtra("state", false);

                                if (!airPlaneModeOn) {
                                    sendStartService2(context);
                                    DebugLog.log("ReceiverServiceStart", "start service - airPlaneMode OFF");
                                    requestCode = 100;
                                } else {
                                    requestCode = 101;
                                }

                                OutOfServiceHelper.setRecentEvent2(
                                        context, config, requestCode);
                            }
                        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)
                                || UtilConstants.BROADCAST_ACTION_HTC_QUICKBOOT_POWERON.equals(action)) {
                            // With operation mode on, the service starts immediately if allowed;
                            // otherwise a restart is attempted through an alarm five minutes
                            // later.
                            if (AlogPrefs.getAlogOperationMode2(context)) {
                                // AlogConfigStoreの値が動作中の場合。
                                if (DeviceInfoUtil.checkStartService2(context)) {
                                    sendStartService2(context);
                                    DebugLog.log("ReceiverServiceStart", "start service - boot complete");
                                } else {
                                    sendServiceRestartBroadcast2(context);
                                    DebugLog.log("ReceiverServiceStart", "restart broadcast - boot complete");
                                }

                                // The boot recent event (110) is recorded only when
                                // clearOutOfServicePreference2 returns true.
                                if (OutOfServiceHelper.clearOutOfServicePreference2(context, action, config)) {
                                    OutOfServiceHelper.setRecentEvent2(
                                            context, config, 110);
                                }
                            }

                            // Runs for every boot or quickboot broadcast with a non-null config,
                            // regardless of operation mode.
                            AlogConfigManager alogConfigManager = new AlogConfigManager();
                            alogConfigManager.startConfigDataCheckThread(context);
                        } else if (UtilConstants.BROADCAST_ACTION_SIM_STATE_CHANGED.equals(action)) {
                            // SIMの状態が変化した場合。
                            if (DeviceInfoUtil.checkStartService2(context)) {
                                // サービス起動ができる場合はサービスを起動する。
                                sendStartService2(context);
                                DebugLog.log("ReceiverServiceStart", "start service - sim state change");
                            }
                        } else if ("com.android.alog.restart".equals(action)) {
                            // サービスを復帰する場合。
                            if (DeviceInfoUtil.checkStartService2(context)) {
                                // サービス起動ができる場合はサービスを起動する。
                                sendStartService2(context);
                                DebugLog.log("ReceiverServiceStart", "start service - restart");
                            }
                        } else if ("com.android.alog.notify_app_foreground".equals(action)
                                || "com.android.alog.notify_app_background".equals(action)) {
                            // アプリのフォアグラウンド/バックグラウンド通知の場合。
                            sendNotify2(context, action, config);
                        }
                    }
                } else {
                    DebugLog.log("ReceiverServiceStart", "end1 - onReceive(Context, Intent)");
                    return;
                }
            } catch (Exception e) {
                // Exceptions are logged without detail; finish5 still runs from finally.
                DebugLog.log("ReceiverServiceStart", "Exception");
            } finally {
                finish5();
            }

            DebugLog.log("ReceiverServiceStart", "end goAsync()");
        }
    }

    /**
     * Finish method.
     */
    public synchronized void finish5() {
        // Uses the same release order as ReceiverEvent.finish4: finish the pending result, drop
        // the work, then shut down the runner, each only if it is still set.
        DebugLog.log("ReceiverServiceStart", "start - finish()");

        try {
            if (pendingResult != null) {
                DebugLog.log("ReceiverServiceStart", "PendingResult.finish()");
                pendingResult.finish();
                pendingResult = null;
            }

            if (work != null) {
                DebugLog.log("ReceiverServiceStart", "mRunnable set null");
                work = null;
            }

            if (runner != null) {
                DebugLog.log("ReceiverServiceStart", "mAlogReceiverSub.finish()");
                runner.shutdown();
                runner = null;
            }
        } catch (Exception e) {
            DebugLog.logException("ReceiverServiceStart", e);
        }

        DebugLog.log("ReceiverServiceStart", "end - finish()");
    }

    /**
     * Receive broadcast.
     *
     * @param context Context.
     * @param intent Intent.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.log("ReceiverServiceStart", "start - onReceive(Context, Intent)");

        if (context != null && intent != null) {
            // A non-null pendingResult means an earlier broadcast is still being processed, so
            // this intent is dropped.
            if (pendingResult == null) {
                pendingResult = goAsync();

                work = new ServiceStartWork(context, intent);
                runner = new RunnableRunner(work);
                // A false return from runRunnable2 releases the pending result immediately instead
                // of waiting for the work's finally block.
                if (!runner.runRunnable2()) {
                    finish5();
                }
            } else {
                DebugLog.log("ReceiverServiceStart", "PendingResult not null skip Intent");
            }
        }

        DebugLog.log("ReceiverServiceStart", "end - onReceive(Context, Intent)");
    }

    /**
     * サービスを開始する
     *
     * @param context Context
     */
    public final void sendStartService2(Context context) {
        DebugLog.log("ReceiverServiceStart", "start - sendStartService(Context)");

        // When UtilCommon.isServiceEnabled() is false, the ServiceStateManagement service is
        // started with the service_start action; otherwise collection is driven through
        // AlogJobService jobs.
        if (!UtilCommon.isServiceEnabled()) {
            Intent intent = new Intent(context, ServiceStateManagement.class);
            intent.setAction("com.android.alog.service_start");

            try {
                // startService can throw IllegalStateException when the app may not start a
                // background service, and SecurityException when it lacks permission; both are
                // logged and the start is abandoned.
                context.startService(intent);
            } catch (IllegalStateException e) {
                DebugLog.log("ReceiverServiceStart", "startService() IllegalStateException");
            } catch (SecurityException e) {
                DebugLog.log("ReceiverServiceStart", "startService() SecurityException");
            }
        } else {
            // Config is re-read here because the method takes only a context.
            DataSetting dataSetting = new DataSetting();
            dataSetting.readConfigData2(context);
            LogConfigExtended config = dataSetting.getAlogParam();

            // Every job id from getJobIdList2 is cancelled first, so the scheduled check and
            // startJobs below act on the job set left after cancelling.
            AlogJobService.cancelJobs(
                    context, UtilCommon.getJobIdList2(context), null);

            // auto_collection is scheduled only when isJobScheduled reports it absent after the
            // cancel.
            if (!AlogJobService.isJobScheduled(context,
                    "auto_collection")) {
                AlogJobService.scheduleAutoCollectionJob(context, config);
            }

            AlogJobService.startJobs(context, config, true);
        }

        DebugLog.log("ReceiverServiceStart", "end - sendStartService(Context)");
    }

    /**
     * サービス再起動ブロードキャストを送信する。
     *
     * @param context Context
     */
    public final void sendServiceRestartBroadcast2(Context context) {
        DebugLog.log("ReceiverServiceStart", "start - sendServiceRestartBroadcast(Context)");

        // 5分後
        final long alertTime = Calendar.getInstance().getTimeInMillis()
                + 300000L;

        // The alarm fires at the current time plus 300000 ms (for example, 1,000,000 ms gives
        // 1,300,000 ms) and delivers the restart action back to this receiver. That branch starts
        // the service only if checkStartService2 allows it and arms no further alarm.
        Intent intent = new Intent(context, ReceiverServiceStart.class);
        intent.setAction("com.android.alog.restart");

        PendingIntent sender = DeviceInfoUtil
                .getBroadcastPendingIntent2(
                        context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // AlarmManager.RTC uses wall-clock time and does not wake the device, so the restart can
        // arrive later than five minutes if the device is asleep.
        UtilCommon.setAlarm3(
                context, AlarmManager.RTC, alertTime, sender);

        DebugLog.log("ReceiverServiceStart", "set alarm: action=" + intent.getAction()
                + " time=" + DeviceInfoUtil.getDisplayDateTime(alertTime));

        DebugLog.log("ReceiverServiceStart", "end - sendServiceRestartBroadcast(Context)");
    }

    /**
     * アプリのフォアグラウンド/バックグラウンド状態をジョブに通知する。
     *
     * @param context context
     * @param cmd com.android.alog.notify_app_foreground or
     *            com.android.alog.notify_app_background
     * @param config ログ設定情報
     */
    public final void sendNotify2(Context context, String cmd, LogConfigExtended config) {
        DebugLog.log("ReceiverServiceStart", "start - sendNotify(Context,String)");
        // Foreground/background notifications are forwarded only when
        // UtilCommon.isAndroid10OrLater() returns true; otherwise the command is dropped.
        if (UtilCommon.isAndroid10OrLater()) {
            // Only the background action maps to notify_background; any other cmd, including the
            // foreground action, runs notify_foreground.
            if (cmd.equals("com.android.alog.notify_app_background")) {
                AlogJobService.executeJob(context, config,
                        "notify_background", false);
            } else {
                AlogJobService.executeJob(context, config,
                        "notify_foreground", false);
            }
        }
        DebugLog.log("ReceiverServiceStart", "end - sendNotify(Context,String)");
    }
}
