package com.android.alog;

/**
 * A plain holder of collection and upload settings with the defaults below. Subclasses and callers
 * overwrite the public fields directly.
 */
public abstract class LogConfigBase {
    public int autoCollectionSpan;
    public int autoCollectionSpanApi26;
    public int autoEnableCount;
    public int autoLogCount;
    public int autoLogCountApi26;
    public int autoMaxLogCount;
    public int autoRateRestrict;
    public int autoWifiRestrict;
    public int blCollectionSpan;
    public int blCollectionSpanBg;
    public int blEnable;
    public int blLogCount;
    public int blRateRestrict;
    public int blWifiRestrict;
    public int boostCount;
    public int boostMaxCount;
    public int boostRestrictSpan;
    public int boostSpan;
    public int collectionSpan;
    public int dailyLogCount;
    public int enable;
    public int logMode;
    public int manualEnable;
    public int manualMaxLogCount;
    public int manualRateRestrict;
    public int manualWifiRestrict;
    public int maxBatchSize;
    public int maxLogCount;
    public int maxQueueSize;
    public int maxRetryCount;
    public int maxSimpleLogCount;
    public int outOfServiceCollectionSpan;
    public int outOfServiceMaxLogCount;
    public int outOfServiceMaxSimpleLogCount;
    public int passiveCollectionSpan;
    public int passiveEnable;
    public int passiveMaxLogCount;
    public int passiveRateRestrict;
    public int rateRestrict;
    public String tag;
    public int totalLogCount;
    public int uploadFlag;

    public LogConfigBase() {
        this.maxLogCount = 100;
        this.maxSimpleLogCount = 20;
        this.enable = 1;
        this.rateRestrict = 10;
        this.collectionSpan = 10;
        // The counters start at zero, and the caps below set the limits they are measured against.
        this.dailyLogCount = 0;
        this.totalLogCount = 0;
        this.autoEnableCount = 0;
        this.autoLogCount = 0;
        this.autoLogCountApi26 = 0;
        // The spans are written as minutes times 60. For example, 30 * 60 = 1800.
        this.autoCollectionSpan = 30 * 60;
        // This must stay after the line above because it copies autoCollectionSpan. Moved earlier,
        // it would copy 0.
        this.autoCollectionSpanApi26 = this.autoCollectionSpan;
        this.autoMaxLogCount = 50;
        this.autoRateRestrict = 0;
        this.autoWifiRestrict = 0;
        this.blEnable = 0;
        // 180 * 60 = 10800, and blCollectionSpanBg below uses the same value.
        this.blCollectionSpan = 180 * 60;
        this.blLogCount = 0;
        this.blRateRestrict = 0;
        this.blWifiRestrict = 0;
        this.blCollectionSpanBg = 180 * 60;
        this.manualMaxLogCount = 50;
        this.manualEnable = 0;
        this.manualRateRestrict = 0;
        this.manualWifiRestrict = 0;
        // 40 * 60 = 2400, the same as outOfServiceCollectionSpan.
        this.passiveCollectionSpan = 40 * 60;
        this.passiveEnable = 0;
        this.passiveMaxLogCount = 0;
        this.passiveRateRestrict = 0;
        this.outOfServiceCollectionSpan = 40 * 60;
        this.outOfServiceMaxLogCount = 50;
        this.outOfServiceMaxSimpleLogCount = 0;
        this.boostSpan = 0;
        this.boostMaxCount = 0;
        this.boostCount = 2;
        this.boostRestrictSpan = 3;
        this.maxRetryCount = 87;
        this.uploadFlag = 0;
        this.maxBatchSize = 20;
        this.maxQueueSize = 5;
    }
}
