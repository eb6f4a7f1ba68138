/*
 * Receives service-state, connectivity, phone-state and shutdown broadcasts and keeps the stored
 * out-of-service state used for log collection up to date. onReceive calls goAsync(), wraps the
 * context and intent in an EventWork and hands it to a RunnableRunner. The shared fields
 * pendingResult, work and runner hold that single in-flight broadcast until finish4 clears them.
 * EventWork.run first applies opt-out, collection, enable and operation-mode checks, and disables
 * this receiver component on three of those four failures. It then reads a LogConfigExtended and
 * dispatches on the action to OutOfServiceHelper and AlogPreferenceUtil. While one broadcast is in
 * flight, further intents are dropped rather than queued.
 */
package com.android.alog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 端末状態変化を受け取るブロードキャストを受け取る
 */
public class ReceiverEvent extends BroadcastReceiver {
    /**
     * Set in onReceive and nulled in finish4; holds the work for the broadcast currently being
     * processed.
     */
    public EventWork work;
    /**
     * Created per broadcast in onReceive; finish4 shuts it down and nulls it.
     */
    public RunnableRunner runner;
    /**
     * Non-null only between goAsync() in onReceive and finish4; onReceive uses it as a busy flag
     * to drop overlapping intents.
     */
    public PendingResult pendingResult = null;

    /**
     * Event Work.
     */
    public class EventWork implements Runnable {
        public Context context;
        public Intent intent;

        public EventWork(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }

