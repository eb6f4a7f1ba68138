/*
 * Static helpers for the log collection and upload flow. buildLogRecord turns a DataCollector
 * snapshot into a LogData record and writes debug lines so the collected and converted values can
 * be compared. getHttpsURLConnection2 prepares an authenticated HTTPS PUT connection from
 * decrypted server info. isSendLogTimeEnabled2 limits uploads to one per 23 hours.
 * createLogFileName names log files from a Tokyo-time timestamp plus the six-digit value from
 * getRandomLogSendName2. The remaining methods are small predicates over log version, permission
 * codes, accuracy, Android version and foreground boost timing, which callers consult before
 * collecting or sending.
 */
package com.android.alog;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * モデル用ユーティリティクラス
 */
public abstract class UtilModel {

    /**
     * クラス名
     */
    private static final String CLASS_NAME = "UtilModel";

    /**
     * ログ送信間隔(23時間)
     */
    private static final long INTERVAL_SEND_LOG_MILLI = 23L * 60 * 60 * 1000;

    /**
     * 暗号オブジェクト生成パラメータ
     */
    private static final String CIPHER_PARAMETER = "HWJ2IVX94";

    /**
     * <pre>
     * 概要 : ログバージョン判定
     * </pre>
     *
     * @param pValueLogVersion ログバージョン
     * @return true:利用可 false:利用不可
     */
    public static boolean checkLogVersion2(int pValueLogVersion) {
        // Only log version 5 is accepted; every other value, including 0 and negative numbers,
        // reaches default and leaves ret false.
        DebugLog.logInfo(CLASS_NAME, "start - checkLogVersion() logVersion= " + pValueLogVersion);
        boolean ret = false;
        // To support another version, add a case that sets ret to true before its break; the
        // default branch must keep leaving ret false.
        switch (pValueLogVersion) {
            case 5:
                ret = true;
                break;
            default:
                break;
        }
        DebugLog.logInfo(CLASS_NAME, "end - checkLogVersion() ret = " + ret);
        return ret;
    }

