/*
 * Takes one reading of the device's last known position when constructed and keeps it; later calls
 * only return that reading. A caller that needs a newer position, for instance after the user
 * turns location on, has to build a new instance.
 */
package com.selbebex.supersub.utilis;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

/**
 * The device's position, from the last fix the GPS or the network provider knows. Without any
 * enabled provider canGetLocation() is false and the caller shows Utilities.showSettingsAlert().
 */
public class GPSTracker {

	private boolean canGetLocation = false;
	private Location location;

	public GPSTracker(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		boolean isGPSEnabled = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isNetworkEnabled = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// This is true when either provider is enabled, even if neither has a stored fix; in that
		// case the getters still return 0.
		canGetLocation = isGPSEnabled || isNetworkEnabled;
		if (isGPSEnabled) {
			location = locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		// The network provider is consulted only when GPS is off or had no stored fix, so a GPS
		// fix always wins.
		if (location == null && isNetworkEnabled) {
			location = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		Log.d("sub", "location: " + location);
	}

	public boolean canGetLocation() {
		return canGetLocation;
	}

	public double getLatitude() {
		if (location != null) {
			return location.getLatitude();
		}
		// With no fix the result is 0, the same value as a real position on the equator or the
		// prime meridian.
		return 0;
	}

	public double getLongitude() {
		if (location != null) {
			return location.getLongitude();
		}
		return 0;
	}
}
