/*
 * Turns a list of id and content pairs into either a list of ids or one CSV text. The text is a
 * fixed header line followed by each content string on its own line. Both methods read the same
 * list given at construction, skip null elements, and return null when the list itself is null.
 * Elements are cast to StringPair, so an element of any other type fails with ClassCastException
 * during iteration.
 */
package com.android.alog;

import java.util.ArrayList;
import java.util.List;

public class LogReader {
    /**
     * Holds the caller's list by reference, so later changes to that list show up in both methods.
     */
    public List logs;

    public LogReader(List logs2) {
        this.logs = logs2;
    }

    /**
     * Returns an empty list when every element is null, unlike getLogContent, which returns null
     * in that case. Duplicate ids are kept as they are.
     */
    public List getLogIds() {
        DebugLog.logWarning("AlogReadLogs", "getLogIDList start");
        List logIDList = new ArrayList();
        if (this.logs == null) {
            DebugLog.logInfo("AlogReadLogs", "getLogIDList end null check");
            return null;
        }
        for (StringPair log : (List<StringPair>) this.logs) {
            if (log != null) {
                String logID = log.getFirst();
                DebugLog.logInfo("AlogReadLogs", "getLogIDList add id:" + logID);
                logIDList.add(logID);
            }
        }
        DebugLog.logWarning("AlogReadLogs", "getLogIDList end");
        return logIDList;
    }

    public String getLogContent() {
        DebugLog.logWarning("AlogReadLogs", "getLog all start");
        if (this.logs == null) {
            DebugLog.logInfo("AlogReadLogs", "getLog all end null check");
            return null;
        }
        // The header ends with a newline. Content lines are appended as given, with no check that
        // their columns match the header.
        StringBuilder cvsHeader = new StringBuilder("SDK_VERSION,CATALOG_VERSION,SERVICEV,SERVICE,MDL_INFO,OS_KIND,ANDOROID_OS_VERSION,APL_FLG,RESULT_CODE,HTTP_ERROR_CODE,RESPONSE_TIME,START_TIME,END_TIME,USE_TIME,DAY,TIME_CLS,START_SYSTEM,END_SYSTEM,BEFORE_SYSTEM,AFTER_SYSTEM,HD_FLG,RECEIVE_DATA,RECEIVE_THROUGHPUT,MEASURE_MODE,MEASURE_START_TIME,MEASURE_END_TIME,SATE_NUM,SATE_MAX_SN,GPS_MEASURE_CONF,GPS_NW_ALTITUDE,ACCURACY,VELOCITY,DIRECTION,LATITUDE,LONGTITUDE,RSRP_AVE,RSRQ_AVE,SINR_AVE,RTT1_ERR,START_ENBID,END_ENBID,START_SECTORID,END_SECTORID,START_PCI,END_PCI,START_TAC,END_TAC,CPU,MEM,START_LTE_BAND_NUM,END_LTE_BAND_NUM,MCC_CODE,MNC_CODE,WIFI_CONF,ANTENNAPICT,DATA_ACTIVE_STATUS,VOICE_CALL_STAT,PRESSURE,PRESSURE_REGRESSION_TREND,APN,GPS_TIME,EVENT,EVENT_TOTALTIME,BEFORE_SERVICESTATE,AFTER_SERVICESTATE,START_EARFCN,END_EARFCN,TLS_ESTAB_DT,SESSION_ESTAB_TIME,RTT,AUTO_MEAS_PROTOCOL,BATTERY_LEVEL,BATTERY_STATUS,BATTERY_PLUGGED,BATTERY_TEMPERATURE,SS_RSRP_AVE,SS_RSRQ_AVE,SS_SINR_AVE,CSI_RSRP_AVE,CSI_RSRQ_AVE,CSI_SINR_AVE,NETWORK_MODE_INFO,START_5G_NCI,START_5G_PCI,END_5G_NCI,END_5G_PCI,START_5G_ARFCN,END_5G_ARFCN,START_CA_NR,END_CA_NR,USTREAM_BANDWIDTH,START_DL_BANDWIDTH,END_DL_BANDWIDTH,START_5G_TAC,SWITCH_CONF_5G_SA,N1_REGISTERED,N1_PCI,N1_RSRP,N1_RSRQ,N2_REGISTERED,N2_PCI,N2_RSRP,N2_RSRQ,N3_REGISTERED,N3_PCI,N3_RSRP,N3_RSRQ,NR_N1_REGISTERED,NR_N1_PCI,NR_N1_CSIRSRP,NR_N1_CSIRSRQ,NR_N1_SSRSRP,NR_N1_SSRSRQ,NR_N2_REGISTERED,NR_N2_PCI,NR_N2_CSIRSRP,NR_N2_CSIRSRQ,NR_N2_SSRSRP,NR_N2_SSRSRQ,NR_N3_REGISTERED,NR_N3_PCI,NR_N3_CSIRSRP,NR_N3_CSIRSRQ,NR_N3_SSRSRP,NR_N3_SSRSRQ,START_CA_LTE_BANDS,END_CA_LTE_BANDS,START_CA_NR_BANDS,END_CA_NR_BANDS,START_CA_BANDWIDTHS,END_CA_BANDWIDTHS,START_LTE_TIMING_ADVANCE,END_LTE_TIMING_ADVANCE,START_NR_TIMING_ADVANCE ,END_NR_TIMING_ADVANCE,GID1_CODE,YOBI86,YOBI87,YOBI88,YOBI89,YOBI90,YOBI91,YOBI92,YOBI93,YOBI94,YOBI95,YOBI96,YOBI97,YOBI98,YOBI99,YOBI100,MESH100v4,GPS_TIMEv4,START_TIMEv4,END_TIMEv4,MEASURE_START_TIMEv4,MEASURE_END_TIMEv4\n");
        StringBuilder logBody = new StringBuilder();
        int validCount = 0;
        for (StringPair line : (List<StringPair>) this.logs) {
            if (line != null) {
                String log = line.getSecond();
                DebugLog.logInfo("AlogReadLogs", "getLog log:" + log);
                logBody.append(log);
                logBody.append("\n");
                validCount++;
            }
        }
        // When there are no non-null entries, null is returned rather than the header on its own.
        if (validCount <= 0) {
            DebugLog.logWarning("AlogReadLogs", "getLog all end no logs");
            return null;
        }
        // Example: two pairs with contents "a,b" and "c,d" give the header line followed by
        // "a,b\n" and "c,d\n".
        cvsHeader.append(logBody.toString());
        DebugLog.logWarning("AlogReadLogs", "getLog all end");
        return cvsHeader.toString();
    }
}
