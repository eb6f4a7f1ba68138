/*
 * Tracks cellular service moving between in-service and out-of-service, and decides whether an
 * out-of-service log should be collected and of which type. Each startOutOfServiceLog2 call loads
 * the persisted two-sample ServiceStateSnapshot and shifts latest into previous. It then fills
 * latest from telephony and network queries, or from fixed debug values, saves it, and compares
 * both samples with isOutOfService2. Entering out-of-service broadcasts, picks a log type from
 * stored counts and the simple-mode window, and registers a network callback aimed at
 * ReceiverEvent; leaving yields the return log type. setRecentEvent2 and
 * clearOutOfServicePreference2 keep the persisted state consistent across connectivity changes,
 * boot and shutdown, while the nested classes carry snapshot, event and cell data with JSON
 * round-trips.
 */
package com.android.alog;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.SystemClock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static or a nested class, so callers use the type without creating an instance.
 */
public abstract class OutOfServiceHelper {
    /**
     * Shared log tag, also used by the nested classes' log methods.
     */
    private static final String LOG_NAME = "OutOfServiceLog";

    /**
     * Two samples of service state, network system, cellular type, subscription and comm system:
     * the previous call's values and the current call's values, compared by startOutOfServiceLog2.
     */
    public static class ServiceStateSnapshot {
        /**
         * Integer.MIN_VALUE marks a field that was never assigned; isOutOfService2 only matches 1,
         * -1 and 0, so an unset sample never counts as out of service.
         */
        public int previousServiceState = Integer.MIN_VALUE;
        public int previousNetworkSystem = Integer.MIN_VALUE;
        public int previousCellular = Integer.MIN_VALUE;
        public int previousSubscriptionId = Integer.MIN_VALUE;
        public int latestServiceState = Integer.MIN_VALUE;
        public int latestNetworkSystem = Integer.MIN_VALUE;
        public int latestCellular = Integer.MIN_VALUE;
        public int latestSubscriptionId = Integer.MIN_VALUE;

        /**
         * The comm system is stored and logged but takes no part in the out-of-service test.
         */
        public int previousCommSystem = Integer.MIN_VALUE;
        public int latestCommSystem = Integer.MIN_VALUE;

        public void log() {
            DebugLog.logInfo(LOG_NAME, "previousServiceState   = " + previousServiceState);
            DebugLog.logInfo(LOG_NAME, "previousNetworkSystem  = " + previousNetworkSystem);
            DebugLog.logInfo(LOG_NAME, "previousCellular       = " + previousCellular);
            DebugLog.logInfo(LOG_NAME, "previousSubscriptionID = " + previousSubscriptionId);
            DebugLog.logInfo(LOG_NAME, "latestServiceState     = " + latestServiceState);
            DebugLog.logInfo(LOG_NAME, "latestNetworkSystem    = " + latestNetworkSystem);
            DebugLog.logInfo(LOG_NAME, "latestCellular         = " + latestCellular);
            DebugLog.logInfo(LOG_NAME, "latestSubscriptionID   = " + latestSubscriptionId);
            DebugLog.logInfo(LOG_NAME, "mPreviousCommSystem    = " + previousCommSystem);
            DebugLog.logInfo(LOG_NAME, "mLatestCommSystem      = " + latestCommSystem);
        }
    }

    /**
     * Last recorded event code and its wall-clock time in milliseconds;
     * clearOutOfServicePreference2 compares that time with the boot time to decide whether stored
     * state survives a boot.
     */
    public static class RecentEvent {
        public int eventType = 0;
        /**
         * A default of 0 lies before any boot time, so an unset event never passes the boot check
         * and the stored state is cleared.
         */
        public long eventTime = 0;

        public void log() {
            DebugLog.logInfo(LOG_NAME, "recentEvent     = " + eventType);
            DebugLog.logInfo(LOG_NAME, "recentEventTime = " + DeviceInfoUtil.getDisplayDateTime(eventTime));
        }
    }

    /**
     * Serving-cell values plus LTE, NR and extra NR cell data, each with a JSON form whose
     * to/parse method pairs use the same keys.
     */
    public static class NeighborCellInfo {
        /**
         * Integer.MAX_VALUE marks a value that was not measured.
         */
        public int sectorId = Integer.MAX_VALUE;
        public int eNodeId = Integer.MAX_VALUE;
        public int tac = Integer.MAX_VALUE;
        public int pci = Integer.MAX_VALUE;
        public int lteCellCount = Integer.MAX_VALUE;
        public int nrCellCount = Integer.MAX_VALUE;
        public int csiCellCount = Integer.MAX_VALUE;
        public int nrCellCountExtra = Integer.MAX_VALUE;
        public int rsrp = Integer.MAX_VALUE;
        public int rsrq = Integer.MAX_VALUE;
        public int sinr = Integer.MAX_VALUE;
        public int freq = Integer.MAX_VALUE;
        public int displayIcon = Integer.MAX_VALUE;
        public int bandNum = Integer.MAX_VALUE;
        public DataNeighborCell lteNeighbors = new DataNeighborCell();
        public DataNrNeighborCell nrNeighbors = new DataNrNeighborCell();
        public DataNrCellInfo nrCellInfo = new DataNrCellInfo();