    /**
     * 概要 : 収集したデータを転送用のデータ型に変換し、返却する
     *
     * @param pDataCollector データ収集クラスのデータ型
     * @return 転送用のデータ型
     */
    public static LogData buildLogRecord(DataCollector pDataCollector) {
        // This LogData instance is the method's result. Each setter below copies one value from
        // one of the collector's sub-objects (terminalData, downloadData, communicationData,
        // locationData, systemResourceData, statusData, uploader), so if any of those fields is
        // null this method throws NullPointerException before anything is logged.
        LogData playbackActions = new LogData();
        playbackActions.setTerminalSdkVersion(pDataCollector.terminalData.getSdkVersion());
        playbackActions.setTerminalOsVersion(pDataCollector.terminalData.getOsVersion());
        playbackActions.setTerminalModelName(pDataCollector.terminalData.getModelName());
        playbackActions.setNetworkOperator(pDataCollector.terminalData.getNetworkOperator());
        playbackActions.setOperatorName(pDataCollector.terminalData.getOperatorName());
        playbackActions.setOperatorCode(pDataCollector.terminalData.getOperatorCode());
        // The collector's sample rate is stored as the record's upload count. LogData names do not
        // always match the getter names, so trace a value by following the setter and getter pairs
        // here rather than by name.
        playbackActions.setUploadCount(pDataCollector.getSampleRate());
        playbackActions.setRssi(pDataCollector.downloadData.getRssi());
        playbackActions.setWifiRssi(pDataCollector.downloadData.getWifiRssi());
        playbackActions.setCpuUsage(pDataCollector.downloadData.getCpuUsage());
        playbackActions.setSectorLabel(pDataCollector.communicationData.getSectorLabel());
        // The IMSI is copied into the record, and both debug lines further down print it as well.
        playbackActions.setImsi(pDataCollector.downloadData.getImsi());
        playbackActions.setMemoryUsage(pDataCollector.downloadData.getMemoryUsage());
        // Date and hour are both derived from this single reading, so they always describe the
        // same instant. If they were read separately, a call made just before an hour ends could
        // pair the old date or hour with the new one.
        long currentTimeMillis = System.currentTimeMillis();
        playbackActions.setDate(DeviceInfoUtil.getDateString(currentTimeMillis));
        playbackActions.setHour(DeviceInfoUtil.getHourString(currentTimeMillis));
        // Download speed and download time come from communicationData, while RSRP dB just below
        // comes from downloadData. The split follows where the collector keeps each value, not
        // what kind of value it is.
        playbackActions.setSimCount(pDataCollector.communicationData.getSimCount());
        playbackActions.setDownloadSpeed(pDataCollector.communicationData.getDownloadSpeed());
        playbackActions.setDownloadTime(pDataCollector.communicationData.getDownloadTime());
        playbackActions.setRsrpDb(pDataCollector.downloadData.getRsrpDb());
        // The location-side fields (GPS status, cell group, DNS server, service state, satellites,
        // altitude, bearing, accuracy, server name) are all read from locationData.
        playbackActions.setGpsStatus(pDataCollector.locationData.getGpsStatus());
        playbackActions.setCellGroup(pDataCollector.locationData.getCellGroup());
        playbackActions.setDnsServer(pDataCollector.locationData.getDnsServer());
        playbackActions.setServiceState(pDataCollector.locationData.getServiceState());
        playbackActions.setGpsSatellites(pDataCollector.locationData.getGpsSatellites());
        playbackActions.setAltitudeM(pDataCollector.locationData.getAltitudeM());
        playbackActions.setBearingDeg(pDataCollector.locationData.getBearingDeg());
        // getPositionAccuracy fills the horizontal-accuracy field; LogData has no field named
        // plain accuracy.
        playbackActions.setPositionHorizontalAccuracy(pDataCollector.locationData.getPositionAccuracy());
        playbackActions.setAltitude(pDataCollector.locationData.getAltitude());
        playbackActions.setServerName(pDataCollector.locationData.getServerName());
        playbackActions.setEnableGps(pDataCollector.communicationData.getEnableGps());
        playbackActions.setEnableWifi(pDataCollector.communicationData.getEnableWifi());
        playbackActions.setRsrqMax(pDataCollector.communicationData.getRsrqMax());
        // The four LTE neighbor arrays are passed whole. Both debug lines later read indexes 0, 1
        // and 2 from each, so each array must hold at least three entries or the method throws
        // after the record is already filled.
        playbackActions.setLteNeighborRsrp(pDataCollector.communicationData.getRsrpArray());
        playbackActions.setLteNeighborRsrq(pDataCollector.communicationData.getRsrqArray());
        // The SINR array goes into LogData's neighbor-registered field. The converted debug line
        // reads that field at the same positions where the collector line prints SINR, so the two
        // lines agree column for column here.
        playbackActions.setLteNeighborRegistered(pDataCollector.communicationData.getSinrArray());
        playbackActions.setLteNeighborPci(pDataCollector.communicationData.getPciArray());
        playbackActions.setUploadRate(pDataCollector.downloadData.getUploadRate());
        playbackActions.setSectorCount(pDataCollector.communicationData.getSectorCount());
        playbackActions.setNetworkMode(pDataCollector.communicationData.getNetworkMode());
        playbackActions.setNrModeSwitch(pDataCollector.communicationData.getNrModeSwitch());
        playbackActions.setNeighborCellId(pDataCollector.communicationData.getNeighborCellId());
        // Wi-Fi level and NR cell index come from systemResourceData, as do the battery status,
        // health, plug state and Wi-Fi speed further down.
        playbackActions.setWifiLevel(pDataCollector.systemResourceData.getWifiLevel());
        playbackActions.setNrCellIndex(pDataCollector.systemResourceData.getNrCellIndex());
        playbackActions.setUpstreamBandwidth(pDataCollector.communicationData.getUpstreamBandwidth());
        playbackActions.setPhoneActivity(pDataCollector.communicationData.getPhoneActivity());
        playbackActions.setApnType(pDataCollector.communicationData.getApnType());
        playbackActions.setSourceTag(pDataCollector.terminalData.getSourceTag());
        // The application name and version are taken from communicationData, not terminalData.
        playbackActions.setTerminalAppName(pDataCollector.communicationData.getApplicationName());
        playbackActions.setTerminalAppVersion(pDataCollector.communicationData.getApplicationVersion());
        playbackActions.setSdkLevel(pDataCollector.communicationData.getSdkLevel());
        playbackActions.setGpsSatelliteCount(pDataCollector.terminalData.getGpsSatelliteCount());
        playbackActions.setLocationType(pDataCollector.terminalData.getLocationType());
        playbackActions.setRsrpCount(pDataCollector.communicationData.getRsrpCount());
        playbackActions.setNeighborCount(pDataCollector.communicationData.getNeighborCount());
        playbackActions.setBatteryTemperature(pDataCollector.communicationData.getBatteryTemperature());
        // Bearing value and cell radius are the only values taken from statusData.
        playbackActions.setBearingValue(pDataCollector.statusData.getBearingValue());
        playbackActions.setCellRadius(pDataCollector.statusData.getCellRadius());
        playbackActions.setTerminalApn(pDataCollector.communicationData.getApnName());
        playbackActions.setLocationLabel(pDataCollector.locationData.getLocationLabel());
        // Network count, CPU frequency and the memory and storage figures all come from the
        // collector's uploader object.
        playbackActions.setNetworkCount(pDataCollector.uploader.getNetworkCount());
        playbackActions.setCpuFrequency(pDataCollector.uploader.getCpuFrequency());
        playbackActions.setMemoryFree(pDataCollector.uploader.getMemoryFree());
        playbackActions.setMemoryTotal(pDataCollector.uploader.getMemoryTotal());
        playbackActions.setStorageFree(pDataCollector.uploader.getStorageFree());
        playbackActions.setStorageTotal(pDataCollector.uploader.getStorageTotal());
        playbackActions.setIpVersion(pDataCollector.communicationData.getIpVersion());
        playbackActions.setDeviceType(pDataCollector.downloadData.getDeviceType());
        playbackActions.setPositionLatitude(pDataCollector.downloadData.getLatitude());
        playbackActions.setDownloadRate(pDataCollector.downloadData.getDownloadRate());
        playbackActions.setLogVersion(pDataCollector.downloadData.getLogVersion());
        playbackActions.setBatteryStatus(pDataCollector.systemResourceData.getBatteryStatus());
        playbackActions.setBatteryHealth(pDataCollector.systemResourceData.getBatteryHealth());
        playbackActions.setBatteryPlugged(pDataCollector.systemResourceData.getBatteryPlugged());
        playbackActions.setWifiSpeed(pDataCollector.systemResourceData.getWifiSpeed());
        // The serving-cell SINR, RSRP and RSRQ are stored under "area" names, while cell ID, PCI
        // and bandwidth keep their plain names.
        playbackActions.setAreaSinr(pDataCollector.communicationData.getSinr());
        playbackActions.setCellId(pDataCollector.communicationData.getCellId());
        playbackActions.setPci(pDataCollector.communicationData.getPci());
        playbackActions.setBandwidth(pDataCollector.communicationData.getBandwidth());
        playbackActions.setAreaRsrp(pDataCollector.communicationData.getRsrp());
        playbackActions.setAreaRsrq(pDataCollector.communicationData.getRsrq());
        playbackActions.setSectorId(pDataCollector.terminalData.getSectorId());
        playbackActions.setTimestamp(pDataCollector.communicationData.getTimestamp());
        playbackActions.setRegisteredCount(pDataCollector.communicationData.getRegisteredCount());
        playbackActions.setOperatorType(pDataCollector.communicationData.getOperatorType());
        playbackActions.setCellularType(pDataCollector.communicationData.getCellularType());
        playbackActions.setCaNrEstimateEnd(pDataCollector.communicationData.getCaNrEstimateEnd());
        playbackActions.setTac(pDataCollector.communicationData.getTac());
        playbackActions.setAntennaPattern(pDataCollector.communicationData.getAntennaPattern());
        playbackActions.setNrCellCount(pDataCollector.communicationData.getNrCellCount());
        playbackActions.setNetworkType(pDataCollector.terminalData.getNetworkType());
        // The cast converts the elapsed time to the long that LogData takes. If the getter returns
        // a floating-point value, the fraction is truncated toward zero, so for example 12.9
        // becomes 12.
        playbackActions.setElapsedTime((long) pDataCollector.locationData.getElapsedTime());
        // The NR neighbor arrays are passed whole. The loops below read indexes 0 to 2 from each
        // of the six arrays, so these arrays also need at least three entries.
        playbackActions.setNrNeighborRegistered(pDataCollector.communicationData.getNrNeighborRegistered());
        playbackActions.setNrNeighborPci(pDataCollector.communicationData.getNrNeighborPci());
        playbackActions.setNrNeighborSsRsrp(pDataCollector.communicationData.getNrNeighborSsRsrp());
        playbackActions.setNrNeighborSsRsrq(pDataCollector.communicationData.getNrNeighborSsRsrq());
        playbackActions.setNrNeighborCsiRsrp(pDataCollector.communicationData.getNrNeighborCsiRsrp());
        playbackActions.setNrNeighborCsiRsrq(pDataCollector.communicationData.getNrNeighborCsiRsrq());
        // The CA band and bandwidth lists are arrays. The debug lines print them with
        // Arrays.toString, which renders a null array as "null" instead of throwing.
        playbackActions.setLteCaBandListStart(pDataCollector.communicationData.getLteCaBandListStart());
        playbackActions.setLteCaBandListEnd(pDataCollector.communicationData.getLteCaBandListEnd());
        playbackActions.setNrCaBandListStart(pDataCollector.communicationData.getNrCaBandListStart());
        playbackActions.setNrCaBandListEnd(pDataCollector.communicationData.getNrCaBandListEnd());
        playbackActions.setCaBandwidthListStart(pDataCollector.communicationData.getCaBandwidthListStart());
        playbackActions.setCaBandwidthListEnd(pDataCollector.communicationData.getCaBandwidthListEnd());
        // Timing advance is kept as separate start and end values for LTE and for NR, matching the
        // paired start/end band lists above.
        playbackActions.setLteTimingAdvanceStart(pDataCollector.communicationData.getLteTimingAdvanceStart());
        playbackActions.setLteTimingAdvanceEnd(pDataCollector.communicationData.getLteTimingAdvanceEnd());
        playbackActions.setNrTimingAdvanceStart(pDataCollector.communicationData.getNrTimingAdvanceStart());
        playbackActions.setNrTimingAdvanceEnd(pDataCollector.communicationData.getNrTimingAdvanceEnd());
        // SIM GID1 is the last field copied; it is also the last column of both debug lines.
        playbackActions.setSimGid1(pDataCollector.communicationData.getSimGid1());

        // ログ項目のヘッダ出力
        DebugLog.logInfo(CLASS_NAME,
                "header,SDK\u30d0\u30fc\u30b8\u30e7\u30f3,\u30ab\u30bf\u30ed\u30b0\u30d0\u30fc\u30b8\u30e7\u30f3,\u30d9\u30fc\u30b9\u30a2\u30d7\u30ea\u30d0\u30fc\u30b8\u30e7\u30f3,\u6a5f\u7a2e\u540d,OS\u540d,OS\u30d0\u30fc\u30b8\u30e7\u30f3,\u30ed\u30b0\u30bf\u30a4\u30d7,\u901a\u4fe1\u7d50\u679c,HTTP\u30b9\u30c6\u30fc\u30bf\u30b9\u30b3\u30fc\u30c9,\u63a5\u7d9a\u6642\u9593,\u901a\u4fe1\u958b\u59cb\u6642\u523b,\u901a\u4fe1\u7d42\u4e86\u6642\u523b,\u901a\u4fe1\u6642\u9593,\u65e5\u4ed8,\u6642\u9593\u5e2f,\u901a\u4fe1\u30b7\u30b9\u30c6\u30e0(\u958b\u59cb\u6642),\u901a\u4fe1\u30b7\u30b9\u30c6\u30e0(\u7d42\u4e86\u6642),\u7dcf\u30c7\u30fc\u30bf\u30b5\u30a4\u30ba\uff08\u4e0b\u308a\uff09,\u4e0b\u308aTP(ave),\u6e2c\u4f4d\u30e2\u30fc\u30c9,\u6355\u6349\u885b\u661f\u6570,\u6355\u6349\u885b\u661f\u6700\u5927S/N\u5024,ACCURACY\uff08H\uff09,\u901f\u5ea6,\u65b9\u4f4d,\u7def\u5ea6,\u7d4c\u5ea6,RSRP(ave),RSRQ(ave),SINR(ave),N1 - Registered,N1 - PCI,N2 - Registered,N2 - PCI,RTT1\u30a8\u30e9\u30fc,TAC\uff08\u958b\u59cb\uff09,eNBID\uff08\u7d42\u4e86\uff09,SectorID\uff08\u7d42\u4e86\uff09,PCI\uff08\u7d42\u4e86\uff09,CPU,Mem,UstreamBandwidth,N1-RSRP,N1-RSRQ,rsrv13,rsrv14,\u30a2\u30d7\u30ea\u540d,N2-RSRP,N2-RSRQ,\u56fd\u30b3\u30fc\u30c9,\u4e8b\u696d\u8005\u30b3\u30fc\u30c9,HD\u30d5\u30e9\u30b0,GPS\u6e2c\u4f4d\u8a2d\u5b9a,Wi-Fi\u8a2d\u5b9a,AntennaPict,\u7121\u7dda\u30ea\u30f3\u30af\u78ba\u7acb\u60c5\u5831,\u97f3\u58f0\u901a\u8a71\u72b6\u614b,\u6c17\u5727,\u6c17\u5727\u56de\u5e30\u30c8\u30ec\u30f3\u30c9,APN,GPS\u6642\u523b,\u767a\u751f\u30a4\u30d9\u30f3\u30c8,\u30a4\u30d9\u30f3\u30c8\u767a\u751f\u5f8c\u7d4c\u904e\u6642\u9593,ServiceState\uff08\u691c\u51fa\u524d\uff09,ServiceState \uff08\u691c\u51fa\u5f8c\uff09,\u901a\u4fe1\u30b7\u30b9\u30c6\u30e0\uff08\u691c\u51fa\u524d\uff09,\u901a\u4fe1\u30b7\u30b9\u30c6\u30e0\uff08\u691c\u51fa\u5f8c\uff09,EARFCN\uff08\u958b\u59cb\uff09,TLS\u30bb\u30c3\u30b7\u30e7\u30f3\u78ba\u7acb\u6642\u523b,\u901a\u4fe1\u78ba\u7acb\u6642\u9593,RTT,\u81ea\u52d5\u6e2c\u5b9a\u30d7\u30ed\u30c8\u30b3\u30eb,\u96fb\u6c60\u6b8b\u91cf,\u5145\u96fb\u4e2d\u60c5\u5831,\u5145\u96fb\u65b9\u6cd5,\u96fb\u6c60\u6e29\u5ea6,SS_RSRP(ave),SS_RSRQ(ave),SS_SINR(ave),CSI_RSRP(ave),CSI_RSRQ(ave),CSI_SINR(ave),\u30cd\u30c3\u30c8\u30ef\u30fc\u30af\u30e2\u30fc\u30c9\u60c5\u5831,5G_NCI\uff08\u958b\u59cb\uff09,5G_PCI\uff08\u958b\u59cb\uff09,5G_ARFCN\uff08\u958b\u59cb\uff09,CA_NR\u63a8\u5b9a(\u958b\u59cb),CA_NR\u63a8\u5b9a(\u7d42\u4e86),DL_Bandwidth\u63a8\u5b9a\uff08\u958b\u59cb\uff09,DL_Bandwidth\u63a8\u5b9a\uff08\u7d42\u4e86\uff09,5GTAC,5G SA\u30b9\u30a4\u30c3\u30c1\u8a2d\u5b9a,GPS_NW\u9ad8\u5ea6,N3-Registered,N3-PCI,N3-RSRP,N3-RSRQ,NR N1 - Registered,NR N1 - PCI,NR N1 - CSI RSRP,NR N1 - CSI RSRQ,NR N1 - SS RSRP,NR N1 - SS RSRQ,NR N2 - Registered,NR N2 - PCI,NR N2 - CSI RSRP,NR N2 - CSI RSRQ,NR N2 - SS RSRP,NR N2 - SS RSRQ,NR N3 - Registered,NR N3 - PCI,NR N3 - CSI RSRP,NR N3 - CSI RSRQ,NR N3 - SS RSRP,NR N3 - SS RSRQ,LTE CA Band\u30ea\u30b9\u30c8(\u958b\u59cb),LTE CA Band\u30ea\u30b9\u30c8(\u7d42\u4e86),NR CA Band\u30ea\u30b9\u30c8(\u958b\u59cb),NR CA Band\u30ea\u30b9\u30c8(\u7d42\u4e86),CA Band Width\u30ea\u30b9\u30c8(\u958b\u59cb),CA Band Width\u30ea\u30b9\u30c8(\u7d42\u4e86),LTE Timing Advance(\u958b\u59cb),LTE Timing Advance(\u7d42\u4e86),NR Timing Advance(\u958b\u59cb),NR Timing Advance(\u7d42\u4e86),SIM GID1");

        // 収集データの内容出力
        StringBuilder builder = new StringBuilder();
        // The first debug line echoes the raw collector values as comma-separated text behind the
        // "V2body(mCollectionData)" tag. It has no date or hour columns, because those are
        // produced in this method rather than collected.
        builder.append("V2body(mCollectionData)");
        builder.append(",").append(pDataCollector.terminalData.getSdkVersion());
        builder.append(",").append(pDataCollector.terminalData.getOsVersion());
        builder.append(",").append(pDataCollector.terminalData.getModelName());
        builder.append(",").append(pDataCollector.terminalData.getNetworkOperator());
        builder.append(",").append(pDataCollector.terminalData.getOperatorName());
        builder.append(",").append(pDataCollector.terminalData.getOperatorCode());
        builder.append(",").append(pDataCollector.getSampleRate());
        builder.append(",").append(pDataCollector.downloadData.getRssi());
        builder.append(",").append(pDataCollector.downloadData.getWifiRssi());
        builder.append(",").append(pDataCollector.downloadData.getCpuUsage());
        // Communication start time appears only in this collector line; at this position the
        // converted line prints the sector label instead.
        builder.append(",").append(pDataCollector.downloadData.getCommunicationStartTime());
        builder.append(",").append(pDataCollector.downloadData.getImsi());
        builder.append(",").append(pDataCollector.downloadData.getMemoryUsage());
        builder.append(",").append(pDataCollector.communicationData.getSimCount());
        builder.append(",").append(pDataCollector.communicationData.getDownloadSpeed());
        builder.append(",").append(pDataCollector.communicationData.getDownloadTime());
        builder.append(",").append(pDataCollector.downloadData.getRsrpDb());
        builder.append(",").append(pDataCollector.locationData.getGpsStatus());
        builder.append(",").append(pDataCollector.locationData.getServiceState());
        builder.append(",").append(pDataCollector.locationData.getGpsSatellites());
        builder.append(",").append(pDataCollector.locationData.getAltitudeM());
        builder.append(",").append(pDataCollector.locationData.getBearingDeg());
        builder.append(",").append(pDataCollector.locationData.getPositionAccuracy());
        builder.append(",").append(pDataCollector.locationData.getAltitude());
        builder.append(",").append(pDataCollector.locationData.getServerName());
        builder.append(",").append(pDataCollector.communicationData.getEnableGps());
        builder.append(",").append(pDataCollector.communicationData.getEnableWifi());
        builder.append(",").append(pDataCollector.communicationData.getRsrqMax());
        // Neighbor values are interleaved per neighbor rather than printed array by array: RSRP
        // and PCI of neighbor 1, then of neighbor 2. Their RSRQ and SINR follow later, and
        // neighbor 3 comes near the end of the line.
        builder.append(",").append(pDataCollector.communicationData.getRsrpArray()[0]);
        builder.append(",").append(pDataCollector.communicationData.getPciArray()[0]);
        builder.append(",").append(pDataCollector.communicationData.getRsrpArray()[1]);
        builder.append(",").append(pDataCollector.communicationData.getPciArray()[1]);
        builder.append(",").append(pDataCollector.downloadData.getUploadRate());
        builder.append(",").append(pDataCollector.communicationData.getSectorCount());
        builder.append(",").append(pDataCollector.communicationData.getNetworkMode());
        builder.append(",").append(pDataCollector.communicationData.getNrModeSwitch());
        builder.append(",").append(pDataCollector.communicationData.getNeighborCellId());
        builder.append(",").append(pDataCollector.systemResourceData.getWifiLevel());
        builder.append(",").append(pDataCollector.systemResourceData.getNrCellIndex());
        builder.append(",").append(pDataCollector.communicationData.getUpstreamBandwidth());
        // Neighbor 1 RSRQ and SINR come here, after upstream bandwidth, in the same order the
        // converted line uses.
        builder.append(",").append(pDataCollector.communicationData.getRsrqArray()[0]);
        builder.append(",").append(pDataCollector.communicationData.getSinrArray()[0]);
        builder.append(",").append(pDataCollector.communicationData.getPhoneActivity());
        builder.append(",").append(pDataCollector.communicationData.getApnType());
        builder.append(",").append(pDataCollector.terminalData.getSourceTag());
        builder.append(",").append(pDataCollector.communicationData.getRsrqArray()[1]);
        builder.append(",").append(pDataCollector.communicationData.getSinrArray()[1]);
        builder.append(",").append(pDataCollector.communicationData.getApplicationName());
        builder.append(",").append(pDataCollector.communicationData.getApplicationVersion());
        builder.append(",").append(pDataCollector.communicationData.getSdkLevel());
        builder.append(",").append(pDataCollector.terminalData.getGpsSatelliteCount());
        builder.append(",").append(pDataCollector.terminalData.getLocationType());
        builder.append(",").append(pDataCollector.communicationData.getRsrpCount());
        builder.append(",").append(pDataCollector.communicationData.getNeighborCount());
        builder.append(",").append(pDataCollector.communicationData.getBatteryTemperature());
        builder.append(",").append(pDataCollector.statusData.getBearingValue());
        builder.append(",").append(pDataCollector.statusData.getCellRadius());
        builder.append(",").append(pDataCollector.communicationData.getApnName());
        builder.append(",").append(pDataCollector.locationData.getLocationLabel());
        builder.append(",").append(pDataCollector.uploader.getNetworkCount());
        builder.append(",").append(pDataCollector.uploader.getCpuFrequency());
        builder.append(",").append(pDataCollector.uploader.getMemoryFree());
        builder.append(",").append(pDataCollector.uploader.getMemoryTotal());
        builder.append(",").append(pDataCollector.uploader.getStorageFree());
        builder.append(",").append(pDataCollector.uploader.getStorageTotal());
        builder.append(",").append(pDataCollector.communicationData.getIpVersion());
        builder.append(",").append(pDataCollector.downloadData.getDeviceType());
        builder.append(",").append(pDataCollector.downloadData.getLatitude());
        builder.append(",").append(pDataCollector.downloadData.getDownloadRate());
        builder.append(",").append(pDataCollector.downloadData.getLogVersion());
        builder.append(",").append(pDataCollector.systemResourceData.getBatteryStatus());
        builder.append(",").append(pDataCollector.systemResourceData.getBatteryHealth());
        builder.append(",").append(pDataCollector.systemResourceData.getBatteryPlugged());
        builder.append(",").append(pDataCollector.systemResourceData.getWifiSpeed());
        builder.append(",").append(pDataCollector.communicationData.getSinr());
        builder.append(",").append(pDataCollector.communicationData.getCellId());
        builder.append(",").append(pDataCollector.communicationData.getPci());
        builder.append(",").append(pDataCollector.communicationData.getBandwidth());
        builder.append(",").append(pDataCollector.communicationData.getRsrp());
        builder.append(",").append(pDataCollector.communicationData.getRsrq());
        builder.append(",").append(pDataCollector.terminalData.getSectorId());
        builder.append(",").append(pDataCollector.communicationData.getTimestamp());
        builder.append(",").append(pDataCollector.communicationData.getRegisteredCount());
        builder.append(",").append(pDataCollector.communicationData.getOperatorType());
        builder.append(",").append(pDataCollector.communicationData.getCellularType());
        builder.append(",").append(pDataCollector.communicationData.getCaNrEstimateEnd());
        builder.append(",").append(pDataCollector.communicationData.getTac());
        builder.append(",").append(pDataCollector.communicationData.getAntennaPattern());
        builder.append(",").append(pDataCollector.communicationData.getNrCellCount());
        builder.append(",").append(pDataCollector.terminalData.getNetworkType());
        // The same cast as in the record is applied, so both lines show the elapsed time in the
        // same integer form.
        builder.append(",").append((long) pDataCollector.locationData.getElapsedTime());
        // The third LTE neighbor is printed as four columns (RSRP, PCI, RSRQ, SINR) after elapsed
        // time; index 2 is why each LTE array needs at least three entries.
        builder.append(",").append(pDataCollector.communicationData.getRsrpArray()[2]);
        builder.append(",").append(pDataCollector.communicationData.getPciArray()[2]);
        builder.append(",").append(pDataCollector.communicationData.getRsrqArray()[2]);
        builder.append(",").append(pDataCollector.communicationData.getSinrArray()[2]);
        // The loop prints NR neighbors 1 to 3 with six values each (registered, PCI, CSI RSRP, CSI
        // RSRQ, SS RSRP, SS RSRQ), 18 columns in all. The bound of 3 is fixed, so shorter arrays
        // throw and any entries past index 2 are left out of the log.
        for (int index = 0; index < 3; index++) {
            builder.append(",").append(pDataCollector.communicationData.getNrNeighborRegistered()[index]);
            builder.append(",").append(pDataCollector.communicationData.getNrNeighborPci()[index]);
            builder.append(",").append(pDataCollector.communicationData.getNrNeighborCsiRsrp()[index]);
            builder.append(",").append(pDataCollector.communicationData.getNrNeighborCsiRsrq()[index]);
            builder.append(",").append(pDataCollector.communicationData.getNrNeighborSsRsrp()[index]);
            builder.append(",").append(pDataCollector.communicationData.getNrNeighborSsRsrq()[index]);
        }
        // The final append chain completes the line and logs it in one call. Arrays.toString
        // produces bracketed text such as "[1, 3]", whose internal comma adds separators inside
        // this comma-separated line, so anything splitting the line on commas must allow for that.
        DebugLog.logInfo(CLASS_NAME,
                builder.append(",").append(Arrays.toString(pDataCollector.communicationData.getLteCaBandListStart()))
                .append(",").append(Arrays.toString(pDataCollector.communicationData.getLteCaBandListEnd()))
                .append(",").append(Arrays.toString(pDataCollector.communicationData.getNrCaBandListStart()))
                .append(",").append(Arrays.toString(pDataCollector.communicationData.getNrCaBandListEnd()))
                .append(",").append(Arrays.toString(pDataCollector.communicationData.getCaBandwidthListStart()))
                .append(",").append(Arrays.toString(pDataCollector.communicationData.getCaBandwidthListEnd()))
                .append(",").append(pDataCollector.communicationData.getLteTimingAdvanceStart())
                .append(",").append(pDataCollector.communicationData.getLteTimingAdvanceEnd())
                .append(",").append(pDataCollector.communicationData.getNrTimingAdvanceStart())
                .append(",").append(pDataCollector.communicationData.getNrTimingAdvanceEnd())
                .append(",").append(pDataCollector.communicationData.getSimGid1()).toString());

        // 変換後データの内容出力
        StringBuilder recordBuilder = new StringBuilder();
        // The second debug line reads every value back from the built LogData, in the order of the
        // collector line. The tag is padded with seven spaces so that both tags are 23 characters
        // long and the columns start at the same offset; comparing the two lines shows whether
        // each setter and getter pair kept its value.
        recordBuilder.append("V2body(aLogData)       ");
        recordBuilder.append(",").append(playbackActions.getTerminalSdkVersion());
        recordBuilder.append(",").append(playbackActions.getTerminalOsVersion());
        recordBuilder.append(",").append(playbackActions.getTerminalModelName());
        recordBuilder.append(",").append(playbackActions.getNetworkOperator());
        recordBuilder.append(",").append(playbackActions.getOperatorName());
        recordBuilder.append(",").append(playbackActions.getOperatorCode());
        recordBuilder.append(",").append(playbackActions.getUploadCount());
        recordBuilder.append(",").append(playbackActions.getRssi());
        recordBuilder.append(",").append(playbackActions.getWifiRssi());
        recordBuilder.append(",").append(playbackActions.getCpuUsage());
        recordBuilder.append(",").append(playbackActions.getSectorLabel());
        recordBuilder.append(",").append(playbackActions.getImsi());
        recordBuilder.append(",").append(playbackActions.getMemoryUsage());
        // Date and hour appear only in this line, so from here on this line has two more columns
        // than the collector line at the same position.
        recordBuilder.append(",").append(playbackActions.getDate());
        recordBuilder.append(",").append(playbackActions.getHour());
        recordBuilder.append(",").append(playbackActions.getSimCount());
        recordBuilder.append(",").append(playbackActions.getDownloadSpeed());
        recordBuilder.append(",").append(playbackActions.getDownloadTime());
        recordBuilder.append(",").append(playbackActions.getRsrpDb());
        recordBuilder.append(",").append(playbackActions.getGpsStatus());
        recordBuilder.append(",").append(playbackActions.getServiceState());
        recordBuilder.append(",").append(playbackActions.getGpsSatellites());
        recordBuilder.append(",").append(playbackActions.getAltitudeM());
        recordBuilder.append(",").append(playbackActions.getBearingDeg());
        recordBuilder.append(",").append(playbackActions.getPositionHorizontalAccuracy());
        recordBuilder.append(",").append(playbackActions.getAltitude());
        recordBuilder.append(",").append(playbackActions.getServerName());
        recordBuilder.append(",").append(playbackActions.getEnableGps());
        recordBuilder.append(",").append(playbackActions.getEnableWifi());
        recordBuilder.append(",").append(playbackActions.getRsrqMax());
        // LTE neighbors are read back in the same interleaved order as the collector line, from
        // the arrays stored by the setters above.
        recordBuilder.append(",").append(playbackActions.getLteNeighborRsrp()[0]);
        recordBuilder.append(",").append(playbackActions.getLteNeighborPci()[0]);
        recordBuilder.append(",").append(playbackActions.getLteNeighborRsrp()[1]);
        recordBuilder.append(",").append(playbackActions.getLteNeighborPci()[1]);
        recordBuilder.append(",").append(playbackActions.getUploadRate());
        recordBuilder.append(",").append(playbackActions.getSectorCount());
        recordBuilder.append(",").append(playbackActions.getNetworkMode());
        recordBuilder.append(",").append(playbackActions.getNrModeSwitch());
        recordBuilder.append(",").append(playbackActions.getNeighborCellId());
        recordBuilder.append(",").append(playbackActions.getWifiLevel());
        recordBuilder.append(",").append(playbackActions.getNrCellIndex());
        recordBuilder.append(",").append(playbackActions.getUpstreamBandwidth());
        recordBuilder.append(",").append(playbackActions.getLteNeighborRsrq()[0]);
        // The neighbor-registered getter returns what was stored from the SINR array, so this
        // column holds neighbor 1 SINR.
        recordBuilder.append(",").append(playbackActions.getLteNeighborRegistered()[0]);
        recordBuilder.append(",").append(playbackActions.getPhoneActivity());
        recordBuilder.append(",").append(playbackActions.getApnType());
        recordBuilder.append(",").append(playbackActions.getSourceTag());
        recordBuilder.append(",").append(playbackActions.getLteNeighborRsrq()[1]);
        recordBuilder.append(",").append(playbackActions.getLteNeighborRegistered()[1]);
        recordBuilder.append(",").append(playbackActions.getTerminalAppName());
        recordBuilder.append(",").append(playbackActions.getTerminalAppVersion());
        recordBuilder.append(",").append(playbackActions.getSdkLevel());
        recordBuilder.append(",").append(playbackActions.getGpsSatelliteCount());
        recordBuilder.append(",").append(playbackActions.getLocationType());
        recordBuilder.append(",").append(playbackActions.getRsrpCount());
        recordBuilder.append(",").append(playbackActions.getNeighborCount());
        recordBuilder.append(",").append(playbackActions.getBatteryTemperature());
        recordBuilder.append(",").append(playbackActions.getBearingValue());
        recordBuilder.append(",").append(playbackActions.getCellRadius());
        recordBuilder.append(",").append(playbackActions.getTerminalApn());
        recordBuilder.append(",").append(playbackActions.getLocationLabel());
        recordBuilder.append(",").append(playbackActions.getNetworkCount());
        recordBuilder.append(",").append(playbackActions.getCpuFrequency());
        recordBuilder.append(",").append(playbackActions.getMemoryFree());
        recordBuilder.append(",").append(playbackActions.getMemoryTotal());
        recordBuilder.append(",").append(playbackActions.getStorageFree());
        recordBuilder.append(",").append(playbackActions.getStorageTotal());
        recordBuilder.append(",").append(playbackActions.getIpVersion());
        recordBuilder.append(",").append(playbackActions.getDeviceType());
        recordBuilder.append(",").append(playbackActions.getPositionLatitude());
        recordBuilder.append(",").append(playbackActions.getDownloadRate());
        recordBuilder.append(",").append(playbackActions.getLogVersion());
        recordBuilder.append(",").append(playbackActions.getBatteryStatus());
        recordBuilder.append(",").append(playbackActions.getBatteryHealth());
        recordBuilder.append(",").append(playbackActions.getBatteryPlugged());
        recordBuilder.append(",").append(playbackActions.getWifiSpeed());
        recordBuilder.append(",").append(playbackActions.getAreaSinr());
        recordBuilder.append(",").append(playbackActions.getCellId());
        recordBuilder.append(",").append(playbackActions.getPci());
        recordBuilder.append(",").append(playbackActions.getBandwidth());
        recordBuilder.append(",").append(playbackActions.getAreaRsrp());
        recordBuilder.append(",").append(playbackActions.getAreaRsrq());
        recordBuilder.append(",").append(playbackActions.getSectorId());
        recordBuilder.append(",").append(playbackActions.getTimestamp());
        recordBuilder.append(",").append(playbackActions.getRegisteredCount());
        recordBuilder.append(",").append(playbackActions.getOperatorType());
        recordBuilder.append(",").append(playbackActions.getCellularType());
        recordBuilder.append(",").append(playbackActions.getCaNrEstimateEnd());
        recordBuilder.append(",").append(playbackActions.getTac());
        recordBuilder.append(",").append(playbackActions.getAntennaPattern());
        recordBuilder.append(",").append(playbackActions.getNrCellCount());
        recordBuilder.append(",").append(playbackActions.getNetworkType());
        recordBuilder.append(",").append(playbackActions.getElapsedTime());
        // The third LTE neighbor is read back here, mirroring the collector line's four columns
        // after elapsed time.
        recordBuilder.append(",").append(playbackActions.getLteNeighborRsrp()[2]);
        recordBuilder.append(",").append(playbackActions.getLteNeighborPci()[2]);
        recordBuilder.append(",").append(playbackActions.getLteNeighborRsrq()[2]);
        recordBuilder.append(",").append(playbackActions.getLteNeighborRegistered()[2]);
        // This repeats the collector loop over NR neighbors 1 to 3 in the same six-value order,
        // with the same requirement that every array has at least three entries.
        for (int index = 0; index < 3; index++) {
            recordBuilder.append(",").append(playbackActions.getNrNeighborRegistered()[index]);
            recordBuilder.append(",").append(playbackActions.getNrNeighborPci()[index]);
            recordBuilder.append(",").append(playbackActions.getNrNeighborCsiRsrp()[index]);
            recordBuilder.append(",").append(playbackActions.getNrNeighborCsiRsrq()[index]);
            recordBuilder.append(",").append(playbackActions.getNrNeighborSsRsrp()[index]);
            recordBuilder.append(",").append(playbackActions.getNrNeighborSsRsrq()[index]);
        }
        // As with the collector line, the CA lists are rendered with Arrays.toString and the whole
        // line is logged in a single call.
        DebugLog.logInfo(CLASS_NAME,
                recordBuilder.append(",").append(Arrays.toString(playbackActions.getLteCaBandListStart()))
                .append(",").append(Arrays.toString(playbackActions.getLteCaBandListEnd()))
                .append(",").append(Arrays.toString(playbackActions.getNrCaBandListStart()))
                .append(",").append(Arrays.toString(playbackActions.getNrCaBandListEnd()))
                .append(",").append(Arrays.toString(playbackActions.getCaBandwidthListStart()))
                .append(",").append(Arrays.toString(playbackActions.getCaBandwidthListEnd()))
                .append(",").append(pDataCollector.communicationData.getLteTimingAdvanceStart())
                .append(",").append(pDataCollector.communicationData.getLteTimingAdvanceEnd())
                .append(",").append(pDataCollector.communicationData.getNrTimingAdvanceStart())
                .append(",").append(pDataCollector.communicationData.getNrTimingAdvanceEnd())
                .append(",").append(pDataCollector.communicationData.getSimGid1()).toString());

        // The returned record is the one filled above; the logging steps only call its getters. An
        // exception while logging, such as a neighbor array shorter than three, means the record
        // is never returned.
        return playbackActions;
    }