        /**
         * Processes one broadcast. Every return inside the try, and any caught exception, passes
         * through the finally block, so finish4 always releases the pending result.
         */
        @Override
        public void run() {
            DebugLog.log("ReceiverEvent", "start goAsync() thread name = " + Thread.currentThread().getName());

            try {
                // A null context or intent skips all work; the else branch only logs and returns,
                // and finish4 still runs from finally.
                if (intent != null && context != null) {
                    final String action = intent.getAction();
                    DebugLog.log("ReceiverEvent", "action = " + action);

                    // Opt-outを確認
                    if (AlogPreferenceUtil.getForceOptOutStatus(context)) {
                        // Forced opt-out stops here without disabling this component, unlike the
                        // three checks below.
                        DebugLog.log("ReceiverEvent", "end - Alog Force Opt-out - "
                                + "onReceive(Context, Intent)");
                        return;
                    }

                    // When UtilCommon.checkAndStartCollection fails, this receiver component is
                    // disabled so that later broadcasts stop reaching it; the enable-preference
                    // and operation-mode checks below do the same.
                    if (!UtilCommon.checkAndStartCollection(context, true)) {
                        DeviceInfoUtil.changeComponentEnabledState2(context, "com.android.alog.ReceiverEvent", false);
                        DebugLog.log("ReceiverEvent", "end - API level NG or Permission error - "
                                + "onReceive(Context, Intent)");
                        return;
                    }

                    // Log収集条件の確認。
                    if (!AlogPreferenceUtil.getServiceEnableOnPref(context)) {
                        DebugLog.log("ReceiverEvent", "end - enable off - onReceive(Context, Intent)");
                        DeviceInfoUtil.changeComponentEnabledState2(context, "com.android.alog.ReceiverEvent", false);
                        return;
                    }

                    if (!AlogPrefs.getAlogOperationMode2(context)) {
                        DebugLog.log("ReceiverEvent",
                                "end - Alog Operation Mode off - onReceive(Context, Intent)");
                        DeviceInfoUtil.changeComponentEnabledState2(context, "com.android.alog.ReceiverEvent", false);
                        return;
                    }

                    // Config is read fresh for every broadcast. If it comes back null, or the
                    // boot-completed permission check fails, no action is handled and control
                    // falls through to finish4.
                    DataSetting dataSetting = new DataSetting();
                    dataSetting.readConfigData2(context);
                    LogConfigExtended config = dataSetting.getAlogParam();

                    // 設定取得成功かつ権限がある場合のみ処理する
                    if ((config != null)
                            && OutOfServiceHelper.hasBootCompletedPermission(context, config)) {
                        // Each handled action except phone-state first calls
                        // clearOutOfServicePreference2. For service-state and connectivity, a true
                        // result ends handling before any log is sent.
                        if (UtilConstants.BROADCAST_ACTION_SERVICE_STATE.equals(action)) {
                            if (OutOfServiceHelper.clearOutOfServicePreference2(context, action, config)) {
                                DebugLog.log("ReceiverEvent", "preference clear");
                                return;
                            }

                            // サービス状態が変わった場合
                            if (intent.getExtras() != null) {
                                // Missing extras default to -1, so a missing subscription id is
                                // compared against the stored id like any other value.
                                final int subscriptionId = intent.getIntExtra("subscription", -1);
                                DebugLog.log("ReceiverEvent", "subscription = " + subscriptionId);
                                final int voiceRegState = intent.getIntExtra("voiceRegState", -1);
                                DebugLog.log("ReceiverEvent", "voiceRegState = " + voiceRegState);

                                // Stored status, sector info and recent event are all cleared
                                // before sending. A change of subscription, for example stored 1
                                // and intent 2, therefore starts the new log from empty stored
                                // state.
                                if (AlogPreferenceUtil.getOutOfServiceStatus(context).latestSubscriptionId != subscriptionId) {
                                    // Subscription IDが変わっているため、保持しているサービス状態をクリア
                                    DebugLog.log("ReceiverEvent", "subscriptionID Change clear preference ");
                                    AlogPreferenceUtil.clearOutOfServiceStatus(context);
                                    AlogPreferenceUtil.clearOutOfServiceSectorInfo(context);
                                    AlogPreferenceUtil.clearOutOfServiceRecentEvent(context);
                                }

                                // The true flag and the voice registration state mark this as a
                                // service-state report; the connectivity branch passes false and 0
                                // instead.
                                OutOfServiceHelper.sendOutOfServiceLog2(
                                        context, true, voiceRegState, subscriptionId, 0);
                            }
                        } else if ("com.android.alog.CONNECTIVITY_ACTION".equals(action)
                                || "android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
                            // ネットワークの変更通知の場合。
                            if (OutOfServiceHelper.clearOutOfServicePreference2(context, action, config)) {
                                DebugLog.log("ReceiverEvent", "preference clear");
                                return;
                            }

                            // This branch reads no extras. The subscription id comes from
                            // DeviceInfoUtil and drives the same clear-then-send sequence.
                            final int dataSubscriptionId = DeviceInfoUtil.getDataSubscriptionId();

                            if (AlogPreferenceUtil.getOutOfServiceStatus(context).latestSubscriptionId != dataSubscriptionId) {
                                // Subscription IDが変わっているため、保持しているサービス状態をクリア
                                AlogPreferenceUtil.clearOutOfServiceStatus(context);
                                AlogPreferenceUtil.clearOutOfServiceSectorInfo(context);
                                AlogPreferenceUtil.clearOutOfServiceRecentEvent(context);
                            }

                            OutOfServiceHelper.sendOutOfServiceLog2(
                                    context, false, 0, dataSubscriptionId, 0);
                        } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
                            // 電話の発信もしくは着信ステータスが通知された場合。
                            if (intent.getExtras() != null) {
                                // A null or empty state records nothing. Only OFFHOOK (122) and
                                // RINGING (121) record a recent event; IDLE and any other state
                                // are ignored.
                                final String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                                if (!TextUtils.isEmpty(state)) {
                                    if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                                        // 発信した場合
                                        OutOfServiceHelper.setRecentEvent2(
                                                context, config, 122);
                                    } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                                        // 着信した場合
                                        OutOfServiceHelper.setRecentEvent2(
                                                context, config, 121);
                                    }
                                }
                            }
                        } else if (Intent.ACTION_SHUTDOWN.equals(action)) {
                            // OSが終了した場合。
                            if (OutOfServiceHelper.clearOutOfServicePreference2(context, action, config)) {
                                // On shutdown only the stored out-of-service data is cleared; the
                                // result is merely logged and nothing is sent.
                                DebugLog.log("ReceiverEvent", "preference clear");
                            }
                        }
                    }
                } else {
                    DebugLog.log("ReceiverEvent", "end1 - onReceive(Context, Intent)");
                    return;
                }
            } catch (Exception e) {
                // Any exception ends processing with a log line that omits the exception itself;
                // the finally block still releases the broadcast.
                DebugLog.log("ReceiverEvent", "Exception");
            } finally {
                finish4();
            }
            // Reached only when the try completes without an early return, or after a caught
            // exception.
            DebugLog.log("ReceiverEvent", "end goAsync()");
        }
    }

    /**
     * Finish method.
     */
    public synchronized void finish4() {
        // Called from EventWork.run's finally block and from onReceive when runRunnable2 fails. It
        // is synchronized and null-guarded, so a repeat call finds nothing left to release.
        DebugLog.log("ReceiverEvent", "start - finish()");

        try {
            // PendingResult.finish() ends the asynchronous broadcast opened by goAsync(); clearing
            // the field afterwards lets onReceive accept the next intent.
            if (pendingResult != null) {
                DebugLog.log("ReceiverEvent", "PendingResult.finish()");
                pendingResult.finish();
                pendingResult = null;
            }

            if (work != null) {
                DebugLog.log("ReceiverEvent", "mRunnable set null");
                work = null;
            }

            if (runner != null) {
                DebugLog.log("ReceiverEvent", "mAlogReceiverSub.finish()");
                // The runner is shut down last, after the pending result is finished. Any
                // exception from these steps is logged instead of propagating.
                runner.shutdown();
                runner = null;
            }
        } catch (Exception e) {
            DebugLog.logException("ReceiverEvent", e);
        }

        DebugLog.log("ReceiverEvent", "end - finish()");
    }

    /**
     * Receive broadcast.
     *
     * @param context Context.
     * @param intent Intent.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.log("ReceiverEvent", "start - onReceive(Context, Intent)");

        // A null context or intent is ignored without calling goAsync().
        if (context != null && intent != null) {
            if (pendingResult == null) {
                // goAsync() keeps the broadcast open after onReceive returns, until finish4 calls
                // finish() on the result.
                pendingResult = goAsync();

                work = new EventWork(context, intent);

                runner = new RunnableRunner(work);
                // A false return from runRunnable2 releases the pending result at once, so
                // onReceive does not keep dropping later intents.
                if (!runner.runRunnable2()) {
                    finish4();
                }
            } else {
                // Intents that arrive while another is in progress are dropped, not queued.
                DebugLog.log("ReceiverEvent", "PendingResult not null skip Intent");
            }
        }

        DebugLog.log("ReceiverEvent", "end - onReceive(Context, Intent)");
    }
}