        public int firstExtraValue = Integer.MAX_VALUE;
        public int secondExtraValue = Integer.MAX_VALUE;

        public void log() {
            DebugLog.logInfo(LOG_NAME, "sectorID          = " + sectorId);
            DebugLog.logInfo(LOG_NAME, "eNodeID           = " + eNodeId);
            DebugLog.logInfo(LOG_NAME, "tac               = " + tac);
            DebugLog.logInfo(LOG_NAME, "pci               = " + pci);
        }

        /**
         * Builds one JSON object with four parallel arrays, indexed by neighbor slot 0 to 2;
         * returns null if building the object fails.
         */
        public String toLteNeighborJson() {
            JSONArray jsonIsRegistered = new JSONArray();
            JSONArray jsonPci = new JSONArray();
            JSONArray jsonRsrp = new JSONArray();
            JSONArray jsonRsrq = new JSONArray();
            // Exactly three slots are written; an out-of-range slot is logged and skipped, so the
            // loop still tries the remaining slots.
            for (int i = 0; i < 3; i++) {
                try {
                    jsonIsRegistered.put(lteNeighbors.getRegistered(i));
                    jsonPci.put(lteNeighbors.getPci(i));
                    jsonRsrp.put(lteNeighbors.getRsrp(i));
                    jsonRsrq.put(lteNeighbors.getRsrq(i));
                } catch (ArrayIndexOutOfBoundsException e) {
                    DebugLog.logErrorWithThrowable(LOG_NAME, "ArrayIndexOutOfBoundsException", e);
                }
            }

            JSONObject extraJson = new JSONObject();
            // Stays null when a JSONException is thrown, so callers must handle a null string.
            String result = null;
            try {
                extraJson.put("neighbor_registered", jsonIsRegistered);
                extraJson.put("neighbor_pci", jsonPci);
                extraJson.put("neighbor_rsrp", jsonRsrp);
                extraJson.put("neighbor_rsrq", jsonRsrq);
                result = extraJson.toString();
            } catch (JSONException e) {
                DebugLog.logException(LOG_NAME, e);
            }
            return result;
        }

        /**
         * Serialisation is delegated entirely to DataNrCellInfo; parseExtraJson is the inverse.
         */
        public String toExtraJson() {
            return nrCellInfo.toJsonArray().toString();
        }

        /**
         * Same layout as the LTE form but with six arrays; CSI and SS signal values are kept apart
         * per neighbor slot.
         */
        public String toNrNeighborJson() {
            JSONArray nrIsRegisteredArray = new JSONArray();
            JSONArray nrPciArray = new JSONArray();
            JSONArray nrCsiRsrpArray = new JSONArray();
            JSONArray nrCsiRsrqArray = new JSONArray();
            JSONArray nrSsRsrpArray = new JSONArray();
            JSONArray nrSsRsrqArray = new JSONArray();

            for (int i = 0; i < 3; i++) {
                try {
                    nrIsRegisteredArray.put(nrNeighbors.getNrIsRegistered(i));
                    nrPciArray.put(nrNeighbors.getNrPci(i));
                    nrCsiRsrpArray.put(nrNeighbors.getNrCsiRsrp(i));
                    nrCsiRsrqArray.put(nrNeighbors.getNrCsiRsrq(i));
                    nrSsRsrpArray.put(nrNeighbors.getNrSsRsrp(i));
                    nrSsRsrqArray.put(nrNeighbors.getNrSsRsrq(i));
                } catch (ArrayIndexOutOfBoundsException e) {
                    DebugLog.logErrorWithThrowable(LOG_NAME, "ArrayIndexOutOfBoundsException", e);
                }
            }

            JSONObject nrJson = new JSONObject();
            String result = null;
            try {
                nrJson.put("nr_neighbor_registered", nrIsRegisteredArray);
                nrJson.put("nr_neighbor_pci", nrPciArray);
                nrJson.put("nr_neighbor_csi_rsrp", nrCsiRsrpArray);
                nrJson.put("nr_neighbor_csi_rsrq", nrCsiRsrqArray);
                nrJson.put("nr_neighbor_ss_rsrp", nrSsRsrpArray);
                nrJson.put("nr_neighbor_ss_rsrq", nrSsRsrqArray);
                result = nrJson.toString();
            } catch (JSONException e) {
                DebugLog.logException(LOG_NAME, e);
            }
            return result;
        }