    /**
     * <pre>
     * 概要 : 暗号化オブジェクトの作成
     * </pre>
     *
     * @return 暗号化オブジェクト
     */
    public static Cipher getCipher3() {
        // The cipher is built entirely by UtilEncryptedData.createCipher using the class's fixed
        // parameter string.
        DebugLog.logInfo(CLASS_NAME, "start - getCipher()");
        //暗号オブジェクト取得
        Cipher cipher = UtilEncryptedData.createCipher(CIPHER_PARAMETER);
        // Whatever createCipher returns is handed back unchanged, including null if it returns
        // null, so any failure handling happens there or in the caller.
        DebugLog.logInfo(CLASS_NAME, "end - getCipher()");
        return cipher;
    }

    /**
     * <pre>
     * 概要 : HTTPSコネクションの取得
     * </pre>
     *
     * @param pValueContext コンテキスト
     * @param pValueServlet 接続先サーブレットパス
     * @param pValueTimeout タイムアウト時間
     * @return HttpsURLConnection HTTPコネクション
     */
    public static HttpsURLConnection getHttpsURLConnection2(Context pValueContext, String pValueServlet, int pValueTimeout) {
        // The connection is configured but not opened here. The method resolves the URL, sets TLS,
        // timeout, headers, PUT and chunked mode, and attaches Basic credentials; the caller then
        // connects and writes the body. Every failure path logs and returns null, so callers must
        // check for null.
        DebugLog.logInfo(CLASS_NAME, "start - getHttpsURLConnection(Context,String,int)");
        // ローカル変数の準備
        URL url = null;
        HttpsURLConnection https = null;

        // URL文字列作成
        try {
            // サーバ情報の取得
            String serverInfo = UtilEncryptedData.getDecryptedServerInfo(pValueContext);
            //文字列が生成できない場合は、nullを返す
            if (serverInfo == null) {
                // Without server info no URL can be formed. Returning here also keeps the second
                // try block from running with a null url.
                DebugLog.logInfo(CLASS_NAME, "end - URL null - getHttpsURLConnection(Context,String,int)");
                return null;
            }
            // Exactly one slash is inserted between the decrypted base and the servlet path; for
            // example, base B and servlet S become B/S.
            serverInfo = serverInfo + "/" + pValueServlet;
            // new URL checks only syntax and whether the protocol is known. MalformedURLException
            // is the only failure caught in this first block.
            url = new URL(serverInfo);
            DebugLog.logInfo(CLASS_NAME, "url = " + url.toString());
        } catch (MalformedURLException e) {
            //URLが異常のため、nullを返す
            DebugLog.logException(CLASS_NAME, e);
            DebugLog.logInfo(CLASS_NAME, "end - MalformedURLException - getHttpsURLConnection(Context,String,int)");
            return null;
        }

        try {
            // The cast requires the server info to use the https scheme. Any other scheme gives a
            // different connection type and a ClassCastException, which none of the catches below
            // handle. openConnection only creates the object and does not contact the server yet.
            https = (HttpsURLConnection) url.openConnection();

            // HTTPS用設定
            DebugLog.logInfo(CLASS_NAME, "set AlogSSLSocketFactory");
            // The socket factory is set on this connection only, so the TLS settings of
            // TlsSocketFactory apply to this request without changing the default used by other
            // HttpsURLConnection instances.
            SSLSocketFactory factory = new TlsSocketFactory();
            https.setSSLSocketFactory(factory);

            // 接続タイムアウトの設定
            https.setConnectTimeout(pValueTimeout);

            // ZIP圧縮指定
            https.setRequestProperty("Translate", "f");
            // These headers only label the request; nothing in this method compresses anything.
            // The caller must write the body in the form the headers announce.
            https.setRequestProperty("Content-Encoding", "zip");

            // 出力を許可
            https.setDoOutput(true);

            // リクエストメソッドをPUTに指定
            https.setRequestMethod("PUT");

            // A chunk length of 0 asks HttpURLConnection for its default chunk size, so the body
            // streams without a Content-Length and is not buffered whole. This must be set before
            // the connection is opened, or it throws IllegalStateException.
            https.setChunkedStreamingMode(0);

            // ユーザ名の取得
            String userName = UtilEncryptedData.getDecryptedUserName(pValueContext);
            // パスワードの取得
            String password = UtilEncryptedData.getDecryptedPassword(pValueContext);
            // IDかパスが取得出来なかった場合はnullを返す
            if (userName == null || password == null) {
                // Missing credentials abort after the connection object is configured. It has not
                // connected yet, so it is simply discarded.
                DebugLog.logInfo(CLASS_NAME, "end - User or Pass Error - getHttpsURLConnection(Context,String,int)");
                return null;
            }
            // Credentials are joined as user:password, UTF-8 encoded and then Base64 encoded. For
            // example, user "u" and password "p" give "u:p", bytes 75 3A 70, which encode to
            // "dTpw", so the header value is "Basic dTpw".
            String userPassed = userName + ":" + password;
            // NO_WRAP keeps the encoded text free of line breaks. Android's default flags would
            // add a newline, which is not allowed inside a header value.
            String base64 = Base64.encodeToString(userPassed.getBytes("UTF-8"), Base64.NO_WRAP);
            String basicAuth = "Basic " + base64;
            // Authorizationに入れる文字列は、Basic {base64 id:pass}
            https.setRequestProperty("Authorization", basicAuth);

        } catch (IOException e) {
            // UnsupportedEncodingException from getBytes and ProtocolException from
            // setRequestMethod are both IOExceptions, so they also end up here.
            DebugLog.logException(CLASS_NAME, e);
            DebugLog.logInfo(CLASS_NAME, "end - IOException - getHttpsURLConnection(Context,String,int)");
            return null;
        } catch (NoSuchAlgorithmException e) {
            // The two security exception handlers below follow the same pattern: log the
            // exception, log the exit, return null.
            DebugLog.logException(CLASS_NAME, e);
            DebugLog.logInfo(CLASS_NAME, "end - NoSuchAlgorithmException - getHttpsURLConnection(Context,String,int)");
            return null;
        } catch (KeyManagementException e) {
            DebugLog.logException(CLASS_NAME, e);
            DebugLog.logInfo(CLASS_NAME, "end - KeyManagementException - getHttpsURLConnection(Context,String,int)");
            return null;
        } catch (IllegalArgumentException e) {
            // IllegalArgumentException covers, for example, a negative timeout passed to
            // setConnectTimeout.
            DebugLog.logException(CLASS_NAME, e);
            DebugLog.logInfo(CLASS_NAME, "end - IllegalArgumentException - getHttpsURLConnection(Context,String,int)");
            return null;
        }
        DebugLog.logInfo(CLASS_NAME, "end - getHttpsURLConnection(Context,String,int)");
        return https;
    }

