/*
 * Adds three boost settings on top of the base defaults: span 3600, max count 1, restrict span
 * 7200.
 */
package com.android.alog;

public class LogConfigExtended extends LogConfigBase {
    public int mBoostMaxCount;
    public int mBoostRestrictSpan;
    public int mBoostSpan;

    public LogConfigExtended() {
        this.mBoostSpan = 60 * 60;
        this.mBoostMaxCount = 1;
        this.mBoostRestrictSpan = 120 * 60;
    }
}
