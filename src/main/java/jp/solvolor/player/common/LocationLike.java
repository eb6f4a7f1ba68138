/*
 * Wraps a platform Location so that fixes from system listeners and from an extra provider share
 * one type; mock detection reports false below API 18.
 */
package jp.solvolor.player.common;

import android.location.Location;
import android.os.Build;

public class LocationLike {
	Location os_location;
	/**
	 * When non-null, getProvider returns this instead of the location's own provider.
	 */
	String provider_hack;

	public LocationLike(Location location) {
		this.os_location = location;
	}

	public LocationLike(Location location, String provider) {
		this.os_location = location;
		this.provider_hack = provider;
	}

	public boolean isFromMockProvider() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? os_location.isFromMockProvider() : false;
	}

	public String getProvider() {
		return provider_hack != null ? provider_hack : os_location.getProvider();
	}

	public long getTime() {
		return os_location.getTime();
	}

	public boolean hasAccuracy() {
		return os_location.hasAccuracy();
	}

	public float getAccuracy() {
		return os_location.getAccuracy();
	}

	public double getLatitude() {
		return os_location.getLatitude();
	}

	public double getLongitude() {
		return os_location.getLongitude();
	}
}
