package com.android.alog;

/**
 * Adds the extended boost settings. 60 * 60 = 3600 and 120 * 60 = 7200, in the same units as the
 * base spans.
 */
public class LogConfigExtended extends LogConfigBase {
    public int boostCountExtended;
    public int boostRestrictSpanExtended;
    public int boostSpanExtended;

    public LogConfigExtended() {
        this.boostSpanExtended = 60 * 60;
        this.boostCountExtended = 1;
        this.boostRestrictSpanExtended = 120 * 60;
    }
}
