package com.selbebex.supersub;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selbebex.supersub.utilis.BaseActivity;
import com.selbebex.supersub.utilis.GPSTracker;

import java.util.List;
import java.util.Locale;

/**
 * Screen where the user picks a place on a map; the chosen place's locality name and coordinates
 * go back to the caller as the result with code 7; Cancel gives back no data.
 */
public class ActivityLocation extends BaseActivity {

	private GoogleMap mMap;
	private MapView mMapView;
	private String LOG_TAG = "sub";
	Double lattitude, longittude;
	GPSTracker gps;
	String streetAddress;
	LayoutInflater inflater;
	Marker marker;
	Button btnDone, btnCancel;
	LinearLayout  mapBg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, otherwise requestWindowFeature throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_mapview);

		// Needs to call MapsInitializer before doing any CameraUpdateFactory calls
		MapsInitializer.initialize(this);

		gps = new GPSTracker(this);

		initiateUI();
		// Forwards the activity's lifecycle to the MapView; getMap is only called after this.
		mMapView.onCreate(savedInstanceState);

		// Updates the location and zoom of the MapView
		if (gps.canGetLocation()) {
			// Puts a first marker at the device's position and sets streetAddress, lattitude and
			// longittude, so Done works before any tap.
			setUpMap(gps.getLatitude(), gps.getLongitude());
		}

		// Without a location the map has not been fetched yet
		if (mMap == null) {
			mMap = mMapView.getMap();
		}

		/**
		 * Adding Marker on Every Map click; getMap gives null while the map service is not
		 * available.
		 */

		if (mMap != null) {
			mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
				@Override
				public void onMapClick(LatLng point) {
					addingNewMarker(point);
				}
			});
		}

		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnToMotherActivity();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

	}

	private void initiateUI() {
		//initiate view
		mapBg= (LinearLayout) findViewById(R.id.forMapView);
		mMapView = (MapView) findViewById(R.id.map);
		btnDone= (Button) findViewById(R.id.btn_done);
		btnCancel= (Button)findViewById(R.id.btn_cancel);

	}

	/**
	 * Result extras are "strt", "lati" and "longi"; each is null when no location was set, either
	 * from GPS or from a tap.
	 */
	protected void returnToMotherActivity() {

		Intent returnIntent= new Intent();
		returnIntent.putExtra("strt", streetAddress);
		returnIntent.putExtra("lati", lattitude);
		returnIntent.putExtra("longi", longittude);

		setResult(7,returnIntent);
		finish();


	}


	/**
	 * Keeps only one marker: the previous one is removed before the new one is added.
	 */
	protected void addingNewMarker(LatLng point) {

		lattitude= point.latitude;
		longittude= point.longitude;


		if(marker !=null)
		{marker.remove();}

		// Geocoding runs on the UI thread, so each tap waits for the lookup.
		streetAddress = getMyLocationAddress(lattitude, longittude);

		//Placing a marker on the touched position
		marker = mMap.addMarker(new MarkerOptions().position(new LatLng(point.latitude, point.longitude)).title(streetAddress));

		Log.i(LOG_TAG, "latti ::" + point.latitude + " , longii :: " + point.longitude + ",strt :: " + streetAddress);

	}

	/***
	 * Fetches the map, places a marker at the given position and moves the camera there
	 * @param lati
	 * @param longi
	 */

	private void setUpMap( double lati, double longi) {

		lattitude= lati;
		longittude=longi;
		streetAddress = getMyLocationAddress(lattitude, longittude);


		mMap = mMapView.getMap();

		// setMyLocationEnabled can throw without location permission; the failure is only logged,
		// and the marker still gets placed.
		try {
			mMap.setMyLocationEnabled(true);
		} catch (Exception ee) {
			ee.printStackTrace();
		}

		try {
			// Setting Google Pin Marker on map
			marker = mMap.addMarker(new MarkerOptions().position(new LatLng(lati, longi)).title(streetAddress));
			// Zoom 10.0f shows a city-level view around the point.
			CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(lati, longi), 10.0f);

			mMap.animateCamera(center);
			Log.i(LOG_TAG, "latti ::" + lati + " , longii :: " + longi + ",strt :: " + streetAddress);
		} catch (NullPointerException e) {
		}



	}


	/**
	 * Returns the first non-null of locality, sub-locality and admin area. It returns null if the
	 * lookup fails, finds no address, or all three fields are null, since the index 0 access on an
	 * empty list is caught.
	 */
	public String getMyLocationAddress(Double lat, Double lng) {

		Geocoder geocoder = new Geocoder(this, Locale.ENGLISH);
		String subLocality=null;

		try {
			// Here 1 represent max location result to returned
			List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);

			Log.d(LOG_TAG,"address size :: "+addresses.size());
			Address fetchedAddress = addresses.get(0);

			if(fetchedAddress.getLocality()!=null) {
				Log.d(LOG_TAG,"locality :: "+fetchedAddress.getLocality());
				subLocality= fetchedAddress.getLocality();

			}else if(fetchedAddress.getSubLocality()!=null){
				Log.d(LOG_TAG,"sub locality :: "+fetchedAddress.getSubLocality());
				subLocality= fetchedAddress.getSubLocality();
			}else {
				Log.d(LOG_TAG,"admin area  :: "+fetchedAddress.getAdminArea());
				subLocality= fetchedAddress.getAdminArea();

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return subLocality;

	}




	/**
	 * Back returns the current selection like Done rather than cancelling.
	 */
	@Override
	public void onBackPressed() {
		// proceed and close

		returnToMotherActivity();

	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		// The map pauses before the activity's own onPause, the mirror of onResume's order.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mMapView.onLowMemory();
	}

}
