/*
 * Holds sampling and level settings that start at sentinel values (-1, or Float.MAX_VALUE for
 * ratio) until update() fills them; the getters return the fields as they stand.
 */
package com.android.alog;

public class ConfigValues {

  public int minLevel = -1;
  public int maxLevel = -1;
  public float ratio = Float.MAX_VALUE;

  public int sampleRate = -1;
  public int sampleCount = -1;
  public int retryCount = -1;
  public int timeout = -1;

  // Acquisition methods
  public int getRetryCount() {
    return this.retryCount;
  }

  public int getSampleCount() {
    return this.sampleCount;
  }

  public int getTimeout() {
    return this.timeout;
  }

  public float getRatio() {
    return this.ratio;
  }

  public int getMinLevel() { return this.minLevel; }

  public int getMaxLevel() { return this.maxLevel; }

  /**
   * A null batteryInfo updates only the level bounds, leaving the other fields at their previous
   * or sentinel values.
   */
  public void update(int minLevel, int maxLevel, DeviceInfoUtil.BatteryInfo batteryInfo) {
    this.minLevel = minLevel;
    this.maxLevel = maxLevel;
    if(null != batteryInfo) {
      this.ratio = batteryInfo.temperature;
      this.sampleRate = batteryInfo.chargePlug;
      this.sampleCount = batteryInfo.level;
      this.retryCount = batteryInfo.status;
      this.timeout = batteryInfo.plugged;
    }
  }
}
