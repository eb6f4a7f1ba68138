/*
 * Callback interface that receives start and stop notices, enabled-state changes, Location values
 * tagged with a DataLocation.LocationProvider, a raw List of cell data and PressureData.
 */
package com.android.alog;

import android.location.Location;

import java.util.List;

public interface LocationEventListener {
    public void onStart();

    public void onEnabledChanged(boolean enabled);

    public void onLocationUpdate(Location location, DataLocation.LocationProvider type);

    public void onCellsUpdate(List cellSurvey);

    public void onStatusUpdate(PressureData data);

    public void onLocationChanged(Location location, DataLocation.LocationProvider type);

    public void onStop();
}
