/*
 * Callback interface for schedule events: time updates, the alarm and registration details of a
 * saved record, retry alarm times, and a boolean shouldSend query for a given timestamp.
 */
package com.android.alog;

public interface LogScheduleListener {

    public void onTimeUpdate(long logTime);

    public void onRecordSaved(int logType, long lastAlarmTime, long elapsedAlarmTime,
                              long alarmTime, int scenario, long registTime, int networkProvider);

    public void onRetryScheduled(long alarmTime);

    // true: proceed, false: suppress
    public boolean shouldSend(long timeStamp);
}