    /**
     * <pre>
     * 概要 : ログ送信を行って良いかの判定
     * </pre>
     *
     * @param pValueContext コンテキスト
     * @return true:送信可能 false:送信不可能
     */
    public static boolean isSendLogTimeEnabled2(Context pValueContext) {
        //前回送信日時
        long preLogSendTime = AlogPreferenceUtil.getLogSendTime(pValueContext);
        // The stored last-send time is read once and used for both the log message and the
        // decision.
        DebugLog.logInfo(CLASS_NAME, "before sendlog Time = " + DeviceInfoUtil.getDisplayDateTime(preLogSendTime));
        // A stored time of 0 counts as never sent and always allows sending. Otherwise sending
        // waits 23 hours (82,800,000 ms): with a last send at T, a check at T + 82,799,999 ms
        // returns false and one at T + 82,800,000 ms returns true. A stored time ahead of the
        // current clock keeps returning false until that time plus 23 hours.
        if (preLogSendTime != 0 && System.currentTimeMillis() < preLogSendTime + INTERVAL_SEND_LOG_MILLI) {
            DebugLog.logWarning(CLASS_NAME, "end - ログ送信不可 前回ログ送信から23時間未経過 - isSendLogTimeEnabled(Context)");
            return false;
        } else {
            return true;
        }
    }

