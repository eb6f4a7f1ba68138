/*
 * Holds logging limits and switches as public mutable int fields plus a version string, and fills
 * them with built-in defaults in the constructor. The enable fields are set to 1 or 0 here, and of
 * these only mAutoLogFGEnable starts at 1. Fields the constructor does not set, namely
 * mEmergencyStop and mParameterVersion, keep the Java defaults of 0 and null. Subclasses add their
 * own defaults after this constructor has run.
 */
package com.android.alog;

public abstract class LogConfigBase {
    public int mAutoLogCollectionInterval;
    public int mAutoLogNativeCollectionInterval;
    public int mAutoLogBGCountLimit;
    public int mAutoLogNativeBGCountLimit;
    public int mAutoLogBGRateRestrict;
    public int mAutoLogWifiRateRestrict;
    public int mBackLightFGEnable;
    public int mBackLightFGCountLimit;
    public int mBackLightFGInterval;
    public int mBackLightBGInterval;
    public int mBackLightFGRateRestrict;
    public int mBackLightBGEnable;
    public int mBackLightBGCountLimit;
    public int mBackLightBGRateRestrict;
    public int mPassiveMaxContinuousCount;
    public int mPassiveLocationRateRestrict;
    public int mPassiveReceiveCount;
    public int mPassiveLocationCountLimit;
    public int mAutoLogNativeFGCountLimit;
    public int mAutoLogFGRateRestrict;
    public int mAutoLogFGEnable;
    public int mEmergencyStop;
    public int mManualLogFGEnable;
    public int mBackLightWifiRateRestrict;
    public int mManualLogFGCountLimit;
    public int mManualLogFGRateRestrict;
    public int mOutOfServiceCountLimit;
    public int mDailyLogCountLimit;
    public int mOutOfServiceSimpleCount;
    public int mPassiveProviderNonGpsRateRestrict;
    public int mTotalMaxLogCount;
    public int mManualLogBGInterval;
    public int mManualLogWifiRateRestrict;
    public int mPassiveLocationEnable;
    public int mManualLogFGInterval;
    public int mManualLogBGEnable;
    public int mManualLogBGCountLimit;
    public int mManualLogBGRateRestrict;
    public int mAutoLogFGCountLimit;
    public String mParameterVersion;
    public int mAutoLogBGEnable;
    public int mOutOfServiceEnable;

    /**
     * Intervals are written as a count times 60: 1800 for automatic logging, 10800 for both
     * backlight cases and 2400 for both manual cases.
     */
    public LogConfigBase() {
        this.mDailyLogCountLimit = 100;
        this.mTotalMaxLogCount = 20;
        this.mAutoLogFGEnable = 1;
        this.mAutoLogFGCountLimit = 10;
        this.mAutoLogNativeFGCountLimit = 10;
        this.mAutoLogFGRateRestrict = 0;
        this.mAutoLogBGEnable = 0;
        this.mAutoLogBGCountLimit = 0;
        this.mAutoLogNativeBGCountLimit = 0;
        this.mAutoLogBGRateRestrict = 0;
        this.mAutoLogCollectionInterval = 30 * 60;
        // Copies the value only once, so a later change to mAutoLogCollectionInterval does not
        // carry over to this field.
        this.mAutoLogNativeCollectionInterval = this.mAutoLogCollectionInterval;
        // The three Wi-Fi restriction fields all start at 50, and the passive non-GPS restriction
        // starts at 87.
        this.mAutoLogWifiRateRestrict = 50;
        this.mBackLightFGEnable = 0;
        this.mBackLightFGCountLimit = 0;
        this.mBackLightFGRateRestrict = 0;
        this.mBackLightFGInterval = 180 * 60;
        this.mBackLightBGEnable = 0;
        this.mBackLightBGCountLimit = 0;
        this.mBackLightBGRateRestrict = 0;
        this.mBackLightBGInterval = 180 * 60;
        this.mBackLightWifiRateRestrict = 50;
        this.mManualLogFGEnable = 0;
        this.mManualLogFGCountLimit = 0;
        this.mManualLogFGRateRestrict = 0;
        this.mManualLogFGInterval = 40 * 60;
        this.mManualLogBGEnable = 0;
        this.mManualLogBGCountLimit = 0;
        this.mManualLogBGRateRestrict = 0;
        this.mManualLogBGInterval = 40 * 60;
        this.mManualLogWifiRateRestrict = 50;
        this.mPassiveLocationEnable = 0;
        this.mPassiveLocationCountLimit = 0;
        this.mPassiveLocationRateRestrict = 0;
        this.mPassiveMaxContinuousCount = 2;
        this.mPassiveReceiveCount = 3;
        this.mPassiveProviderNonGpsRateRestrict = 87;
        this.mOutOfServiceEnable = 0;
        this.mOutOfServiceCountLimit = 20;
        this.mOutOfServiceSimpleCount = 5;
    }
}
