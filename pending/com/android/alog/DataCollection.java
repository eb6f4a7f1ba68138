package com.android.alog;

import android.location.Location;

import java.util.List;

//Data class
class DataCollection {
    /**
     * Holds the data sets of one measurement, and two flags decide which of them take input.
     * Location, pressure and GPS satellite data need mLocationLogging. Connection times, download
     * size and communication samples need mLogging. Terminal, RTT, download end, end-of-connection
     * and system resource data are stored whatever the flags say.
     */
    private static final String TAG = "DataCollection";
    DataTerminal mTerminalData;
    DataLocation mLocationData;
    DataPressure mPressureData;
    DataDownload mDownloadData;
    DataSystemResource mDataSystemResource;
    DataOutOfService mDataOutOfService;
    DataCommunicationList mCommunicationList;

    private boolean mLocationLogging; //Location & Pressure(Getting Location Data)
    private boolean mLogging;         //Logging flag
    /**
     * Set once and never cleared in this class, so only the first handover reported to this
     * instance reaches the location data.
     */
    private boolean mHandDown = false;
    private int mLogType = 0;         //Log file type

    //Constructor
    //Information management class
    DataCollection() {
        //For Terminal information
        mTerminalData = new DataTerminal();
        //For Location information
        mLocationData = new DataLocation();
        //For Pressure information
        mPressureData = new DataPressure();
        //For Download information
        mDownloadData = new DataDownload();
        //For System Resource information
        mDataSystemResource = new DataSystemResource();
        //For out of service Data
        mDataOutOfService = new DataOutOfService();
        //For Communication list information
        mCommunicationList = new DataCommunicationList();

        //Getting Location data flag
        mLocationLogging = false;
        //Logging flag
        mLogging = false;
    }

    //Get logging flag
    // @return mLogging Loggin flag
    boolean getLogging() {
        return mLogging;
    }

    //Set logging flag
    // @param  logging Loggin flag
    void setLogging(boolean logging) {
        mLogging = logging;
    }

    //Set getting Location data flag
    //@param  location Getting Location Data flag
    void setLocationLogging(boolean location) {
        mLocationLogging = location;
    }

    //Save terminal data
    //@param  logVersion Application log version
    //@param  osVersion Android OS version
    //@param  model Terminal model name
    //@param  appName Application name
    //@param  appVersion Application version
    //@param  sdkVersion Android SDK version
    //@param  gpsSetting GPS setting
    void setTerminalData(int logVersion, String osVersion, String model, String appName,
                         String appVersion, String sdkVersion, int gpsSetting) {
        mTerminalData.setTerminalData(logVersion, osVersion, model, appName,
                appVersion, sdkVersion, gpsSetting);
        DebugLog.debugLog(TAG, "TerminalData: logVersion=" + logVersion + " osVersion=" + osVersion
                + " modelName=" + model + " applicationName=" + appName + " applicationVersion=" + appVersion
                + " sdkVersion=" + sdkVersion + " enableGps=" + gpsSetting);
    }

    //Set pressure data
    //@param  pData Pressure data
    void setPressure(PressureData pData) {
        // Pressure samples are dropped while location logging is off.
        if (mLocationLogging) {
            mPressureData.setPressureLogData(pData);
        }
    }

    //Save start time data
    //@param  startTime Measurement start time
    void setConnectionStart(long startTime) {
        // Both flags start false, so nothing gated is stored until setLogging(true) has been
        // called.
        if (mLogging) {
            mDownloadData.setConnectionStart(startTime);
            DebugLog.debugLog(TAG, "DownloadData: startConnectionTime=" + startTime );
        }
    }

    //Save connection end time data
    //@param  endTime TCP connection end time
    synchronized boolean setConnectionEnd(long endTime) {
        // Returns true only when logging is on and the end time was stored, so the caller can tell
        // an ignored call apart.
        boolean result = false;
        if (mLogging) {
            mDownloadData.setConnectionEnd(endTime);
            result = true;
            DebugLog.debugLog(TAG, "DownloadData: endConnectionTime=" + endTime );
        }
        return result;
    }

    //Set Result in download information
    synchronized void setResult() {
        // Copies the current download result into the communication list. Being synchronized, it
        // cannot interleave with setDownloadEnd or setConnectionEnd on the same instance.
        int result = mDownloadData.getResult();
        mCommunicationList.setResult(result);
    }

