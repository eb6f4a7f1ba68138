/*
 * Tracks the phone's cellular service state across calls and decides which kind of out-of-service
 * log, if any, should be collected. startOutOfServiceLog loads the stored OutOfServiceStatus from
 * shared preferences and shifts its latest values into the previous ones. It then fills the latest
 * values from a broadcast, a live query or a debug preset, saves the result, and compares previous
 * with latest to return a log type code. setRecentEvent and clearOutOfServicePreference maintain
 * the same stored records around boot, shutdown and connectivity changes, and sendOutOfServiceLog
 * hands the work to a service or a scheduled job depending on the API level. SectorInfo converts
 * neighbour cell lists to and from the JSON text used for storage.
 */
package com.android.alog;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.SystemClock;
import android.telephony.ServiceState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class OutOfServiceLog {
	private static final String		TAG								= "OutOfServiceLog";
    /**
     * Once a cellular change into a type that getCellularIFMapping maps to 0 is seen, coming from
     * type 4 or 7, startOutOfServiceLog stores the current time plus this many milliseconds as the
     * collectable time.
     */
    private static final int INHIBITION_PERIOD_CHANGE_NETWORK_1X_TO_LTE = 60 * 1000;
    private static final int INHIBITION_PERIOD_AIRPLANE_MODE_OFF        = 60 * 1000;
    /**
     * Used by startOutOfServiceLog when the previous service state was STATE_POWER_OFF. For
     * example, a change seen at 1,000,000 ms stores a collectable time of 1,060,000 ms.
     */
    static final int INHIBITION_PERIOD_POWER_ON                      = 60 * 1000;

    /**
     * Event codes stored in RecentEvent.recentEvent by setRecentEvent. Only the POWER_ON code
     * changes how the event time is computed.
     */
    static final int OUT_OG_SERVICE_RECENT_EVENT_AIRPLANE_OFF          = 100;
	static final int OUT_OG_SERVICE_RECENT_EVENT_AIRPLANE_ON           = 101;
	static final int OUT_OG_SERVICE_RECENT_EVENT_POWER_ON              = 110;
    static final int OUT_OG_SERVICE_RECENT_EVENT_CALL_RINGING          = 121;
    static final int OUT_OG_SERVICE_RECENT_EVENT_CALL_OFFHOOK          = 122;
    static final int OUT_OG_SERVICE_RECENT_EVENT_MOBILE_DATA_SETTING_OFF = 130;
    static final int OUT_OG_SERVICE_RECENT_EVENT_MOBILE_DATA_SETTING_ON  = 131;

    /**
     * Holds one pair of readings, previous and latest, that startOutOfServiceLog compares to
     * detect a change. Every field starts at Integer.MIN_VALUE. No ServiceState constant has that
     * value, so a status still holding the defaults compares as changed against any real reading,
     * and isOutOfService never reports it as out of service.
     */
    static class OutOfServiceStatus {
        int previousServiceState   = Integer.MIN_VALUE;
        int previousNetworkSystem  = Integer.MIN_VALUE;
        int previousCellular       = Integer.MIN_VALUE;
        int previousSubscriptionID = Integer.MIN_VALUE;
        int latestServiceState     = Integer.MIN_VALUE;
        int latestNetworkSystem    = Integer.MIN_VALUE;
        int latestCellular         = Integer.MIN_VALUE;
        int latestSubscriptionID   = Integer.MIN_VALUE;

        OutOfServiceStatus() {

        }

        /**
         * Writes all eight fields to the debug log, previous readings first, to inspect what was
         * stored.
         */
        void dump() {
            DebugLog.debugLog(TAG, "previousServiceState   = " + previousServiceState);
            DebugLog.debugLog(TAG, "previousNetworkSystem  = " + previousNetworkSystem);
            DebugLog.debugLog(TAG, "previousCellular       = " + previousCellular);
            DebugLog.debugLog(TAG, "previousSubscriptionID = " + previousSubscriptionID);
            DebugLog.debugLog(TAG, "latestServiceState     = " + latestServiceState);
            DebugLog.debugLog(TAG, "latestNetworkSystem    = " + latestNetworkSystem);
            DebugLog.debugLog(TAG, "latestCellular         = " + latestCellular);
            DebugLog.debugLog(TAG, "latestSubscriptionID   = " + latestSubscriptionID);
        }
    }

    /**
     * A single recorded event: its code and its time in wall-clock milliseconds. The default of 0
     * for both means no event, and a time of 0 never falls inside the boot window checked in
     * clearOutOfServicePreference.
     */
    static class RecentEvent {
        int  recentEvent     = 0;
        long recentEventTime = 0;

        RecentEvent() {

        }

        void dump() {
            DebugLog.debugLog(TAG, "recentEvent     = " + recentEvent);
            // The time is formatted through UtilSystem.getDateTime2 so the log shows a readable
            // date rather than raw milliseconds.
            DebugLog.debugLog(TAG, "recentEventTime = " + UtilSystem.getDateTime2(recentEventTime));
        }
    }

    /**
     * Serving-cell measurements plus LTE and NR neighbour lists. The neighbour lists are stored as
     * JSON text through the get/set string methods below. The key constants must match between
     * each getter and its setter, or the setter will fail with a JSONException.
     */
    static class SectorInfo {
        private static final String NEIGHBOR_REGISTERED    = "neighbor_registered";
        private static final String NEIGHBOR_PCI           = "neighbor_pci";
        private static final String NEIGHBOR_RSRP          = "neighbor_rsrp";
        private static final String NEIGHBOR_RSRQ          = "neighbor_rsrq";
        private static final String NR_NEIGHBOR_REGISTERED  = "nr_neighbor_registered";
        private static final String NR_NEIGHBOR_PCI         = "nr_neighbor_pci";
        private static final String NR_NEIGHBOR_CSI_RSRP    = "nr_neighbor_csi_rsrp";
        private static final String NR_NEIGHBOR_CSI_RSRQ    = "nr_neighbor_csi_rsrq";
        private static final String NR_NEIGHBOR_SS_RSRP     = "nr_neighbor_ss_rsrp";
        private static final String NR_NEIGHBOR_SS_RSRQ     = "nr_neighbor_ss_rsrq";

        /**
         * Integer.MAX_VALUE marks a measurement that has not been filled in.
         */
        int            sectorID         = Integer.MAX_VALUE;
        int            eNodeID          = Integer.MAX_VALUE;
        int            tac              = Integer.MAX_VALUE;
        int            pci              = Integer.MAX_VALUE;
        int            rsrp             = Integer.MAX_VALUE;
        int            rsrq             = Integer.MAX_VALUE;
        int            sinr             = Integer.MAX_VALUE;
        int            freq             = Integer.MAX_VALUE;
        DataNeighborCell mNeighborCell   = new DataNeighborCell();
        DataNrNeighborCellList mDataNrNeighborCellList = new DataNrNeighborCellList();
        DataNrCellInfo mDataNrCellInfo               = new DataNrCellInfo();
        int            displayIcon      = Integer.MAX_VALUE;
        int            bandNum          = Integer.MAX_VALUE;

        SectorInfo() {

        }

        /**
         * Only the four cell identity fields are logged; signal values and neighbour lists are
         * left out.
         */
        void dump() {
            DebugLog.debugLog(TAG, "sectorID          = " + sectorID);
            DebugLog.debugLog(TAG, "eNodeID           = " + eNodeID);
            DebugLog.debugLog(TAG, "tac               = " + tac);
            DebugLog.debugLog(TAG, "pci               = " + pci);
        }

        /**
         * Builds four parallel JSON arrays, one entry per slot for slots 0 to 2, holding
         * registered flag, PCI, RSRP and RSRQ. It then wraps them in one object keyed by the
         * NEIGHBOR_* names. If a getter throws for a slot, the error is logged and the loop moves
         * to the next slot. Arrays keep whatever entries were put before the throw in that slot.
         */
        String getNeighborCellStr() {
            JSONArray reg_array  = new JSONArray();
            JSONArray pci_array  = new JSONArray();
            JSONArray rsrp_array = new JSONArray();
            JSONArray rsrq_array = new JSONArray();

            for (int i = 0; i < 3; i++) {
                try {
                    reg_array.put( mNeighborCell.getRegisterd(i) );
                    pci_array.put( mNeighborCell.getPci(i) );
                    rsrp_array.put( mNeighborCell.getRsrp(i) );
                    rsrq_array.put( mNeighborCell.getRsrq(i) );
                }
                catch (ArrayIndexOutOfBoundsException e) {
                    DebugLog.errorLog(TAG, "ArrayIndexOutOfBoundsException", e);
                }
            }

            // The resulting text has the form
            // {"neighbor_registered":[..],"neighbor_pci":[..],"neighbor_rsrp":[..],"neighbor_rsrq":[..]}.
            // setNeighborCellInfo reads exactly this shape back.
            JSONObject json_object    = new JSONObject();

            try {
                json_object.put(NEIGHBOR_REGISTERED, reg_array);
                json_object.put(NEIGHBOR_PCI, pci_array);
                json_object.put(NEIGHBOR_RSRP, rsrp_array);
                json_object.put(NEIGHBOR_RSRQ, rsrq_array);
                return json_object.toString();
            }
            catch (JSONException e) {
                DebugLog.exceptionInformation(TAG, e);
            }

            // Reached only when a put into the object throws, so callers must handle a null
            // string.
            return null;
        }

        /**
         * Reverse of getNeighborCellStr: parses the text and reads index 0 to 2 of each of the
         * four arrays. A missing key, a short array or a non-integer entry throws JSONException,
         * which is logged. Slots added before the failing index stay in mNeighborCell.
         */
        void setNeighborCellInfo(String neighbor_cell_str) {
            try {
                JSONObject json_object = new JSONObject(neighbor_cell_str);
                JSONArray  reg_array   = json_object.getJSONArray(NEIGHBOR_REGISTERED);
                JSONArray  pci_array   = json_object.getJSONArray(NEIGHBOR_PCI);
                JSONArray  rsrp_array  = json_object.getJSONArray(NEIGHBOR_RSRP);
                JSONArray  rsrq_array  = json_object.getJSONArray(NEIGHBOR_RSRQ);

                // Each slot is passed to addNeighborCellList; mNeighborCell is not cleared here
                // first.
                for (int i = 0; i < 3; i++) {
                    mNeighborCell.addNeighborCellList(reg_array.getInt(i),
                                                    pci_array.getInt(i),
                                                    rsrp_array.getInt(i),
                                                    rsrq_array.getInt(i));
                }
            }
            catch (JSONException e) {
                DebugLog.exceptionInformation(TAG, e);
            }
        }

        /**
         * Same scheme as getNeighborCellStr, but for six NR neighbour slots and six arrays. Both
         * CSI and SS RSRP/RSRQ are stored under the NR_NEIGHBOR_* keys.
         */
        String getNrNeighborCellStr() {
            JSONArray reg_array  = new JSONArray();
            JSONArray pci_array  = new JSONArray();
            JSONArray csi_rsrp_array = new JSONArray();
            JSONArray csi_rsrq_array = new JSONArray();
            JSONArray ss_rsrp_array  = new JSONArray();
            JSONArray ss_rsrq_array  = new JSONArray();

            // The loop bound of 6 must stay equal to the one in setNrNeighborCellInfo, since that
            // method reads indexes 0 to 5 and fails on shorter arrays.
            for (int i = 0; i < 6; i++) {
                try {
                    reg_array.put( mDataNrNeighborCellList.getRegistered(i) );
                    pci_array.put( mDataNrNeighborCellList.getPci(i) );
                    csi_rsrp_array.put( mDataNrNeighborCellList.getCsiRsrp(i) );
                    csi_rsrq_array.put( mDataNrNeighborCellList.getCsiRsrq(i) );
                    ss_rsrp_array.put( mDataNrNeighborCellList.getSsRsrp(i) );
                    ss_rsrq_array.put( mDataNrNeighborCellList.getSsRsrq(i) );
                }
                catch (ArrayIndexOutOfBoundsException e) {
                    DebugLog.errorLog(TAG, "ArrayIndexOutOfBoundsException", e);
                }
            }

            JSONObject json_object    = new JSONObject();

            try {
                json_object.put(NR_NEIGHBOR_REGISTERED, reg_array);
                json_object.put(NR_NEIGHBOR_PCI, pci_array);
                json_object.put(NR_NEIGHBOR_CSI_RSRP, csi_rsrp_array);
                json_object.put(NR_NEIGHBOR_CSI_RSRQ, csi_rsrq_array);
                json_object.put(NR_NEIGHBOR_SS_RSRP, ss_rsrp_array);
                json_object.put(NR_NEIGHBOR_SS_RSRQ, ss_rsrq_array);
                return json_object.toString();
            }
            catch (JSONException e) {
                DebugLog.exceptionInformation(TAG, e);
            }

            return null;
        }

        /**
         * Parses the text written by getNrNeighborCellStr. All six arrays must have at least six
         * integer entries; otherwise a JSONException is logged and the loop stops at the failing
         * slot.
         */
        void setNrNeighborCellInfo(String neighbor_cell_str) {
            try {
                JSONObject json_object = new JSONObject(neighbor_cell_str);
                JSONArray reg_array  = json_object.getJSONArray(NR_NEIGHBOR_REGISTERED);
                JSONArray pci_array  = json_object.getJSONArray(NR_NEIGHBOR_PCI);
                JSONArray csi_rsrp_array = json_object.getJSONArray(NR_NEIGHBOR_CSI_RSRP);
                JSONArray csi_rsrq_array = json_object.getJSONArray(NR_NEIGHBOR_CSI_RSRQ);
                JSONArray ss_rsrp_array  = json_object.getJSONArray(NR_NEIGHBOR_SS_RSRP);
                JSONArray ss_rsrq_array  = json_object.getJSONArray(NR_NEIGHBOR_SS_RSRQ);

                for (int i = 0; i < 6; i++) {
                    // A new DataNrNeighborCell is created for every slot, so each entry added to
                    // the list is a separate object.
                    DataNrNeighborCellList.DataNrNeighborCell mNeighbor = new DataNrNeighborCellList.DataNrNeighborCell();
                    mNeighbor.mRegistered = reg_array.getInt(i);
                    mNeighbor.mPci = pci_array.getInt(i);
                    mNeighbor.mCsiRsrp = csi_rsrp_array.getInt(i);
                    mNeighbor.mCsiRsrq = csi_rsrq_array.getInt(i);
                    mNeighbor.mSsRsrp = ss_rsrp_array.getInt(i);
                    mNeighbor.mSsRsrq = ss_rsrq_array.getInt(i);
                    mDataNrNeighborCellList.addNeighborCellList(mNeighbor);
                }
            }
            catch (JSONException e) {
                DebugLog.exceptionInformation(TAG, e);
            }
        }

        /**
         * The NR serving-cell data is stored as the text of the JSONArray produced by
         * DataNrCellInfo, not as an object.
         */
        String getNrCellStr() {
            return mDataNrCellInfo.getDataNrCellInfoJSONArray().toString();
        }

        /**
         * Parses the text as a JSONArray and passes it to DataNrCellInfo. Text that is not a JSON
         * array is logged and leaves mDataNrCellInfo unchanged.
         */
        void setNrCellInfo(String nr_cell_info_str) {
            try {
                JSONArray json_array = new JSONArray(nr_cell_info_str);
                mDataNrCellInfo.setDataNrCellInfo(json_array);
            }
            catch (JSONException e) {
                DebugLog.exceptionInformation(TAG, e);
            }
        }
    }
    
    /**
     * Records one event with a timestamp, but only while isOutOfServiceLogEnabled is true. It
     * synchronizes on the class, the same lock as startOutOfServiceLog, so an event write and a
     * status update never interleave within this process.
     */
    static synchronized void
        setRecentEvent(
            Context context,
            AlogParameterInternal alogParameter,
            int recentEvent)
    {
        DebugLog.debugLog(TAG, "start - setRecentEvent(int)");
        
        if( context == null || alogParameter == null ) {
            DebugLog.debugLog(TAG, "end - argument error - setRecentEvent(Context,AlogParameter,int)");
            return;
        }
        
        if( isOutOfServiceLogEnabled(context, alogParameter) ) {
            DebugLog.debugLog(TAG, "OutOfService Log enabled");

            RecentEvent recentEventData = new RecentEvent();
            recentEventData.recentEvent = recentEvent;

            long systemAbsoluteTime = System.currentTimeMillis();

            // For power-on, the stored time is the boot instant: wall time minus time since boot.
            // For example, 1,000,000 ms minus an elapsedRealtime of 30,000 gives 970,000. This is
            // the same formula clearOutOfServicePreference uses for bootTime, so a power-on event
            // recorded in the current boot falls at the start of its window.
            if(recentEvent == OUT_OG_SERVICE_RECENT_EVENT_POWER_ON) {
                recentEventData.recentEventTime = systemAbsoluteTime - SystemClock.elapsedRealtime();
            }
            else {
                recentEventData.recentEventTime = systemAbsoluteTime;
            }

            // The single RecentEvent built here is what clearOutOfServicePreference later reads
            // back with getOutOfServiceRecentEvent.
            UtilSharedPreferences.setOutOfServiceRecentEvent(context, recentEventData);
        }
        else {
            DebugLog.debugLog(TAG, "OutOfService Log disabled");
        }

        DebugLog.debugLog(TAG, "end - setRecentEvent(Context,AlogParameter,int)");
    }
    
    /**
     * Runs after an in-service to out-of-service change. On Android N and later, when
     * DataSetting.isServiceRunningEnable is false, it asks ConnectivityManager to report network
     * changes. The reports arrive as a broadcast with action com.android.alog.CONNECTIVITY_ACTION
     * to ReceiverEvent, and that action is one of those clearOutOfServicePreference handles.
     */
    private static void
        registerNetwork(
            Context context,
            AlogParameterInternal alogParameter)
    {
        DebugLog.debugLog(TAG, "start - registerNetwork(Context,AlogParameter)");

        if( context == null || alogParameter == null ) {
            DebugLog.debugLog(TAG, "end - argument error - registerNetwork(Context,AlogParameter)");
            return;
        }

        if( UtilCommon.isAtLeastN() ) {
            if( !DataSetting.isServiceRunningEnable(context, alogParameter) ) {
                try {
                    ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if( connectivityManager != null ) {
                        NetworkRequest.Builder builder = new NetworkRequest.Builder();
                        // A builder with no added capabilities or transports, so the request uses
                        // the builder's defaults.
                        NetworkRequest      request    = builder.build();

                        // The component, action and request code 0 must stay identical to
                        // unregisterNetwork. PendingIntents are matched on these, and a mismatch
                        // would leave the callback registered.
                        Intent    intent = new Intent(context, ReceiverEvent.class);
                        intent.setAction("com.android.alog.CONNECTIVITY_ACTION");
                        PendingIntent pendingIntent = UtilSystem.getBroadcastPendingIntent( context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT );

                        connectivityManager.registerNetworkCallback(request, pendingIntent);
                        DebugLog.debugLog(TAG, "registerNetworkCallback()");
                    }
                }
                catch (RuntimeException e) {
                    DebugLog.debugLog(TAG, "RuntimeException");
                }
            }
        }

        DebugLog.debugLog(TAG, "end - registerNetwork(Context,AlogParameter)");
    }
    
    /**
     * Removes the callback registered by registerNetwork by rebuilding an equal PendingIntent. It
     * does nothing below Android N or with a null context.
     */
    static void 
      unregisterNetwork(Context context) 
    {
        DebugLog.debugLog(TAG, "start - unregisterNetwork(Context)");

        if( UtilCommon.isAtLeastN() ) {
            if( context != null ) {
                try {
                    ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if( connectivityManager != null ) {
                        Intent    intent = new Intent(context, ReceiverEvent.class);
                        intent.setAction("com.android.alog.CONNECTIVITY_ACTION");
                        PendingIntent pendingIntent = UtilSystem.getBroadcastPendingIntent( context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT );

                        connectivityManager.unregisterNetworkCallback(pendingIntent);
                        DebugLog.debugLog(TAG, "unregisterNetworkCallback()");
                    }
                }
                catch (RuntimeException e) {
                    DebugLog.debugLog(TAG, "RuntimeException");
                }
            }
        }

        DebugLog.debugLog(TAG, "end - unregisterNetwork(Context)");
    }
    
    /**
     * Clears stored out-of-service records depending on the broadcast action. It returns true only
     * when something was cleared, and false on null arguments, unknown actions, or a boot where
     * the stored event is kept.
     */
    static boolean 
      clearOutOfServicePreference(Context context, String action, AlogParameterInternal alogParameter) 
    {
        DebugLog.debugLog(TAG, "start - clearOutOfServicePreference(Context,String)");
        
        boolean ret = false;

        if ((context == null) || (action == null) || (alogParameter == null)) {
            DebugLog.debugLog(TAG, "end - argument error - clearOutOfServicePreference(Context,String,AlogParameter)");
            return ret;
        }

        switch (action) {
        // On a normal or quick boot, the records are kept only if the stored recent event lies
        // between this boot's start and now. For example, with boot at 970,000, now at 1,000,000
        // and an event at 975,000, they are kept; an event from 900,000, from before this boot, is
        // not. When the check fails, there is no break, so control falls through into the
        // ACTION_SHUTDOWN case and everything is cleared.
        case Intent.ACTION_BOOT_COMPLETED:
        case "com.htc.intent.action.QUICKBOOT_POWERON":
            {
                // 現在の時刻取得
                long systemAbsoluteTime = System.currentTimeMillis();

                long now = systemAbsoluteTime - SystemClock.elapsedRealtime(); // 起動時刻
                long recentPreferenceTime = (UtilSharedPreferences.getOutOfServiceRecentEvent(context)).recentEventTime; // 保存されている直近イベント時刻
                DebugLog.debugLog(TAG, "recentTime  = " + UtilSystem.getDateTime2(recentPreferenceTime) + "  (" + recentPreferenceTime + ")");
                DebugLog.debugLog(TAG, "currentTime = " + UtilSystem.getDateTime2(systemAbsoluteTime) + "  (" + systemAbsoluteTime + ")");
                DebugLog.debugLog(TAG, "bootTime    = " + UtilSystem.getDateTime2(now) + "  (" + now + ")");

                // The lower bound uses <=, so a power-on event whose stored time equals the
                // computed boot time still counts as belonging to this boot.
                if ((now <= recentPreferenceTime) && (recentPreferenceTime < systemAbsoluteTime)) {
                    DebugLog.debugLog(TAG, "preference no clear");
                    break;
                }
            }

        // Shutdown, and boots that fall through, wipe all three records: status, sector info and
        // recent event.
        case Intent.ACTION_SHUTDOWN:
            UtilSharedPreferences.clearOutOfServiceStatus(context);
            UtilSharedPreferences.clearOutOfServiceSectorInfo(context);
            UtilSharedPreferences.clearOutOfServiceRecentEvent(context);
            ret = true;
            break;

        // Connectivity and service-state broadcasts clear only status and sector info, never the
        // recent event. They do so only when service running is disabled and the mobile data
        // setting is off, so the next reading starts from the MIN_VALUE defaults.
        case "android.intent.action.SERVICE_STATE":
        case "android.net.conn.CONNECTIVITY_CHANGE":
        case "com.android.alog.CONNECTIVITY_ACTION":
            {
                // サービス実行が無効の場合
                if( !DataSetting.isServiceRunningEnable(context, alogParameter) ) {
                    // モバイルデータ通信が無効の場合
                    if( !UtilSystem.isMobileDataSetting(context) ) {
                        UtilSharedPreferences.clearOutOfServiceStatus(context);
                        UtilSharedPreferences.clearOutOfServiceSectorInfo(context);
                        ret = true;
                    }
                }
            }
            break;

        default:
            break;
        }

        DebugLog.debugLog(TAG, "end - clearOutOfServicePreference(Context,String,AlogParameter) ret = " + ret);

        return ret;
    }
    
    /**
     * Returns -1 when no log should be collected, 2300 for an out-of-service log, 2301 for a
     * return to service, and 2302 for the simple out-of-service log. debug_behavior 0 is normal
     * operation and 1 to 4 are debug presets. Any other value leaves latest equal to the
     * shifted-in previous values, so nothing changes and -1 is returned.
     */
    static synchronized int
        startOutOfServiceLog(
            Context context, 
            final boolean is_broadcast, 
            final int intent_service_state,
            AlogParameterInternal alogParameter,
            int intent_subscription_id,
            final int debug_behavior) 
    {
        DebugLog.debugLog(TAG, "start - startOutOfServiceLog(Context,boolean,int,AlogParameter,int)");

        if( context == null || alogParameter == null ) {
            DebugLog.debugLog(TAG, "end - argument error - startOutOfServiceLog(Context,boolean,int,AlogParameter,int)");
            return -1;
        }

        int ret = -1;
        boolean serviceStateChanged     = false;
        boolean cellularChanged         = false;

        // The status is loaded from shared preferences on every call, and the old latest values
        // become previous. Each call therefore compares against the reading saved by the call
        // before it.
        OutOfServiceStatus outOfServiceStatus = UtilSharedPreferences.getOutOfServiceStatus(context);

        // 旧情報を設定
        outOfServiceStatus.previousServiceState   = outOfServiceStatus.latestServiceState;
        outOfServiceStatus.previousNetworkSystem  = outOfServiceStatus.latestNetworkSystem;
        outOfServiceStatus.previousCellular       = outOfServiceStatus.latestCellular;
        outOfServiceStatus.previousSubscriptionID = outOfServiceStatus.latestSubscriptionID;

        // 最新の情報を取得する。
        if(debug_behavior == 0) { // 通常動作
            DebugLog.debugLog(TAG, "通常動作");

            // In normal mode the subscription ID always comes from the caller.
            outOfServiceStatus.latestSubscriptionID = intent_subscription_id;

            // A broadcast supplies the state directly. Otherwise, on Android O and later, it is
            // queried, and -1 means no value, which keeps the previous state. Below O without a
            // broadcast, latestServiceState also stays at its previous value.
            if(is_broadcast) {
                outOfServiceStatus.latestServiceState = intent_service_state;
            }
            else if(UtilCommon.isAtLeastO()) {
                int serviceState = UtilSystem.getTelephonyServiceState(context);
                if(serviceState != -1) {
                    outOfServiceStatus.latestServiceState = serviceState;
                }
            }

            // Index 0 is the network system and index 1 the cellular type. isOutOfService treats a
            // system of -1 or a cellular type of 0 as having no network.
            int[] iaNtw = UtilCommunication.getNetworkInfo(context);

            outOfServiceStatus.latestNetworkSystem = iaNtw[0];
            outOfServiceStatus.latestCellular      = iaNtw[1];
        }
        else if(debug_behavior == 1) { // 圏内圏外確認用
            DebugLog.debugLog(TAG, "debugモード：圏外設定");

            int[] iaNtw = UtilCommunication.getNetworkInfo(context);

            if(iaNtw[0] == 1) {
                outOfServiceStatus.previousServiceState   = ServiceState.STATE_IN_SERVICE;
                outOfServiceStatus.previousNetworkSystem  = 1;
                outOfServiceStatus.previousCellular       = iaNtw[1];
                outOfServiceStatus.previousSubscriptionID = 1;
                outOfServiceStatus.latestServiceState     = intent_service_state;
                outOfServiceStatus.latestNetworkSystem    = 1;
                outOfServiceStatus.latestCellular         = 0;
                outOfServiceStatus.latestSubscriptionID   = 1;
            }
            else {
                outOfServiceStatus.previousServiceState   = ServiceState.STATE_IN_SERVICE;
                outOfServiceStatus.previousNetworkSystem  = 0;
                outOfServiceStatus.previousCellular       = iaNtw[1];
                outOfServiceStatus.previousSubscriptionID = 1;
                outOfServiceStatus.latestServiceState     = intent_service_state;
                outOfServiceStatus.latestNetworkSystem    = -1;
                outOfServiceStatus.latestCellular         = 0;
                outOfServiceStatus.latestSubscriptionID   = 1;
            }

        }
        else if(debug_behavior == 2) { // 圏内圏外確認用
            DebugLog.debugLog(TAG, "debugモード：圏内設定");

            int[] iaNtw = UtilCommunication.getNetworkInfo(context);

            if(iaNtw[0] == 1) {
                outOfServiceStatus.previousServiceState   = ServiceState.STATE_OUT_OF_SERVICE;
                outOfServiceStatus.previousNetworkSystem  = 1;
                outOfServiceStatus.previousCellular       = 0;
                outOfServiceStatus.previousSubscriptionID = 1;
                outOfServiceStatus.latestServiceState     = ServiceState.STATE_IN_SERVICE;
                outOfServiceStatus.latestNetworkSystem    = 1;
                outOfServiceStatus.latestCellular         = iaNtw[1];
                outOfServiceStatus.latestSubscriptionID   = 1;

            }
            else {
                outOfServiceStatus.previousServiceState   = ServiceState.STATE_OUT_OF_SERVICE;
                outOfServiceStatus.previousNetworkSystem  = -1;
                outOfServiceStatus.previousCellular       = 0;
                outOfServiceStatus.previousSubscriptionID = 1;
                outOfServiceStatus.latestServiceState     = ServiceState.STATE_IN_SERVICE;
                outOfServiceStatus.latestNetworkSystem    = 0;
                outOfServiceStatus.latestCellular         = iaNtw[1];
                outOfServiceStatus.latestSubscriptionID   = 1;
            }

        }
        else if(debug_behavior == 3) { // 圏内圏外確認用
            DebugLog.debugLog(TAG, "debugモード：1x⇒LTE確認");

            outOfServiceStatus.previousServiceState   = ServiceState.STATE_IN_SERVICE;
            outOfServiceStatus.latestServiceState     = ServiceState.STATE_IN_SERVICE;
            outOfServiceStatus.previousSubscriptionID = 1;
            outOfServiceStatus.latestSubscriptionID   = 1;

            int[] iaNtw = UtilCommunication.getNetworkInfo(context);

            if (iaNtw[0] == 1) {
                outOfServiceStatus.previousNetworkSystem = 1;
                outOfServiceStatus.previousCellular = 4;        // 1x
                outOfServiceStatus.latestNetworkSystem = 1;
                outOfServiceStatus.latestCellular = 13;         // LTE
            }
            else {
                outOfServiceStatus.previousNetworkSystem = 0;
                outOfServiceStatus.previousCellular = 4;        // 1x
                outOfServiceStatus.latestNetworkSystem = 0;
                outOfServiceStatus.latestCellular = 13;         // LTE
            }
        }
        else if(debug_behavior == 4) { // ServiceState_取得
            DebugLog.debugLog(TAG, "ServiceState取得");

            if( !UtilCommon.isAtLeastO() ) {
                return -1;
            }

            int serviceState = UtilSystem.getTelephonyServiceState(context);
            if(serviceState != -1) {
                outOfServiceStatus.latestServiceState = serviceState;
            }

            int[] iaNtw = UtilCommunication.getNetworkInfo(context);

            outOfServiceStatus.latestNetworkSystem = iaNtw[0];
            outOfServiceStatus.latestCellular      = iaNtw[1];
            outOfServiceStatus.latestSubscriptionID = UtilSystem.getDataSubscriptionID();
        }

        // 圏外検出情報を保持
        UtilSharedPreferences.setOutOfServiceStatus(context, outOfServiceStatus);

        boolean isLatestOutOfService = isOutOfService(outOfServiceStatus.latestServiceState,
                                                      outOfServiceStatus.latestNetworkSystem,
                                                      outOfServiceStatus.latestCellular);
        
        // 圏内の場合はSectorInfo情報を取得
        if( !UtilCommon.isAtLeastS() ) {
            DebugLog.debugLog(TAG, "Only API Level under 30");
            if(!isLatestOutOfService) {
                UtilCommunication.getSectorInfo(context, outOfServiceStatus.latestCellular);
            }
        }

        // cellular 変更チェック
        if(outOfServiceStatus.previousCellular != outOfServiceStatus.latestCellular) {
            cellularChanged = true;

            // ネットワーク変化が 1x⇒LTE の場合
            if( UtilCommunication.getCellularIFMapping(context, outOfServiceStatus.latestCellular) == 0
                && (outOfServiceStatus.previousCellular == 4 || outOfServiceStatus.previousCellular == 7) )
            {
                long delayTime = System.currentTimeMillis() + INHIBITION_PERIOD_CHANGE_NETWORK_1X_TO_LTE;
                UtilSharedPreferences.setOutOfServiceCollectableTime(context, delayTime);
            }
        }

        // serviceState変更チェック
        if(outOfServiceStatus.previousServiceState != outOfServiceStatus.latestServiceState) {
            serviceStateChanged = true;

            if ( outOfServiceStatus.previousServiceState == ServiceState.STATE_POWER_OFF ) {
                long delayTime = System.currentTimeMillis() + INHIBITION_PERIOD_POWER_ON;
                UtilSharedPreferences.setOutOfServiceCollectableTime(context, delayTime);
            }
        }

        // A change in network system or subscription ID alone does not enter this block, so it
        // yields -1.
        if(serviceStateChanged || cellularChanged) { // 圏内・圏外状態変更チェック

            // 過去情報から検出された状態の保持
            boolean isPreviousOutOfService = isOutOfService(outOfServiceStatus.previousServiceState,
                                                            outOfServiceStatus.previousNetworkSystem,
                                                            outOfServiceStatus.previousCellular);
        
            // 過去情報とcurrent情報から圏内圏外検出を行う。
            if(!isPreviousOutOfService && isLatestOutOfService ) { // 圏内⇒圏外検出
                DebugLog.debugLog(TAG, "圏外検出");

                if( !UtilCommon.isAtLeastS() ) {
                    int outOfServiceLogCount = UtilSharedPreferences.getOutOfServiceLogCount(context);
                    // 圏外ログ収集回数上限に達している
                    if(outOfServiceLogCount >= alogParameter.mOutOfServiceMaxLogCount ) {
                        DebugLog.debugLog(TAG, "圏外測定ログ件数上限到達済み。");

                        int outOfServiceSimpleLogCount = UtilSharedPreferences.getOutOfServiceSimpleLogCount(context);
                        // 圏外(簡易)モード用ログ件数上限に達していない
                        if( outOfServiceSimpleLogCount < alogParameter.mOutOfServiceMaxSimpleLogCount ) {
                            DebugLog.debugLog(TAG, "圏外遷移(簡易)に変更し、ログ収集");
                            ret = 2302;
                        }
                    }
                    else { // 圏外ログ収集回数上限に達していない
                        long outOfServiceSimpleLogModeEndTime = UtilSharedPreferences.getOutOfServiceSimpleLogModeEndTime(context);
                        if(System.currentTimeMillis() >= outOfServiceSimpleLogModeEndTime) { // 簡易モード期間以降
                            ret = 2300;
                        }
                        else {
                            int outOfServiceSimpleLogCount = UtilSharedPreferences.getOutOfServiceSimpleLogCount(context);
                            // 圏外(簡易)モード用ログ件数上限に達していない
                            if( outOfServiceSimpleLogCount < alogParameter.mOutOfServiceMaxSimpleLogCount ) {
                                DebugLog.debugLog(TAG, "簡易モード期間中の圏外遷移検出。圏外遷移(簡易)に変更し、ログ収集");
                                ret = 2302;
                            }
                            else {
                                // 簡易モード期間中の圏外遷移検出。圏外遷移(簡易)上限なのでログ収集は行わない
                                DebugLog.debugLog(TAG, "簡易モード期間中の圏外遷移検出。圏外遷移(簡易)件数上限に達したためログ収集せず");
                            }
                        }
                    }
                }
                else {
                    // Android 12 以降は圏外ログ収集を行わない
                    DebugLog.debugLog(TAG, "Android 12 Deprecated OutOfService Loge");
                }

                // Called for every in-to-out transition, on any API level, even when the result
                // stays -1.
                registerNetwork(context, alogParameter);

            }
            else if(isPreviousOutOfService && !isLatestOutOfService ) { // 圏外⇒圏内検出
                long outOfServiceSimpleLogModeEndTime = UtilSharedPreferences.getOutOfServiceSimpleLogModeEndTime(context);
                // 簡易モード期間中に圏内復帰を検出したとき
                if(System.currentTimeMillis() < outOfServiceSimpleLogModeEndTime) {
                    DebugLog.debugLog(TAG, "簡易モード期間中の圏内復帰検出。ログ収集しない");
                }
                else {
                    int outOfServiceLogCount = UtilSharedPreferences.getOutOfServiceLogCount(context);
                    if(outOfServiceLogCount < alogParameter.mOutOfServiceMaxLogCount) {
                        DebugLog.debugLog(TAG, "圏内復帰");
                        ret = 2301;
                    }
                    else {
                        DebugLog.debugLog(TAG, "圏外測定ログ件数上限到達済み。");
                    }
                }
            }
        }
        
        DebugLog.debugLog(TAG, "end - startOutOfServiceLog(Context,boolean,int,AlogParameter,int) logType = " + ret);
        
        return ret;
    }
    
    /**
     * Below Android O the work is started as a service request to ServiceStateManagement, with the
     * arguments in extras. From O on, the same arguments go to
     * AlogJobService.scheduleOutOfServiceLog. The extra keys must match what the receiving side
     * reads.
     */
    static void 
        sendOutOfServiceLog(
            Context context,
            boolean is_broadcast,
            final int intent_service_state,
            int intent_subscription_id,
            final int debug_behavior)
    {
        DebugLog.debugLog(TAG, "start - sendOutOfServiceLog(Context,boolean,int,int,int)");
        
        if( !UtilCommon.isAtLeastO() ) {
            Intent intent = new Intent(context, ServiceStateManagement.class);
            intent.setAction("com.android.alog.alog_out_of_service_log");
            intent.putExtra("extra_out_of_service_data_update", is_broadcast);
            intent.putExtra("extra_out_of_service_data_state", intent_service_state);
            intent.putExtra("extra_out_of_service_subscription_id", intent_subscription_id);
            intent.putExtra("extra_out_of_service_data_debug", debug_behavior);
            
            try {
                context.startService(intent);
            }
            catch (IllegalStateException e) {
                DebugLog.debugLog(TAG, "startService() IllegalStateException");
            }
            catch (SecurityException e) {
                DebugLog.debugLog(TAG, "startService() SecurityException");
            }
        }
        else {
            AlogJobService.scheduleOutOfServiceLog(
                    context,
                    is_broadcast,
                    intent_service_state,
                    intent_subscription_id,
                    debug_behavior);
        }
        
        DebugLog.debugLog(TAG, "end - sendOutOfServiceLog(Context,boolean,int,AlogParameter,int)");
    }

    /**
     * True only when the service state is STATE_OUT_OF_SERVICE and either the network system is -1
     * or the cellular type is 0. For example, STATE_OUT_OF_SERVICE with system 1 and cellular 13
     * gives false, and STATE_POWER_OFF always gives false.
     */
    private static boolean
      isOutOfService(int serviceState, int mNetworkSystem ,int cellular)
    {
        // ServiceStateでチェック
        // NetworkTypeでチェック
        boolean isOutOfService
            = (   (serviceState == ServiceState.STATE_OUT_OF_SERVICE)
               && (   (mNetworkSystem == -1)
                      || ( cellular == 0 )
                      ));

        DebugLog.debugLog(TAG, "isOutOfService(int, int) - ret : " + isOutOfService);

        return isOutOfService;
    }
    
    /**
     * Enabled only when the parameter flag mOutOfServiceEnable equals 1 and the
     * RECEIVE_BOOT_COMPLETED permission check passes. The permission test is skipped when the flag
     * already disables logging.
     */
    static boolean 
      isOutOfServiceLogEnabled(Context context, AlogParameterInternal alogParameter) 
    {
        boolean ret = true;

        if( (context == null) || (alogParameter.mOutOfServiceEnable != 1) ) {
            ret = false;
        }
        else if( !UtilSystem.checkUsedPermission(context, "android.permission.RECEIVE_BOOT_COMPLETED") ) {
            ret  = false;
        }

        return( ret );
    }
}
