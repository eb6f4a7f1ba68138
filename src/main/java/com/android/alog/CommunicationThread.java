package com.android.alog;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * The collection run (original name ThreadCommunication), started by
 * LogCollectionManager.startCommunicationThread2 once its gates pass. It gathers the terminal,
 * cell, location, battery and throughput data of one record on the newer generation's collectors
 * (DeviceInfoUtil, UtilCommunication with CellSample and CommunicationCollector, LocationThread,
 * Downloader),
 * builds the record with UtilModel.buildLogRecord and stores it through LogIOManager.writeLog. The
 * result goes to the ResultListener: onResult(stored, collect mode), then onDone().
 */
public class CommunicationThread extends Thread {

    private static final String TAG = "ThreadCommunication";

    /** How long a run waits for LocationThread before it takes the last known location. */
    static long locationWaitMillis = 20000L;

    private static volatile boolean sRunning = false;

    private final Context context;
    private final int logCollectMode;
    private final int logType;
    private final LogConfigExtended param;
    private final boolean foreground;
    private final Object lock = new Object();

    private ResultListener resultListener;
    private Location location;
    private OutOfServiceHelper.ServiceStateSnapshot serviceStateSnapshot;
    private OutOfServiceHelper.NeighborCellInfo neighborCellInfo;
    private OutOfServiceHelper.RecentEvent recentEvent;
    private LocationThread locationThread;

    public CommunicationThread(Context context, int logCollectMode, int logType, LogConfigExtended param,
                               boolean foreground, LogCollectionManager.ExceptionCatchHandler handler) {
        super("AlogThread");
        this.context = context;
        this.logCollectMode = logCollectMode;
        this.logType = logType;
        this.param = param;
        this.foreground = foreground;
        setUncaughtExceptionHandler(handler);
    }

    public static boolean isRunning() {
        return sRunning;
    }

    public void setResultListener2(ResultListener listener) {
        synchronized (lock) {
            resultListener = listener;
        }
    }

    public void clearResultListener2() {
        synchronized (lock) {
            resultListener = null;
        }
    }

    public void setLocation2(Location location) {
        this.location = location;
    }

    public void setOutOfServiceData2(OutOfServiceHelper.ServiceStateSnapshot snapshot,
                                     OutOfServiceHelper.NeighborCellInfo cellInfo,
                                     OutOfServiceHelper.RecentEvent event) {
        this.serviceStateSnapshot = snapshot;
        this.neighborCellInfo = cellInfo;
        this.recentEvent = event;
    }

    public void reset() {
        if (locationThread != null) {
            locationThread.clearResultListener4();
            locationThread.clearInstance2();
            locationThread = null;
        }
    }

    @Override
    public void run() {
        DebugLog.logInfo(TAG, "start - run() logType = " + logType + " mode = " + logCollectMode);
        sRunning = true;
        boolean stored = false;
        try {
            countRun();
            Location loc = location;
            // Simple out-of-service mode (2) uses the location it was handed; the other runs ask
            // LocationThread for a fix first.
            if (loc == null && logCollectMode != 2) {
                loc = awaitLocation();
            }
            if (loc == null) {
                loc = DeviceInfoUtil.getLastKnownLocation2(context);
            }
            DataCollector collector = new DataCollector(1);
            fillTerminal(collector.terminalData);
            fillCommunication(collector.communicationData, collector.terminalData);
            fillLocation(collector.downloadData, collector.locationData, loc);
            fillSystemResource(collector.systemResourceData);
            // The throughput test runs except out of service and on Wi-Fi (ThreadCommunication).
            DataDownload download = (2300 != logType && 100 != logCollectMode) ? runDownload() : null;
            LogData record = UtilModel.buildLogRecord(collector);
            // buildLogRecord takes the latitude from downloadData but no longitude.
            if (loc != null) {
                record.setPositionLongitude(loc.getLongitude());
            }
            record.setLogType(2300 == logType ? logType + logCollectMode : logType);
            if (download != null) {
                record.setCommunicationResult(download.getErrorCode());
                record.setHttpStatusCode(download.getStatusCode());
                record.setCommunicationStartTime(download.getStartTimeText());
                record.setCommunicationEndTime(download.getEndTimeText());
                record.setCommunicationTime(download.getDurationSec());
                record.setCommunicationConnectTime(download.getConnectionTime());
                record.setTotalRxDataSize(download.downloadedBytes);
                record.setRxTpAve(download.getThroughput());
            }
            stored = LogIOManager.getInstance().writeLog(context, getLogCollectModeIndex(), record,
                    param.mTotalMaxLogCount, DataSetting.getFixedLimit(param));
            DebugLog.logInfo(TAG, "writeLog() = " + stored);
        } finally {
            sRunning = false;
            ResultListener listener;
            synchronized (lock) {
                listener = resultListener;
                resultListener = null;
            }
            if (listener != null) {
                listener.onResult(stored, logCollectMode);
                listener.onDone();
            }
            DebugLog.logInfo(TAG, "end - run()");
        }
    }

