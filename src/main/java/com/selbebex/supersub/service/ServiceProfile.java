/*
 * Fetches the profile for the "userid" extra and stores it in shared state and preferences.
 * loadProfile builds the profile URL from the user id, an installation id, a secure Android id and
 * a channel name, posts it, and on success hands the XML to parse before stopping. parse reads the
 * user fields, gender, bench availability and coordinates, and sets the under- or over-16 mode
 * from the age. Only when a SupportLogin was built does it replace SuperSub.loginDetails, update
 * the shared coordinates, write preferences and broadcast ACTION_PROF_REFRESH.
 */
package com.selbebex.supersub.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.selbebex.supersub.app.SuperSub;
import com.selbebex.supersub.model.SupportLogin;
import com.selbebex.supersub.utilis.BaseActivity;
import com.selbebex.supersub.utilis.ContentReplace;
import com.selbebex.supersub.utilis.Pref_Const;
import com.selbebex.supersub.utilis.Utilities;
import com.selbebex.supersub.xmlparse.XMLParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ServiceProfile extends Service {

	private boolean isRunning = false;
	private String mUserid;
	private int modeValue;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("sub", "service started......");
		// If the extra is missing this is null, and the channel below becomes "user_id_null".
		mUserid = intent.getStringExtra("userid");

		if (!isRunning)
			loadProfile(mUserid);

		return Service.START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isRunning = false;
	}

	private void loadProfile(final String mUserid) {

		// The channel is the user id with a prefix: id "42" gives "user_id_42".
		String chnl = "user_id_" + mUserid;
		String actualURL = ContentReplace.replaceProfff(Utilities.URL_Profile,
				mUserid, Utilities.installationID(),
				Utilities.secureIdAndroid(SuperSub.context), chnl);
		Log.e("sub", actualURL);

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(actualURL, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Only success changes state. Failure just logs and stops.
				parse(new String(responseBody));

				isRunning = false;
				Log.i("sub", "service finishing......");
				stopSelf();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				BaseActivity.debugThrowable(error);
				if (responseBody != null)
					BaseActivity.debugResponse(new String(responseBody));

				isRunning = false;
				Log.d("sub", "service finishing......");
				stopSelf();
			}

		});
	}

	protected void parse(String response) {

		// Several locals start as null because they are read after the try block, when the
		// preferences are written, and Java requires them to be definitely assigned there.
		String mStatus, mUserId, mFname = null, mLastname, username = null, userEmail = null, mLocationName, mUserPhoto = null, mBio, mAge, passsword, userPh, gender = null, lati = null, longi = null, benchAvailable = null;

		ArrayList<SupportLogin> profDetail = new ArrayList<SupportLogin>();

		XMLParser parser = new XMLParser();
		try {
			Document doc = parser.getDomElement(response);
			NodeList nl = doc.getElementsByTagName("profile-details");
			Element e = (Element) nl.item(0);

			// Name, email, photo, age and similar fields come from the nested "user" element.
			// Gender, bench availability and coordinates are read from the profile-details element
			// itself.
			NodeList subNodeUser = e.getElementsByTagName("user");
			Element e_user = (Element) subNodeUser.item(0);
			mStatus = parser.getValue(e_user, "user_status");
			mUserId = parser.getValue(e_user, "user_id");
			mFname = parser.getValue(e_user, "first_name");
			mLastname = parser.getValue(e_user, "last_name");
			username = parser.getValue(e_user, "user_name");
			userEmail = parser.getValue(e_user, "user_email");
			mLocationName = parser.getValue(e_user, "location");
			mUserPhoto = parser.getValue(e_user, "user_photo");
			mBio = parser.getValue(e_user, "bio");
			mAge = parser.getValue(e_user, "user_age");
			passsword = parser.getValue(e_user, "user_password");
			userPh = parser.getValue(e_user, "user_phone");

			gender = parser.getValue(e, "gender");
			benchAvailable = parser.getValue(e, "bench_available");
			lati = parser.getValue(e, "latitude");
			longi = parser.getValue(e, "longitude");

			Log.d("sub", "on service---------" + lati);
			Log.d("sub", "on service---------" + longi);

			// Age "15" gives TAG_UNDER16 and "16" gives TAG_OVER16. A non-numeric age throws
			// NumberFormatException, which is caught below, so no profile is added.
			if (Integer.parseInt(mAge) < 16) {
				modeValue = Pref_Const.TAG_UNDER16;
				BaseActivity.setpreferenceAge("under_over", Pref_Const.TAG_UNDER16,
						getApplicationContext());
			} else if (Integer.parseInt(mAge) >= 16) {
				modeValue = Pref_Const.TAG_OVER16;
				BaseActivity.setpreferenceAge("under_over", Pref_Const.TAG_OVER16,
						getApplicationContext());
			}

			// Double.valueOf throws on a missing or non-numeric latitude or longitude. The profile
			// is then not added, and nothing shared is updated.
			profDetail.add(new SupportLogin(mStatus, mUserId, mFname, mLastname,
					username, userEmail, mLocationName, mUserPhoto, mBio, mAge,
					passsword, userPh, modeValue, gender, benchAvailable,
					Double.valueOf(lati), Double.valueOf(longi)));
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// An empty list means parsing failed, so shared state, preferences and the broadcast are
		// all skipped.
		if (profDetail.size() > 0) {

			SuperSub.loginDetails.clear();
			SuperSub.loginDetails = profDetail;
			
			try{
				
				SuperSub.lattitude = Double.valueOf(lati);
				SuperSub.longitude = Double.valueOf(longi);
				
			}catch(NumberFormatException e){
				e.printStackTrace();
			}			

			BaseActivity.setpreference("gender", gender, getApplicationContext());
			BaseActivity.setpreference("user_name", username,
					getApplicationContext());
			BaseActivity.setpreference("user_email", userEmail,
					getApplicationContext());
			BaseActivity.setpreference("user_fname", mFname,
					getApplicationContext());
			BaseActivity.setpreference("user_photo", mUserPhoto,
					getApplicationContext());

			// The broadcast is sent after the shared fields and preferences are written.
			Intent broadcastintent = new Intent();
			broadcastintent.setAction(Pref_Const.KEY_FILTER
					+ ".ACTION_PROF_REFRESH");
			sendBroadcast(broadcastintent);
		}
	}

}
