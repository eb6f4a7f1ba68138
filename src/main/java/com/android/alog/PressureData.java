/*
 * Holds one pressure reading with its wall-clock and elapsed timestamps; toString formats all
 * three on separate lines and logs start and end.
 */
package com.android.alog;

public class PressureData {
    public long time;
    public long elapsedTime;
    public float pressure;

    @Override
    public String toString() {
        DebugLog.logInfo("PressureData", "start - toString()");
        final String data = "\nTime = " + String.valueOf(time)
                + "\nelapsedTime = " + String.valueOf(elapsedTime)
                + "\npressure = " + String.valueOf(pressure);
        DebugLog.logInfo("PressureData", "end - toString()");
        return data;
    }
}
