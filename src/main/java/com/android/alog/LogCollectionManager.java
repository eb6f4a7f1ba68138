package com.android.alog;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import java.util.Calendar;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Manager class that manages the overall state of alog library.
 */
public class LogCollectionManager {

    /** Definition of alog library state */
    // No state
    static final int SERVICE_STATE_NONE       = 0;
    // Collection status
    static final int SERVICE_STATE_COLLECTION = 1;
    // Delete status
    static final int SERVICE_STATE_DELETE     = 2;
    // Send status
    static final int SERVICE_STATE_SEND       = 3;

    // Method to forcibly stop log collection when a specified time has passed since
    // log collection was started
    public static class LogForceStopTimerTask implements Runnable {
        /** Callback for stopping log collection */
        public ResultListener callback;

        /** Constructor */
        public LogForceStopTimerTask(ResultListener listener) {
            // The listener passed here is the same one given to the collection thread, so it hears
            // both the result and the timeout.
            callback = listener;
        }

        /** Execution processing */
        @Override
        public void run() {
            DebugLog.logInfo(LOG_TAG, "start - LogForceStopTimerTask:run() thread name = " + Thread.currentThread().getName());

            // Check if callback is set before timeout
            if (callback != null) {
                // The callback is cleared after delivery, so onDone fires at most once per task.
                callback.onDone();
                callback = null;
            }

            DebugLog.logInfo(LOG_TAG, "end - LogForceStopTimerTask:run()");
        }
    }

