// Stand-in for Google Maps' Marker (the real Maps SDK is not available here):
// a marker on the stand-in GoogleMap; remove() takes it off the map.
package com.google.android.gms.maps.model;

public class Marker {
	private final LatLng position;
	private final Runnable onRemove;

	public Marker(MarkerOptions options, Runnable onRemove) {
		this.position = options.getPosition();
		this.onRemove = onRemove;
	}

	public LatLng getPosition() {
		return position;
	}

	public void remove() {
		onRemove.run();
	}
}
