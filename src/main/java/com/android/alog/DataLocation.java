/*
 * Tracks the current location fix with its provider, a list of float values and their count, and
 * several timestamps, and keeps a saved copy of the previous fix. update() accepts new fixes, but
 * once the provider is GPS only another GPS fix replaces it. saveLastState() copies the current
 * fields into the last-state fields, and restoreLastState(0) copies them back, but only when a
 * previous location exists. The Location-backed getters return NaN while no fix is held. The time
 * strings are formatted through DeviceInfoUtil.
 */
package com.android.alog;

import android.location.Location;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataLocation {
    /**
     * None carries an empty label, so getProviderName() returns "" until update() has accepted a
     * provider.
     */
    public enum LocationProvider {
        None(""),
        GPS("GPS"),
        Network("Network"),
        WiFi("Wi-Fi"),
        Fused("Fused");

        public String mLabel;

        LocationProvider(String label) {
            this.mLabel = label;
        }

        /**
         * Builds a new array on each call, in declaration order.
         */
        public static LocationProvider[] getAll() {
            return new LocationProvider[] {None, GPS, Network, WiFi, Fused};
        }

        public String getLabel() {
            return this.mLabel;
        }
    }

    /**
     * Stays null until update() runs; the numeric getters below test this and return NaN while it
     * is null.
     */
    public Location mLocation;
    public Location mLastLocation;
    public LocationProvider mProvider;
    public LocationProvider mLastProvider;
    public int mCount;
    public int mLastCount;
    public List<Float> mValues;
    public List<Float> mLastValues;
    /**
     * Wall-clock milliseconds of the last accepted fix. mUpdateTime also advances when update()
     * rejects a fix, so the two can differ.
     */
    public long mLocationTime;
    public long mLastLocationTime;
    public long mStartTime;
    public long mUpdateTime;

    /**
     * The -1 in each time field means "not yet set".
     */
    public DataLocation() {
        this.mProvider = LocationProvider.None;
        this.mCount = 0;
        this.mValues = null;
        this.mLocationTime = -1;
        this.mLastProvider = LocationProvider.None;
        this.mLastCount = 0;
        this.mLastValues = null;
        this.mLastLocationTime = -1;
        this.mStartTime = -1;
        this.mUpdateTime = -1;
    }

    public float getAccuracy() {
        if (this.mLocation != null) {
            return this.mLocation.getAccuracy();
        }
        return Float.NaN;
    }

    public double getAltitude() {
        if (this.mLocation != null) {
            return this.mLocation.getAltitude();
        }
        return Double.NaN;
    }

    public float getBearing() {
        if (this.mLocation != null) {
            return this.mLocation.getBearing();
        }
        return Float.NaN;
    }

    public long getLocationTime() {
        return this.mLocationTime;
    }

    public int getCount() {
        return this.mCount;
    }

    public double getLatitude() {
        if (this.mLocation != null) {
            return this.mLocation.getLatitude();
        }
        return Double.NaN;
    }

    public String getProviderName() {
        return this.mProvider.getLabel();
    }

    public double getLongitude() {
        if (this.mLocation != null) {
            return this.mLocation.getLongitude();
        }
        return Double.NaN;
    }

    public String getUpdateTimeString() {
        return DeviceInfoUtil.getCompactDateTime(this.mUpdateTime);
    }

    public String getStartTimeString() {
        return DeviceInfoUtil.getCompactDateTime(this.mStartTime);
    }

    /**
     * Each float is cast to int, which truncates toward zero: 3.9f gives 3 and -2.7f gives -2.
     * Returns null, not an empty list, when setValues() was never called.
     */
    public List<Integer> getValuesAsInts() {
        if (this.mValues == null) {
            return null;
        }

        List<Integer> values = new ArrayList<Integer>();
        Iterator<Float> it = this.mValues.iterator();
        while (it.hasNext()) {
            Float value = it.next();
            values.add((int)value.floatValue());
        }
        return values;
    }

    public float getSpeed() {
        if (this.mLocation != null) {
            return this.mLocation.getSpeed();
        }
        return Float.NaN;
    }

    /**
     * Reads the held fix's own time, so a fix must be held; hasLocation() tells whether one is.
     */
    public String getTimeString() {
        return DeviceInfoUtil.getCompactDateTimeMillis(this.mLocation.getTime());
    }

    public boolean hasLocation() {
        if (this.mLocation == null) {
            DebugLog.logInfo("DataLocation", "DataLocation Collect Failed");
            return false;
        }

        return true;
    }

    /**
     * values must be non-null, because size() is called on it. The count is taken now and is not
     * updated if the list changes later.
     */
    public void setValues(List<Float> values) {
        this.mCount = values.size();
        this.mValues = values;
    }

    /**
     * Copies references, not objects, so the saved list and Location are the same instances as the
     * current ones.
     */
    public void saveLastState() {
        this.mLastLocation = this.mLocation;
        this.mLastProvider = this.mProvider;
        this.mLastCount = this.mCount;
        this.mLastValues = this.mValues;
        this.mLastLocationTime = this.mLocationTime;
    }

    /**
     * For example, with a Network fix held, a GPS fix replaces it and sets the provider to GPS. A
     * Network fix that arrives afterwards is ignored.
     */
    public void update(Location location, LocationProvider provider) {
        // Once a GPS fix is held, only another GPS fix replaces it
        if (this.mProvider == LocationProvider.GPS) {
            if (provider == LocationProvider.GPS) {
                this.mLocation = location;
                this.mLocationTime = System.currentTimeMillis();
            }
        }
        else {
            this.mLocation = location;
            this.mProvider = provider;
            this.mLocationTime = System.currentTimeMillis();
        }

        // Runs whether or not the fix was accepted.
        this.mUpdateTime = System.currentTimeMillis();
    }

    public void setStartTime(long startTime) {
        this.mStartTime = startTime;
    }

    /**
     * Only mode 0 does anything. Nothing changes if no location was saved, and mStartTime and
     * mUpdateTime are never restored.
     */
    public void restoreLastState(int mode) {
        if (mode == 0) {
            if (this.mLastLocation != null) {
                this.mLocation = this.mLastLocation;
                this.mProvider = this.mLastProvider;
                this.mCount = this.mLastCount;
                this.mValues = this.mLastValues;
                this.mLocationTime = this.mLastLocationTime;
            }
        }
    }
}