    /**
     * <pre>
     * 概要 : ランダムなネーミングルール
     * </pre>
     *
     * @return 6桁のランダム値
     */
    public static String getRandomLogSendName2() {
        // The result is used as the file-name suffix in createLogFileName.
        DebugLog.logInfo(CLASS_NAME, "start - getRandomLogSendName()");
        //ランダムなネーミングルール
        String ret;
        int hash;
        int hashLengthMax = 1000000;
        int hashLengthMin = 100000;
        UUID uuid = DeviceInfoUtil.getUuid2();
        // Without a UUID the method returns an empty string, not null; createLogFileName checks
        // for both.
        if (uuid == null) {
            ret = "";
            DebugLog.logInfo(CLASS_NAME, "end - uuid null - getRandomLogSendName() ");
            return ret;
        }
        // The seed is the UUID's 32-bit hashCode widened to long, so the same UUID always produces
        // the same Random sequence and the same six-digit result. The value is fixed per UUID
        // rather than new on each call.
        long longValue = uuid.hashCode();
        Random random = new Random(longValue);
        //6桁の乱数に変換
        hash = random.nextInt(hashLengthMax - hashLengthMin);
        hash = hash + hashLengthMin;
        DebugLog.logInfo(CLASS_NAME, "end - getRandomLogSendName() ret=" + hash);
        ret = Integer.valueOf(hash).toString();
        return ret;
    }