    // Class to catch exceptions in threads
    public static class ExceptionCatchHandler implements Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread th, Throwable ex) {
            // This only logs. The thread whose exception reached here still ends.
            DebugLog.logInfo(LOG_TAG, "start - uncaughtException(Thread,Throwable)");
            DebugLog.logInfo(LOG_TAG, "Thread    = " + th.toString());
            DebugLog.logInfo(LOG_TAG, "Throwable = " + ex.toString());
            DebugLog.logInfo(LOG_TAG, "end - uncaughtException(Thread,Throwable)");
        }
    }

    /** Definition of tag for log output */
    private static final String LOG_TAG = "ServiceStateManagementInternal";

    // User defined exception handler
    public ExceptionCatchHandler exceptionHandler;

    // Timeout timer for log collection processing
    public ScheduledExecutorService timeoutExecutor;

    // Parent class of timeout timer Run class in log collection process
    public LogForceStopTimerTask forceStopTask;

    // Class that manages the sending process after log collection is completed
    public LogSendManager sendManager;

    // Thread class for log collection
    public CommunicationThread communicationThread = null;

    /** Service state (no state/during collection/deletion/log sending) */
    public int serviceState = SERVICE_STATE_NONE;

    /** Service information (service running/stopped) */
    public boolean running = false;

    /** Constructor */
    public LogCollectionManager() {

        DebugLog.logInfo(LOG_TAG, "start - ServiceStateManagementInternal()");

        // The field is always null at this point, so each manager gets one handler, which
        // startCommunicationThread2 hands to every collection thread.
        if (exceptionHandler == null) {
            DebugLog.logInfo(LOG_TAG, "create ExceptionCatchHandler Class");
            exceptionHandler = new ExceptionCatchHandler();
        }
        DebugLog.logInfo(LOG_TAG, "end - ServiceStateManagementInternal()");
    }

    /**
     * Calculates the first startup time.
     * Steps
     * 1.Get a device-specific number (token)
     * 2.Convert the token to a random value.
     * 3. Timer ms = random_value (0 - automatic log collection interval)
     *
     * @param ms Automatic log collection interval (ms)
     * @return alarm time
     */
    public static long getFirstLogTime2(int ms) {

        DebugLog.logInfo(LOG_TAG, "start - getFirstLogTime()");

        UUID uuid = DeviceInfoUtil.getUuid2();

        if (uuid == null) {
            DebugLog.logInfo(LOG_TAG, "end1 - getFirstLogTime() ");
            return -1L;
        }

        // Seeding Random with the UUID hash makes the first nextInt identical on every call on the
        // same device, so the first collection offset stays fixed across restarts. ms must be
        // positive or nextInt throws IllegalArgumentException. The result is 0 to ms-1, or -1 when
        // no UUID is available. Example: ms = 3600000 gives 0 to 3599999.
        long uuidLong = uuid.hashCode();
        Random rand = new Random(uuidLong);

        DebugLog.logInfo(LOG_TAG, "end - getFirstLogTime()");

        return (rand.nextInt(ms));
    }

    /**
     * Calculate the collection time.
     * If it is the first time (lastTime=0), set the first collection time.
     * If the lastTime is past, move it forward by whole intervals.
     * If the lastTime is more than one interval in the future, move it back by whole intervals.
     *
     * @param autoLogInterval Automatic log collection interval (ms)
     * @param currentTime current time
     * @return time collection
     */
    public static long calcAutoLogTime2(Context context, int autoLogInterval, long currentTime) {

        DebugLog.logInfo(LOG_TAG, "start - calcAutoLogTime(Context,int,long)");

        // The time of the next log collection (Take it from the database)
        long lastTime = AlogPreferenceUtil.getCollectionLogNextTime(context);

        DebugLog.logInfo(LOG_TAG, "Before AutoLog time = " + DeviceInfoUtil.getDisplayDateTime(lastTime));

        long nextTime;
        if (lastTime == 0L) {
            // If lastTime is not set yet, set the random number of the terminal to the current time.
            long first_log_time = getFirstLogTime2(autoLogInterval);

            // -1 means no UUID was available. setAlarmLog2 then sets no alarm and stores nothing.
            if (first_log_time == -1L) {
                DebugLog.logInfo(LOG_TAG, "end2 - calcAutoLogTime(Context,int,long)");
                return -1L;
            }
              
            // The first collection lands within one interval of now, at an offset that is fixed
            // per device.
            nextTime = currentTime + first_log_time;

        } else if (lastTime <= currentTime) {
            // If last time is past
            DebugLog.logInfo(LOG_TAG, "Past Time");
            // count is fractional, not rounded to whole intervals, so lastTime + count * interval
            // comes out at currentTime + interval. Example: interval 1000, lastTime 1000,
            // currentTime 4500 gives count 4.5 and nextTime 5500.
            double count = (currentTime - lastTime) / (double) autoLogInterval + 1.0;
            // 600000 to 28800000 ms is 10 minutes to 8 hours. Only inside this range, and only on
            // Android 12 or later, is the per-device span used instead of the plain interval.
            if (UtilCommon.isAndroid12OrLater() && autoLogInterval >= 600000 
                && 28800000 >= autoLogInterval) {
                
                // for android 31 or later
                nextTime = lastTime + (long) (count * getAutoLogTimeOver312(autoLogInterval));
                // The device span is 60% to 140% of the interval, or -1 with no UUID, so count *
                // span can still end at or before now. Example: interval 3600000, a gap of 7200000
                // and a span of 2160000 give count 3.0, and 6480000 is less than 7200000. In that
                // case the time restarts from now plus the device offset.
                if (nextTime <= currentTime) {
                    nextTime = currentTime + getFirstLogTime2(autoLogInterval);
                }
            } else{
                nextTime = lastTime + (long) (count * autoLogInterval);
            }

        } else if (lastTime > currentTime + autoLogInterval) {
            // If last time is future
            DebugLog.logInfo(LOG_TAG, "Future Time");
            // Mirror of the past case. count = gap / interval - 1, so nextTime lands at
            // currentTime + interval. Example: currentTime 0, lastTime 5000, interval 1000 gives
            // count 4.0 and nextTime 1000.
            double count = (lastTime - currentTime) / (double) autoLogInterval - 1.0;
            if (UtilCommon.isAndroid12OrLater() && autoLogInterval >= 600000 
                && 28800000 >= autoLogInterval) {
                
                // for android 31 or later
                nextTime = lastTime - (long) (count * getAutoLogTimeOver312(autoLogInterval));
                // A span above the interval can pull the result before now. Example: interval
                // 3600000, a gap of 18000000 and a span of 5000000 give count 4.0 and nextTime =
                // currentTime - 2000000, so the time restarts from now.
                if (nextTime <= currentTime) {
                    nextTime = currentTime + getFirstLogTime2(autoLogInterval);
                }
            } else{
                nextTime = lastTime - (long) (count * autoLogInterval);
            }
            
        } else {
            // If last time is within the range of current time to current time + interval
            nextTime = lastTime;
        }

        // If the result is still not in the future, the stored time is reset to 0 so the next call
        // takes the first-time branch. The past value is still returned to the caller.
        if (nextTime <= currentTime) {
            // If it is still in the past, reset the stored next collection time
            AlogPreferenceUtil.setCollectionLogNextTime(context, 0L);
            DebugLog.logInfo(LOG_TAG, "alarm time past time");
            BroadcastMessages.broadcastNextSet(context, 0, 0L, -1);
        }

        DebugLog.logInfo(LOG_TAG, "end - calcAutoLogTime(Context,int,long) alarmTime = " + DeviceInfoUtil.getDisplayDateTime(nextTime));

        return nextTime;
    }

    /**
     * To calculate autolog time for android 31 and above.
     * Returns a device-fixed value between 60% and 140% of the interval time of autolog.
     *
     * @param autoLogInterval Automatic log collection interval (ms)
     * @return alarm time
     */
    public static long getAutoLogTimeOver312(int autoLogInterval) {
        DebugLog.logInfo(LOG_TAG, "start - getAutoLogTimeOver31()");

        UUID uuid = DeviceInfoUtil.getUuid2();
        // autoLogInterval / 1000 is integer division before the widening to double, so 3600500 ms
        // becomes 3600 s. Example for 3600000: min 2160, max 5040, and nextInt(2880) gives 2160 to
        // 5039 s, returned as 2160000 to 5039000 ms. 140% itself is never returned. The nextInt
        // bound must be positive; in the 600000 to 28800000 range used by calcAutoLogTime2 it is
        // at least 480 (600 s gives 360 to 839 s).
        double intervalSec = autoLogInterval / 1000;
        long minPercentage = (long) (0.6 * intervalSec);
        long maxPercentage = (long) (intervalSec * 1.4);

        // The bounds are computed before this check, but with no UUID the result is -1 and they
        // are unused.
        if (uuid == null) {
            DebugLog.logInfo(LOG_TAG, "end1 - getAutoLogTimeOver31() ");
            return -1L;
        } 
        
        //uuid is always the same value on the same device. Even if it restarted
        long uuidLong = uuid.hashCode();
        
        // 60 ～ 140% of autologinterval (seconds)
        long differentRandom = new Random(uuidLong).nextInt((int) (maxPercentage - minPercentage)) + minPercentage;
        DebugLog.logInfo(LOG_TAG, "minSpan : " + minPercentage * 1000L);
        DebugLog.logInfo(LOG_TAG, "maxSpan : " + maxPercentage * 1000L);

        DebugLog.logInfo(LOG_TAG, "result  : " + differentRandom * 1000L);

        DebugLog.logInfo(LOG_TAG, "end - getAutoLogTimeOver31()");

        return differentRandom * 1000L;
    }

    /**
     * Get the collection timing of backlight lighting.
     * Steps
     * 1.Get a device specific number (token) 2. Convert token to random value
     * 3. Timer ms = random_value (10 to 30 seconds)
     *
     * @return alarm delay time (ms)
     */
    public static long getBacklightCollectionTime2() {

        DebugLog.logInfo(LOG_TAG, "start - getBacklightCollectionTime()");

        UUID uuid = DeviceInfoUtil.getUuid2();

        if (uuid == null) {
            DebugLog.logInfo(LOG_TAG, "end1 - getBacklightCollectionTime() ");
            return -1L;
        }

        long uuidLong = uuid.hashCode();
        Random rand = new Random(uuidLong);

        // 10 ～ 30 seconds
        int ret = (rand.nextInt(21) + 10) * 1000;

        DebugLog.logInfo(LOG_TAG, "getBacklightCollectionTime() ret=" + (ret / 1000));

        DebugLog.logInfo(LOG_TAG, "end - getBacklightCollectionTime()");

        return ret;
    }

    /**
     * Get a passive location log collection time interval.
     *
     * @return passive location log collection time interval (ms)
     */
    public static long getPassiveLogSpan2() {

        DebugLog.logInfo(LOG_TAG, "start - getPassiveLogSpan()");

        UUID uuid = DeviceInfoUtil.getUuid2();

        if (uuid == null) {
            DebugLog.logInfo(LOG_TAG, "end1 - getPassiveLogSpan() ");
            return -1L;
        }

        long uuidLong = uuid.hashCode();
        Random rand = new Random(uuidLong);

        // Random number of terminals (150 sec to 450 sec)
        int ret = rand.nextInt(300000) + 150000;

        DebugLog.logInfo(LOG_TAG, "ret=" + ret);

        DebugLog.logInfo(LOG_TAG, "end - getPassiveLogSpan()");

        return ret;
    }

    /**
     * Obtain the timing judgment value of rate limiting.
     *
     * @return discrimination value
     */
    public static long getRateRestrictRandom2() {

        DebugLog.logInfo(LOG_TAG, "start - getRateRestrictRandom()");

        UUID uuid = DeviceInfoUtil.getUuid2();

        if (uuid == null) {
            DebugLog.logInfo(LOG_TAG, "end1 - getRateRestrictRandom() ");
            return -1L;
        }

        long uuidLong = uuid.hashCode();
        Random rand = new Random(uuidLong);

        // Random number of terminals (1 - 100)
        int ret = (int) (rand.nextInt(100) + 1);

        DebugLog.logInfo(LOG_TAG, "ret=" + ret);

        DebugLog.logInfo(LOG_TAG, "end - getRateRestrictRandom()");

        return ret;
    }

    /**
     * Get the collection interval (minimum unit of collection) of automatic log collection return : 300000ms (initial
     * value)
     * 
     * @return automatic log collection interval minimum value (ms)
     */
    public final int getAutoLogTimeThreshold2() {

        DebugLog.logInfo(LOG_TAG, "start - getAutoLogTimeThreshold()");

        DebugLog.logInfo(LOG_TAG, "end - getAutoLogTimeThreshold()");

        // 5 minutes. isAlogStart2 refuses auto and backlight collection that starts more than this
        // after its alarm time.
        return 300000;
    }

    /**
     * Timer initialization and start.
     * For log collection timeout
     *
     * @param listener Callback for processing when timeout.
     */
    public final void startTimeoutTimer2(ResultListener listener) {
        DebugLog.logInfo(LOG_TAG, "startTimeoutTimer()");

        // Each call creates a new executor, with the timeout firing after 40 s. clearTimeoutTimer2
        // shuts down only the executor held in the field.
        timeoutExecutor = Executors.newSingleThreadScheduledExecutor();
        forceStopTask = new LogForceStopTimerTask(listener);
        timeoutExecutor.schedule(forceStopTask, 40000L, TimeUnit.MILLISECONDS);
    }

    /**
     * Delete log collection timeout timer from memory.
     */
    public void clearTimeoutTimer2() {
        DebugLog.logInfo(LOG_TAG, "clearTimeoutTimer()");

        if (timeoutExecutor != null) {
            // shutdownNow discards the pending task, so no timeout callback comes after a clear
            // that happens before the 40 s have passed.
            timeoutExecutor.shutdownNow();
            timeoutExecutor = null;
            DebugLog.logInfo(LOG_TAG, "clearTimeoutTimer - mScheduleLogCollectTimer");
        }

        if (forceStopTask != null) {
            forceStopTask = null;
            DebugLog.logInfo(LOG_TAG, "clearTimeoutTimer - mLogForceStopTimerTask");
        }
    }

    /**
     * Reset the class for log collection in memory.
     */
    public synchronized void clearCommunicationThread2() {
        DebugLog.logInfo(LOG_TAG, "start - clearCommunicationThread()");

        if (communicationThread != null) {
            // The listener is detached first, so a result the thread produces later is not
            // delivered. join(1L) waits at most 1 ms, so the thread may still be running when it
            // is reset and dropped.
            communicationThread.clearResultListener2();
            try {
                communicationThread.join(1L);
            } catch (InterruptedException e) {
                DebugLog.logException(LOG_TAG, e);
            } catch (IllegalArgumentException e) {
                DebugLog.logException(LOG_TAG, e);
            }
            communicationThread.reset();
            communicationThread = null;

            DebugLog.logInfo(LOG_TAG, "clearInstance - mCommunicationThread");
        }
        DebugLog.logInfo(LOG_TAG, "end - clearCommunicationThread()");
    }

    /**
     * Returns the current running state.
     *
     * @return Current running state. true: Running, false: Not running
     */
    public boolean isRunning() {
        return this.running;
    }

    /**
     * Get service state.
     * @return service state
     */
    public int getServiceState() {
        return this.serviceState;
    }

    /**
     * Determine if you can log.
     *
     * @param context application context
     * @param logCollectMode log collection type (WiFi/Cell/GPS only)
     * @param logType Type of log collection (for automatic collection, for manual collection)
     * @param currentTime alarm time of this collection (ms)
     * @param isForeGround Whether or not the application is in the foreground
     * @param param alog library behavioral parameters
     * @param boostLog whether bootstrap log collection 
     * @return 0: allowed to collect logs, -1: log collection not allowed
     */
    public final int isAlogStart2(Context context, int logCollectMode, int logType, long currentTime, boolean isForeGround, LogConfigExtended param, boolean boostLog) {

        // Checks run in a fixed order. The first failure broadcasts its own code through
        // broadcastAutoLogStart and returns -1; 0 comes only when every check passes. currentTime
        // is the alarm time, and currentTimestamp is the wall clock at the time of the check.
        DebugLog.logWarning(LOG_TAG, "start - isAlogStart() logCollectMode = " + logCollectMode + ", logType = "
            + logType + ", isForeground = " + isForeGround + ", boostLog = " + boostLog);

        int logCount = 0; // Total number of logs collected for type of log
        int logMaxCount = 0; // Maximum number of logs per day
        int logEnable = 0; // Log collection valid / invalid
        int startInterval = 0; // Log collection interval
        int logRateRestrict = 0; // Log collection restriction rate
        int logWifiRateRestrict = 0; // Log collection restriction rate in Wi-Fi restriction
        // For backlight types this is replaced by the app's actual foreground state. It is used
        // only by the Data Saver check.
        boolean appForeGround = isForeGround; // Foreground state used for the data saver check

        // Time information in application
        long currentTimestamp = System.currentTimeMillis();

        // Discard process when log collection is not running
        if(!this.running) {

            DebugLog.logWarning(LOG_TAG, "end - ログ収集不可：サービス停止状態 - isAlogStart()");

            //Broadcast send
            BroadcastMessages.broadcastAutoLogStart(context, logType, 4);

            // Return error
            return -1;
        }

        // Discard processing when collecting other logs
        if(CommunicationThread.isRunning()) {

            DebugLog.logWarning(LOG_TAG, "end - ログ収集不可：ログ収集中 - isAlogStart()");

            //Broadcast send
            BroadcastMessages.broadcastAutoLogStart(context, logType, 5);

            // Return error
            return -1;
        }

        if (param == null) {

            DebugLog.logWarning(LOG_TAG, "end - ログ収集不可：パラメータ取得失敗 - isAlogStart()");

            //Broadcast send
            BroadcastMessages.broadcastAutoLogStart(context, logType, 6);

            // Return error
            return -1;
        }

        if(2200 == logType || boostLog){
            // boostLog selects the auto parameters whatever logType is. Intervals are configured
            // in seconds. The native interval and limits apply when UtilCommon.isServiceEnabled is
            // true.
            startInterval = UtilCommon.isServiceEnabled() ? param.mAutoLogNativeCollectionInterval * 1000 : param.mAutoLogCollectionInterval * 1000;

            logWifiRateRestrict = param.mAutoLogWifiRateRestrict;
            if (isForeGround) {
                logEnable = param.mAutoLogFGEnable;
                logCount = AlogPreferenceUtil.getCollectionLogCountAutoFG(context);
                logMaxCount = UtilCommon.isServiceEnabled() ? param.mAutoLogNativeFGCountLimit : param.mAutoLogFGCountLimit;
                logRateRestrict = param.mAutoLogFGRateRestrict;

                if(boostLog){
                    DebugLog.logWarning(LOG_TAG, "----- notifyAppForeground Log FG Param -----");
                } else {
                    DebugLog.logWarning(LOG_TAG, "----- Auto Log FG Param -----");
                }

            } else {
                logEnable = param.mAutoLogBGEnable;
                logCount = AlogPreferenceUtil.getCollectionLogCountAutoBG(context);
                logMaxCount = UtilCommon.isServiceEnabled() ? param.mAutoLogNativeBGCountLimit : param.mAutoLogBGCountLimit;
                logRateRestrict = param.mAutoLogBGRateRestrict;

                if(boostLog){
                    DebugLog.logWarning(LOG_TAG, "----- notifyAppForeground Log BG Param -----");
                } else {
                    DebugLog.logWarning(LOG_TAG, "----- Auto Log BG Param -----");
                }
            }
        } else if (UtilCommon.isWithinCodeRange(logType)) {

            appForeGround = UtilCommon.isForeGround2(context);
            logWifiRateRestrict = param.mBackLightWifiRateRestrict;
            if (isForeGround) {
                logEnable = param.mBackLightFGEnable;
                startInterval = param.mBackLightFGInterval * 1000;
                logCount = AlogPreferenceUtil.getCollectionLogCountBackLightFG(context);
                logMaxCount = param.mBackLightFGCountLimit;
                logRateRestrict = param.mBackLightFGRateRestrict;

                DebugLog.logWarning(LOG_TAG, "----- BackLight Log FG Param -----");

            } else {
                logEnable = param.mBackLightBGEnable;
                startInterval = param.mBackLightBGInterval * 1000;
                logCount = AlogPreferenceUtil.getCollectionLogCountBackLightBG(context);
                logMaxCount = param.mBackLightBGCountLimit;
                logRateRestrict = param.mBackLightBGRateRestrict;

                DebugLog.logWarning(LOG_TAG, "----- BackLight Log BG Param -----");
            }
        } else if (2251 == logType) {

            // Passive collection leaves startInterval and the Wi-Fi restriction at 0, so the Wi-Fi
            // rate check can never refuse it.
            logEnable = param.mPassiveLocationEnable;
            logCount = AlogPreferenceUtil.getCollectionLogCountPassive(context);
            logMaxCount = param.mPassiveLocationCountLimit;
            logRateRestrict = param.mPassiveLocationRateRestrict;
            DebugLog.logWarning(LOG_TAG, "----- Passive Log Param -----");

        } else if (2300 != logType) {

            // Every type not handled above lands here, including the manual range 1200 to 1299
            // checked later for its interval.
            logWifiRateRestrict = param.mManualLogWifiRateRestrict;
            if (isForeGround) {
                startInterval = param.mManualLogFGInterval * 1000;
                logEnable = param.mManualLogFGEnable;
                logCount = AlogPreferenceUtil.getCollectionLogCountManualFG(context);
                logMaxCount = param.mManualLogFGCountLimit;
                logRateRestrict = param.mManualLogFGRateRestrict;

                DebugLog.logWarning(LOG_TAG, "----- Manual Log FG Param -----");

            } else {
                logEnable = param.mManualLogBGEnable;
                startInterval = param.mManualLogBGInterval * 1000;
                logCount = AlogPreferenceUtil.getCollectionLogCountManualBG(context);
                logMaxCount = param.mManualLogBGCountLimit;
                logRateRestrict = param.mManualLogBGRateRestrict;

                DebugLog.logWarning(LOG_TAG, "----- Manual Log BG Param -----");
            }

        } else {

            // Out-of-service leaves logRateRestrict at 0, and the rate checks are skipped for it.
            // Mode 2 (simple) and the normal mode keep separate counters and limits.
            logEnable = param.mOutOfServiceEnable;

            // In case of simple mode
            if (logCollectMode == 2) {
                DebugLog.logWarning(LOG_TAG, "----- OutOfService Log(簡易) Param -----");
                logCount = AlogPreferenceUtil.getOutOfServiceSimpleLogCount(context);
                logMaxCount = param.mOutOfServiceSimpleCount;
            } else { 
                // In case of normal mode
                DebugLog.logWarning(LOG_TAG, "----- OutOfService Log(圏外遷移/圏内復帰) Param -----");
                logCount = AlogPreferenceUtil.getOutOfServiceLogCount(context);
                logMaxCount = param.mOutOfServiceCountLimit;
            }
        }

        DebugLog.logWarning(LOG_TAG, "■logType         : " + logType);
        DebugLog.logWarning(LOG_TAG, "■isForeground    : " + isForeGround);
        DebugLog.logWarning(LOG_TAG, "■log_count       : " + logCount);
        DebugLog.logWarning(LOG_TAG, "■enable          : " + logEnable);
        DebugLog.logWarning(LOG_TAG, "■max_log_count   : " + logMaxCount);
        DebugLog.logWarning(LOG_TAG, "■rate_restrict   : " + logRateRestrict);
        if(!(2251 == logType || 2300 == logType) || !boostLog){
            DebugLog.logWarning(LOG_TAG, "■collection_span : " + startInterval);
        }
        DebugLog.logWarning(LOG_TAG, "■wifi_restrict   : " + logWifiRateRestrict);

        // Check the validity of enabling background location information acquisition
        if (!UtilModel.canUseBackgroundLocation(context, logEnable, isForeGround)) {

            DebugLog.logWarning(LOG_TAG, "end - ログ収集不可：無効状態 - isAlogStart()");

            // Broadcast send
            BroadcastMessages.broadcastAutoLogStart(context, logType, 7);

            // Return error
            return -1;
        }

        // Check if it exceeds the alarm firing interval
        // only automatic and backlight log collection
        if ((2200 == logType || UtilCommon.isWithinCodeRange(logType))
                && UtilCommon.isNetworkCheckEnabled() && !UtilCommon.isServiceEnabled()
                && currentTime + getAutoLogTimeThreshold2() < currentTimestamp) {

            // Example: an alarm for 10:00:00 checked at 10:05:01 is refused, while one checked at
            // 10:04:59 passes. This applies only to auto and backlight types, only with the
            // network check enabled and the service not enabled.
            DebugLog.logWarning(LOG_TAG, "end - ログ収集不可：アラーム発火時間より5分以上経過 - isAlogStart()");

            // Broadcast send
            BroadcastMessages.broadcastAutoLogStart(context, logType, 8);

            // Return error
            return -1;
        }

        // Check the number of log collections per day
        if (AlogPreferenceUtil.getCollectionLogCountTotal(context) >= param.mDailyLogCountLimit) {

            // The daily total is checked before the per-type count, so code 9 takes precedence
            // over 10.
            DebugLog.logWarning(LOG_TAG, "----- total Log Count -----");
            DebugLog.logWarning(LOG_TAG, "total daily log cnt :" + AlogPreferenceUtil.getCollectionLogCountTotal(context));

            DebugLog.logWarning(LOG_TAG, "----- Auto Log Count -----");
            DebugLog.logWarning(LOG_TAG, "FG : " + AlogPreferenceUtil.getCollectionLogCountAutoFG(context));
            DebugLog.logWarning(LOG_TAG, "BG : " + AlogPreferenceUtil.getCollectionLogCountAutoBG(context));

            DebugLog.logWarning(LOG_TAG, "----- Manual Log Count -----");
            DebugLog.logWarning(LOG_TAG, "FG : " + AlogPreferenceUtil.getCollectionLogCountManualFG(context));
            DebugLog.logWarning(LOG_TAG, "BG : " + AlogPreferenceUtil.getCollectionLogCountManualBG(context));

            DebugLog.logWarning(LOG_TAG, "----- BackLight Log Count -----");
            DebugLog.logWarning(LOG_TAG, "FG : " + AlogPreferenceUtil.getCollectionLogCountBackLightFG(context));
            DebugLog.logWarning(LOG_TAG, "BG : " + AlogPreferenceUtil.getCollectionLogCountBackLightBG(context));

            DebugLog.logWarning(LOG_TAG, "----- Passive Log Count -----");
            DebugLog.logWarning(LOG_TAG, "     " + AlogPreferenceUtil.getCollectionLogCountPassive(context));

            DebugLog.logWarning(LOG_TAG, "----- OutOfService Log(圏外遷移/圏内復帰) Count -----");
            DebugLog.logWarning(LOG_TAG, "     " + AlogPreferenceUtil.getOutOfServiceLogCount(context));

            DebugLog.logWarning(LOG_TAG, "----- OutOfService Log(簡易) Count -----");
            DebugLog.logWarning(LOG_TAG, "     " + AlogPreferenceUtil.getOutOfServiceSimpleLogCount(context));

            DebugLog.logWarning(LOG_TAG, "end - ログ収集不可：１日のログ収集件数(合計)到達済み - isAlogStart()");

            //Broadcast send
            BroadcastMessages.broadcastAutoLogStart(context, logType, 9);

            // Return error
            return -1;
        }

        // Check the number of log collection types per day
        if (logCount >= logMaxCount) {

            // A per-type limit of 0 refuses every time.
            DebugLog.logInfo(LOG_TAG, "DailyMaxLogCount of Type:" + logMaxCount);
            DebugLog.logInfo(LOG_TAG, "LogCount of Type:" + logCount);
            DebugLog.logWarning(LOG_TAG, "end - ログ収集不可：１日のログ収集件数(ログ種別毎)到達済み - isAlogStart()");

            //Broadcast send
            BroadcastMessages.broadcastAutoLogStart(context, logType, 10);

            // Return error
            return -1;
        }

        // Logging cycle check (manual logging)
        if (1200 <= logType && logType <= 1299) {

            // Example with a 600000 ms span and a last manual time of 10:00. At 10:05 the request
            // is refused, and after 10:10 it passes. At 09:40, 09:40 + 10 min is before 10:00, so
            // it passes as if the clock had been set back. At 09:55 it is refused.
            long beforeTime = AlogPreferenceUtil.getManualLoggingCorrectionTime(context);

            DebugLog.logInfo(LOG_TAG, "beforeTime:" + DeviceInfoUtil.getDisplayDateTime(beforeTime));
            DebugLog.logInfo(LOG_TAG, "currentTime:" + DeviceInfoUtil.getDisplayDateTime(currentTimestamp));
            DebugLog.logInfo(LOG_TAG, "Span:" + startInterval);

            if (beforeTime != 0L) {
                // A stored time more than one span in the future passes. Otherwise the span must
                // have elapsed since the stored time. A stored 0 skips the check.
                if (currentTimestamp + startInterval < beforeTime) {

                    DebugLog.logInfo(LOG_TAG, "Span Check Collect OK");
                } else if (beforeTime + startInterval > currentTimestamp) {

                    DebugLog.logWarning(LOG_TAG, "end - ログ収集不可：手動測定最少間隔未経過 - isAlogStart()");

                    //Broadcast send
                    BroadcastMessages.broadcastAutoLogStart(context, logType, 11);

                    // Return error
                    return -1;
                }
            }
        } else if (UtilCommon.isWithinCodeRange(logType)) {

            // Same rule as the manual check, using the backlight time and span.
            long lastTime = AlogPreferenceUtil.getBacklightLoggingCorrectionTime(context);

            DebugLog.logInfo(LOG_TAG, "beforeTime:" + DeviceInfoUtil.getDisplayDateTime(lastTime));
            DebugLog.logInfo(LOG_TAG, "currentTime:" + DeviceInfoUtil.getDisplayDateTime(currentTimestamp));
            DebugLog.logInfo(LOG_TAG, "Span:" + startInterval);

            if (lastTime != 0L) {
                if (currentTimestamp + startInterval < lastTime) {
                    DebugLog.logInfo(LOG_TAG, "Span Check Collect OK");
                } else if (lastTime + startInterval > currentTimestamp) {

                    DebugLog.logWarning(LOG_TAG, "end - ログ収集不可：ﾊﾞｯｸﾗｲﾄ点灯時の自動測定最少間隔未経過 - isAlogStart()");

                    //Broadcast send
                    BroadcastMessages.broadcastAutoLogStart(context, logType, 12);

                    // Return error
                    return -1;
                }
            }
        } else if (2300 == logType) {
            // Out-of-service collection waits for its stored collectable time, and also for 60 s
            // after boot.
            long collectionEndTime = AlogPreferenceUtil.getOutOfServiceCollectableTime(context);

            DebugLog.logInfo(LOG_TAG, "Current Time     = " + DeviceInfoUtil.getDisplayDateTime(currentTimestamp));
            DebugLog.logInfo(LOG_TAG, "Collectable Time = " + DeviceInfoUtil.getDisplayDateTime(collectionEndTime));

            if (currentTimestamp < collectionEndTime) {
                DebugLog.logWarning(LOG_TAG, "end - ログ収集不可：圏外測定ログ収集抑止時刻未経過 - isAlogStart()");

                //Broadcast send
                BroadcastMessages.broadcastAutoLogStart(context, logType, 13);

                // Return error
                return -1;
            }

            // Elapsed time from boot
            long elapsedRealtime = SystemClock.elapsedRealtime();
            DebugLog.logInfo(LOG_TAG, "端末起動からの経過時間 = " + elapsedRealtime);
            if (elapsedRealtime < 60000L) {
                DebugLog.logWarning(LOG_TAG, "end - ログ収集不可：圏外測定ログ収集抑止時刻未経過(端末起動から60秒未経過) - isAlogStart()");

                //Broadcast send
                BroadcastMessages.broadcastAutoLogStart(context, logType, 14);

                // Return error
                return -1;
            }
        }

        // checkRate becomes 1 only when the rate check passes and the connection is not Wi-Fi
        // (mode 100). It gates the Doze and Data Saver checks below, and stays 0 for 2300.
        int checkRate = 0;
        // The restriction rate is not checked for out-of-service logs.
        if (2300 != logType) {

            // Rate Restriction
            if (!(logRateRestrict >= getRateRestrictRandom2())) {
                checkRate = (logCollectMode != 100) ? 1 : 0;
            } else {
                DebugLog.logWarning(LOG_TAG, "end - ログ収集不可：制限率 - isAlogStart()");

                //Broadcast send
                BroadcastMessages.broadcastAutoLogStart(context, logType, 15);

                // Return error
                return -1;
            }
            if (logCollectMode == 100) {
                // This draws the same per-device value as the rate check above, since both are
                // seeded from the same UUID. The collection is refused if either restriction is at
                // or above it.
                if (logWifiRateRestrict >= getRateRestrictRandom2()) {

                    DebugLog.logWarning(LOG_TAG, "end - ログ収集不可：Wi-Fi制限率 - isAlogStart()");

                    //Broadcast send
                    BroadcastMessages.broadcastAutoLogStart(context, logType, 16);

                    // Return error
                    return -1;
                }
            }
        }

        // Skip if it is outside logging target network area
        int isDomestic = DeviceInfoUtil.isDomesticNetwork2(context);
        DebugLog.logInfo(LOG_TAG, "roaming check=" + isDomestic);

        // Result 0 stores the time of the last domestic confirmation, which is read back when the
        // result is 2.
        if (isDomestic == 0) {
            DebugLog.logInfo(LOG_TAG, "set roaming check date =" + DeviceInfoUtil.getDisplayDateTime(currentTimestamp));
            AlogPreferenceUtil.setRoamingLastDate(context, currentTimestamp);
        } else if (isDomestic == 2) {

            if (2300 != logType) {
                // Result 2 passes only within one hour after the last 0 result. Example: last
                // 10:00, now 10:59 passes, now 11:00:01 is refused. A stored 0, or a time not
                // before now, is always refused. 2300 is exempt, and results other than 0, 1 and 2
                // pass.
                long roamingAuLastDate = AlogPreferenceUtil.getRoamingLastDate(context);
                DebugLog.logInfo(LOG_TAG, "get roamingAuLastDate =" + DeviceInfoUtil.getDisplayDateTime(roamingAuLastDate) + " currentDate =" + DeviceInfoUtil.getDisplayDateTime(currentTimestamp));

                // If the latest date and time is greater than the current time
                // If (current time + 1 hour) is less than the latest time, do not pass
                if (roamingAuLastDate >= currentTimestamp      // Current time is less than the latest date
                        || roamingAuLastDate + 3600000L < currentTimestamp // Latest date is more than 1 hour in the past than the current time
                        ) {
                    DebugLog.logWarning(LOG_TAG, "end - ログ収集不可：国内判定不明 - isAlogStart()");

                    //Broadcast send
                    BroadcastMessages.broadcastAutoLogStart(context, logType, 17);

                    // Return error
                    return -1;
                }
            }
        } else if (isDomestic == 1) {

            DebugLog.logWarning(LOG_TAG, "end - ログ収集不可：ローミング中 - isAlogStart()");

            //Broadcast send
            BroadcastMessages.broadcastAutoLogStart(context, logType, 18);

            // Return error
            return -1;
        }
        
        //set whether GPS or Network provides location data or not
        boolean gpsEnable = DeviceInfoUtil.isProviderEnabled2(context, LocationManager.GPS_PROVIDER);
        boolean networkEnable = DeviceInfoUtil.isProviderEnabled2(context, LocationManager.NETWORK_PROVIDER);

        // Out-of-service log in collection mode 0 requires GPS
        if (2300 == logType && logCollectMode == 0) {
            // Out-of-service in mode 0 needs GPS. Every other case accepts either GPS or the
            // network provider.
            if(!gpsEnable){
                    DebugLog.logWarning(LOG_TAG, "end - ログ収集不可：位置情報設定OFF - isAlogStart()");

                    //Broadcast send
                    BroadcastMessages.broadcastAutoLogStart(context, logType, 19);

                    // Return error
                    return -1;
            }
        }else{
            if(!gpsEnable && !networkEnable){
                DebugLog.logWarning(LOG_TAG, "end - ログ収集不可：位置情報設定OFF - isAlogStart()");

                //Broadcast send
                BroadcastMessages.broadcastAutoLogStart(context, logType, 19);

                // Return error
                return -1;
            }
        }


        if (DeviceInfoUtil.isAppStandby2(context)) {
            DebugLog.logWarning(LOG_TAG, "end - ログ収集不可：AppStandby状態 - isAlogStart()");

            //Broadcast send
            BroadcastMessages.broadcastAutoLogStart(context, logType, 24);

            // Return error
            return -1;
        }

        // Checks done only when the connection rate is measured
        if (checkRate != 0) {

            DebugLog.logWarning(LOG_TAG, "isAlogStart() 接続率測定時のチェック実施");

            // Check Doze mode
            if (DeviceInfoUtil.isDozeMode(context)) {
                DebugLog.logWarning(LOG_TAG, "end - ログ収集不可：Doze中 - isAlogStart()");

                //Broadcast send
                BroadcastMessages.broadcastAutoLogStart(context, logType, 25);

                // Return error
                return -1;
            } else {

                // Check Data Saver
                if (!appForeGround && DeviceInfoUtil.isBackgroundDataAllowed(context)) {
                    // In the background, this refuses when isBackgroundDataAllowed returns true.
                    // It runs only when checkRate is set.
                    DebugLog.logWarning(LOG_TAG, "end - ログ収集不可：データセーバーON - isAlogStart()");

                    //Broadcast send
                    BroadcastMessages.broadcastAutoLogStart(context, logType, 26);

                    // Return error
                    return -1;
                }
            }
        }

        // Check for INTERNET permission
        if (!DeviceInfoUtil.checkInternetPermission2(context)) {

            DebugLog.logDebug(LOG_TAG, "end - ログ収集不可：INTERNET 権限無効 - isAlogStart()");

            // Broadcast
            BroadcastMessages.broadcastAutoLogStart(context, logType, 23);

            // Return error
            return -1;
        }

        // Log collection impossible skip processing when simulated location is used
        if (DeviceInfoUtil.isMockLocationEnabled(context)) {
            DebugLog.logWarning(LOG_TAG, "end - ログ収集不可：疑似ロケーションON - isAlogStart()");

            //Broadcast send
            BroadcastMessages.broadcastAutoLogStart(context, logType, 20);

            // Return error
            return -1;
        }

        // Skip processing when screen is off
        if (!DeviceInfoUtil.isInteractive2(context)) {
            DebugLog.logWarning(LOG_TAG, "end - ログ収集不可：画面点灯OFF - isAlogStart()");

            //Broadcast send
            BroadcastMessages.broadcastAutoLogStart(context, logType, 21);

            // Return error
            return -1;
        }

        // Skip processing during airplane mode
        if (DeviceInfoUtil.isAirplaneModeOn(context)) {
            DebugLog.logWarning(LOG_TAG, "end - ログ収集不可：機内モードOFF - isAlogStart()");

            //Broadcast send
            BroadcastMessages.broadcastAutoLogStart(context, logType, 27);

            // Return error
            return -1;
        }


        // Every check passed.
        DebugLog.logWarning(LOG_TAG, "end - isAlogStart()");

        // Return normal
        return 0;
    }

    /**
     * Checks whether logs can be collected and, if so, starts the log collection thread.
     *
     * @param context application context
     * @param param alog library behavioral parameters
     * @param logType Type of log collection (for automatic collection, for manual collection)
     * @param currentTime alarm time of this collection (ms)
     * @param enable Whether or not the application is in the foreground
     * @param listener Callback for the collection result and timeout
     * @param location location to pass to the collection thread
     * @param boostLog whether bootstrap log collection 
     * @return 0: allowed to collect logs, -1: log collection not allowed
     */
    public synchronized int startCommunicationThread2(Context context, LogConfigExtended param, int logType, long currentTime, boolean enable, ResultListener listener, Location location, boolean boostLog) {

        // synchronized, so the check of communicationThread and the service state and their
        // assignment happen together with the clear and send methods on this manager.
        DebugLog.logWarning(LOG_TAG,"start - startCommunicationThread()");

        // Out-of-service log types carry the collection mode in the last digit
        int logCollectMode;
        // Types 2300 to 2399 carry the collection mode in the last digit. Example: 2302 gives mode
        // 2 (simple) and type 2300, while 2300 gives mode 0. Other types get 100 on Wi-Fi and 0
        // otherwise.
        if (logType / 100 * 100 == 2300) {
          logCollectMode = logType % 10;
          logType = logType / 100 * 100;
        } else {
          // Get network type
          logCollectMode = judgeConnectionType2(context);
        }

        // The code 2 broadcast uses logType after any mode digit has been stripped.
        if(param == null){
            DebugLog.logWarning(LOG_TAG,"end - Collection Start NG Param error - startCommunicationThread()");

            // Broadcast send
            BroadcastMessages.broadcastAutoLogStart(context, logType, 2);

            //Exit process
            return -1;
        }

        // A passive type counts one more receive. On Android 9 and later, the location time must
        // be within 15 s of now. Any other type stops passive location updates first.
        if (2251 == logType) {
            // just once request locaton
            checkPassiveLocationReceiveCnt2(context, param);

            // check times of locaton
            if (UtilCommon.isAndroid9OrLater() && !checkPassiveLocationTime2(location)) {
                // Broadcast send
                BroadcastMessages.broadcastAutoLogStart(context, logType, 3);

                // Return error
                return -1;
            }
        } else {
            DeviceInfoUtil.stopPassiveLocation2(context);
        }

        // Check if it is possible to use the library under conditions that do not depend on the acquired information.
        int logEnableLowPriority = isAlogStart2(context, logCollectMode, logType, currentTime, enable, param, boostLog);

        DebugLog.logInfo(LOG_TAG,"judgeResult          = " + logEnableLowPriority);
        DebugLog.logInfo(LOG_TAG,"mCommunicationThread = " + communicationThread);
        DebugLog.logInfo(LOG_TAG,"mServiceState        = " + getServiceState());

        // Further check to see if you can start processing
        if (logEnableLowPriority != -1
                    && communicationThread == null
                    && getServiceState() == LogCollectionManager.SERVICE_STATE_NONE) {

            // The state leaves NONE before the thread starts, so a second start is refused until
            // the state returns to NONE.
            setServiceState(context, LogCollectionManager.SERVICE_STATE_COLLECTION);

            // Broadcast send
            BroadcastMessages.broadcastAutoLogStart(context, logType, 0);

            // Initialization of log collection class for processing in threads
            communicationThread = new CommunicationThread(context, logCollectMode, logType, param, enable, this.exceptionHandler);

            // Set the exception handler
            communicationThread.setUncaughtExceptionHandler( this.exceptionHandler);
            
            // Set the listener to the notification destination to the log collection class
            communicationThread.setResultListener2(listener);

            // Pass location or out-of-service data to the thread
            if (location != null && 2251 == logType) {
                // Only the passive type receives the location passed in.
                communicationThread.setLocation2(location);
            } else if (logType == 2300) {
                OutOfServiceHelper.ServiceStateSnapshot nwData = AlogPreferenceUtil.getOutOfServiceStatus(context);
                OutOfServiceHelper.NeighborCellInfo cellData = AlogPreferenceUtil.getOutOfServiceSectorInfo(context);
                OutOfServiceHelper.RecentEvent recentEvent = AlogPreferenceUtil.getOutOfServiceRecentEvent(context);
                communicationThread.setOutOfServiceData2(nwData, cellData, recentEvent);
                // The recent event is cleared once handed over, so each event goes to one
                // collection only.
                AlogPreferenceUtil.clearOutOfServiceRecentEvent(context);
                if(logCollectMode == 2){
                    // Simple mode uses the last known location instead of a new one.
                    Location loc = DeviceInfoUtil.getLastKnownLocation2(context);
                    communicationThread.setLocation2(loc);
                }
            }
            // Start a thread for log collection
            this.communicationThread.start();

            DebugLog.logWarning(LOG_TAG,"ログ収集開始");

            // The timer starts after the thread with the same listener. Unless clearTimeoutTimer2
            // runs first, onDone fires 40 s later.
            DebugLog.logWarning(LOG_TAG,"end - startCommunicationThread()");

            // Initialize timeout timer
            startTimeoutTimer2(listener);

            return logEnableLowPriority;
        } else {

             // If passive does not run, check to see if it can be executed.
             if (logType != 2251) {

                // Check to see if you can execute passive
                checkPassiveLogTrigger(context, param);
             }
             
            // When isAlogStart2 refused, it has already broadcast its code. When it passed but
            // another collection or state blocked the start, the broadcast is 22 while sending and
            // 99 otherwise. Non-passive types also try to start passive location here.
            DebugLog.logWarning(LOG_TAG,"end - Collection Start NG - startCommunicationThread()");

            // broadcaast send
            if(logEnableLowPriority != -1){
                if(getServiceState() == SERVICE_STATE_SEND){
                    //In the case of sending log sending.
                    BroadcastMessages.broadcastAutoLogStart(context, logType, 22);
                }else{
                    BroadcastMessages.broadcastAutoLogStart(context, logType, 99);
                }
            }
            
            // Return error
            return -1;
        }
    }

    /**
     * Set an alarm that fires the given action at the given time.
     *
     * @param context application context
     * @param action alarm action
     * @param nextTime alarm time (ms)
     */
    public static void setAlarm2(Context context, String action, long nextTime) {

        DebugLog.logInfo(LOG_TAG, "start - setAlarm(Context, String, long)");

        // Android matches PendingIntents by component and action, not extras, and every alarm here
        // uses request code 0. A new alarm with the same action replaces the old one, and
        // FLAG_UPDATE_CURRENT refreshes alarm_time. clearAlarm2 finds the alarm by building the
        // same component and action.
        Intent intent = new Intent(context, ReceiverAlarm.class);
        intent.setAction(action);
        intent.putExtra("alarm_time", nextTime);

        PendingIntent operation = DeviceInfoUtil.getBroadcastPendingIntent2(context, 0,
            intent, PendingIntent.FLAG_UPDATE_CURRENT);

        UtilCommon.setAlarm3(context, 0, nextTime, operation);

        DebugLog.logInfo(LOG_TAG, "set alarm for ReceiverAlarm: action=" + action + " time=" + DeviceInfoUtil.getDisplayDateTime(nextTime));

        DebugLog.logInfo(LOG_TAG, "end - setAlarm(Context, String, long)");
    }

    /**
     * A process for clearing an alarm.
     *
     * @param context
     * @param action
     */
    public static void clearAlarm2(Context context, String action) {

        DebugLog.logInfo(LOG_TAG, "start - clearAlarm(String) actionName=" + action);

        Intent intent = new Intent(context, ReceiverAlarm.class);
        intent.setAction(action);

        PendingIntent operation = DeviceInfoUtil.getBroadcastPendingIntent2(context, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT);

        // Both the alarm and the PendingIntent are cancelled.
        if (operation != null) {
            // Canceling an alarm
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (am != null) {
                am.cancel(operation);
            }
            operation.cancel();
        }

        DebugLog.logInfo(LOG_TAG, "end - clearAlarm(String)");
    }

    /**
     * Set up an alarm to log collect
     *
     * @param context Context
     * @param param alog library behavioral parameters
     */
    public static void setAlarmLog2(Context context, LogConfigExtended param) {

        DebugLog.logInfo(LOG_TAG, "start - setAlarmLog(Context)");

        // Parameter error check process
        if (param == null) {
            DebugLog.logInfo(LOG_TAG, "end - Param error - setAlarmLog()");
            return;
        }

        // Measurement cycle (msec)
        int autoLogInterval = param.mAutoLogCollectionInterval * 1000;

        DebugLog.logInfo(LOG_TAG, "auto_log_span :" + autoLogInterval);

        // If the measurement period is invalid
        if (autoLogInterval <= 0) {

            DebugLog.logInfo(LOG_TAG, "end1 - setAlarmLog(Context)");

            // exception processing
            return;
        }

        // Gets the current time
        long currentTime = System.currentTimeMillis();

        // Calculate the next collection time from the start interval
        DebugLog.logInfo(LOG_TAG, "Current time        = " + DeviceInfoUtil.getDisplayDateTime(currentTime));
        long nextTime = calcAutoLogTime2(context, autoLogInterval, currentTime);

        // The stored time becomes lastTime for the next calcAutoLogTime2 call.
        if (nextTime != -1L) {
            // Setting an alarm
            setAlarm2(context, "com.android.alog.alog_collection_time", nextTime);

            // Save the next alarm time to DB
            AlogPreferenceUtil.setCollectionLogNextTime(context, nextTime);

            BroadcastMessages.broadcastNextSet(context, 0, nextTime, -1);
        }

        DebugLog.logInfo(LOG_TAG, "end - setAlarmLog(Context)");
    }

    /**
     * Set the next alarm time.for log collection of backlike lighting
     *
     * @param context Context
     * @param isForeGround app is in foreground or not (true: foreground, false: background)
     * @param param alog library behavioral parameters
     */
    public static void setAlarmLogBacklight2(Context context, boolean isForeGround, LogConfigExtended param) {

        DebugLog.logInfo(LOG_TAG, "start - setAlarmLogBacklight(Context)");

        // parameter error check processing
        if (param == null) {
            DebugLog.logInfo(LOG_TAG, "end - Param error - setAlarmLogBacklight()");
            return;
        }

        boolean isEnable = false;
        int rateLimit = 0;
        // The fire time is now plus the per-device 10 to 30 s delay.
        long currentTime = System.currentTimeMillis();
        // calc collection time
        long delayTime = getBacklightCollectionTime2();
        currentTime += delayTime;

        // Check enable and rate of each foreground/ background
        if (isForeGround) {
            // foreground
            isEnable = (param.mBackLightFGEnable == 1);
            rateLimit = param.mBackLightFGRateRestrict;
        } else {
            // background
            isEnable = (param.mBackLightBGEnable == 1);
            rateLimit = param.mBackLightBGRateRestrict;
        }

        // perform automatic logging only if white light logging meets the following criteria
        // Function Enable/ Rate restriction is valid
        if (isEnable == true && rateLimit != 100) {

            // A restriction of 100 is skipped because isAlogStart2 refuses whenever the
            // restriction is at or above the device value of 1 to 100, so that alarm would always
            // be refused.
            DebugLog.logInfo(LOG_TAG, "isForeGround = " + isForeGround);

            // Set the alarm
            Intent intent = new Intent(context, ReceiverAlarm.class);
            intent.setAction("com.android.alog.alog_collection_time_backlight");

            intent.putExtra("alarm_time", currentTime);
            intent.putExtra("isForeground", isForeGround);

            // save the time to set the delay for whitelight off measurement
            long delaySec = delayTime / 1000L;
            // Whole seconds, so 17000 ms is stored as 17.
            intent.putExtra("extra_collection_bl_start_time", delaySec);
            DebugLog.logInfo(LOG_TAG, "set EXTRA_DATA_COLLECTION_BACKLIGHT_START_TIME : " + delaySec);

            PendingIntent operation = DeviceInfoUtil.getBroadcastPendingIntent2(context,
                    0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            UtilCommon.setAlarm3(context, 1, currentTime, operation);

            DebugLog.logInfo(LOG_TAG, "set alarm for ReceiverAlarm: action = com.android.alog.alog_collection_time_backlight"
                + " time=" + DeviceInfoUtil.getDisplayDateTime(currentTime));

            DebugLog.logInfo(LOG_TAG, "end - setAlarmLogBacklight(Context)");
        } else {

            DebugLog.logInfo(LOG_TAG, "skip setAlarmBackLight isEnable:" + isEnable + " rateRestrict:" + rateLimit);
        }
    }

    /**
     * Clear the number of automatic logs.
     *
     * @param context application context
     */
    public static void clearLogCount2(Context context) {

        DebugLog.logInfo(LOG_TAG, "start - clearLogCount(Context)");

        // Record the previous cleared time of log collection count.
        long clearTime = AlogPreferenceUtil.getDailyLogClearTime(context);
 
        // Days roll over at 4 AM. The first call, with a stored time of 0, only records the time.
        // Example: cleared on day 1 at 05:00; day 2 at 03:00 is a different date but before 4, so
        // nothing happens; day 2 at 04:30 clears. The stored time changes only when the counts are
        // cleared or on that first call.
        DebugLog.logInfo(LOG_TAG, "getDailyLogClearTime() = " + DeviceInfoUtil.getDisplayDateTime(clearTime));

        // For calendar processing (determine date / time descriptions)calendar processing class
        Calendar cal = Calendar.getInstance();

        //Get current time (ms)
        long currentTime = System.currentTimeMillis();

        //Set the current time to the calendar
        cal.setTimeInMillis(currentTime);

        if (clearTime != 0L) {
            // Prepare a comparison variable with the current time by storing the cleared time

            // For calendar processing (determine date / time descriptions)calendar processing class
            Calendar clearcal = Calendar.getInstance();
            clearcal.setTimeInMillis(clearTime);

            // Check if the previous cleared time of log collection count is a different day.
            if (cal.get(Calendar.YEAR) == clearcal.get(Calendar.YEAR)
                && cal.get(Calendar.MONTH) == clearcal.get(Calendar.MONTH)
                && cal.get(Calendar.DATE) == clearcal.get(Calendar.DATE)) {

                DebugLog.logInfo(LOG_TAG, "end - already clear - clearLogCount(Context)");
                return;
            }

            // Is it 4 am (if it's before 4 am, it's considered to be the previous day)
            if (cal.get(Calendar.HOUR_OF_DAY) < 4) {

                DebugLog.logInfo(LOG_TAG, "end - Before 4 AM - clearLogCount(Context)");
                return;
            }

            DebugLog.logInfo(LOG_TAG, "log count Clear!!! - clearLogCount(Context)");

            // Clear the number of logs collected each day
            AlogPreferenceUtil.setCollectionLogCountTotal(context, 0);
            AlogPreferenceUtil.setCollectionLogCountAutoFG(context, 0);
            AlogPreferenceUtil.setCollectionLogCountAutoBG(context, 0);
            AlogPreferenceUtil.setCollectionLogCountBackLightFG(context, 0);
            AlogPreferenceUtil.setCollectionLogCountBackLightBG(context, 0);
            AlogPreferenceUtil.setCollectionLogCountManualFG(context, 0);
            AlogPreferenceUtil.setCollectionLogCountManualBG(context, 0);
            AlogPreferenceUtil.setCollectionLogCountPassive(context, 0);
            AlogPreferenceUtil.setOutOfServiceSimpleLogCount(context, 0);
            AlogPreferenceUtil.setOutOfServiceLogCount(context, 0);

        }

        // Save the cleared date and time.
        AlogPreferenceUtil.setDailyLogClearTime(context, currentTime);

        DebugLog.logInfo(LOG_TAG, "end - clearLogCount(Context)");
    }

    /**
     * Check that the passive location time is within 15 seconds of the current time.
     *
     * @param location passive location
     * @return true: time is valid, false: invalid
     */
    public static boolean checkPassiveLocationTime2(Location location) {

        DebugLog.logWarning(LOG_TAG, "start - checkPassiveLocationTime()");

        if (location == null) {

            DebugLog.logWarning(LOG_TAG, "end - ログ収集不可：他アプリ測位位置情報取得NG - checkPassiveLocationTime()");
            return false;
        }

        long currentTime = System.currentTimeMillis();
        long locationTime = location.getTime();

        DebugLog.logInfo(LOG_TAG, "現在時刻：" + DeviceInfoUtil.getDisplayDateTime(currentTime));
        DebugLog.logInfo(LOG_TAG, "他アプリ測位位置情報時刻：" + DeviceInfoUtil.getDisplayDateTime(locationTime));

        // Both bounds are inclusive. Example at 10:00:00: a location time of 09:59:45 passes and
        // 09:59:44.999 fails. Times up to 15 s ahead also pass.
        if (currentTime - 15000L <= locationTime
                && locationTime <= currentTime + 15000L) {

            DebugLog.logWarning(LOG_TAG, "end - checkPassiveLocationTime()");
            return true;
        }

        DebugLog.logWarning(LOG_TAG, "end - ログ収集不可：GPS時刻ギャップエラー - checkPassiveLocationTime()");

        return false;
    }

    /**
     * Check how many times passive location information has been received.
     *
     * @param context application context
     * @param param alog library behavioral parameters
     */
    public static void checkPassiveLocationReceiveCnt2(Context context, LogConfigExtended param) {

        DebugLog.logInfo(LOG_TAG, "start checkPassiveLocationReceiveCnt(Context)");

        // logCount is only logged.
        int logCount = AlogPreferenceUtil.getPassiveLocationLogCount(context);

        // parameter error check processing
        if (param != null) {
            // Once the incremented count reaches mPassiveReceiveCount, passive updates stop and
            // the count is not stored. Example with limit 3: receives 1 and 2 are stored, and
            // receive 3 stops. checkPassiveLogTrigger resets the count when it starts again.
            int receiveCount = AlogPreferenceUtil.getPassiveLocationReceiveCount(context) + 1;

            DebugLog.logInfo(LOG_TAG, "locationLogCount                     = " + logCount);
            DebugLog.logInfo(LOG_TAG, "receiveCount                         = " + receiveCount);
            DebugLog.logInfo(LOG_TAG, "alogParam.mPassiveMaxContinuousCount = " + param.mPassiveMaxContinuousCount);
            DebugLog.logInfo(LOG_TAG, "alogParam.mPassiveReceiveCount       = " + param.mPassiveReceiveCount);

            if (receiveCount >= param.mPassiveReceiveCount) {

                DeviceInfoUtil.stopPassiveLocation2(context);
            } else {

                AlogPreferenceUtil.setPassiveLocationReceiveCount(context, receiveCount);
            }
        }

        DebugLog.logInfo(LOG_TAG, "end checkPassiveLocationReceiveCnt(Context)");
    }
    
    /**
     * Start passive location collection if it is allowed.
     *
     * @param context
     */
    public static void checkPassiveLogTrigger(Context context, LogConfigExtended param) {

        // param is used without a null check. startCommunicationThread2 has returned before this
        // point when param is null. The counters are reset right before passive location starts.
        DebugLog.logWarning(LOG_TAG, "他アプリ測位契機トリガ設定可否チェック");

        if (UtilModel.canUseBackgroundLocation(context, param.mPassiveLocationEnable,
            UtilCommon.isForeGround2(context))) {

            int collectionLogCountTotal = AlogPreferenceUtil.getCollectionLogCountTotal(context);

            // Check if the number of log collections per day has been reached
            if (collectionLogCountTotal < param.mDailyLogCountLimit) {

                int passiveLogCount = AlogPreferenceUtil.getCollectionLogCountPassive(context);

                // Check the number of log collection types per day
                if (passiveLogCount < param.mPassiveLocationCountLimit) {
                    // passive start

                    // App state check
                    boolean isActive = UtilCommon.isAppActive2(context);

                    if (!isActive) {
                        DebugLog.logInfo(LOG_TAG, "App state Inactive. Not start PassiveLocation");
                        return;
                    }

                    AlogPreferenceUtil.setPassiveLocationReceiveCount(context, 0);
                    AlogPreferenceUtil.setPassiveLocationLogCount(context, 0);

                    // Set a setting for passive
                    DeviceInfoUtil.startPassiveLocation2(context);
                }
            }
        }
    }

    /**
     * Start the thread for log transmission.
     *
     * @param context application context
     * @param listener listener notified when sending ends
     * @return true: sending started, false: sending not allowed
     */
    public synchronized boolean startAlogSendManager2(Context context, StateListener listener) {

        // Sending is refused only when the state is SEND and a manager exists. If the state is
        // SEND with no manager, sending restarts.
        DebugLog.logInfo(LOG_TAG, "start - startAlogSendManager(Context,AlogSendEndListener)");

        // In case the log is currently being sent, it cannot be sent again
        if (getServiceState() == LogCollectionManager.SERVICE_STATE_SEND && sendManager != null) {

            DebugLog.logWarning(LOG_TAG, "end - ログ送信不可 ログ送信中 - startAlogSendManager(Context,AlogSendEndListener)");

            // Broadcast send
            BroadcastMessages.broadcastSendLogStart(context, 22);

            // Return error code
            return false;
        }

        // Check for INTERNET permission
        if (!DeviceInfoUtil.checkInternetPermission2(context)) {

            DebugLog.logDebug(LOG_TAG, "end - ログ送信不可：INTERNET 権限無効 - startAlogSendManager(Context,AlogSendEndListener)");

            // Broadcast send
            BroadcastMessages.broadcastSendLogStart(context, 23);

            // Return error code
            return false;
        }


        // Check AppStandby
        if (DeviceInfoUtil.isAppStandby2(context)) {

            DebugLog.logWarning(LOG_TAG, "end - ログ送信不可 AppStandby中 - startAlogSendManager(Context,AlogSendEndListener)");

            // Broadcast send
            BroadcastMessages.broadcastSendLogStart(context, 24);

            // Return error code
            return false;
        }

        // Check Doze mode
        if (DeviceInfoUtil.isDozeMode(context)) {

            DebugLog.logWarning(LOG_TAG, "end - ログ送信不可 Dozeモード中 - startAlogSendManager(Context,AlogSendEndListener)");

            // Broadcast send
            BroadcastMessages.broadcastSendLogStart(context, 25);

            // Return error code
            return false;
        }

        // Execute if not in foreground
        if (!UtilCommon.isForeGround2(context)) {

            // Check Data Saver
            if (DeviceInfoUtil.isBackgroundDataAllowed(context)) {

                DebugLog.logWarning(LOG_TAG, "end - ログ送信不可 データセーバーOn - startAlogSendManager(Context,AlogSendEndListener)");

                // Broadcast send
                BroadcastMessages.broadcastSendLogStart(context, 26);

                // Return error code
                return false;
            }
        }

        // check Airplane Mode
        if (DeviceInfoUtil.isAirplaneModeOn(context)) {

            DebugLog.logWarning(LOG_TAG, "end - ログ送信不可 機内モードON - startAlogSendManager(Context,AlogSendEndListener)");

            // Broadcast send
            BroadcastMessages.broadcastSendLogStart(context, 27);

            // Return error code
            return false;
        }

        // Set the log transmission status
        setServiceState(context, LogCollectionManager.SERVICE_STATE_SEND);

        // Create the instance only if none remains
        if (sendManager == null) {

            // Creating a class to send logs
            sendManager = new LogSendManager(context);

            // Log send listener for setup
            sendManager.setResultListener5(listener);

            // Start a thread for log transmission
            sendManager.start();
        }

        // The state becomes SEND even when a leftover manager exists. In that case no new thread
        // starts and this listener is not attached.
        DebugLog.logWarning(LOG_TAG, "end - ログ送信 開始 - startAlogSendManager(Context,AlogSendEndListener)");

        return true;
    }

    /**
     * Determine the type of network connected.
     *
     * @param context application context
     * @return network type (100: Wi-Fi, 0: other)
     */
    public final int judgeConnectionType2(Context context) {

        DebugLog.logInfo(LOG_TAG, "start - judgeConnectionType(Context)");

        // Initialization
        int ret = 0;

        int[] getInfo = UtilCommunication.getNetworkInfo(context);

        // 100 is the value isAlogStart2 compares logCollectMode against for the Wi-Fi rate
        // restriction.
        if (getInfo[0] == 1) {
            // connect to Wi-Fi
            ret = 100;
        }

        DebugLog.logInfo(LOG_TAG, "end - judgeConnectionType(Context) ret = " + ret);
        return ret;
    }

    /**
     * How to delete collection data.
     *
     * @param context application context
     * @param listener Listeners for deleting processes
     */
    public int requestDataDelete2(Context context, AlogLib.ListCallback listener) {

        // Sending, the timer and the collection thread are released before the stores are reset,
        // and running becomes false, so isAlogStart2 then refuses with code 4.
        DebugLog.logInfo(LOG_TAG, "start - requestDataDelete(Context,AlogLib.DeleteResultListener)");

        // Class release
        clearSendManager();

        // Release the timeout timer.
        clearTimeoutTimer2();

        // Processing classes release
        clearCommunicationThread2();

        // Result of the deletion request
        int ret = 0;

        // Set service status to none
        setServiceState(context, LogCollectionManager.SERVICE_STATE_NONE);

        // stop passive
        DeviceInfoUtil.stopPassiveLocation2(context);

        // Set running state to stop
        setRunning(context, false);

        // Initialize log collection settings
        AlogPrefs.deleteAlogParameters(context);

        // A next time of 0 makes calcAutoLogTime2 treat the next schedule as the first one.
        AlogPreferenceUtil.setCollectionLogNextTime(context, 0L);
        BroadcastMessages.broadcastNextSet(context, 0, 0L, -1);
        AlogPreferenceUtil.setDailyLogClearTime(context, 0L);
        // With the roaming date at 0, a domestic-unknown result (2) is refused until a domestic
        // result (0) stores a time.
        AlogPreferenceUtil.setRoamingLastDate(context, 0L);
        AlogPreferenceUtil.setCollectionLogCountTotal(context, 0);

        AlogPreferenceUtil.setOperationCheckNextTime(context, 0L);
        AlogPreferenceUtil.setCollectionLogCountAutoFG(context, 0);
        AlogPreferenceUtil.setCollectionLogCountAutoBG(context, 0);
        AlogPreferenceUtil.setCollectionLogCountBackLightFG(context, 0);
        AlogPreferenceUtil.setCollectionLogCountBackLightBG(context, 0);
        AlogPreferenceUtil.setCollectionLogCountManualFG(context, 0);
        AlogPreferenceUtil.setCollectionLogCountManualBG(context, 0);
        AlogPreferenceUtil.setCollectionLogCountPassive(context, 0);
        AlogPreferenceUtil.setOutOfServiceLogCount(context, 0);
        AlogPreferenceUtil.setOutOfServiceSimpleLogCount(context, 0);

        AlogPreferenceUtil.setManualLoggingCorrectionTime(context, 0L);
        AlogPreferenceUtil.setBacklightLoggingCorrectionTime(context, 0L);
        AlogPreferenceUtil.setLogSendTime(context, 0L);
        BroadcastMessages.broadcastNextSet(context, 2, 0L, -1);

        // passive location infomation 
        AlogPreferenceUtil.setPassiveLocationReceiveCount(context, 0);

        AlogPreferenceUtil.setLocationCompleteTime(context, 0L);

        AlogPreferenceUtil.setPassiveLogCollectableTime(context, 0L);

        AlogPreferenceUtil.clearOutOfServiceStatus(context);
        AlogPreferenceUtil.clearOutOfServiceSectorInfo(context);
        AlogPreferenceUtil.clearOutOfServiceRecentEvent(context);
        AlogPreferenceUtil.setOutOfServiceSimpleLogModeEndTime(context, 0L);
        AlogPreferenceUtil.setOutOfServiceCollectableTime(context, 0L);
        AlogPreferenceUtil.setBoostModeStartTime(context, 0L);
        OutOfServiceHelper.unregisterNetwork2(context);

        // Clear Alarm
        clearAlarm2(context, "com.android.alog.alog_collection_time");
        clearAlarm2(context, "com.android.alog.alog_collection_time_backlight");

        // The state was set to NONE above, so the switch to DELETE broadcasts and deleteLogs runs.
        // ret stays 0 if the switch does not happen.
        if (getServiceState() != LogCollectionManager.SERVICE_STATE_DELETE) {

            // set delete state
            setServiceState(context, LogCollectionManager.SERVICE_STATE_DELETE);

            // perform deletion
            ret = LogIOManager.getInstance().deleteLogs(context, listener, null, 3);
        }

        DebugLog.logInfo(LOG_TAG, "end - requestDataDelete(Context,AlogLib.DeleteResultListener)");
        return ret;
    }

    /**
     * Stop data collection.
     *
     * @param context application context
     */
    public void stopLogCollect2(Context context) {

        DebugLog.logInfo(LOG_TAG, "start - stopLogCollect(Context)");

        clearTimeoutTimer2();

        clearCommunicationThread2();

        // Set Service State
        setServiceState(context, LogCollectionManager.SERVICE_STATE_NONE);

        // Only the backlight alarm is cleared. The periodic alarm, the counters and the stored
        // next time are kept, and isAlogStart2 refuses while running is false (code 4).
        setRunning(context, false);

        // Stop and release alarm registration
        clearAlarm2(context, "com.android.alog.alog_collection_time_backlight");

        DebugLog.logInfo(LOG_TAG, "end - stopLogCollect(Context)");
    }

    /**
     * Reset the class for sending alog in memory.
     */
    public synchronized void clearSendManager() {

        if (sendManager != null) {
            // Release the log transmission completion listener
            sendManager.clearResultListener5();
            try {
                // join(1L) waits at most 1 ms, so the thread may still be running when it is
                // cleared and dropped.
                sendManager.join(1L);
            } catch (InterruptedException e) {
                DebugLog.logException(LOG_TAG, e);
            } catch (IllegalArgumentException e) {
                DebugLog.logException(LOG_TAG, e);
            }

            sendManager.clearInstance3();
            sendManager = null;

            DebugLog.logInfo(LOG_TAG, "clearInstance - mAlogSendManager");
        }

    }

    /**
     * Setting the running state.
     *
     * @param run Running state (true: running, false: no acceptance)
     */
    public void setRunning(Context context, boolean run) {

        // The broadcast happens only on change: 11 for running and 10 for stopped, apart from the
        // state codes 0 to 3 sent through the same call.
        if (run != this.running) {
            BroadcastMessages.broadcastStatus(context, run ? 11 : 10);
        }

        this.running = run;
    }

    /**
     * Set service state.
     * @param state Service state
     */
    public void setServiceState(Context context, int state) {

        // The new state value is broadcast only when it differs from the current one.
        if (state != this.serviceState) {
            BroadcastMessages.broadcastStatus(context, state);
        }

        this.serviceState = state;
    }

    /**
     * Get the status of the service in text format.
     * @return Service state to return
     */
    public String getServiceStateName() {
        String stateName = "";

        switch (this.serviceState) {
            case SERVICE_STATE_NONE:
                stateName = "service state none";
                break;
            case SERVICE_STATE_COLLECTION:
                stateName = "service state collection";
                break;
            case SERVICE_STATE_DELETE:
                stateName = "service state delete";
                break;
            case SERVICE_STATE_SEND:
                stateName = "service state send log";
                break;
            // An unknown state yields an empty name.
            default:
                break;
        }

        return stateName;
    }
}
