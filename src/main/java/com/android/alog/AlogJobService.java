package com.android.alog;

import android.Manifest;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.os.PersistableBundle;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The SDK's job service. Every job of the module (ids from UtilCommon.getJobIdList2) carries its
 * kind in the extra "action_type_key"; AlogConfigManager$AlogConfigDataDlJobService runs the
 * config_download ones, this service the others. It owns the LogCollectionManager, sets it running
 * when the jobs start, and runs on it the collections, the daily count reset at 04:00, the data
 * delete and the daily upload.
 */
public class AlogJobService extends JobService {

    private static final String TAG = "AlogJobService";

    static final String EXTRA_ACTION = "action_type_key";
    static final String EXTRA_PARAMETER = "extra_alog_parameter";
    static final String EXTRA_LOG_TYPE = "log_type";
    static final String EXTRA_OOS_UPDATE = "extra_out_of_service_data_update";
    static final String EXTRA_OOS_STATE = "extra_out_of_service_data_state";
    static final String EXTRA_OOS_SYSTEM = "extra_out_of_service_subscription_id";
    static final String EXTRA_OOS_DEBUG = "extra_out_of_service_data_debug";

    /** Carries the TelephonyCallback, CellInfo and GNSS callbacks and the job work. */
    public static final Executor executor = Executors.newSingleThreadExecutor();

    private static LogCollectionManager sManager;

    /** The collection engine of this process. */
    public static synchronized LogCollectionManager getManager() {
        if (sManager == null) {
            sManager = new LogCollectionManager();
        }
        return sManager;
    }

    // ---- scheduling ----

    public static boolean isJobScheduled(Context context, String action) {
        for (JobInfo job : scheduler(context).getAllPendingJobs()) {
            if (action.equals(job.getExtras().getString(EXTRA_ACTION))) {
                return true;
            }
        }
        return false;
    }

    /** The first id of the module's list that no pending job holds, or -1. */
    public static int getAvailableJobId(Context context, List jobIds) {
        if (jobIds == null) {
            return -1;
        }
        List<JobInfo> pending = scheduler(context).getAllPendingJobs();
        for (Object id : jobIds) {
            boolean used = false;
            for (JobInfo job : pending) {
                if (job.getId() == (Integer) id) {
                    used = true;
                    break;
                }
            }
            if (!used) {
                return (Integer) id;
            }
        }
        return -1;
    }

    public static PersistableBundle createExtras(String action, PersistableBundle extras) {
        PersistableBundle bundle = extras != null ? new PersistableBundle(extras) : new PersistableBundle();
        bundle.putString(EXTRA_ACTION, action);
        return bundle;
    }

    public static int scheduleJob(Context context, JobInfo jobInfo) {
        int result = scheduler(context).schedule(jobInfo);
        DebugLog.logInfo(TAG, "scheduleJob() id = " + jobInfo.getId() + " result = " + result);
        return result;
    }

    public static void scheduleJob(Context context, LogConfigExtended param) {
        scheduleAutoCollectionJob(context, param);
    }

    /** Schedules the next auto collection at the time LogCollectionManager computes. */
    public static void scheduleAutoCollectionJob(Context context, LogConfigExtended param) {
        long now = System.currentTimeMillis();
        long next = LogCollectionManager.calcAutoLogTime2(context, param.mAutoLogCollectionInterval, now);
        schedule(context, "auto_collection", Math.max(0L, next - now), null);
    }

    /** Applies the current consent: the jobs run while it is given, and stop otherwise. */
    public static void rescheduleJob(Context context, LogConfigExtended param) {
        if (AlogPreferenceUtil.getServiceEnableOnPref(context) && AlogPrefs.getAlogOperationMode2(context)) {
            cancelJob(context, "auto_collection", UtilCommon.getJobIdList2(context));
            startJobs(context, param, true);
        } else {
            stopJobs(context, -1, UtilCommon.getJobIdList2(context));
            executeJob(context, param, "data_delete", false);
        }
    }

    public static boolean canPersistJob(Context context) {
        return DeviceInfoUtil.checkUsedPermission2(context, Manifest.permission.RECEIVE_BOOT_COMPLETED);
    }