    //Set downloaded file size
    //@param  downloadSize Downloaded file size
    void setDownloadDSize(long downloadSize) {
        if (mLogging) {
            mDownloadData.setDownloadDSize(downloadSize);
            DebugLog.debugLog(TAG, "DownloadData: downloadSize=" + downloadSize );
        }
    }

    //Add end-of-connection communication information
    //@param  commData Communication information
    void addEndCommunicationData(DataCommunication commData) {
        // commData must be non-null because its fields are read for the log. This is not gated by
        // mLogging, unlike addCommunicationData.
        mCommunicationList.addEndCommunicationData(commData);
        DebugLog.debugLog(TAG, "CommunicationData: Datetime=" + commData.mDatetime
                + " Apn=" + commData.mApn
                + " NetworkOperator=" + commData.mNetworkOperator
                + " Rsrp=" + commData.mRsrp
                + " Rsrq=" + commData.mRsrq
                + " Sinr=" + commData.mSinr
                + " CellId=" + commData.mCellId
                + " SectorId=" + commData.mSectorId
                + " Pci=" + commData.mPci
                + " Tac=" + commData.mTac
                + " AntennaPict=" + commData.mAntennaPict
                + " DataActivity=" + commData.mDataActivity
                + " NetworkType=" + commData.mNetworkType
                + " CellularType=" + commData.mCellularType
                + " PhoneActivity=" + commData.mPhoneActivity );
        // Logs all NEIGHBOR_CELL_MAX (3) entries, including slots filled with Integer.MAX_VALUE
        // when no neighbor list was given.
        for (int n = 0; n < DataCommunication.NEIGHBOR_CELL_MAX; n++) {
            DebugLog.debugLog(TAG, "NeighborCell"
                    + " Registered N" + n + " =" + commData.mNCellRegistered[n]
                    + " Pci N" + n + " =" + commData.mNCellPci[n]
                    + " Rsrp N" + n + " =" + commData.mNCellRsrp[n]
                    + " Rsrq N" + n + " =" + commData.mNCellRsrq[n]);
        }
        // Logs all NR_NEIGHBOR_CELL_MAX (6) entries in the same way.
        for (int n = 0; n < DataCommunication.NR_NEIGHBOR_CELL_MAX; n++) {
            DebugLog.debugLog(TAG, "Nr NeighborCell"
                    + " Registered N" + n + " =" + commData.mNrNeighborRegistered[n]
                    + " Pci N" + n + " =" + commData.mNrNeighborPCI[n]
                    + " CsiRsrp N" + n + " =" + commData.mNrNeighborCsiRSRP[n]
                    + " CsiRsrq N" + n + " =" + commData.mNrNeighborCsiRSRQ[n]
                    + " SsRsrp N" + n + " =" + commData.mNrNeighborSsRSRP[n]
                    + " SsRsrq N" + n + " =" + commData.mNrNeighborSsRSRQ[n]);
        }
    }

    //Set log file type
    //@param  logType Log file type
    void setLogType(int logType) {
        mLogType = logType;
    }

    //Get log file type
    // @return mLogType
    int getLogType() {
        return mLogType;
    }

    //Set pressure data status
    //@param  hasPressure Pressure data status
    void setHasPressure(boolean hasPressure) {
        mPressureData.setHasPressure(hasPressure);
    }

    //Get Pressure data status
    //@return  mPressureData.isHasPressure()
    boolean getHasPressure() {
        return mPressureData.isHasPressure();
    }

    //Save Location data
    //@param location Location data
    //@param locationType Type of location data
    void setLocationData(Location location, DataLocation.LocationMode locationType) {
        // location must be non-null while location logging is on, because the log line reads its
        // fields.
        if (mLocationLogging) {
            mLocationData.setLocationData(location, locationType);
            DebugLog.debugLog(TAG, "LocationData: locationType=" + locationType
                    + " Latitude=" + location.getLatitude()
                    + " Longitude=" + location.getLongitude()
                    + " Accuracy=" + location.getAccuracy()
                    + " Altitude=" + location.getAltitude()
                    + " Speed=" + location.getSpeed()
                    + " Bearing=" + location.getBearing()
                    + " Time=" + UtilSystem.getDateTime2(location.getTime()) );
        }
    }

    //Save GPS satellite information
    //@param sv List of GPS satellite information arrival locations
    void setGpsSatellites(List<Float> sv) {
        if (mLocationLogging) {
            mLocationData.setGpsSatellites(sv);
            DebugLog.debugLog(TAG, "LocationData: GpsSatellites");
        }
    }