        /**
         * Inverse of toLteNeighborJson: reads the four arrays by key and appends one neighbor per
         * slot to lteNeighbors.
         */
        public void parseLteNeighbors(String value) {
            try {
                JSONObject json = new JSONObject(value);
                // Extract the arrays from JSON
                JSONArray jsonIsRegistered = json.getJSONArray("neighbor_registered");
                JSONArray jsonPci = json.getJSONArray("neighbor_pci");
                JSONArray jsonRsrp = json.getJSONArray("neighbor_rsrp");
                JSONArray jsonRsrq = json.getJSONArray("neighbor_rsrq");

                // Iterate through the arrays and populate the DataNeighborCell object
                for (int i = 0; i < 3; i++) {
                    // getInt throws JSONException when an array has fewer than three entries,
                    // which ends the loop after the earlier slots were already added.
                    lteNeighbors.add(
                            jsonIsRegistered.getInt(i),
                            jsonPci.getInt(i),
                            jsonRsrp.getInt(i),
                            jsonRsrq.getInt(i));
                }
            } catch (JSONException e) {
                DebugLog.logException(LOG_NAME, e);
            }
        }

        /**
         * Parse failures are only logged, leaving nrCellInfo as it was.
         */
        public void parseExtraJson(String value) {
            try {
                JSONArray json = new JSONArray(value);
                // Process the extracted data
                nrCellInfo.fromJsonArray(json);
            } catch (JSONException e) {
                DebugLog.logException(LOG_NAME, e);
            }
        }

        /**
         * Inverse of toNrNeighborJson; a missing key or short array aborts with a logged
         * JSONException after any slots already added.
         */
        public void parseNrNeighbors(String value) {
            try {
                JSONObject nrJson = new JSONObject(value);

                // Extract the arrays from JSON
                JSONArray nrIsRegisteredArray = nrJson.getJSONArray("nr_neighbor_registered");
                JSONArray nrPciArray = nrJson.getJSONArray("nr_neighbor_pci");
                JSONArray nrCsiRsrpArray = nrJson.getJSONArray("nr_neighbor_csi_rsrp");
                JSONArray nrCsiRsrqArray = nrJson.getJSONArray("nr_neighbor_csi_rsrq");
                JSONArray nrSsRsrpArray = nrJson.getJSONArray("nr_neighbor_ss_rsrp");
                JSONArray nrSsRsrqArray = nrJson.getJSONArray("nr_neighbor_ss_rsrq");

                // Iterate through the arrays and populate the DataNrNeighborCell object
                for (int j = 0; j < 3; j++) {
                    // A fresh cell object per slot, so each addCell call receives its own
                    // instance.
                    DataNrNeighborCell.NrNeighborCell nrNeighborCell =
                            new DataNrNeighborCell.NrNeighborCell();
                    nrNeighborCell.isRegistered = nrIsRegisteredArray.getInt(j);
                    nrNeighborCell.pci = nrPciArray.getInt(j);
                    nrNeighborCell.csiRsrp = nrCsiRsrpArray.getInt(j);
                    nrNeighborCell.csiRsrq = nrCsiRsrqArray.getInt(j);
                    nrNeighborCell.ssRsrp = nrSsRsrpArray.getInt(j);
                    nrNeighborCell.ssRsrq = nrSsRsrqArray.getInt(j);
                    nrNeighbors.addCell(nrNeighborCell);
                }
            } catch (JSONException e) {
                DebugLog.logException(LOG_NAME, e);
            }
        }
    }

    /**
     * True only when serviceState is 1 and either networkSystem is -1 or cellular is 0. Example:
     * (1, 0, 0) gives true, (1, 0, 13) gives false, (0, -1, 0) gives false.
     */
    public static boolean isOutOfService2(final int serviceState, final int networkSystem,
            final int cellular) {
        final boolean ret =
                serviceState == 1
                        && (networkSystem == -1
                                || cellular == 0);
        DebugLog.logInfo(LOG_NAME, "isOutOfService(int, int) - ret : " + ret);
        return ret;
    }

    /**
     * True only when context is non-null, mOutOfServiceEnable is exactly 1 and the
     * RECEIVE_BOOT_COMPLETED permission check passes; setRecentEvent2 uses it as its gate.
     */
    public static boolean hasBootCompletedPermission(Context context, LogConfigExtended param) {
        if (context == null || param.mOutOfServiceEnable != 1) {
            return false;
        }
        if (!DeviceInfoUtil.checkUsedPermission2(context, Manifest.permission.RECEIVE_BOOT_COMPLETED)) {
            return false;
        }
        return true;
    }