    /**
     * 概要 : アラームブロードキャストインテントの取得
     *
     * @param pValueContext コンテキスト
     * @return アラームブロードキャストインテント
     */
    public static Intent getAlarmIntent(Context pValueContext) {
        // The intent is explicit and names ReceiverAlarm as its target, so it does not depend on
        // any intent-filter action matching.
        return new Intent(pValueContext, ReceiverAlarm.class);
    }

    /**
     * 概要 : 位置情報パーミッション要求コードの取得
     *
     * @return 位置情報パーミッション要求コード
     */
    public static int getLocationPermissionCode() {
        // The request code is fixed at 1. Code that handles the permission result must compare
        // against this same value.
        return 1;
    }

    /**
     * <pre>
     * 概要 : 有効な値か否かの判定
     * </pre>
     *
     * @param pValueSignal 判定する値
     * @return true:値が有効 false:値が無効
     */
    public static boolean isValidAccuracy(int pValueSignal) {
        // Only -1 acts as the missing-value marker; any other value below 300 passes. For example,
        // 0 and 299 are valid while -1 and 300 are not, and negative values other than -1 are also
        // accepted.
        return (pValueSignal != -1 && pValueSignal < 300);
    }

    /**
     * <pre>
     * 概要 : バックグラウンドで位置情報を利用できるかの判定
     * </pre>
     *
     * @param pValueContext コンテキスト
     * @param pValueAction  アクション
     * @param pValueOsHigh  アクションのみで判定する場合true
     * @return true or false
     */
    public static boolean canUseBackgroundLocation(Context pValueContext, int pValueAction, boolean pValueOsHigh) {
        // With pValueOsHigh set, only the action decides; no version or permission check runs.
        if (pValueOsHigh) {
            return (pValueAction == 1);
        } else {
            //Android10.0以上からBGの位置情報アクセス権が必要
            if (UtilCommon.isAndroid10OrLater()) {
                if (pValueAction == 1) {
                    boolean ret = DeviceInfoUtil.checkAccessBackgroundPermission2(pValueContext);
                    if (!ret) {
                        DebugLog.logWarning(CLASS_NAME, "Android10.0以上かつ、アプリBGでBG位置情報アクセス権限無効");
                        return false;
                    }
                    return true;
                }
            } else {
                //Android9.0以下は権限判定無し
                DebugLog.logInfo(CLASS_NAME, "BackgroundAccessLocation No check because OS9.0 or less");
                // Below Android 10 there is no separate background permission, so action 1 alone
                // is enough.
                return (pValueAction == 1);
            }
        }
        // This is reached only on Android 10 or later with an action other than 1.
        return false;
    }