    public static void cancelJob(Context context, String action, List jobIds) {
        JobScheduler scheduler = scheduler(context);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            if (action.equals(job.getExtras().getString(EXTRA_ACTION))
                    && (jobIds == null || jobIds.contains(job.getId()))) {
                scheduler.cancel(job.getId());
            }
        }
    }

    /** Cancels every pending job of the id list but the one of the given action (null: all). */
    public static void cancelJobs(Context context, List jobIds, String keepAction) {
        if (jobIds == null) {
            return;
        }
        JobScheduler scheduler = scheduler(context);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            if (jobIds.contains(job.getId())
                    && (keepAction == null || !keepAction.equals(job.getExtras().getString(EXTRA_ACTION)))) {
                scheduler.cancel(job.getId());
            }
        }
    }

    // ---- lifecycle ----

    /** Sets the engine running and schedules the auto collection, the daily reset and the upload. */
    public static void startJobs(Context context, LogConfigExtended param, boolean mayStartService) {
        DebugLog.logInfo(TAG, "startJobs() mayStartService = " + mayStartService);
        getManager().setRunning(context, true);
        DeviceInfoUtil.changeComponentEnabledState2(context, "com.android.alog.ReceiverEvent", true);
        OutOfServiceHelper.registerNetwork2(context, param);
        if (!isJobScheduled(context, "auto_collection")) {
            scheduleAutoCollectionJob(context, param);
        }
        if (!isJobScheduled(context, "clear_log_count")) {
            schedule(context, "clear_log_count", nextClearDelay(), null);
        }
        if (!isJobScheduled(context, "send_log")) {
            schedule(context, "send_log", AlogConfigManager.getDownloadIntervalMillis(), null);
        }
    }

    /** Stops the engine and cancels the module's jobs except the running one. */
    public static void stopJobs(Context context, int runningJobId, List jobIds) {
        DebugLog.logInfo(TAG, "stopJobs() running job = " + runningJobId);
        getManager().setRunning(context, false);
        if (jobIds == null) {
            return;
        }
        JobScheduler scheduler = scheduler(context);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            if (jobIds.contains(job.getId()) && job.getId() != runningJobId
                    && !"config_download".equals(job.getExtras().getString(EXTRA_ACTION))) {
                scheduler.cancel(job.getId());
            }
        }
    }

    /** Consent given (AlogLib.enable3): an immediate "enable" job carrying the stored config. */
    public static void startEnableJob(Context context, String alogParameters) {
        PersistableBundle extras = new PersistableBundle();
        extras.putString(EXTRA_PARAMETER, alogParameters);
        schedule(context, "enable", 0L, extras);
    }

    public static void enableService(Context context, LogConfigExtended param) {
        if (AlogPrefs.getAlogOperationMode2(context)) {
            startJobs(context, param, true);
        }
    }

    /** Runs the given action as an immediate job. */
    public static void executeJob(Context context, LogConfigExtended param, String action, boolean persisted) {
        schedule(context, action, 0L, null);
    }

    /** A new config: the auto collection is scheduled again on its interval. */
    public static void updateLogConfig(Context context, LogConfigExtended param) {
        cancelJob(context, "auto_collection", UtilCommon.getJobIdList2(context));
        scheduleAutoCollectionJob(context, param);
    }

    public static void updateParameter(Context context, String parameter) {
        if (getManager().isRunning()) {
            updateLogConfig(context, DataSetting.parseJson(parameter));
        }
    }

    public static void applicationUpdate(Context context, LogConfigExtended param) {
        cancelJobs(context, UtilCommon.getJobIdList2(context), "config_download");
        startJobs(context, param, true);
    }

    // ---- collection starts ----

    public static void startManualCollection(Context context, int logType) {
        PersistableBundle extras = new PersistableBundle();
        extras.putInt(EXTRA_LOG_TYPE, logType);
        schedule(context, "manual_collection", 0L, extras);
    }

    /** A passive fix is not persistable, so its collection runs here on the executor. */
    public static void startPassiveCollection(final Context context, final Location location, final LogConfigExtended param) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                collect(context, param, 2251, location, false, null);
            }
        });
    }

    public static void startOutOfServiceLogJob(Context context, boolean update, int state, int system, int debug) {
        PersistableBundle extras = new PersistableBundle();
        extras.putBoolean(EXTRA_OOS_UPDATE, update);
        extras.putInt(EXTRA_OOS_STATE, state);
        extras.putInt(EXTRA_OOS_SYSTEM, system);
        extras.putInt(EXTRA_OOS_DEBUG, debug);
        schedule(context, "out_of_service_log", 0L, extras);
    }

    // ---- the jobs ----

    @Override
    public boolean onStartJob(final JobParameters params) {
        final Context context = getApplicationContext();
        DebugLog.logInfo(TAG, "onStartJob() " + params.getExtras().getString(EXTRA_ACTION));
        executor.execute(new Runnable() {
            @Override
            public void run() {
                runJob(context, params.getExtras(), new Runnable() {
                    @Override
                    public void run() {
                        jobFinished(params, false);
                    }
                });
            }
        });
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    /** Runs one job's action; onEnd is called when its work is over. */
    static void runJob(final Context context, PersistableBundle extras, Runnable onEnd) {
        String action = extras.getString(EXTRA_ACTION, "");
        DeviceInfoUtil.loadUuid2(context);
        DataSetting dataSetting = new DataSetting();
        dataSetting.readConfigData2(context);
        LogConfigExtended param = dataSetting.getAlogParam();
        switch (action) {
            case "enable":
                enableService(context, param);
                onEnd.run();
                break;
            case "auto_collection":
                scheduleAutoCollectionJob(context, param);
                collect(context, param, 2200, null, false, onEnd);
                break;
            case "notify_foreground":
                if (UtilModel.canBoostAutoLog2(context)) {
                    collect(context, param, 2200, null, true, onEnd);
                } else {
                    onEnd.run();
                }
                break;
            case "manual_collection":
                collect(context, param, extras.getInt(EXTRA_LOG_TYPE, 1200), null, false, onEnd);
                break;
            case "out_of_service_log":
                int logType = OutOfServiceHelper.startOutOfServiceLog2(context, extras.getBoolean(EXTRA_OOS_UPDATE),
                        extras.getInt(EXTRA_OOS_STATE), param, extras.getInt(EXTRA_OOS_SYSTEM), extras.getInt(EXTRA_OOS_DEBUG));
                if (logType != -1) {
                    collect(context, param, logType, null, false, onEnd);
                } else {
                    onEnd.run();
                }
                break;
            case "clear_log_count":
                LogCollectionManager.clearLogCount2(context);
                schedule(context, "clear_log_count", nextClearDelay(), null);
                onEnd.run();
                break;
            case "send_log":
                schedule(context, "send_log", AlogConfigManager.getDownloadIntervalMillis(), null);
                send(context, onEnd);
                break;
            case "data_delete":
                getManager().requestDataDelete2(context, null);
                onEnd.run();
                break;
            default:
                onEnd.run();
                break;
        }
    }

    /** One collection run on the engine; onEnd (may be null) when the run is over or refused. */
    static void collect(Context context, LogConfigExtended param, int logType, Location location,
                        boolean boostLog, final Runnable onEnd) {
        DeviceInfoUtil.loadUuid2(context);
        final LogCollectionManager manager = getManager();
        int ret = manager.startCommunicationThread2(context, param, logType, System.currentTimeMillis(),
                UtilCommon.isForeGround2(context), new ResultListener() {
                    @Override
                    public void onResult(boolean result, int connectionStatus) {
                        DebugLog.logInfo(TAG, "collection result = " + result);
                    }

                    @Override
                    public void onDone() {
                        manager.clearTimeoutTimer2();
                        manager.clearCommunicationThread2();
                        manager.serviceState = LogCollectionManager.SERVICE_STATE_NONE;
                        if (onEnd != null) {
                            onEnd.run();
                        }
                    }
                }, location, boostLog);
        if (ret == -1 && onEnd != null) {
            onEnd.run();
        }
    }

    static void send(Context context, final Runnable onEnd) {
        boolean started = getManager().startAlogSendManager2(context, new StateListener() {
            @Override
            public void onStateChanged(boolean enabled) {
                onEnd.run();
            }
        });
        if (!started) {
            onEnd.run();
        }
    }

    private static void schedule(Context context, String action, long delay, PersistableBundle extras) {
        int jobId = getAvailableJobId(context, UtilCommon.getJobIdList2(context));
        if (jobId == -1) {
            DebugLog.logInfo(TAG, "no job id for " + action);
            return;
        }
        JobInfo.Builder builder = new JobInfo.Builder(jobId, new ComponentName(context, AlogJobService.class));
        builder.setMinimumLatency(delay);
        builder.setOverrideDeadline(delay + 1000L);
        builder.setExtras(createExtras(action, extras));
        scheduleJob(context, builder.build());
    }

    /** Milliseconds to the next 04:00. */
    private static long nextClearDelay() {
        Calendar next = Calendar.getInstance();
        long now = next.getTimeInMillis();
        next.set(Calendar.HOUR_OF_DAY, 4);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        if (next.getTimeInMillis() <= now) {
            next.add(Calendar.DATE, 1);
        }
        return next.getTimeInMillis() - now;
    }

    private static JobScheduler scheduler(Context context) {
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }
}