    /**
     * Returns true only when stored status was actually cleared; null arguments and unknown
     * actions return false and touch nothing.
     */
    public static boolean clearOutOfServicePreference2(
            Context context, final String action, LogConfigExtended param) {
        DebugLog.logInfo(LOG_NAME, "start - clearOutOfServicePreference(Context,String)");
        if (context == null || action == null || param == null) {
            DebugLog.logInfo(
                    LOG_NAME,
                    "end - argument error - clearOutOfServicePreference(Context,String,AlogParameter)");
            return false;
        }

        boolean ret = false;

        switch (action) {
            case UtilConstants.BROADCAST_ACTION_SERVICE_STATE:
            case ConnectivityManager.CONNECTIVITY_ACTION:
            case UtilConstants.BROADCAST_ACTION_CONNECTIVITY_ACTION:
                // For connectivity and service-state actions, the stored state is kept while
                // either the service-running setting or mobile data is on.
                if (DataSetting.isServiceRunningEnable2(context, param)
                        || DeviceInfoUtil.isMobileDataEnabled(context)) {
                    break;
                }
                // Here only status and sector info are cleared; the recent event is kept, unlike
                // the boot and shutdown branches.
                AlogPreferenceUtil.clearOutOfServiceStatus(context);
                AlogPreferenceUtil.clearOutOfServiceSectorInfo(context);
                ret = true;
                break;
            case Intent.ACTION_BOOT_COMPLETED:
            case UtilConstants.BROADCAST_ACTION_HTC_QUICKBOOT_POWERON:
                {
                    // Boot time is derived as wall clock minus time since boot. Example: current
                    // 1,000,000 ms and elapsed 400,000 ms give a boot time of 600,000 ms.
                    final long currentTime = System.currentTimeMillis();
                    final long bootTime = currentTime - SystemClock.elapsedRealtime();
                    final RecentEvent recentEvent =
                            AlogPreferenceUtil.getOutOfServiceRecentEvent(context);
                    DebugLog.logInfo(
                            LOG_NAME,
                            "recentTime  = "
                                    + DeviceInfoUtil.getDisplayDateTime(recentEvent.eventTime)
                                    + "  ("
                                    + recentEvent.eventTime
                                    + ")");
                    DebugLog.logInfo(
                            LOG_NAME,
                            "currentTime = "
                                    + DeviceInfoUtil.getDisplayDateTime(currentTime)
                                    + "  ("
                                    + currentTime
                                    + ")");
                    DebugLog.logInfo(
                            LOG_NAME,
                            "bootTime    = "
                                    + DeviceInfoUtil.getDisplayDateTime(bootTime)
                                    + "  ("
                                    + bootTime
                                    + ")");
                    // State is kept only if the recent event lies in [bootTime, currentTime). With
                    // boot at 600,000 and current at 1,000,000, an event at 700,000 is kept; an
                    // event at 500,000, from before this boot, clears everything.
                    if (bootTime <= recentEvent.eventTime
                            && recentEvent.eventTime < currentTime) {
                        DebugLog.logInfo(LOG_NAME, "preference no clear");
                    } else {
                        AlogPreferenceUtil.clearOutOfServiceStatus(context);
                        AlogPreferenceUtil.clearOutOfServiceSectorInfo(context);
                        AlogPreferenceUtil.clearOutOfServiceRecentEvent(context);
                        ret = true;
                    }
                    break;
                }
            // On shutdown all three stored entries are cleared unconditionally.
            case Intent.ACTION_SHUTDOWN:
                AlogPreferenceUtil.clearOutOfServiceStatus(context);
                AlogPreferenceUtil.clearOutOfServiceSectorInfo(context);
                AlogPreferenceUtil.clearOutOfServiceRecentEvent(context);
                ret = true;
                break;
            default:
                break;
        }

        DebugLog.logInfo(
                LOG_NAME,
                "end - clearOutOfServicePreference(Context,String,AlogParameter) ret = " + ret);
        return ret;
    }

