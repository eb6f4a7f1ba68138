/*
 * Keeps one record as private fields reached through plain get and set pairs, with no logic,
 * validation or cross-field rules: each setter only assigns its argument and each getter only
 * returns the field. What a field reads as before any setter runs depends on its declared type, so
 * a reader testing for a missing value must compare with the constant that matches that type.
 * Start and end variants of a value, such as the timing advances, band lists and bandwidths, are
 * separate fields that are filled and read on their own, and setting one never touches another.
 */
package com.android.alog;

import java.util.ArrayList;
import java.util.List;

/**
 * One measurement record: UtilModel.buildLogRecord fills it from a DataCollector, LogIOManager.writeLog
 * stores it and LogIoFormatter.formatLogData turns it into the CSV line. Integer.MAX_VALUE (and null)
 * mark a value that was not obtained.
 */
public class LogData {
    /**
     * String fields like this one start as null and keep whatever text a setter passes, unparsed,
     * so a value that looks numeric stays text, and an unset one is null rather than a sentinel
     * number.
     */
    private String altitude;
    /**
     * Held apart from altitude and from the long gpsNwAltitude. Setting any one of these three
     * leaves the other two as they were, so a reader must pick the field that the writer actually
     * filled.
     */
    private String altitudeM;
    private String antennaPattern;
    private String apnName;
    private String apnType;
    private String applicationName;
    private String applicationVersion;
    /**
     * Each int field starts at Integer.MAX_VALUE, which is 2147483647. An unset check is an
     * equality test against that constant, so a real reading of exactly 2147483647 could not be
     * told apart from a missing one.
     */
    private int areaAntennaPict = Integer.MAX_VALUE;
    private int areaRadioLink = Integer.MAX_VALUE;
    private int areaRsrp = Integer.MAX_VALUE;
    private int areaRsrq = Integer.MAX_VALUE;
    /**
     * Unlike the int signal fields around it, this one is a float, so it starts at
     * Float.MAX_VALUE, about 3.4028235E38. A test against Integer.MAX_VALUE widens 2147483647 to a
     * float, about 2.14748365E9, and never matches, so an unset value would read as set.
     */
    private float areaSinr = Float.MAX_VALUE;
    private int autoLogProtocol = Integer.MAX_VALUE;
    private String bandwidth;
    private String batteryHealth;
    /**
     * As an int whose unset mark is Integer.MAX_VALUE, a level of 0 is a stored value distinct
     * from unset. Only 2147483647 reads as missing.
     */
    private int batteryLevel = Integer.MAX_VALUE;
    private int batteryPlugged = Integer.MAX_VALUE;
    private int batteryStatus = Integer.MAX_VALUE;
    /**
     * A float, so a double such as 36.6 needs a cast or an f suffix before setBatteryTemperature
     * accepts it, and the stored value carries float precision rather than double precision.
     */
    private float batteryTemperature = Float.MAX_VALUE;
    private String bearingDeg;
    private String bearingValue;
    /**
     * Array fields start as null, not as an empty array. A reader must therefore tell null, never
     * set, from a zero-length array, set with no entries, and must guard against null before
     * reading length.
     */
    private int[] caBandwidthListEnd;
    /**
     * Start and end lists are separate arrays, and nothing here keeps their lengths equal. A
     * reader that pairs entries by index must check both lengths first.
     */
    private int[] caBandwidthListStart;
    private String caNrEstimateEnd;
    private String catalogVersion;
    private String cellGroup;
    private String cellId;
    private String cellRadius;
    private String cellularType;
    /**
     * Double fields start at Double.MAX_VALUE, about 1.7976931348623157E308. The value is returned
     * exactly as stored, so an equality test against that constant finds a field no setter has
     * touched.
     */
    private double communicationConnectTime = Double.MAX_VALUE;
    /**
     * Times are kept as text in whatever form the caller gives. The class never parses or compares
     * them, so an end time earlier than the start time is stored as given.
     */
    private String communicationEndTime;
    private int communicationResult = Integer.MAX_VALUE;
    private String communicationStartTime;
    /**
     * A float, while the connection times above and below are doubles. Each one has the MAX_VALUE
     * of its own type as its start value, so one shared unset check cannot cover all three fields.
     */
    private float communicationTime = Float.MAX_VALUE;
    private double connectionEstablishmentTime = Double.MAX_VALUE;
    private String cpuFrequency;
    private int cpuUsage = Integer.MAX_VALUE;
    private int csiRsrp = Integer.MAX_VALUE;
    private int csiRsrq = Integer.MAX_VALUE;
    private int csiSinr = Integer.MAX_VALUE;
    private String date;
    private String deviceType;
    private String dnsServer;
    private String downloadRate;
    private String downloadSpeed;
    private String downloadTime;
    /**
     * Long fields start at Long.MAX_VALUE, 9223372036854775807. Casting that to int keeps only the
     * low 32 bits and gives -1, so a cast done before the unset check hides the sentinel.
     */
    private long elapsedTime = Long.MAX_VALUE;
    private String enableGps;
    private String enableWifi;
    /**
     * Uses the same Integer.MAX_VALUE start value as the int fields of EndCellData, so an unset
     * int taken from there keeps reading as unset here without any translation.
     */
    private int enbId = Integer.MAX_VALUE;
    private int endCaNr = Integer.MAX_VALUE;
    private int[] endCellBandwidths;
    private int endCommSystem = Integer.MAX_VALUE;
    /**
     * A long, while upstreamBandwidth is an int. Each field's unset mark is the MAX_VALUE of its
     * own type, so the two cannot share one check.
     */
    private long endDlBandwidth = Long.MAX_VALUE;
    private int endLteBandNum = Integer.MAX_VALUE;
    private int[] endLteCaBands;
    /**
     * This int and the String lteTimingAdvanceEnd both hold an end timing advance, yet they are
     * unrelated here: setting one leaves the other at its start value, Integer.MAX_VALUE for this
     * field and null for the String.
     */
    private int endLteTimingAdvance = Integer.MAX_VALUE;
    private int[] endNrCaBands;
    private int endNrTimingAdvance = Integer.MAX_VALUE;
    private int etcPhoneState = Integer.MAX_VALUE;
    private String gidLevel1;
    private long gpsNwAltitude = Long.MAX_VALUE;
    private String gpsSatelliteCount;
    private String gpsSatellites;
    private String gpsStatus;
    private int hdFlag = Integer.MAX_VALUE;
    private String hour;
    private int httpStatusCode = Integer.MAX_VALUE;
    private String imsi;
    private String ipVersion;
    /**
     * latitude and positionLatitude are two separate doubles, both starting at Double.MAX_VALUE.
     * Writing one never updates the other.
     */
    private double latitude = Double.MAX_VALUE;
    private String locationLabel;
    private String locationType;
    private int logType = Integer.MAX_VALUE;
    private String logVersion;
    /**
     * Alongside endLteCaBands, a second int[] for LTE bands at the end. Each keeps its own
     * reference, and either one may be null while the other is set.
     */
    private int[] lteCaBandListEnd;
    private int[] lteCaBandListStart;
    private int[] lteNeighborPci;
    private int[] lteNeighborRegistered;
    private int[] lteNeighborRsrp;
    private int[] lteNeighborRsrq;
    private String lteTimingAdvanceEnd;
    private String lteTimingAdvanceStart;
    private String mcc;
    private String memoryFree;
    private String memoryTotal;
    private int memoryUsage = Integer.MAX_VALUE;
    private String mnc;
    private String modelName;
    private String neighborCellId;
    private String neighborCount;
    private String networkCount;
    private int networkMode = Integer.MAX_VALUE;
    private String networkOperator;
    private String networkType;
    private int[] nrCaBandListEnd;
    private int[] nrCaBandListStart;
    private String nrCellCount;
    private String nrCellIndex;
    private int nrModeSwitch = Integer.MAX_VALUE;
    private int[] nrNeighborCsiRsrp;
    private int[] nrNeighborCsiRsrq;
    private int[] nrNeighborPci;
    private int[] nrNeighborRegistered;
    private int[] nrNeighborSsRsrp;
    private int[] nrNeighborSsRsrq;
    /**
     * nrTac and tac are separate ints, each starting at Integer.MAX_VALUE. A value written to one
     * is not mirrored into the other.
     */
    private int nrTac = Integer.MAX_VALUE;
    private String nrTimingAdvanceEnd;
    private String nrTimingAdvanceStart;
    private String operatorCode;
    private String operatorName;
    private String operatorType;
    private String osVersion;
    private int outOfServiceCommSystemAfter = Integer.MAX_VALUE;
    private int outOfServiceCommSystemBefore = Integer.MAX_VALUE;
    private int outOfServiceRecentEvent = Integer.MAX_VALUE;
    private double outOfServiceRecentEventTime = Double.MAX_VALUE;
    private int outOfServiceStateAfter = Integer.MAX_VALUE;
    private int outOfServiceStateBefore = Integer.MAX_VALUE;
    private int pci = Integer.MAX_VALUE;
    /**
     * pciArray is independent of the single int pci. Setting the array leaves pci at its start
     * value, and setting pci leaves the array null.
     */
    private int[] pciArray;
    private String phoneActivity;
    private float positionAccuracy = Float.MAX_VALUE;
    private double positionDirection = Double.MAX_VALUE;
    private int positionGpsReceiveCount = Integer.MAX_VALUE;
    /**
     * The one reference field created at construction. A fresh record returns an empty ArrayList
     * here rather than null, so callers can add entries through the getter without calling the
     * setter first.
     */
    private List<Integer> positionGpsReceiveStrength = new ArrayList<>();
    private int positionGpsSetting = Integer.MAX_VALUE;
    private String positionGpsTime;
    private float positionHorizontalAccuracy = Float.MAX_VALUE;
    private double positionLatitude = Double.MAX_VALUE;
    private double positionLongitude = Double.MAX_VALUE;
    private String positionMeasureMode;
    private double positionPressure = Double.MAX_VALUE;
    private double positionSpeed = Double.MAX_VALUE;
    private String positioningEndTime;
    private String positioningStartTime;
    private double pressureTrend = Double.MAX_VALUE;
    private String registeredCount;
    private int rsrp = Integer.MAX_VALUE;
    /**
     * rsrpArray, rsrqArray, pciArray and sinrArray are set separately. The class does not make
     * them equal in length or tie index i in one to index i in another.
     */
    private int[] rsrpArray;
    private String rsrpCount;
    private String rsrpDb;
    private int rsrq = Integer.MAX_VALUE;
    private int[] rsrqArray;
    private String rsrqMax;
    /**
     * rsrv8 through rsrv13 are plain String fields with get and set pairs like the others. Within
     * this class nothing else reads or writes them.
     */
    private String rsrv10;
    private String rsrv11;
    private String rsrv12;
    private String rsrv13;
    private String rsrv8;
    private String rsrv9;
    private String rssi;
    private int rttErrorCode = Integer.MAX_VALUE;
    private double rttTime = Double.MAX_VALUE;
    private double rxTpAve = Double.MAX_VALUE;
    private String sdkLevel;
    private String sdkVersion;
    private String sectorCount;
    private int sectorId = Integer.MAX_VALUE;
    private String sectorLabel;
    private String serverName;
    private String serviceState;
    private String simCount;
    private String simGid1;
    private String simState;
    /**
     * sinr is a float, while ssSinr and csiSinr are ints, so an unset sinr reads as
     * Float.MAX_VALUE and an unset ssSinr reads as Integer.MAX_VALUE.
     */
    private float sinr = Float.MAX_VALUE;
    private int[] sinrArray;
    private String sourceTag;
    private int ssRsrp = Integer.MAX_VALUE;
    private int ssRsrq = Integer.MAX_VALUE;
    private int ssSinr = Integer.MAX_VALUE;
    private int startCaNr = Integer.MAX_VALUE;
    private int[] startCellBandwidths;
    private int startCommSystem = Integer.MAX_VALUE;
    private long startDlBandwidth = Long.MAX_VALUE;
    private int startEarfcn = Integer.MAX_VALUE;
    private int startLteBandNum = Integer.MAX_VALUE;
    private int[] startLteCaBands;
    private int startLteTimingAdvance = Integer.MAX_VALUE;
    private int startNrArfcn = Integer.MAX_VALUE;
    private int[] startNrCaBands;
    /**
     * startNrNci is a long, while startNrPci beside it is an int. They start at Long.MAX_VALUE and
     * Integer.MAX_VALUE, and each needs the check for its own type.
     */
    private long startNrNci = Long.MAX_VALUE;
    private int startNrPci = Integer.MAX_VALUE;
    private int startNrTimingAdvance = Integer.MAX_VALUE;
    private String storageFree;
    private String storageTotal;
    private int tac = Integer.MAX_VALUE;
    private String terminalApn;
    private String terminalAppName;
    private String terminalAppVersion;
    private String terminalModelName;
    private String terminalOsName;
    private String terminalOsVersion;
    private String terminalSdkVersion;
    private String timeSlot;
    private String timestamp;
    private String tlsSessionEstablishmentTime;
    /**
     * A long, so byte totals past 2147483647 fit without overflow. Its unset mark is
     * Long.MAX_VALUE, not Integer.MAX_VALUE.
     */
    private long totalRxDataSize = Long.MAX_VALUE;
    private int uploadCount = Integer.MAX_VALUE;
    private String uploadRate;
    private int upstreamBandwidth = Integer.MAX_VALUE;
    private String wifiLevel;
    private String wifiRssi;
    private int wifiSetting = Integer.MAX_VALUE;
    private String wifiSpeed;