    //Set RTT send information
    //@param errorCode RTT result error
    //@param rttTime RTT result
    synchronized void setRttResult(int errorCode, long rttTime) {
        mDownloadData.setRttResult(errorCode, rttTime);
        DebugLog.debugLog(TAG, "RttData: errorCode=" + errorCode + " rttTime = " + rttTime);
    }

    //Save download completion information
    //@param  errorCode Error code received from the server
    //@param  endConnectionTime TCP connection end time
    //@param  endDownloadTime Download end time
    //@param  downloadSize Downloaded file size
    //@param  ipVersion IP version
    synchronized void setDownloadEnd(int errorCode, long endConnectionTime, long endDownloadTime,
                                     long downloadSize, int ipVersion) {
        mDownloadData.setDownloadEnd(errorCode, endConnectionTime, endDownloadTime, downloadSize, ipVersion);
        // The result is read only after setDownloadEnd, so the communication list and location
        // data receive the value that reflects this download end.
        int result = mDownloadData.getResult();
        mCommunicationList.setResult(result);
        mLocationData.setResult(result);
        DebugLog.debugLog(TAG, "DownloadData: errorCode=" + errorCode
                + " endConnectionTime=" + endConnectionTime
                + " endDownloadTime=" + endDownloadTime
                + " downloadSize=" + downloadSize
                + " ipVersion=" + ipVersion);
    }

    //Add communication information
    //@param  commData Communication information
    void addCommunicationData(DataCommunication commData) {
        if (mLogging) {
            mCommunicationList.addCommunicationData(commData);

            //Handover is passed to the location data only the first time
            if (commData.mHandDown == true) {
                // Later handovers are still added to the list but are no longer passed to the
                // location data.
                if (mHandDown == false) {
                    mLocationData.setHanddown();
                    mHandDown = true;
                }
            }
            DebugLog.debugLog(TAG, "CommunicationData: Datetime=" + commData.mDatetime + " Apn=" + commData.mApn + " NetworkOperator=" + commData.mNetworkOperator
                    + " Rsrp=" + commData.mRsrp + " Rsrq=" + commData.mRsrq + " Sinr=" + commData.mSinr + " CellId=" + commData.mCellId + " SectorId=" + commData.mSectorId
                    + " Pci=" + commData.mPci + " Tac=" + commData.mTac + " AntennaPict=" + commData.mAntennaPict + " DataActivity=" + commData.mDataActivity
                    + " NetworkType=" + commData.mNetworkType + " CellularType=" + commData.mCellularType + " PhoneActivity=" + commData.mPhoneActivity
                    + " Freq=" + commData.mFreq );
        }
    }

    //Set system resource information
    //@param cpuUsed CPU usage
    //@param memoryUsed Memory usage
    //@param batteryInfo Battery Information
    void setSystemResource(int cpuUsed, int memoryUsed, UtilSystem.BatteryInfo batteryInfo) {
        mDataSystemResource.setSystemResource(cpuUsed, memoryUsed, batteryInfo);
        DebugLog.debugLog(TAG, "SystemResource: CpuUsed=" + cpuUsed
                + " MemoryUsed=" + memoryUsed);
        // batteryInfo may be null. It is still passed on, and only the battery log line is
        // skipped.
        if (batteryInfo != null) {
            DebugLog.debugLog(TAG, "SystemResource: BatteryTemperature=" + batteryInfo.temperature
                    + " Charging=" + batteryInfo.charging
                    + " BatteryLevel=" + batteryInfo.batteryLevel);
        }
    }

    //Setting out of service Data
    //@param mDataOutOfService out of service Data
    void setDataOutOfService(DataOutOfService mDataOutOfService) {
        // Replaces the instance created in the constructor. The parameter shadows the field, hence
        // the this prefix.
        this.mDataOutOfService = mDataOutOfService;
    }

    //Get the acquisition status of Location data
    boolean isCollectData() {
        boolean isCollect = false;
        // True only when location, download and communication data all report collected; if any
        // one does not, the result is false.
        if (mLocationData.isCollectLocationData() == true
                && mDownloadData.isCollectLocationData() == true
                && mCommunicationList.isCollectLocationData() == true) {
            isCollect = true;
        }
        return isCollect;
    }
}
