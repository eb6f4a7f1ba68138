/*
 * Holds the SDK's tunable location and timing settings with built-in defaults.
 * ProvisioningComponent fills it from provisioning JSON through Gson, and override adjusts it in
 * place from an OverrideProvisioningData. Getters convert second-based fields to milliseconds
 * where their names say so.
 */
package com.galrator.sdk.locationsdk.provisioning;

import android.support.annotation.Nullable;

import com.galrator.sdk.locationsdk.utils.Logger;

import java.io.Serializable;

/**
 * The data class to describe SDK provisioning, which parameters will be obtained from internet in order to change
 * configuration on demand.
 */
public class ProvisioningData implements Serializable {

    /**
     * Kept fixed so that serialized instances stay readable, since changing it makes previously
     * serialized data fail to load.
     */
    private static final long serialVersionUID = -1000726761829535041L;
    /**
     * Gson creates instances through the no-arg constructor, so any key missing from the JSON
     * keeps these initializer values.
     */
    protected int active = 1;
    protected int socket_timeout = 60;//60 seconds
    protected int location_max_age = 60;//60 seconds
    protected int location_min_horizontal_accuracy = 100;// 100 m
    protected int location_interval = 15;// 15 seconds
    protected int location_fastest_interval = 10;// 10 seconds

    /**
     * This field and desired_accuracy, like motion_active and the reprieve, blackout and buffer
     * fields, come only from JSON or defaults, because override never touches them.
     */
    protected int distance_filter = 0;
    protected int desired_accuracy = 100;

    protected float speed_on_foot_cap = 4.5f;// 4.5 meters/second
    protected float maximum_stationary_speed = 1.0f; // m/s
    protected int reprieve_time = 600;// 10 min
    protected int reprieve_time_no_speed = 60;// minute
    protected int no_speed_time_for_stationary = 300;// 5 min
    protected int blackout_recheck_time = 30;// 30 seconds
    protected int minimum_blackout_radius = 50;// 50 meter
    protected int buffer_capacity = 50;// 50 number of location

    protected int motion_active = 1;


    public ProvisioningData() {
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // getter
    public boolean getActive() {
        // Only exactly 1 counts as active; 0, 2 or any other number reads as inactive.
        return active == 1;
    }

    public boolean getMotionActive() {
        return motion_active == 1;
    }

    public int getSocketTimeoutInSecond() {
        return socket_timeout;
    }

    public int getLocationMaxAgeInMillisecond() {
        // Converts seconds to milliseconds, so 60 gives 60000. The int arithmetic overflows for
        // values above 2147483 seconds.
        return location_max_age * 1000;
    }

    public int getLocationMinHorizontalAccuracy() {
        return location_min_horizontal_accuracy;
    }

    public int getLocationIntervalInMillisecond() {
        return location_interval * 1000;
    }

    public int getLocationFastestIntervalInMillisecond() {
        return location_fastest_interval * 1000;
    }

    public int getDistanceFilter() {
        return distance_filter;
    }

    /**
     * Accepts only 100, 102, 104 or 105. Anything else, such as 101, is logged and answered with
     * 100, while the stored field stays unchanged.
     */
    public int getDesiredAccuracy() {
        // only the accepted accuracy priorities are valid
        if (desired_accuracy != 100
                && desired_accuracy != 102
                && desired_accuracy != 104
                && desired_accuracy != 105) {
            Logger.logError("Provisioning", "Provisioning for desired accuracy is invalid, return default value");
            return 100;
        }
        return desired_accuracy;
    }

    public float getMaximumWalkingSpeed() {
        return speed_on_foot_cap;
    }

    public float getMaximumStationarySpeed() {
        return maximum_stationary_speed;
    }

    public int getReprieveTimeInSecond() {
        return reprieve_time;
    }

    public int getReprieveTimeNoSpeedInSecond() {
        return reprieve_time_no_speed;
    }

    public int getNoSpeedTimeIndicatesStationaryInSecond() {
        return no_speed_time_for_stationary;
    }

    public int getBlackoutRecheckTimeInMillisecond() {
        // Uses the same conversion, so 30 seconds becomes 30000 ms.
        return blackout_recheck_time * 1000;
    }

    public int getMinimumBlackoutRadius() {
        return minimum_blackout_radius;
    }

    public int getBufferCapacity() {
        return buffer_capacity;
    }

    /**
     * Mutates this instance field by field: each of the eight overridable settings takes data's
     * value only if data flagged it, and otherwise keeps its current one. A null argument is a
     * no-op. For example, if only location_interval was set to 5, then only that field changes,
     * and getLocationIntervalInMillisecond returns 5000.
     */
    public void override(@Nullable OverrideProvisioningData data) {
        if (data == null) return;
        active = data.isActiveOverride() ? data.active : active;
        socket_timeout = data.isSocket_timeoutOverride() ? data.socket_timeout : socket_timeout;
        location_max_age = data.isLocation_max_ageOverride() ? data.location_max_age : location_max_age;
        location_min_horizontal_accuracy = data.isLocation_min_horizontal_accuracyOverride() ? data.location_min_horizontal_accuracy : location_min_horizontal_accuracy;
        location_interval = data.isLocation_intervalOverride() ? data.location_interval : location_interval;
        location_fastest_interval = data.isLocation_fastest_intervalOverride() ? data.location_fastest_interval : location_fastest_interval;
        speed_on_foot_cap = data.isSpeed_on_foot_capOverride() ? data.speed_on_foot_cap : speed_on_foot_cap;
        maximum_stationary_speed = data.isMaximum_stationary_speedOverride() ? data.maximum_stationary_speed : maximum_stationary_speed;
    }
}
