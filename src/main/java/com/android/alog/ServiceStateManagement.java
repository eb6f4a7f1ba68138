/*
 * Turns each start intent's action into a job description in a PersistableBundle and hands it to
 * AlogJobService.runJob on AlogJobService.executor; this start id is stopped when runJob invokes
 * the callback it is given. Passive collection instead reads configuration and calls
 * startPassiveCollection on the calling thread. Unknown actions stop this start id at once. Every
 * return is START_NOT_STICKY.
 */
package com.android.alog;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.PersistableBundle;

/**
 * The resident service of the alarm generation (original name of LogCollectionManager's owner).
 * The code reaches it where UtilCommon.isServiceEnabled() is false, and from the collection and
 * backlight alarms of ReceiverAlarm. Each intent is run as the matching AlogJobService job on the
 * same engine; the service stops itself when the work is over.
 */
public class ServiceStateManagement extends Service {

    private static final String TAG = "ServiceStateManagement";

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // A null intent or action becomes the empty string, which reaches the default branch;
        // switching on a null String would throw NullPointerException.
        final String action = intent != null && intent.getAction() != null ? intent.getAction() : "";
        DebugLog.logInfo(TAG, "onStartCommand() action = " + action);
        final PersistableBundle extras = new PersistableBundle();
        switch (action) {
            // These three actions all map to the same enable job.
            case "com.android.alog.ENABLE":
            case "com.android.alog.service_start":
            case "com.android.alog.application_update":
                extras.putString(AlogJobService.EXTRA_ACTION, "enable");
                break;
            case "com.android.alog.DISABLE":
                extras.putString(AlogJobService.EXTRA_ACTION, "data_delete");
                break;
            case "com.android.alog.alog_collection_time":
                extras.putString(AlogJobService.EXTRA_ACTION, "auto_collection");
                break;
            case "com.android.alog.alog_collection_time_backlight":
                extras.putString(AlogJobService.EXTRA_ACTION, "manual_collection");
                // Only the backlight alarm adds a log type to the extras.
                extras.putInt(AlogJobService.EXTRA_LOG_TYPE, 2210);
                break;
            case "com.android.alog.alog_out_of_service_log":
                extras.putString(AlogJobService.EXTRA_ACTION, "out_of_service_log");
                // Copies the out-of-service fields, using defaults of false, -1, -1 and 0 when the
                // intent lacks them.
                extras.putBoolean(AlogJobService.EXTRA_OOS_UPDATE, intent.getBooleanExtra(AlogJobService.EXTRA_OOS_UPDATE, false));
                extras.putInt(AlogJobService.EXTRA_OOS_STATE, intent.getIntExtra(AlogJobService.EXTRA_OOS_STATE, -1));
                extras.putInt(AlogJobService.EXTRA_OOS_SYSTEM, intent.getIntExtra(AlogJobService.EXTRA_OOS_SYSTEM, -1));
                extras.putInt(AlogJobService.EXTRA_OOS_DEBUG, intent.getIntExtra(AlogJobService.EXTRA_OOS_DEBUG, 0));
                break;
            case "com.android.alog.alog_collection_passive":
                // Configuration is read fresh on each passive start and passed, with the location
                // extra, straight to startPassiveCollection rather than through the executor.
                DataSetting dataSetting = new DataSetting();
                dataSetting.readConfigData2(this);
                AlogJobService.startPassiveCollection(getApplicationContext(),
                        (android.location.Location) intent.getParcelableExtra("extra_location"), dataSetting.getAlogParam());
                // stopSelf(startId) stops the service only if no later start has arrived.
                stopSelf(startId);
                return START_NOT_STICKY;
            default:
                stopSelf(startId);
                return START_NOT_STICKY;
        }
        final android.content.Context context = getApplicationContext();
        AlogJobService.executor.execute(new Runnable() {
            @Override
            public void run() {
                // stopSelf runs only when runJob calls this callback, so the service remains
                // started while the job is in flight.
                AlogJobService.runJob(context, extras, new Runnable() {
                    @Override
                    public void run() {
                        stopSelf(startId);
                    }
                });
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null means clients cannot bind.
        return null;
    }
}
