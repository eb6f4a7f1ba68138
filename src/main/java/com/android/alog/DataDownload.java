/*
 * Records the timing and outcome of one download: connection start and end, download start and end
 * in milliseconds, byte count, status, error code and retry count. Setters and updateStatus fill
 * it, and the getters derive seconds, throughput and a status type from it. A timestamp of 0 means
 * not set, and the derived getters return a marker such as -1, 0.0, an empty string or
 * Integer.MAX_VALUE when an input they need is missing.
 */
package com.android.alog;

public class DataDownload {
    public long downloadEnd;
    public long downloadStart;
    public long connectionStart;
    public long connectionEnd;
    public int retryCount;
    public int errorCode;
    public int statusCode;
    public long downloadedBytes;
    public boolean ended;

    /**
     * -1 marks bytes, error code and retry count as not yet known; ended stays false until
     * setConnectionEnd runs.
     */
    public DataDownload() {
        downloadedBytes = -1;
        ended = false;
        errorCode = -1;
        downloadStart = 0;
        retryCount = -1;
    }

    /**
     * Seconds from connection start to download end, so 1000 and 3500 ms give 2.5; -1 if either is
     * unset or they are out of order.
     */
    public float getDurationSec() {
        if (connectionStart != 0 && downloadEnd != 0 && connectionStart <= downloadEnd) {
            return (float) (downloadEnd - connectionStart) / 1000.0f;
        }
        return -1.0f;
    }

    public String getStartTimeText() {
        if (downloadStart == 0) {
            return "";
        }
        return DeviceInfoUtil.getCompactDateTimeMillis(downloadStart);
    }

    /**
     * There is no order check here, so a download start earlier than the connection start yields a
     * negative value.
     */
    public double getConnectToDownloadSec() {
        if (downloadStart != 0 && connectionStart != 0) {
            return (double) (downloadStart - connectionStart) / 1000.0;
        }
        return -1.0;
    }

    /**
     * Returns 0.0 rather than -1 when a time is missing or the two are reversed.
     */
    public double getConnectionTime() {
        if (connectionStart != 0 && connectionEnd != 0 && connectionStart <= connectionEnd) {
            return (double) (connectionEnd - connectionStart) / 1000.0;
        }
        return 0.0;
    }

    public String getEndTimeText() {
        if (downloadEnd == 0) {
            return "";
        }
        return DeviceInfoUtil.getCompactDateTime(downloadEnd);
    }

    /**
     * An unset status of 0 is reported as Integer.MAX_VALUE.
     */
    public int getStatusCode() {
        if (statusCode == 0) {
            return Integer.MAX_VALUE;
        }
        return statusCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * 3 until setConnectionEnd runs; after that 0 when statusCode is still 0, otherwise 1.
     */
    public int getStatusType() {
        if (!ended) {
            return 3;
        }
        if (statusCode == 0) {
            return 0;
        }
        return 1;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * Measures from download start to connection end, not to download end.
     */
    public double getDownloadDuration() {
        if (connectionEnd == 0 || downloadStart == 0 || downloadStart > connectionEnd) {
            return -1.0;
        }
        return (double) (connectionEnd - downloadStart) / 1000.0;
    }

    // Kilobits per second
    public double getThroughput() {
        // Bytes per second times 8 over 1024: 128000 bytes in 2000 ms give 64000 per second, then
        // 500. Zero bytes yield 0.0, while the default -1 is rejected.
        if (downloadedBytes >= 0 && downloadEnd != 0 && downloadStart != 0 && downloadEnd > downloadStart) {
            return (double) downloadedBytes / ((double) (downloadEnd - downloadStart) / 1000.0) * 8.0 / 1024.0;
        }
        return -1.0;
    }

    public long getConnectionStart() {
        return connectionStart;
    }

    /**
     * Fails when both connection times are positive and the start is after the end, or when a
     * positive connection start is after a positive download end; a connection start of 0 or less
     * always passes.
     */
    public boolean isValid() {
        if (connectionStart <= 0 || connectionEnd <= 0 || connectionStart <= connectionEnd) {
            if (connectionStart <= 0) {
                return true;
            }
            if (downloadEnd > 0 && connectionStart > downloadEnd) {
                DebugLog.logWarning("DataDownload", "DataDownload Collect Faile");
                DebugLog.logWarning("DataDownload", "mStartConnectionTime = " + connectionStart);
                DebugLog.logWarning("DataDownload", "mEndConnectionTime   = " + connectionEnd);
                DebugLog.logWarning("DataDownload", "mEndDownloadTime     = " + downloadEnd);
                return false;
            }
            return true;
        }
        DebugLog.logWarning("DataDownload", "DataDownload Collect Faile");
        DebugLog.logWarning("DataDownload", "mStartConnectionTime = " + connectionStart);
        DebugLog.logWarning("DataDownload", "mEndConnectionTime   = " + connectionEnd);
        DebugLog.logWarning("DataDownload", "mEndDownloadTime     = " + downloadEnd);
        return false;
    }

    public void setConnectionEnd(long endTime) {
        connectionEnd = endTime;
        ended = true;
    }

    public void setConnectionStart(long startTime) {
        connectionStart = startTime;
    }

    public void setDownloadedBytes(long bytes) {
        downloadedBytes = bytes;
    }

    /**
     * statusCode is always overwritten, but times and bytes only when positive and error only when
     * 0 or more, so passing 0 or -1 keeps the earlier value; ended is not changed here.
     */
    public void updateStatus(int status, long connTime, long dlTime, long bytes, int error) {
        statusCode = status;
        if (connTime > 0) {
            connectionEnd = connTime;
        }
        if (dlTime > 0) {
            downloadEnd = dlTime;
        }
        if (bytes > 0) {
            downloadedBytes = bytes;
        }
        if (error >= 0) {
            errorCode = error;
        }
    }

    public void setRetryAndStart(int retries, long startTime) {
        retryCount = retries;
        downloadStart = startTime;
    }
}
