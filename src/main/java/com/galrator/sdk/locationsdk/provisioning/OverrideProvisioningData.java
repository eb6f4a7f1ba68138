/*
 * Carries caller-chosen replacements for eight provisioning settings. Each setter writes the
 * inherited field and raises a matching flag, and ProvisioningData.override copies a field across
 * only when its flag is set. Fields that were never set keep the parent's defaults but are
 * skipped, so an override never resets them.
 */
package com.galrator.sdk.locationsdk.provisioning;

public class OverrideProvisioningData extends ProvisioningData {
    //indicate whether datas are overriding
    private boolean activeOverride;
    /**
     * All flags start false, so a new instance passed to override changes nothing until a setter
     * runs.
     */
    private boolean socket_timeoutOverride;
    private boolean location_max_ageOverride;
    private boolean location_min_horizontal_accuracyOverride;
    private boolean location_intervalOverride;
    private boolean location_fastest_intervalOverride;
    private boolean speed_on_foot_capOverride;
    private boolean maximum_stationary_speedOverride;

    /**
     * Reports whether setActive was called, not whether the active value differs from its default.
     */
    public boolean isActiveOverride() {
        return activeOverride;
    }

    public boolean isSocket_timeoutOverride() {
        return socket_timeoutOverride;
    }

    public boolean isLocation_max_ageOverride() {
        return location_max_ageOverride;
    }

    public boolean isLocation_min_horizontal_accuracyOverride() {
        return location_min_horizontal_accuracyOverride;
    }

    public boolean isLocation_intervalOverride() {
        return location_intervalOverride;
    }

    public boolean isLocation_fastest_intervalOverride() {
        return location_fastest_intervalOverride;
    }

    public boolean isSpeed_on_foot_capOverride() {
        return speed_on_foot_capOverride;
    }

    public boolean isMaximum_stationary_speedOverride() {
        return maximum_stationary_speedOverride;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    /// setter
    public void setActive(int active) {
        // Writes the protected parent field directly, which works because both classes share a
        // package. The flag is raised even when the value equals the default, so setActive(1)
        // still forces active to 1 on override.
        this.active = active;
        activeOverride = true;
    }

    public void setSocket_timeout(int socketTimeout) {
        this.socket_timeout = socketTimeout;
        socket_timeoutOverride = true;
    }

    public void setLocation_max_age(int locationMaxAge) {
        this.location_max_age = locationMaxAge;
        location_max_ageOverride = true;
    }

    public void setLocation_min_horizontal_accuracy(int locationMinHorizontalAccuracy) {
        this.location_min_horizontal_accuracy = locationMinHorizontalAccuracy;
        location_min_horizontal_accuracyOverride = true;
    }

    public void setLocation_interval(int locationInterval) {
        this.location_interval = locationInterval;
        location_intervalOverride = true;
    }

    public void setLocation_fastest_interval(int locationFastestInterval) {
        this.location_fastest_interval = locationFastestInterval;
        location_fastest_intervalOverride = true;
    }

    /**
     * Float setters follow the same rule: calling setSpeed_on_foot_cap(4.5f) still counts as an
     * override.
     */
    public void setSpeed_on_foot_cap(float speedOnFootCap) {
        this.speed_on_foot_cap = speedOnFootCap;
        speed_on_foot_capOverride = true;
    }

    public void setMaximum_stationary_speed(float maximumStationarySpeed) {
        this.maximum_stationary_speed = maximumStationarySpeed;
        maximum_stationary_speedOverride = true;
    }
}