    /**
     * Synchronized because it reads, shifts and writes back the persisted snapshot; overlapping
     * calls could otherwise lose a sample. Returns -1 when nothing should be logged, or 2300, 2301
     * or 2302 as chosen below.
     */
    public static synchronized int startOutOfServiceLog2(
            Context context,
            final boolean serviceDataUpdate,
            final int serviceDataState,
            LogConfigExtended param,
            final int serviceDataSystem,
            final int serviceDataDebug) {
        DebugLog.logInfo(
                LOG_NAME, "start - startOutOfServiceLog(Context,boolean,int,AlogParameter,int)");
        if (context == null || param == null) {
            DebugLog.logInfo(
                    LOG_NAME,
                    "end - argument error - startOutOfServiceLog(Context,boolean,int,AlogParameter,int)");
            return -1;
        }
        // Stays -1 unless a transition branch below assigns a log type.
        int logType = -1;
        int[] networkInfo;

        // 直近2回分の情報を取得する
        final ServiceStateSnapshot serviceState =
                AlogPreferenceUtil.getOutOfServiceStatus(context);

        // 現在のもの(latest)を過去のもの(previous)にセットしなおす
        serviceState.previousServiceState = serviceState.latestServiceState;
        // Shifting before filling latest makes every comparison below span exactly one call to the
        // next.
        serviceState.previousNetworkSystem = serviceState.latestNetworkSystem;
        serviceState.previousCellular = serviceState.latestCellular;
        serviceState.previousSubscriptionId = serviceState.latestSubscriptionId;
        serviceState.previousCommSystem = serviceState.latestCommSystem;

        // Debug code 0 is normal operation; codes 1 to 3 overwrite both samples with fixed values;
        // code 4 samples live state; any other value leaves latest equal to previous, so no change
        // is detected.
        if (serviceDataDebug == 0) {
            // 通常の処理
            DebugLog.logInfo(LOG_NAME, "通常動作");
            // In normal mode the caller-supplied system value is stored as the subscription ID.
            serviceState.latestSubscriptionId = serviceDataSystem;

            // Without caller data, latestServiceState keeps the shifted value when the service is
            // disabled or the telephony query returns -1.
            if (serviceDataUpdate) {
                serviceState.latestServiceState = serviceDataState;
            } else {
                if (UtilCommon.isServiceEnabled()) {
                    // serviceStateが有効
                    final int serviceStateTempService =
                            DeviceInfoUtil.getTelephonyServiceState2(context);
                    if (serviceStateTempService != -1) {
                        serviceState.latestServiceState = serviceStateTempService;
                    }
                }
            }

            // Element 0 is stored as network system and element 1 as cellular type.
            networkInfo = UtilCommunication.getNetworkInfo(context);
            serviceState.latestNetworkSystem = networkInfo[0];
            serviceState.latestCellular = networkInfo[1];
            // Element 1 of the comm-system result is normalised before storing.
            serviceState.latestCommSystem =
                    UtilCommunication.normalizeNetworkType(
                            UtilCommunication.getCommSystem2(context, 0)[1]);
        } else if (serviceDataDebug == 1) {
            // Previous state 0 is never out of service, and latest cellular is forced to 0, so
            // passing serviceDataState 1 produces an entering transition on either path.
            DebugLog.logInfo(LOG_NAME, "debugモード：圏外設定");

            networkInfo = UtilCommunication.getNetworkInfo(context);

            final int commSystem =
                    UtilCommunication.normalizeNetworkType(
                            UtilCommunication.getCommSystem2(context, 0)[1]);
            // Network system 1 selects a branch that keeps network system 1 and comm system 2 on
            // both samples.
            if (networkInfo[0] == 1) {
                serviceState.previousServiceState = 0;
                serviceState.previousNetworkSystem = 1;
                serviceState.previousCellular = networkInfo[1];
                serviceState.previousSubscriptionId = 1;
                serviceState.previousCommSystem = 2;
                serviceState.latestServiceState = serviceDataState;
                serviceState.latestNetworkSystem = 1;
                serviceState.latestCellular = 0;
                serviceState.latestSubscriptionId = 1;
                serviceState.latestCommSystem = 2;
            } else {
                // This path instead flips network system from 0 to -1 and comm system to -1.
                serviceState.previousServiceState = 0;
                serviceState.previousNetworkSystem = 0;
                serviceState.previousCellular = networkInfo[1];
                serviceState.previousSubscriptionId = 1;
                serviceState.previousCommSystem = commSystem;
                serviceState.latestServiceState = serviceDataState;
                serviceState.latestNetworkSystem = -1;
                serviceState.latestCellular = 0;
                serviceState.latestSubscriptionId = 1;
                serviceState.latestCommSystem = -1;
            }
        } else if (serviceDataDebug == 2) {
            // Mirror of code 1: previous is state 1 with cellular 0 (out of service) and latest is
            // state 0, which yields a returning transition.
            DebugLog.logInfo(LOG_NAME, "debugモード：圏内設定");

            networkInfo = UtilCommunication.getNetworkInfo(context);

            final int commSystem =
                    UtilCommunication.normalizeNetworkType(
                            UtilCommunication.getCommSystem2(context, 0)[1]);
            // The live cellular value goes into latest so the cellular field also changes.
            if (networkInfo[0] == 1) {
                serviceState.previousServiceState = 1;
                serviceState.previousNetworkSystem = 1;
                serviceState.previousCellular = 0;
                serviceState.previousSubscriptionId = 1;
                serviceState.previousCommSystem = 2;
                serviceState.latestServiceState = 0;
                serviceState.latestNetworkSystem = 1;
                serviceState.latestCellular = networkInfo[1];
                serviceState.latestSubscriptionId = 1;
                serviceState.latestCommSystem = 2;
            } else {
                // Previous uses network system -1 and comm system -1; latest takes live values.
                serviceState.previousServiceState = 1;
                serviceState.previousNetworkSystem = -1;
                serviceState.previousCellular = 0;
                serviceState.previousSubscriptionId = 1;
                serviceState.previousCommSystem = -1;
                serviceState.latestServiceState = 0;
                serviceState.latestNetworkSystem = 0;
                serviceState.latestCellular = networkInfo[1];
                serviceState.latestSubscriptionId = 1;
                serviceState.latestCommSystem = commSystem;
            }
        } else if (serviceDataDebug == 3) {
            // Both service states are 0, so neither sample is out of service; only the cellular
            // change from 4 to 13 fires, which can set the one-minute collectable time.
            DebugLog.logInfo(LOG_NAME, "debugモード：1x⇒LTE確認");

            serviceState.previousServiceState = 0;
            serviceState.latestServiceState = 0;
            serviceState.previousSubscriptionId = 1;
            serviceState.latestSubscriptionId = 1;

            networkInfo = UtilCommunication.getNetworkInfo(context);

            // Comm system stays 2 when network system is 1; otherwise it moves from 0 to 4.
            if (networkInfo[0] == 1) {
                serviceState.previousNetworkSystem = 1;
                serviceState.previousCellular = 4;
                serviceState.previousCommSystem = 2;
                serviceState.latestNetworkSystem = 1;
                serviceState.latestCellular = 13;
                serviceState.latestCommSystem = 2;
            } else {
                serviceState.previousNetworkSystem = 0;
                serviceState.previousCellular = 4;
                serviceState.previousCommSystem = 0;
                serviceState.latestNetworkSystem = 0;
                serviceState.latestCellular = 13;
                serviceState.latestCommSystem = 4;
            }
        } else if (serviceDataDebug == 4) {
            // Samples live service state, network and data subscription without caller input.
            DebugLog.logInfo(LOG_NAME, "ServiceState取得");

            // serviceStateが無効なら中断
            if (!UtilCommon.isServiceEnabled()) {
                // This early return happens before the snapshot is saved, so the shift above is
                // discarded.
                return -1;
            }

            final int serviceStateTempService = DeviceInfoUtil.getTelephonyServiceState2(context);
            if (serviceStateTempService != -1) {
                serviceState.latestServiceState = serviceStateTempService;
            }

            networkInfo = UtilCommunication.getNetworkInfo(context);
            final int commSystem =
                    UtilCommunication.normalizeNetworkType(
                            UtilCommunication.getCommSystem2(context, 0)[1]);
            serviceState.latestNetworkSystem = networkInfo[0];
            serviceState.latestCellular = networkInfo[1];
            serviceState.latestSubscriptionId = DeviceInfoUtil.getDataSubscriptionId();
            serviceState.latestCommSystem = commSystem;
        }

        // Saved before the decision so the next call's previous equals this call's latest,
        // whatever the outcome.
        AlogPreferenceUtil.setOutOfServiceStatus(context, serviceState);

        // The current sample's test is needed for both the sector recording and the transition
        // checks below.
        final boolean isOutOfServiceCurrent =
                OutOfServiceHelper.isOutOfService2(
                        serviceState.latestServiceState,
                        serviceState.latestNetworkSystem,
                        serviceState.latestCellular);

        // Below Android 12, sector info is recorded only while in service.
        if (!UtilCommon.isAndroid12OrLater()) {
            DebugLog.logInfo(LOG_NAME, "Only API Level under 30");
            if (!isOutOfServiceCurrent) {
                // 周辺セクター情報を記録する
                // 圏外の時は記録しない
                UtilCommunication.getSectorInfo(context, serviceState.latestCellular);
            }
        }

        boolean isUpdate = false;
        // A change in network system alone does not set isUpdate; only cellular or service-state
        // changes lead to the transition checks.
        if (serviceState.previousCellular != serviceState.latestCellular) {
            // 系統に変化あり
            final int ifMapping =
                    UtilCommunication.getCellularIFMapping2(context, serviceState.latestCellular);
            // When the mapping is 0 and the previous cellular type was 4 or 7, collection waits
            // 60,000 ms from now.
            if (ifMapping == 0) {
                // 過去の系統が4または7の場合は1分後から収集可能とする
                if (serviceState.previousCellular == 4
                        || serviceState.previousCellular == 7) {
                    AlogPreferenceUtil.setOutOfServiceCollectableTime(
                            context,
                            System.currentTimeMillis() + 60000L);
                }
            }
            isUpdate = true;
        }

        if (serviceState.previousServiceState != serviceState.latestServiceState) {
            int ss = serviceState.previousServiceState;
            // Leaving service state 3 sets the same one-minute delay.
            if (ss == 3) {
                AlogPreferenceUtil.setOutOfServiceCollectableTime(
                        context,
                        System.currentTimeMillis() + 60000L);
            }
            isUpdate = true;
        }

        // The previous sample is tested only when something changed, so repeated identical samples
        // never repeat a broadcast or log.
        if (isUpdate) {
            final boolean isOutOfServicePrevious =
                    OutOfServiceHelper.isOutOfService2(
                            serviceState.previousServiceState,
                            serviceState.previousNetworkSystem,
                            serviceState.previousCellular);
            // 圏外検出処理
            if (!isOutOfServicePrevious && isOutOfServiceCurrent) {
                DebugLog.logInfo(LOG_NAME, "圏外検出");
                // On entering out of service, registerNetwork2 runs after this block on every
                // path, including when limits stop logging and on Android 12 or later.
                int logCount = 0;
                if (!UtilCommon.isAndroid12OrLater()) {
                    logCount = AlogPreferenceUtil.getOutOfServiceLogCount(context);
                    // Example: limit 10 and stored count 10 switch to the simple count; with
                    // simple limit 5 and simple count 3 the result is 2302, with simple count 5
                    // nothing is logged.
                    if (logCount >= param.mOutOfServiceCountLimit) {
                        DebugLog.logInfo(LOG_NAME, "圏外測定ログ件数上限到達済み。");
                        // 最大数以上の場合、簡易圏外の件数を確認
                        logCount = AlogPreferenceUtil.getOutOfServiceSimpleLogCount(context);
                        if (logCount >= param.mOutOfServiceSimpleCount) {
                            BroadcastMessages.broadcastOutOfServiceDetection(context, true, "圏外測定ログ件数上限到達済み");
                        } else {
                            // 簡易圏外に変更、ためる
                            DebugLog.logInfo(LOG_NAME, "圏外遷移(簡易)に変更し、ログ収集");
                            BroadcastMessages.broadcastOutOfServiceDetection(context, true, "簡易圏外(件数上限)");
                            logType = 2302;
                        }
                    } else {
                        // 最大数未満の場合、簡易圏外モードor通常圏外モード
                        long endTime = AlogPreferenceUtil.getOutOfServiceSimpleLogModeEndTime(context);
                        // Outside the simple-mode window a full log (2300) is requested; inside it
                        // the simple count decides between 2302 and no log.
                        if (System.currentTimeMillis() >= endTime) {
                            BroadcastMessages.broadcastOutOfServiceDetection(context, true, null);
                            logType = 2300;
                        } else {
                            logCount = AlogPreferenceUtil.getOutOfServiceSimpleLogCount(context);
                            if (logCount >= param.mOutOfServiceSimpleCount) {
                                // 簡易圏外件数上限に達し、処理を中止
                                DebugLog.logInfo(LOG_NAME, "簡易モード期間中の圏外遷移検出。圏外遷移(簡易)件数上限に達したためログ収集せず");
                                BroadcastMessages.broadcastOutOfServiceDetection(context, true, "簡易圏外件数上限");
                            } else {
                                DebugLog.logInfo(LOG_NAME, "簡易モード期間中の圏外遷移検出。圏外遷移(簡易)に変更し、ログ収集");
                                BroadcastMessages.broadcastOutOfServiceDetection(context, true, "簡易圏外");
                                logType = 2302;
                            }
                        }
                    }
                } else {
                    // On Android 12 or later only the broadcast is sent and logType stays -1.
                    DebugLog.logInfo(LOG_NAME, "Android 12 Deprecated OutOfService Loge");
                    BroadcastMessages.broadcastOutOfServiceDetection(context, true, "Android 12以上");
                }
                // 未検出状態だった場合は圏内復帰状態を監視する
                registerNetwork2(context, param);
            } else if (isOutOfServicePrevious && !isOutOfServiceCurrent) {
                // 簡易圏外モード中なら、broadcastのみ送信
                long endTime = AlogPreferenceUtil.getOutOfServiceSimpleLogModeEndTime(context);
                // Returning to service inside the simple-mode window only broadcasts; this branch
                // does not check the Android version.
                if (System.currentTimeMillis() < endTime) {
                    DebugLog.logInfo(LOG_NAME, "簡易モード期間中の圏内復帰検出。ログ収集しない");
                    BroadcastMessages.broadcastOutOfServiceDetection(context, false, "簡易モード期間中の圏内復帰検出");
                } else {
                    final int logCount = AlogPreferenceUtil.getOutOfServiceLogCount(context);
                    // The return log 2301 is requested only while the full-log count is below
                    // mOutOfServiceCountLimit.
                    if (logCount < param.mOutOfServiceCountLimit) {
                        DebugLog.logInfo(LOG_NAME, "圏内復帰");
                        BroadcastMessages.broadcastOutOfServiceDetection(context, false, null);
                        logType = 2301;
                    } else {
                        DebugLog.logInfo(LOG_NAME, "圏外測定ログ件数上限到達済み。");
                        BroadcastMessages.broadcastOutOfServiceDetection(context, false, "圏外測定ログ件数上限到達済み");
                    }
                }
            }
        }
        DebugLog.logInfo(
                LOG_NAME,
                "end - startOutOfServiceLog(Context,boolean,int,AlogParameter,int) logType = "
                        + logType);
        return logType;
    }