    /** The store's column mask index: 2 out of service, 1 on Wi-Fi, 0 otherwise (ThreadCommunication). */
    private int getLogCollectModeIndex() {
        if (logType == 2300) {
            return 2;
        }
        return logCollectMode == 100 ? 1 : 0;
    }

    /** Counts the run against the daily and per-type caps when it starts, saved or not. */
    private void countRun() {
        AlogPreferenceUtil.setCollectionLogCountTotal(context, AlogPreferenceUtil.getCollectionLogCountTotal(context) + 1);
        if (2200 == logType) {
            if (foreground) {
                AlogPreferenceUtil.setCollectionLogCountAutoFG(context, AlogPreferenceUtil.getCollectionLogCountAutoFG(context) + 1);
            } else {
                AlogPreferenceUtil.setCollectionLogCountAutoBG(context, AlogPreferenceUtil.getCollectionLogCountAutoBG(context) + 1);
            }
            AlogPreferenceUtil.setPassiveLocationLogCount(context, 0);
        } else if (UtilCommon.isWithinCodeRange(logType)) {
            if (foreground) {
                AlogPreferenceUtil.setCollectionLogCountBackLightFG(context, AlogPreferenceUtil.getCollectionLogCountBackLightFG(context) + 1);
            } else {
                AlogPreferenceUtil.setCollectionLogCountBackLightBG(context, AlogPreferenceUtil.getCollectionLogCountBackLightBG(context) + 1);
            }
            AlogPreferenceUtil.setBacklightLoggingCorrectionTime(context, System.currentTimeMillis());
            AlogPreferenceUtil.setPassiveLocationLogCount(context, 0);
        } else if (2251 == logType) {
            AlogPreferenceUtil.setCollectionLogCountPassive(context, AlogPreferenceUtil.getCollectionLogCountPassive(context) + 1);
            int passiveCount = AlogPreferenceUtil.getPassiveLocationLogCount(context) + 1;
            if (passiveCount >= param.mPassiveMaxContinuousCount) {
                DeviceInfoUtil.stopPassiveLocation2(context);
            }
            AlogPreferenceUtil.setPassiveLocationLogCount(context, passiveCount);
        } else if (2300 == logType) {
            if (logCollectMode == 2) {
                AlogPreferenceUtil.setOutOfServiceSimpleLogCount(context, AlogPreferenceUtil.getOutOfServiceSimpleLogCount(context) + 1);
            } else {
                AlogPreferenceUtil.setOutOfServiceLogCount(context, AlogPreferenceUtil.getOutOfServiceLogCount(context) + 1);
            }
            AlogPreferenceUtil.setPassiveLocationLogCount(context, 0);
        } else {
            if (foreground) {
                AlogPreferenceUtil.setCollectionLogCountManualFG(context, AlogPreferenceUtil.getCollectionLogCountManualFG(context) + 1);
            } else {
                AlogPreferenceUtil.setCollectionLogCountManualBG(context, AlogPreferenceUtil.getCollectionLogCountManualBG(context) + 1);
            }
            AlogPreferenceUtil.setManualLoggingCorrectionTime(context, System.currentTimeMillis());
            AlogPreferenceUtil.setPassiveLocationLogCount(context, 0);
        }
    }

