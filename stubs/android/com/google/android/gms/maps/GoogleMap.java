// Stand-in for Google Maps' GoogleMap (the real Maps SDK is not available here):
// keeps the camera, the markers and the click listener of one stand-in MapView.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	private final MapView view;
	LatLng target = new LatLng(0, 0);
	float zoom = 2.0f;
	final List<Marker> markers = new ArrayList<Marker>();
	boolean myLocationEnabled;
	private OnMapClickListener clickListener;

	GoogleMap(MapView view) {
		this.view = view;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		clickListener = listener;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void animateCamera(CameraUpdate update) {
		target = update.target;
		zoom = update.zoom;
		view.invalidate();
	}

	public Marker addMarker(MarkerOptions options) {
		final Marker[] made = new Marker[1];
		made[0] = new Marker(options, new Runnable() {
			@Override
			public void run() {
				markers.remove(made[0]);
				view.invalidate();
			}
		});
		markers.add(made[0]);
		view.invalidate();
		return made[0];
	}

	// degrees per pixel at the current zoom
	double degreesPerPixel() {
		return 360.0 / (256.0 * Math.pow(2, zoom));
	}

	void click(float dx, float dy) {
		double d = degreesPerPixel();
		double lat = Math.max(-85, Math.min(85, target.latitude - dy * d));
		double lng = target.longitude + dx * d;
		lng = ((lng + 180) % 360 + 360) % 360 - 180;
		if (clickListener != null) {
			clickListener.onMapClick(new LatLng(lat, lng));
		}
	}
}