    /**
     * Hands the request and its parameters on either to ServiceStateManagement through
     * startService or to AlogJobService as a job, depending on UtilCommon.isServiceEnabled.
     */
    public static void sendOutOfServiceLog2(
            Context context,
            final boolean serviceDataUpdate,
            final int serviceDataState,
            final int serviceDataSystem,
            final int serviceDataDebug) {
        DebugLog.logInfo(LOG_NAME, "start - sendOutOfServiceLog(Context,boolean,int,int,int)");

        if (!UtilCommon.isServiceEnabled()) {
            // serviceStateが無効
            final Intent intent = new Intent(context, ServiceStateManagement.class);
            // The action and extra keys form the contract with the receiving service, so they must
            // match what it reads.
            intent.setAction("com.android.alog.alog_out_of_service_log");
            intent.putExtra("extra_out_of_service_data_update", serviceDataUpdate);
            intent.putExtra("extra_out_of_service_data_state", serviceDataState);
            intent.putExtra("extra_out_of_service_subscription_id", serviceDataSystem);
            intent.putExtra("extra_out_of_service_data_debug", serviceDataDebug);
            // If startService is refused, the request is dropped after a log line; nothing retries
            // it.
            try {
                context.startService(intent);
            } catch (final IllegalStateException e) {
                DebugLog.logInfo(LOG_NAME, "startService() IllegalStateException");
            } catch (final SecurityException e) {
                DebugLog.logInfo(LOG_NAME, "startService() SecurityException");
            }
        } else {
            // serviceStateが有効
            AlogJobService.startOutOfServiceLogJob(
                    context, serviceDataUpdate, serviceDataState, serviceDataSystem, serviceDataDebug);
        }

        DebugLog.logInfo(
                LOG_NAME, "end - sendOutOfServiceLog(Context,boolean,int,AlogParameter,int)");
    }