    /**
     * <pre>
     * 概要 : パーミッションが許可されていないか否かの判定
     * </pre>
     *
     * @param pValuePermission パーミッションコード
     * @return true:値が1以外 false:値が1
     */
    public static boolean isNotPermissionGranted(int pValuePermission) {
        // Exactly 1 counts as granted, so 0, -1 or any other code returns true.
        return (pValuePermission != 1);
    }

    /**
     * 概要 : notifyAppForeground()契機のログ収集を行えるかの判定
     *
     * @param pValueContext コンテキスト
     * @return true:収集可能 false:収集不可
     */
    public static boolean canBoostAutoLog2(Context pValueContext) {
        DebugLog.logInfo(CLASS_NAME, "start canBoostAutoLog(Context)");
        boolean canBoostAutoLog = false;
        // Collection is allowed only when all of these hold: Android 10 or later, the app in the
        // foreground, the background location permission missing, and the restriction span since
        // the boost start time has passed. Every other combination leaves the result false.
        if (UtilCommon.isAndroid10OrLater()) {
            boolean isForegroundMode = UtilCommon.isForeGround2(pValueContext);
            // フォアグラウンドかつBG位置情報アクセス権限が無い場合のみ
            if (isForegroundMode) {
                if (!DeviceInfoUtil.checkAccessBackgroundPermission2(pValueContext)) {
                    // Settings are loaded into a new DataSetting on each call, so the span comes
                    // from the current configuration rather than a cached one.
                    DataSetting dataSetting = new DataSetting();
                    dataSetting.readConfigData2(pValueContext);
                    LogConfigExtended params = dataSetting.getAlogParam();

                    // mBoostRestrictSpan is multiplied by 1000, which treats it as seconds and
                    // converts it to milliseconds; for example, 3600 becomes 3,600,000 ms, one
                    // hour.
                    long boostRestrictSpanMilliSecExtended = params.mBoostRestrictSpan * 1000;
                    // 現在時刻が制限解除時刻（開始時刻＋制限期間）より後の場合
                    long current = System.currentTimeMillis();
                    // With a stored start time S, collection is allowed only when the current time
                    // is strictly greater than S plus the span, so at exactly that instant it is
                    // still refused. If the stored start time is 0, the limit ends at the span
                    // counted from the epoch, which has long passed.
                    long spanTime = AlogPreferenceUtil.getBoostModeStartTime(pValueContext) + boostRestrictSpanMilliSecExtended;
                    DebugLog.logWarning(CLASS_NAME, "現在時刻： " + DeviceInfoUtil.getDisplayDateTime(current));
                    DebugLog.logWarning(CLASS_NAME, "制限解除時刻： " + DeviceInfoUtil.getDisplayDateTime(spanTime));
                    if (spanTime < current) {
                        DebugLog.logWarning(CLASS_NAME, "notifyAppForeground()契機のログ収集動作 OK");
                        canBoostAutoLog = true;
                    }else {
                        DebugLog.logWarning(CLASS_NAME, "notifyAppForeground()契機のログ収集動作 NG");
                    }
                }
            }
        } else {
            // Below Android 10 the method always returns false, without reading settings or stored
            // times.
            DebugLog.logWarning(CLASS_NAME, "Android9.0以下 非サポート");
        }
        DebugLog.logInfo(CLASS_NAME, "end canBoostAutoLog(Context) ret = " + canBoostAutoLog);
        return canBoostAutoLog;
    }