    /**
     * Returns null until setAltitude runs, since the field has no non-null default. Callers that
     * format this value must handle null themselves.
     */
    public String getAltitude() {
        return altitude;
    }

    /**
     * Stores the reference as given, so passing null puts the field back into its initial unset
     * state.
     */
    public void setAltitude(String altitude) {
        this.altitude = altitude;
    }

    public String getAltitudeM() {
        return altitudeM;
    }

    public void setAltitudeM(String altitudeM) {
        this.altitudeM = altitudeM;
    }

    public String getAntennaPattern() {
        return antennaPattern;
    }

    public void setAntennaPattern(String antennaPattern) {
        this.antennaPattern = antennaPattern;
    }

    public String getApnName() {
        return apnName;
    }

    public void setApnName(String apnName) {
        this.apnName = apnName;
    }

    public String getApnType() {
        return apnType;
    }

    public void setApnType(String apnType) {
        this.apnType = apnType;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public String getApplicationVersion() {
        return applicationVersion;
    }

    public void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    /**
     * Returns 2147483647 on a fresh record. After setAreaAntennaPict(3) it returns 3.
     */
    public int getAreaAntennaPict() {
        return areaAntennaPict;
    }

    /**
     * Any int is stored with no range check. Passing Integer.MAX_VALUE makes later reads look
     * unset again.
     */
    public void setAreaAntennaPict(int areaAntennaPict) {
        this.areaAntennaPict = areaAntennaPict;
    }

    public int getAreaRadioLink() {
        return areaRadioLink;
    }

    public void setAreaRadioLink(int areaRadioLink) {
        this.areaRadioLink = areaRadioLink;
    }

    public int getAreaRsrp() {
        return areaRsrp;
    }

    public void setAreaRsrp(int areaRsrp) {
        this.areaRsrp = areaRsrp;
    }

    public int getAreaRsrq() {
        return areaRsrq;
    }

    public void setAreaRsrq(int areaRsrq) {
        this.areaRsrq = areaRsrq;
    }

    /**
     * Returns Float.MAX_VALUE until set. Because the type is float, a caller comparing the result
     * with Integer.MAX_VALUE gets false even when nothing was stored.
     */
    public float getAreaSinr() {
        return areaSinr;
    }

    public void setAreaSinr(float areaSinr) {
        this.areaSinr = areaSinr;
    }

    public int getAutoLogProtocol() {
        return autoLogProtocol;
    }

    public void setAutoLogProtocol(int autoLogProtocol) {
        this.autoLogProtocol = autoLogProtocol;
    }

    public String getBandwidth() {
        return bandwidth;
    }

    public void setBandwidth(String bandwidth) {
        this.bandwidth = bandwidth;
    }

    public String getBatteryHealth() {
        return batteryHealth;
    }

    public void setBatteryHealth(String batteryHealth) {
        this.batteryHealth = batteryHealth;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    /**
     * No range check, so 150 or -1 are stored as they are. Passing Integer.MAX_VALUE turns the
     * field back to its unset reading.
     */
    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public int getBatteryPlugged() {
        return batteryPlugged;
    }

    public void setBatteryPlugged(int batteryPlugged) {
        this.batteryPlugged = batteryPlugged;
    }

    public int getBatteryStatus() {
        return batteryStatus;
    }

    public void setBatteryStatus(int batteryStatus) {
        this.batteryStatus = batteryStatus;
    }

    public float getBatteryTemperature() {
        return batteryTemperature;
    }

    public void setBatteryTemperature(float batteryTemperature) {
        this.batteryTemperature = batteryTemperature;
    }

    public String getBearingDeg() {
        return bearingDeg;
    }

    public void setBearingDeg(String bearingDeg) {
        this.bearingDeg = bearingDeg;
    }

    public String getBearingValue() {
        return bearingValue;
    }

    public void setBearingValue(String bearingValue) {
        this.bearingValue = bearingValue;
    }

    /**
     * Returns the stored array itself, not a copy. Writing into the returned array changes this
     * record and any other holder of the same reference.
     */
    public int[] getCaBandwidthListEnd() {
        return caBandwidthListEnd;
    }

    /**
     * Keeps the caller's array reference. Later changes the caller makes to that array show
     * through the getter, and passing null returns the field to unset.
     */
    public void setCaBandwidthListEnd(int[] caBandwidthListEnd) {
        this.caBandwidthListEnd = caBandwidthListEnd;
    }

    public int[] getCaBandwidthListStart() {
        return caBandwidthListStart;
    }

    public void setCaBandwidthListStart(int[] caBandwidthListStart) {
        this.caBandwidthListStart = caBandwidthListStart;
    }

    public String getCaNrEstimateEnd() {
        return caNrEstimateEnd;
    }

    public void setCaNrEstimateEnd(String caNrEstimateEnd) {
        this.caNrEstimateEnd = caNrEstimateEnd;
    }

    public String getCatalogVersion() {
        return catalogVersion;
    }

    public void setCatalogVersion(String catalogVersion) {
        this.catalogVersion = catalogVersion;
    }

    public String getCellGroup() {
        return cellGroup;
    }

    public void setCellGroup(String cellGroup) {
        this.cellGroup = cellGroup;
    }

    public String getCellId() {
        return cellId;
    }

    public void setCellId(String cellId) {
        this.cellId = cellId;
    }

    public String getCellRadius() {
        return cellRadius;
    }

    public void setCellRadius(String cellRadius) {
        this.cellRadius = cellRadius;
    }

    public String getCellularType() {
        return cellularType;
    }

    public void setCellularType(String cellularType) {
        this.cellularType = cellularType;
    }

    /**
     * Returns Double.MAX_VALUE until set. A stored 0.0 is a real value and stays distinct from
     * unset.
     */
    public double getCommunicationConnectTime() {
        return communicationConnectTime;
    }

    public void setCommunicationConnectTime(double communicationConnectTime) {
        this.communicationConnectTime = communicationConnectTime;
    }

    public String getCommunicationEndTime() {
        return communicationEndTime;
    }

    public void setCommunicationEndTime(String communicationEndTime) {
        this.communicationEndTime = communicationEndTime;
    }

    public int getCommunicationResult() {
        return communicationResult;
    }

    public void setCommunicationResult(int communicationResult) {
        this.communicationResult = communicationResult;
    }

    public String getCommunicationStartTime() {
        return communicationStartTime;
    }

    public void setCommunicationStartTime(String communicationStartTime) {
        this.communicationStartTime = communicationStartTime;
    }

    public float getCommunicationTime() {
        return communicationTime;
    }

    /**
     * Takes a float. An int argument widens on its own, while a double argument needs an explicit
     * cast that may round it.
     */
    public void setCommunicationTime(float communicationTime) {
        this.communicationTime = communicationTime;
    }

    public double getConnectionEstablishmentTime() {
        return connectionEstablishmentTime;
    }

    public void setConnectionEstablishmentTime(double connectionEstablishmentTime) {
        this.connectionEstablishmentTime = connectionEstablishmentTime;
    }

    public String getCpuFrequency() {
        return cpuFrequency;
    }

    public void setCpuFrequency(String cpuFrequency) {
        this.cpuFrequency = cpuFrequency;
    }

    public int getCpuUsage() {
        return cpuUsage;
    }

    public void setCpuUsage(int cpuUsage) {
        this.cpuUsage = cpuUsage;
    }

    public int getCsiRsrp() {
        return csiRsrp;
    }

    public void setCsiRsrp(int csiRsrp) {
        this.csiRsrp = csiRsrp;
    }

    public int getCsiRsrq() {
        return csiRsrq;
    }

    public void setCsiRsrq(int csiRsrq) {
        this.csiRsrq = csiRsrq;
    }

    public int getCsiSinr() {
        return csiSinr;
    }

    public void setCsiSinr(int csiSinr) {
        this.csiSinr = csiSinr;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDnsServer() {
        return dnsServer;
    }

    public void setDnsServer(String dnsServer) {
        this.dnsServer = dnsServer;
    }

    public String getDownloadRate() {
        return downloadRate;
    }

    public void setDownloadRate(String downloadRate) {
        this.downloadRate = downloadRate;
    }

    public String getDownloadSpeed() {
        return downloadSpeed;
    }

    public void setDownloadSpeed(String downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public String getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(String downloadTime) {
        this.downloadTime = downloadTime;
    }

    /**
     * Returns Long.MAX_VALUE until set. A caller storing the result in an int must run the unset
     * check before any cast.
     */
    public long getElapsedTime() {
        return elapsedTime;
    }

    /**
     * An int argument widens to long. Passing Integer.MAX_VALUE stores 2147483647L, which differs
     * from Long.MAX_VALUE, so the field then reads as set.
     */
    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public String getEnableGps() {
        return enableGps;
    }

    public void setEnableGps(String enableGps) {
        this.enableGps = enableGps;
    }

    public String getEnableWifi() {
        return enableWifi;
    }

    public void setEnableWifi(String enableWifi) {
        this.enableWifi = enableWifi;
    }

    public int getEnbId() {
        return enbId;
    }

    public void setEnbId(int enbId) {
        this.enbId = enbId;
    }

    public int getEndCaNr() {
        return endCaNr;
    }

    public void setEndCaNr(int endCaNr) {
        this.endCaNr = endCaNr;
    }

    public int[] getEndCellBandwidths() {
        return endCellBandwidths;
    }

    public void setEndCellBandwidths(int[] endCellBandwidths) {
        this.endCellBandwidths = endCellBandwidths;
    }

    public int getEndCommSystem() {
        return endCommSystem;
    }

    public void setEndCommSystem(int endCommSystem) {
        this.endCommSystem = endCommSystem;
    }

    public long getEndDlBandwidth() {
        return endDlBandwidth;
    }

    /**
     * Stores any long. Passing an int sentinel such as Integer.MAX_VALUE widens to 2147483647L,
     * which does not equal Long.MAX_VALUE and so counts as a real value.
     */
    public void setEndDlBandwidth(long endDlBandwidth) {
        this.endDlBandwidth = endDlBandwidth;
    }

    public int getEndLteBandNum() {
        return endLteBandNum;
    }

    public void setEndLteBandNum(int endLteBandNum) {
        this.endLteBandNum = endLteBandNum;
    }

    /**
     * Returns the live array or null. A caller that loops over it must check for null first,
     * because no empty default exists.
     */
    public int[] getEndLteCaBands() {
        return endLteCaBands;
    }

    public void setEndLteCaBands(int[] endLteCaBands) {
        this.endLteCaBands = endLteCaBands;
    }

    /**
     * Returns the int field only. A timing advance written through setLteTimingAdvanceEnd is not
     * visible here.
     */
    public int getEndLteTimingAdvance() {
        return endLteTimingAdvance;
    }

    public void setEndLteTimingAdvance(int endLteTimingAdvance) {
        this.endLteTimingAdvance = endLteTimingAdvance;
    }

    public int[] getEndNrCaBands() {
        return endNrCaBands;
    }

    public void setEndNrCaBands(int[] endNrCaBands) {
        this.endNrCaBands = endNrCaBands;
    }

    public int getEndNrTimingAdvance() {
        return endNrTimingAdvance;
    }

    public void setEndNrTimingAdvance(int endNrTimingAdvance) {
        this.endNrTimingAdvance = endNrTimingAdvance;
    }

    public int getEtcPhoneState() {
        return etcPhoneState;
    }

    public void setEtcPhoneState(int etcPhoneState) {
        this.etcPhoneState = etcPhoneState;
    }

    public String getGidLevel1() {
        return gidLevel1;
    }

    public void setGidLevel1(String gidLevel1) {
        this.gidLevel1 = gidLevel1;
    }

    public long getGpsNwAltitude() {
        return gpsNwAltitude;
    }

    /**
     * Stores a long. An int value widens without loss, for example -12 becomes -12L.
     */
    public void setGpsNwAltitude(long gpsNwAltitude) {
        this.gpsNwAltitude = gpsNwAltitude;
    }

    public String getGpsSatelliteCount() {
        return gpsSatelliteCount;
    }

    public void setGpsSatelliteCount(String gpsSatelliteCount) {
        this.gpsSatelliteCount = gpsSatelliteCount;
    }

    public String getGpsSatellites() {
        return gpsSatellites;
    }

    public void setGpsSatellites(String gpsSatellites) {
        this.gpsSatellites = gpsSatellites;
    }

    public String getGpsStatus() {
        return gpsStatus;
    }

    public void setGpsStatus(String gpsStatus) {
        this.gpsStatus = gpsStatus;
    }

    public int getHdFlag() {
        return hdFlag;
    }

    public void setHdFlag(int hdFlag) {
        this.hdFlag = hdFlag;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    /**
     * Any int is kept, for example 200 or 404. Integer.MAX_VALUE is reserved as the unset reading.
     */
    public void setHttpStatusCode(int httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getIpVersion() {
        return ipVersion;
    }

    public void setIpVersion(String ipVersion) {
        this.ipVersion = ipVersion;
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * No range check on this double. 91.0 is stored as is, and a NaN never equals
     * Double.MAX_VALUE, so a NaN would read as a set value.
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getLocationLabel() {
        return locationLabel;
    }

    public void setLocationLabel(String locationLabel) {
        this.locationLabel = locationLabel;
    }

    public String getLocationType() {
        return locationType;
    }

    public void setLocationType(String locationType) {
        this.locationType = locationType;
    }

    public int getLogType() {
        return logType;
    }

    public void setLogType(int logType) {
        this.logType = logType;
    }

    public String getLogVersion() {
        return logVersion;
    }

    public void setLogVersion(String logVersion) {
        this.logVersion = logVersion;
    }

    public int[] getLteCaBandListEnd() {
        return lteCaBandListEnd;
    }

    public void setLteCaBandListEnd(int[] lteCaBandListEnd) {
        this.lteCaBandListEnd = lteCaBandListEnd;
    }

    /**
     * Independent of getLteCaBandListEnd. A record can hold a start list and a null end list, or
     * the reverse.
     */
    public int[] getLteCaBandListStart() {
        return lteCaBandListStart;
    }

    public void setLteCaBandListStart(int[] lteCaBandListStart) {
        this.lteCaBandListStart = lteCaBandListStart;
    }

    public int[] getLteNeighborPci() {
        return lteNeighborPci;
    }

    public void setLteNeighborPci(int[] lteNeighborPci) {
        this.lteNeighborPci = lteNeighborPci;
    }

    public int[] getLteNeighborRegistered() {
        return lteNeighborRegistered;
    }

    public void setLteNeighborRegistered(int[] lteNeighborRegistered) {
        this.lteNeighborRegistered = lteNeighborRegistered;
    }

    /**
     * Neighbour arrays such as this one, the PCI array and the RSRQ array are set one by one, so
     * readers must bound each index by each array's own length.
     */
    public int[] getLteNeighborRsrp() {
        return lteNeighborRsrp;
    }

    public void setLteNeighborRsrp(int[] lteNeighborRsrp) {
        this.lteNeighborRsrp = lteNeighborRsrp;
    }

    public int[] getLteNeighborRsrq() {
        return lteNeighborRsrq;
    }

    public void setLteNeighborRsrq(int[] lteNeighborRsrq) {
        this.lteNeighborRsrq = lteNeighborRsrq;
    }

    public String getLteTimingAdvanceEnd() {
        return lteTimingAdvanceEnd;
    }

    public void setLteTimingAdvanceEnd(String lteTimingAdvanceEnd) {
        this.lteTimingAdvanceEnd = lteTimingAdvanceEnd;
    }

    public String getLteTimingAdvanceStart() {
        return lteTimingAdvanceStart;
    }

    public void setLteTimingAdvanceStart(String lteTimingAdvanceStart) {
        this.lteTimingAdvanceStart = lteTimingAdvanceStart;
    }

    public String getMcc() {
        return mcc;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public String getMemoryFree() {
        return memoryFree;
    }

    public void setMemoryFree(String memoryFree) {
        this.memoryFree = memoryFree;
    }

    public String getMemoryTotal() {
        return memoryTotal;
    }

    public void setMemoryTotal(String memoryTotal) {
        this.memoryTotal = memoryTotal;
    }

    public int getMemoryUsage() {
        return memoryUsage;
    }

    public void setMemoryUsage(int memoryUsage) {
        this.memoryUsage = memoryUsage;
    }

    public String getMnc() {
        return mnc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getNeighborCellId() {
        return neighborCellId;
    }

    public void setNeighborCellId(String neighborCellId) {
        this.neighborCellId = neighborCellId;
    }

    public String getNeighborCount() {
        return neighborCount;
    }

    public void setNeighborCount(String neighborCount) {
        this.neighborCount = neighborCount;
    }

    public String getNetworkCount() {
        return networkCount;
    }

    public void setNetworkCount(String networkCount) {
        this.networkCount = networkCount;
    }

    public int getNetworkMode() {
        return networkMode;
    }

    public void setNetworkMode(int networkMode) {
        this.networkMode = networkMode;
    }

    public String getNetworkOperator() {
        return networkOperator;
    }

    public void setNetworkOperator(String networkOperator) {
        this.networkOperator = networkOperator;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public int[] getNrCaBandListEnd() {
        return nrCaBandListEnd;
    }

    public void setNrCaBandListEnd(int[] nrCaBandListEnd) {
        this.nrCaBandListEnd = nrCaBandListEnd;
    }

    public int[] getNrCaBandListStart() {
        return nrCaBandListStart;
    }

    public void setNrCaBandListStart(int[] nrCaBandListStart) {
        this.nrCaBandListStart = nrCaBandListStart;
    }

    public String getNrCellCount() {
        return nrCellCount;
    }

    public void setNrCellCount(String nrCellCount) {
        this.nrCellCount = nrCellCount;
    }

    public String getNrCellIndex() {
        return nrCellIndex;
    }

    public void setNrCellIndex(String nrCellIndex) {
        this.nrCellIndex = nrCellIndex;
    }

    public int getNrModeSwitch() {
        return nrModeSwitch;
    }

    public void setNrModeSwitch(int nrModeSwitch) {
        this.nrModeSwitch = nrModeSwitch;
    }

    /**
     * Like the other neighbour arrays, this one returns the stored reference. Changes made by the
     * caller alter the record.
     */
    public int[] getNrNeighborCsiRsrp() {
        return nrNeighborCsiRsrp;
    }

    public void setNrNeighborCsiRsrp(int[] nrNeighborCsiRsrp) {
        this.nrNeighborCsiRsrp = nrNeighborCsiRsrp;
    }

    public int[] getNrNeighborCsiRsrq() {
        return nrNeighborCsiRsrq;
    }

    public void setNrNeighborCsiRsrq(int[] nrNeighborCsiRsrq) {
        this.nrNeighborCsiRsrq = nrNeighborCsiRsrq;
    }

    public int[] getNrNeighborPci() {
        return nrNeighborPci;
    }

    public void setNrNeighborPci(int[] nrNeighborPci) {
        this.nrNeighborPci = nrNeighborPci;
    }

    public int[] getNrNeighborRegistered() {
        return nrNeighborRegistered;
    }

    public void setNrNeighborRegistered(int[] nrNeighborRegistered) {
        this.nrNeighborRegistered = nrNeighborRegistered;
    }

    public int[] getNrNeighborSsRsrp() {
        return nrNeighborSsRsrp;
    }

    public void setNrNeighborSsRsrp(int[] nrNeighborSsRsrp) {
        this.nrNeighborSsRsrp = nrNeighborSsRsrp;
    }

    public int[] getNrNeighborSsRsrq() {
        return nrNeighborSsRsrq;
    }

    public void setNrNeighborSsRsrq(int[] nrNeighborSsRsrq) {
        this.nrNeighborSsRsrq = nrNeighborSsRsrq;
    }

    /**
     * Returns Integer.MAX_VALUE until setNrTac runs. A value set through setTac does not appear
     * here.
     */
    public int getNrTac() {
        return nrTac;
    }

    public void setNrTac(int nrTac) {
        this.nrTac = nrTac;
    }

    public String getNrTimingAdvanceEnd() {
        return nrTimingAdvanceEnd;
    }

    public void setNrTimingAdvanceEnd(String nrTimingAdvanceEnd) {
        this.nrTimingAdvanceEnd = nrTimingAdvanceEnd;
    }

    public String getNrTimingAdvanceStart() {
        return nrTimingAdvanceStart;
    }

    public void setNrTimingAdvanceStart(String nrTimingAdvanceStart) {
        this.nrTimingAdvanceStart = nrTimingAdvanceStart;
    }

    public String getOperatorCode() {
        return operatorCode;
    }

    public void setOperatorCode(String operatorCode) {
        this.operatorCode = operatorCode;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getOperatorType() {
        return operatorType;
    }

    public void setOperatorType(String operatorType) {
        this.operatorType = operatorType;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public int getOutOfServiceCommSystemAfter() {
        return outOfServiceCommSystemAfter;
    }

    public void setOutOfServiceCommSystemAfter(int outOfServiceCommSystemAfter) {
        this.outOfServiceCommSystemAfter = outOfServiceCommSystemAfter;
    }

    public int getOutOfServiceCommSystemBefore() {
        return outOfServiceCommSystemBefore;
    }

    public void setOutOfServiceCommSystemBefore(int outOfServiceCommSystemBefore) {
        this.outOfServiceCommSystemBefore = outOfServiceCommSystemBefore;
    }

    public int getOutOfServiceRecentEvent() {
        return outOfServiceRecentEvent;
    }

    public void setOutOfServiceRecentEvent(int outOfServiceRecentEvent) {
        this.outOfServiceRecentEvent = outOfServiceRecentEvent;
    }

    /**
     * A double time value that starts at Double.MAX_VALUE. A stored 0.0 is a real reading, not
     * unset.
     */
    public double getOutOfServiceRecentEventTime() {
        return outOfServiceRecentEventTime;
    }

    public void setOutOfServiceRecentEventTime(double outOfServiceRecentEventTime) {
        this.outOfServiceRecentEventTime = outOfServiceRecentEventTime;
    }

    public int getOutOfServiceStateAfter() {
        return outOfServiceStateAfter;
    }

    public void setOutOfServiceStateAfter(int outOfServiceStateAfter) {
        this.outOfServiceStateAfter = outOfServiceStateAfter;
    }

    public int getOutOfServiceStateBefore() {
        return outOfServiceStateBefore;
    }

    public void setOutOfServiceStateBefore(int outOfServiceStateBefore) {
        this.outOfServiceStateBefore = outOfServiceStateBefore;
    }

    public int getPci() {
        return pci;
    }

    public void setPci(int pci) {
        this.pci = pci;
    }

    /**
     * Returns the live array or null. The single value from getPci is kept elsewhere and is not
     * its first element.
     */
    public int[] getPciArray() {
        return pciArray;
    }

    public void setPciArray(int[] pciArray) {
        this.pciArray = pciArray;
    }

    public String getPhoneActivity() {
        return phoneActivity;
    }

    public void setPhoneActivity(String phoneActivity) {
        this.phoneActivity = phoneActivity;
    }

    public float getPositionAccuracy() {
        return positionAccuracy;
    }

    public void setPositionAccuracy(float positionAccuracy) {
        this.positionAccuracy = positionAccuracy;
    }

    public double getPositionDirection() {
        return positionDirection;
    }

    public void setPositionDirection(double positionDirection) {
        this.positionDirection = positionDirection;
    }

    public int getPositionGpsReceiveCount() {
        return positionGpsReceiveCount;
    }

    public void setPositionGpsReceiveCount(int positionGpsReceiveCount) {
        this.positionGpsReceiveCount = positionGpsReceiveCount;
    }

    /**
     * Returns the live list, so add or clear on the result changes this record directly. On a
     * fresh record the list is empty and not null.
     */
    public List<Integer> getPositionGpsReceiveStrength() {
        return positionGpsReceiveStrength;
    }

    /**
     * Replaces the list with the caller's object. Passing null is allowed, after which the getter
     * returns null instead of the initial empty list.
     */
    public void setPositionGpsReceiveStrength(List<Integer> positionGpsReceiveStrength) {
        this.positionGpsReceiveStrength = positionGpsReceiveStrength;
    }

    public int getPositionGpsSetting() {
        return positionGpsSetting;
    }

    public void setPositionGpsSetting(int positionGpsSetting) {
        this.positionGpsSetting = positionGpsSetting;
    }

    public String getPositionGpsTime() {
        return positionGpsTime;
    }

    public void setPositionGpsTime(String positionGpsTime) {
        this.positionGpsTime = positionGpsTime;
    }

    public float getPositionHorizontalAccuracy() {
        return positionHorizontalAccuracy;
    }

    public void setPositionHorizontalAccuracy(float positionHorizontalAccuracy) {
        this.positionHorizontalAccuracy = positionHorizontalAccuracy;
    }

    public double getPositionLatitude() {
        return positionLatitude;
    }

    /**
     * Stored on its own, apart from setLatitude. A caller filling both must call both setters.
     */
    public void setPositionLatitude(double positionLatitude) {
        this.positionLatitude = positionLatitude;
    }

    public double getPositionLongitude() {
        return positionLongitude;
    }

    /**
     * No range check, so 200.0 or a negative value is kept. Only Double.MAX_VALUE reads as unset.
     */
    public void setPositionLongitude(double positionLongitude) {
        this.positionLongitude = positionLongitude;
    }

    public String getPositionMeasureMode() {
        return positionMeasureMode;
    }

    public void setPositionMeasureMode(String positionMeasureMode) {
        this.positionMeasureMode = positionMeasureMode;
    }

    public double getPositionPressure() {
        return positionPressure;
    }

    public void setPositionPressure(double positionPressure) {
        this.positionPressure = positionPressure;
    }

    public double getPositionSpeed() {
        return positionSpeed;
    }

    public void setPositionSpeed(double positionSpeed) {
        this.positionSpeed = positionSpeed;
    }

    public String getPositioningEndTime() {
        return positioningEndTime;
    }

    public void setPositioningEndTime(String positioningEndTime) {
        this.positioningEndTime = positioningEndTime;
    }

    public String getPositioningStartTime() {
        return positioningStartTime;
    }

    public void setPositioningStartTime(String positioningStartTime) {
        this.positioningStartTime = positioningStartTime;
    }

    public double getPressureTrend() {
        return pressureTrend;
    }

    public void setPressureTrend(double pressureTrend) {
        this.pressureTrend = pressureTrend;
    }

    public String getRegisteredCount() {
        return registeredCount;
    }

    public void setRegisteredCount(String registeredCount) {
        this.registeredCount = registeredCount;
    }

    /**
     * Returns 2147483647 on a fresh record. A negative reading such as -95 is an ordinary stored
     * value.
     */
    public int getRsrp() {
        return rsrp;
    }

    public void setRsrp(int rsrp) {
        this.rsrp = rsrp;
    }

    /**
     * Returns the stored reference, and may return null. It is not derived from getRsrp, which
     * holds a single separate value.
     */
    public int[] getRsrpArray() {
        return rsrpArray;
    }

    public void setRsrpArray(int[] rsrpArray) {
        this.rsrpArray = rsrpArray;
    }

    public String getRsrpCount() {
        return rsrpCount;
    }

    public void setRsrpCount(String rsrpCount) {
        this.rsrpCount = rsrpCount;
    }

    public String getRsrpDb() {
        return rsrpDb;
    }

    public void setRsrpDb(String rsrpDb) {
        this.rsrpDb = rsrpDb;
    }

    public int getRsrq() {
        return rsrq;
    }

    public void setRsrq(int rsrq) {
        this.rsrq = rsrq;
    }

    public int[] getRsrqArray() {
        return rsrqArray;
    }

    public void setRsrqArray(int[] rsrqArray) {
        this.rsrqArray = rsrqArray;
    }

    public String getRsrqMax() {
        return rsrqMax;
    }

    public void setRsrqMax(String rsrqMax) {
        this.rsrqMax = rsrqMax;
    }

    /**
     * Returns null unless setRsrv10 ran, like the other String getters.
     */
    public String getRsrv10() {
        return rsrv10;
    }

    public void setRsrv10(String rsrv10) {
        this.rsrv10 = rsrv10;
    }

    public String getRsrv11() {
        return rsrv11;
    }

    public void setRsrv11(String rsrv11) {
        this.rsrv11 = rsrv11;
    }

    public String getRsrv12() {
        return rsrv12;
    }

    public void setRsrv12(String rsrv12) {
        this.rsrv12 = rsrv12;
    }

    public String getRsrv13() {
        return rsrv13;
    }

    public void setRsrv13(String rsrv13) {
        this.rsrv13 = rsrv13;
    }

    public String getRsrv8() {
        return rsrv8;
    }

    public void setRsrv8(String rsrv8) {
        this.rsrv8 = rsrv8;
    }

    public String getRsrv9() {
        return rsrv9;
    }

    public void setRsrv9(String rsrv9) {
        this.rsrv9 = rsrv9;
    }

    public String getRssi() {
        return rssi;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }

    public int getRttErrorCode() {
        return rttErrorCode;
    }

    public void setRttErrorCode(int rttErrorCode) {
        this.rttErrorCode = rttErrorCode;
    }

    public double getRttTime() {
        return rttTime;
    }

    public void setRttTime(double rttTime) {
        this.rttTime = rttTime;
    }

    /**
     * Returns Double.MAX_VALUE until a value is stored. Averages of 0.0 are kept and distinct from
     * unset.
     */
    public double getRxTpAve() {
        return rxTpAve;
    }

    public void setRxTpAve(double rxTpAve) {
        this.rxTpAve = rxTpAve;
    }

    public String getSdkLevel() {
        return sdkLevel;
    }

    public void setSdkLevel(String sdkLevel) {
        this.sdkLevel = sdkLevel;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getSectorCount() {
        return sectorCount;
    }

    public void setSectorCount(String sectorCount) {
        this.sectorCount = sectorCount;
    }

    public int getSectorId() {
        return sectorId;
    }

    public void setSectorId(int sectorId) {
        this.sectorId = sectorId;
    }

    public String getSectorLabel() {
        return sectorLabel;
    }

    public void setSectorLabel(String sectorLabel) {
        this.sectorLabel = sectorLabel;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getServiceState() {
        return serviceState;
    }

    public void setServiceState(String serviceState) {
        this.serviceState = serviceState;
    }

    public String getSimCount() {
        return simCount;
    }

    public void setSimCount(String simCount) {
        this.simCount = simCount;
    }

    public String getSimGid1() {
        return simGid1;
    }

    public void setSimGid1(String simGid1) {
        this.simGid1 = simGid1;
    }

    public String getSimState() {
        return simState;
    }

    public void setSimState(String simState) {
        this.simState = simState;
    }

    /**
     * Returns a float, and Float.MAX_VALUE when unset, unlike getSsSinr, which returns an int.
     */
    public float getSinr() {
        return sinr;
    }

    /**
     * An int argument widens to float and can lose precision: 16777217 is stored as 16777216.0.
     * Passing Integer.MAX_VALUE stores about 2.14748365E9, which does not equal Float.MAX_VALUE.
     */
    public void setSinr(float sinr) {
        this.sinr = sinr;
    }

    public int[] getSinrArray() {
        return sinrArray;
    }

    public void setSinrArray(int[] sinrArray) {
        this.sinrArray = sinrArray;
    }

    public String getSourceTag() {
        return sourceTag;
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    public int getSsRsrp() {
        return ssRsrp;
    }

    /**
     * Any int is stored. Only Integer.MAX_VALUE reads back as unset.
     */
    public void setSsRsrp(int ssRsrp) {
        this.ssRsrp = ssRsrp;
    }

    public int getSsRsrq() {
        return ssRsrq;
    }

    public void setSsRsrq(int ssRsrq) {
        this.ssRsrq = ssRsrq;
    }

    public int getSsSinr() {
        return ssSinr;
    }

    /**
     * Stored as an int, so a fractional value must be converted by the caller before this setter
     * is called, for example 12.7 cast to int gives 12.
     */
    public void setSsSinr(int ssSinr) {
        this.ssSinr = ssSinr;
    }

    public int getStartCaNr() {
        return startCaNr;
    }

    public void setStartCaNr(int startCaNr) {
        this.startCaNr = startCaNr;
    }

    public int[] getStartCellBandwidths() {
        return startCellBandwidths;
    }

    /**
     * Keeps the caller's array as is, and null is allowed. Nothing links it to
     * setEndCellBandwidths.
     */
    public void setStartCellBandwidths(int[] startCellBandwidths) {
        this.startCellBandwidths = startCellBandwidths;
    }

    public int getStartCommSystem() {
        return startCommSystem;
    }

    public void setStartCommSystem(int startCommSystem) {
        this.startCommSystem = startCommSystem;
    }

    public long getStartDlBandwidth() {
        return startDlBandwidth;
    }

    /**
     * A long, so 5000000000 fits here, whereas the int upstreamBandwidth would overflow at that
     * size.
     */
    public void setStartDlBandwidth(long startDlBandwidth) {
        this.startDlBandwidth = startDlBandwidth;
    }

    public int getStartEarfcn() {
        return startEarfcn;
    }

    public void setStartEarfcn(int startEarfcn) {
        this.startEarfcn = startEarfcn;
    }

    public int getStartLteBandNum() {
        return startLteBandNum;
    }

    public void setStartLteBandNum(int startLteBandNum) {
        this.startLteBandNum = startLteBandNum;
    }

    public int[] getStartLteCaBands() {
        return startLteCaBands;
    }

    public void setStartLteCaBands(int[] startLteCaBands) {
        this.startLteCaBands = startLteCaBands;
    }

    public int getStartLteTimingAdvance() {
        return startLteTimingAdvance;
    }

    public void setStartLteTimingAdvance(int startLteTimingAdvance) {
        this.startLteTimingAdvance = startLteTimingAdvance;
    }

    public int getStartNrArfcn() {
        return startNrArfcn;
    }

    public void setStartNrArfcn(int startNrArfcn) {
        this.startNrArfcn = startNrArfcn;
    }

    public int[] getStartNrCaBands() {
        return startNrCaBands;
    }

    public void setStartNrCaBands(int[] startNrCaBands) {
        this.startNrCaBands = startNrCaBands;
    }

    public long getStartNrNci() {
        return startNrNci;
    }

    /**
     * Takes a long. An int argument widens without loss, and only Long.MAX_VALUE reads as unset.
     */
    public void setStartNrNci(long startNrNci) {
        this.startNrNci = startNrNci;
    }

    public int getStartNrPci() {
        return startNrPci;
    }

    /**
     * An int, so it cannot hold the same range as setStartNrNci. Integer.MAX_VALUE marks unset.
     */
    public void setStartNrPci(int startNrPci) {
        this.startNrPci = startNrPci;
    }

    public int getStartNrTimingAdvance() {
        return startNrTimingAdvance;
    }

    public void setStartNrTimingAdvance(int startNrTimingAdvance) {
        this.startNrTimingAdvance = startNrTimingAdvance;
    }

    public String getStorageFree() {
        return storageFree;
    }

    public void setStorageFree(String storageFree) {
        this.storageFree = storageFree;
    }

    public String getStorageTotal() {
        return storageTotal;
    }

    public void setStorageTotal(String storageTotal) {
        this.storageTotal = storageTotal;
    }

    public int getTac() {
        return tac;
    }

    /**
     * Separate from setNrTac, so a value stored here is not copied into the other field.
     */
    public void setTac(int tac) {
        this.tac = tac;
    }

    public String getTerminalApn() {
        return terminalApn;
    }

    public void setTerminalApn(String terminalApn) {
        this.terminalApn = terminalApn;
    }

    public String getTerminalAppName() {
        return terminalAppName;
    }

    public void setTerminalAppName(String terminalAppName) {
        this.terminalAppName = terminalAppName;
    }

    public String getTerminalAppVersion() {
        return terminalAppVersion;
    }

    public void setTerminalAppVersion(String terminalAppVersion) {
        this.terminalAppVersion = terminalAppVersion;
    }

    public String getTerminalModelName() {
        return terminalModelName;
    }

    public void setTerminalModelName(String terminalModelName) {
        this.terminalModelName = terminalModelName;
    }

    public String getTerminalOsName() {
        return terminalOsName;
    }

    public void setTerminalOsName(String terminalOsName) {
        this.terminalOsName = terminalOsName;
    }

    public String getTerminalOsVersion() {
        return terminalOsVersion;
    }

    public void setTerminalOsVersion(String terminalOsVersion) {
        this.terminalOsVersion = terminalOsVersion;
    }

    public String getTerminalSdkVersion() {
        return terminalSdkVersion;
    }

    public void setTerminalSdkVersion(String terminalSdkVersion) {
        this.terminalSdkVersion = terminalSdkVersion;
    }

    public String getTimeSlot() {
        return timeSlot;
    }

    public void setTimeSlot(String timeSlot) {
        this.timeSlot = timeSlot;
    }

    public String getTimestamp() {
        return timestamp;
    }

    /**
     * Keeps the text as given, or null. No format is checked or imposed here.
     */
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getTlsSessionEstablishmentTime() {
        return tlsSessionEstablishmentTime;
    }

    public void setTlsSessionEstablishmentTime(String tlsSessionEstablishmentTime) {
        this.tlsSessionEstablishmentTime = tlsSessionEstablishmentTime;
    }

    public long getTotalRxDataSize() {
        return totalRxDataSize;
    }

    /**
     * Stores a long, so 5000000000 bytes fits, while the same count in an int would overflow.
     */
    public void setTotalRxDataSize(long totalRxDataSize) {
        this.totalRxDataSize = totalRxDataSize;
    }

    public int getUploadCount() {
        return uploadCount;
    }

    /**
     * Any int is stored, including 0 and negative values. Integer.MAX_VALUE marks unset.
     */
    public void setUploadCount(int uploadCount) {
        this.uploadCount = uploadCount;
    }

    public String getUploadRate() {
        return uploadRate;
    }

    public void setUploadRate(String uploadRate) {
        this.uploadRate = uploadRate;
    }

    public int getUpstreamBandwidth() {
        return upstreamBandwidth;
    }

    /**
     * An int, unlike the long download bandwidth fields. Values above 2147483647 must be clamped
     * or reduced by the caller before this call.
     */
    public void setUpstreamBandwidth(int upstreamBandwidth) {
        this.upstreamBandwidth = upstreamBandwidth;
    }

    public String getWifiLevel() {
        return wifiLevel;
    }

    public void setWifiLevel(String wifiLevel) {
        this.wifiLevel = wifiLevel;
    }

    public String getWifiRssi() {
        return wifiRssi;
    }

    public void setWifiRssi(String wifiRssi) {
        this.wifiRssi = wifiRssi;
    }

    public int getWifiSetting() {
        return wifiSetting;
    }

    /**
     * Stored as given, with no check that the value falls in a known set. Integer.MAX_VALUE reads
     * as unset.
     */
    public void setWifiSetting(int wifiSetting) {
        this.wifiSetting = wifiSetting;
    }

    public String getWifiSpeed() {
        return wifiSpeed;
    }

    /**
     * Keeps the text as given, and passing null returns the field to unset.
     */
    public void setWifiSpeed(String wifiSpeed) {
        this.wifiSpeed = wifiSpeed;
    }
}