    /**
     * Synchronized so concurrent callers cannot interleave writes to the stored recent event.
     */
    public static synchronized void setRecentEvent2(
            Context context, LogConfigExtended param, final int event) {
        DebugLog.logInfo(LOG_NAME, "start - setRecentEvent(int)");
        if (context == null || param == null) {
            DebugLog.logInfo(
                    LOG_NAME, "end - argument error - setRecentEvent(Context,AlogParameter,int)");
            return;
        }
        // Nothing is recorded unless hasBootCompletedPermission passes, so
        // clearOutOfServicePreference2 later sees the default event time and clears state on boot.
        if (hasBootCompletedPermission(context, param)) {
            DebugLog.logInfo(LOG_NAME, "OutOfService Log enabled");
            final RecentEvent recentEvent = new RecentEvent();
            recentEvent.eventType = event;
            // Event 110 stores the derived boot time: current 1,000,000 ms minus elapsed 400,000
            // ms stores 600,000; other events store the current time.
            final long currentTime = System.currentTimeMillis();
            // イベント110は起動時刻を記録する
            recentEvent.eventTime =
                    (event == 110)
                            ? currentTime - SystemClock.elapsedRealtime()
                            : currentTime;
            AlogPreferenceUtil.setOutOfServiceRecentEvent(context, recentEvent);
        } else {
            DebugLog.logInfo(LOG_NAME, "OutOfService Log disabled");
        }
        DebugLog.logInfo(LOG_NAME, "end - setRecentEvent(Context,AlogParameter,int)");
    }

