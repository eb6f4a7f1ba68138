/*
 * Immutable description of a requested circular region: a center, a radius in meters and the
 * region's type, with a containment test against a platform Location.
 */
package com.galrator.sdk.locationsdk.region;

import android.location.Location;
import android.support.annotation.Nullable;

import com.galrator.sdk.locationsdk.location.ImmutableLocation;

public class BlackoutRegionRequest {
  public final ImmutableLocation location;
  public final int radius;
  public final RegionType type;
  public BlackoutRegionRequest(ImmutableLocation location, int radius, RegionType type) {
    this.location = location;
    this.radius = radius;
    this.type = type;
  }

  public boolean contains(@Nullable Location location) {
    // Inclusive test on the distanceTo result in meters: with radius 150, a point 150 m away
    // counts as inside, while a null location never does.
    return (location != null && location.distanceTo(this.location.getLocationCopy()) <= radius);
  }
}