    /**
     * 概要 : ログファイル名の作成
     *
     * @param pValueContext コンテキスト
     * @return ログファイル名 作成できない場合はnull
     */
    public static String createLogFileName(Context pValueContext) {
        Locale jaLocale = Locale.JAPAN;
        // The Tokyo time zone and Japanese locale are fixed, so the timestamp does not depend on
        // the device's own zone or locale; the same instant gives the same name on every device.
        TimeZone jaTimeZone = TimeZone.getTimeZone("Asia/Tokyo");
        Calendar calendar = Calendar.getInstance();

        //ログ名作成
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", jaLocale);
        simpleDateFormat.setTimeZone(jaTimeZone);
        // The pattern gives 17 digits: 4 for the year, 2 each for month, day, hour, minute and
        // second, and 3 for milliseconds.
        String timestamp = simpleDateFormat.format(calendar.getTime());
        // Names take the form "2_" plus the 17-digit timestamp plus "_" plus the six-digit suffix,
        // 26 characters in all.
        String ret = "2_";
        // The suffix is fixed per UUID, so names from the same UUID differ only in their
        // timestamp, and two names created in the same millisecond come out identical.
        String suffix = getRandomLogSendName2();
        // An empty suffix, which getRandomLogSendName2 returns when no UUID is available, makes
        // this method return null, and callers must handle that.
        if (suffix != null && !suffix.equals("")) {
            ret = ret + timestamp + "_" + suffix;
            return ret;
        } else {
            DebugLog.logInfo(CLASS_NAME, "Log File Name Error ");
            return null;
        }
   }

}