    /**
     * Starts watching for network changes after an out-of-service entry; skipped when the feature
     * is off or the service-running setting is enabled.
     */
    public static void registerNetwork2(Context context, LogConfigExtended param) {
        DebugLog.logInfo(LOG_NAME, "start - registerNetwork(Context,AlogParameter)");
        if (context == null || param == null) {
            DebugLog.logInfo(LOG_NAME, "end - argument error - registerNetwork(Context,AlogParameter)");
            return;
        }
        if (!UtilCommon.isFeatureEnabled()
                || DataSetting.isServiceRunningEnable2(context, param)) {
            DebugLog.logInfo(LOG_NAME, "end - registerNetwork(Context,AlogParameter)");
            return;
        }
        try {
            final ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                final NetworkRequest.Builder builder = new NetworkRequest.Builder();
                // Request code 0 with this component and action must match unregisterNetwork2
                // exactly, because PendingIntent identity depends on them.
                final Intent intent = new Intent(context, ReceiverEvent.class);
                intent.setAction("com.android.alog.CONNECTIVITY_ACTION");
                // FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent rather than
                // creating a second one.
                final PendingIntent pendingIntent =
                        DeviceInfoUtil.getBroadcastPendingIntent2(
                                context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // The request comes from a default builder; each matching network change is
                // delivered as a broadcast to ReceiverEvent.
                cm.registerNetworkCallback(builder.build(), pendingIntent);
                DebugLog.logInfo(LOG_NAME, "registerNetworkCallback()");
                BroadcastMessages.broadcastOutOfServiceDetectionStart(context, false);
            }
        } catch (RuntimeException e) {
            // Registration failures are only logged; neither the caller nor the start broadcast
            // learns of them.
            DebugLog.logInfo(LOG_NAME, "RuntimeException");
        }
        DebugLog.logInfo(LOG_NAME, "end - registerNetwork(Context,AlogParameter)");
    }

    /**
     * Rebuilds the same PendingIntent to remove the callback; unlike registration, it ignores the
     * service-running setting.
     */
    public static void unregisterNetwork2(Context context) {
        DebugLog.logInfo(LOG_NAME, "start - unregisterNetwork(Context)");
        if (!UtilCommon.isFeatureEnabled() || context == null) {
            DebugLog.logInfo(LOG_NAME, "end - unregisterNetwork(Context)");
            return;
        }
        try {
            final ConnectivityManager manager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                final Intent intent = new Intent(context, ReceiverEvent.class);
                intent.setAction("com.android.alog.CONNECTIVITY_ACTION");
                final PendingIntent pendingIntent =
                        DeviceInfoUtil.getBroadcastPendingIntent2(
                                context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // Unregistering needs a PendingIntent equal to the registered one; with a
                // different action or request code the callback would stay active.
                manager.unregisterNetworkCallback(pendingIntent);
                DebugLog.logInfo(LOG_NAME, "unregisterNetworkCallback()");
                BroadcastMessages.broadcastOutOfServiceDetectionEnd(context, false);
            }
        } catch (RuntimeException e) {
            DebugLog.logInfo(LOG_NAME, "RuntimeException");
        }
        DebugLog.logInfo(LOG_NAME, "end - unregisterNetwork(Context)");
    }
}