    /** The HTTPS download of the throughput test (Downloader), waited for at most 20 s. */
    private DataDownload runDownload() {
        final DataDownload data = new DataDownload();
        final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        Downloader downloader = new Downloader(context);
        data.setConnectionStart(System.currentTimeMillis());
        downloader.setResultListener3(new LogScheduleListener() {
            @Override
            public void onTimeUpdate(long logTime) {
            }

            @Override
            public void onRecordSaved(int result, long responseTime, long endTime, long bytesRead,
                                      int ipVersion, long connectTime, int statusCode) {
                data.setRetryAndStart(0, responseTime);
                data.updateStatus(statusCode, connectTime, endTime, bytesRead, result);
                done.countDown();
            }

            @Override
            public void onRetryScheduled(long alarmTime) {
            }

            @Override
            public boolean shouldSend(long timeStamp) {
                return true;
            }
        });
        downloader.execute2();
        try {
            done.await(20000L, java.util.concurrent.TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            DebugLog.logException(TAG, e);
        }
        downloader.clearResultListener3();
        downloader.cancel();
        return data;
    }

    private Location awaitLocation() {
        final Location[] fix = new Location[1];
        final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        locationThread = new LocationThread(context, logType);
        locationThread.setResultListener4(new LocationEventListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnabledChanged(boolean enabled) {
            }

            @Override
            public void onLocationUpdate(Location l, DataLocation.LocationProvider type) {
                fix[0] = l;
                done.countDown();
            }

            @Override
            public void onCellsUpdate(List cellSurvey) {
            }

            @Override
            public void onStatusUpdate(PressureData data) {
            }

            @Override
            public void onLocationChanged(Location l, DataLocation.LocationProvider type) {
                fix[0] = l;
                done.countDown();
            }

            @Override
            public void onStop() {
                done.countDown();
            }
        });
        locationThread.start();
        try {
            done.await(locationWaitMillis, java.util.concurrent.TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            DebugLog.logException(TAG, e);
        }
        reset();
        return fix[0];
    }

    private void fillTerminal(LogData terminal) {
        TelephonyManager tm = DeviceInfoUtil.getTelephonyManager2(context);
        terminal.setSdkVersion("02.20.06.00");
        terminal.setOsVersion(Build.VERSION.RELEASE);
        terminal.setModelName(Build.MODEL);
        if (tm != null) {
            terminal.setNetworkOperator(tm.getNetworkOperator());
            terminal.setOperatorName(tm.getNetworkOperatorName());
        }
    }

    private void fillCommunication(LogData communication, LogData terminal) {
        TelephonyManager tm = DeviceInfoUtil.getTelephonyManager2(context);
        List cellInfos = null;
        try {
            if (tm != null) {
                cellInfos = tm.getAllCellInfo();
            }
        } catch (SecurityException e) {
            DebugLog.logException(TAG, e);
        }
        int networkType = UtilCommunication.getDataNetworkType2(context);
        CellSample sample = new CellSample();
        sample.timestamp = System.currentTimeMillis();
        UtilCommunication.getCellData2(context, UtilCommunication.getSignalStrength(), cellInfos, networkType, sample);
        UtilCommunication.reportCellData(context, UtilCommunication.getSignalStrength(), networkType, cellInfos, sample);
        CommunicationCollector cells = new CommunicationCollector(context);
        cells.addRecord(sample);
        communication.setTimestamp(String.valueOf(sample.timestamp));
        communication.setPci(cells.getPci());
        communication.setRsrp(sample.rsrp);
        communication.setRsrq(sample.rsrq);
        communication.setSinr(sample.sinr);
        // The LTE neighbours as CellSample.copyMeasurements lays them out (slot i: registered in
        // servingRsrp, PCI in servingRssi, RSRP in servingRsrq, RSRQ in servingSinr).
        communication.setSinrArray(sample.servingRsrp);
        communication.setPciArray(sample.servingRssi);
        communication.setRsrpArray(sample.servingRsrq);
        communication.setRsrqArray(sample.servingSinr);
        communication.setTac(UtilCommunication.getTrackingAreaCode(context, networkType, cellInfos));
        communication.setNetworkMode(networkType);
        communication.setUpstreamBandwidth(sample.signalMetrics.upstreamBandwidth);
        communication.setNrNeighborRegistered(sample.neighbourRsrp);
        communication.setNrNeighborPci(sample.neighbourRsrq);
        communication.setNrNeighborCsiRsrp(sample.neighbourRssi);
        communication.setNrNeighborCsiRsrq(sample.neighbourSinr);
        communication.setNrNeighborSsRsrp(sample.neighbourCsiRsrp);
        communication.setNrNeighborSsRsrq(sample.neighbourCsiSinr);
        if (neighborCellInfo != null) {
            terminal.setSectorId(neighborCellInfo.sectorId);
        }
    }

    private void fillLocation(LogData download, LogData location, Location loc) {
        if (loc == null) {
            return;
        }
        download.setLatitude(loc.getLatitude());
        location.setAltitude(String.valueOf(loc.getAltitude()));
        location.setPositionAccuracy(loc.getAccuracy());
    }

    private void fillSystemResource(LogData systemResource) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            systemResource.setBatteryStatus(battery.getIntExtra(BatteryManager.EXTRA_STATUS, Integer.MAX_VALUE));
            systemResource.setBatteryPlugged(battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, Integer.MAX_VALUE));
        }
    }
}
