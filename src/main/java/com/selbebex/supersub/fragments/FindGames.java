/*
 * Fragment tab that searches the web service for posted games and lists them. The position comes
 * once from GPS, or from ActivityLocation when the location field is tapped. The gender mode
 * starts from the user's stored gender and then follows the radio group. searchGames builds the
 * URL with ContentReplace and posts it with AsyncHttpClient; parse turns the XML reply into
 * SupportPostedGames in findResult, which showResult binds to a new adapter. findResult, the place
 * and the position are fields, so a recreated view shows them again without a new search.
 */
package com.selbebex.supersub.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.selbebex.supersub.ActivityGameDetail;
import com.selbebex.supersub.ActivityLocation;
import com.selbebex.supersub.R;
import com.selbebex.supersub.adapter.AdapterFindGames;
import com.selbebex.supersub.model.SupportPostedGames;
import com.selbebex.supersub.utilis.BaseActivity;
import com.selbebex.supersub.utilis.ContentReplace;
import com.selbebex.supersub.utilis.GPSTracker;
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

/**
 * Tab "Find games": games near the picked place (or the GPS position) for the chosen gender.
 */
public class FindGames extends SherlockFragment {

	/**
	 * Set in onAttach and used for setTitle in onCreateView.
	 */
	Activity activity;
	Utilities tools;
	GPSTracker gps;

	EditText eLocation;
	RadioGroup rgGender;
	Button bSearch;
	ListView lvGames;
	TextView tvNoGames;

	AdapterFindGames adapter;
	// Kept with the fragment, so a tab switch shows the last result instead of searching again.
	ArrayList<SupportPostedGames> findResult;

	/**
	 * Boxed so that null can mean "no position yet". Set from GPS or from ActivityLocation's
	 * result.
	 */
	Double lattitude, longittude;
	/**
	 * Empty until a place is picked; it is sent trimmed, with replaceSpace applied, as the
	 * location part of the search URL.
	 */
	String strtName = "";
	/**
	 * Always either TAG_FEMALE or TAG_MALE; it is sent as the last value of the search URL.
	 */
	String zMode;

	private String LOG_TAG = "sub";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String gender = BaseActivity.getpreference("gender", getActivity());
		// The constant goes first, so a missing gender preference (null) gives male, as does any
		// value other than female.
		if (Pref_Const.TAG_FEMALE.equalsIgnoreCase(gender)) {
			zMode = Pref_Const.TAG_FEMALE;
		} else {
			zMode = Pref_Const.TAG_MALE;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View findView = inflater.inflate(R.layout.fragment_findgames, container, false);

		activity.setTitle("Find Games");

		tools = new Utilities(getActivity());

		eLocation = (EditText) findView.findViewById(R.id.ed_find_games_location);
		rgGender = (RadioGroup) findView.findViewById(R.id.rg_find_games_gender);
		bSearch = (Button) findView.findViewById(R.id.btn_find_games_search);
		lvGames = (ListView) findView.findViewById(R.id.listView_findgames);
		tvNoGames = (TextView) findView.findViewById(R.id.tv_no_find_games);

		// Restores the picked place and the gender when the view is rebuilt, because these fields
		// outlive the view.
		eLocation.setText(strtName);
		rgGender.check(zMode.contentEquals(Pref_Const.TAG_FEMALE) ? R.id.radio_find_games_f : R.id.radio_find_games_m);

		return findView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// GPS is read only while no position is known, so a place picked in ActivityLocation is
		// not overwritten when the view comes back.
		if (lattitude == null) {
			gps = new GPSTracker(getActivity());
			if (gps.canGetLocation()) {
				lattitude = gps.getLatitude();
				longittude = gps.getLongitude();
			} else {
				// Without a position the first search is skipped and the settings alert is shown
				// instead.
				tools.showSettingsAlert();
			}
		}

		if (findResult == null) {
			// first opening of the tab: one search around the known position
			if (lattitude != null && tools.isConnectingToInternet()) {
				searchGames();
			}
		} else {
			// Shows the kept result without a network call.
			showResult();
		}

		eLocation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gps = new GPSTracker(getActivity());
				if (gps.canGetLocation()) {
					// Disabled while the picker is open so a second tap cannot start another one.
					// onActivityResult enables it again even when nothing was picked.
					eLocation.setEnabled(false);
					startActivityForResult(new Intent(getActivity(), ActivityLocation.class), Pref_Const.TAG_REQST);
				} else {
					tools.showSettingsAlert();
				}
			}
		});

		rgGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only changes zMode; the next Search tap uses it.
				zMode = checkedId == R.id.radio_find_games_f ? Pref_Const.TAG_FEMALE : Pref_Const.TAG_MALE;
			}
		});

		bSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Connectivity is checked before the position, so offline the user gets the toast,
				// not the GPS alert.
				if (!tools.isConnectingToInternet()) {
					tools.showToastMessage("Please check your connectivity");
				} else if (lattitude == null) {
					tools.showSettingsAlert();
				} else {
					searchGames();
				}
			}
		});

		lvGames.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				movetoDetailActivity(position);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Pref_Const.TAG_REQST) {
			eLocation.setEnabled(true);
			// Cancelling the picker gives null data, and the old place and position stay. A result
			// without the coordinate extras would set both to 0.
			if (data != null) {
				strtName = data.getStringExtra("strt");
				lattitude = data.getDoubleExtra("lati", 0);
				longittude = data.getDoubleExtra("longi", 0);
				eLocation.setText(strtName);
				Log.v(LOG_TAG, strtName + " :: " + lattitude + " :: " + longittude);
			}
		}
	}

	protected void movetoDetailActivity(int position) {
		Bundle b = new Bundle();
		b.putBoolean("isEdit", false);
		// The clicked position indexes findResult, the same list the adapter shows.
		b.putString(Pref_Const.TAG_GAMEID, findResult.get(position).getmGameId());

		Intent i = new Intent(getActivity(), ActivityGameDetail.class);
		i.putExtra("bund", b);
		startActivity(i);
	}

	private void searchGames() {
		final ProgressDialog pd = new ProgressDialog(getActivity());
		pd.setTitle("Loading");
		pd.setMessage("Please Wait");
		pd.setCancelable(false);

		// A null name is sent as empty. Spaces are replaced by replaceSpace before the name goes
		// into the URL.
		String location = strtName == null ? "" : strtName.trim();
		String actualUrl = ContentReplace.replaceSearch(Utilities.URL_FindGames,
				ContentReplace.replaceSpace(location),
				String.valueOf(BaseActivity.getpreferenceAge("under_over", getActivity())),
				BaseActivity.getpreference("userid", getActivity()), Pref_Const.TAG_RADIUS,
				String.valueOf(lattitude), String.valueOf(longittude), zMode);
		Log.d(LOG_TAG, "find games >>>>>>>>>>> " + actualUrl);

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(actualUrl, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				pd.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// parse sets findResult and rebuilds the list before the dialog is dismissed.
				parse(new String(responseBody));
				try {
					if (pd.isShowing()) {
						pd.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// On failure findResult and the list keep the previous result; only a toast is
				// shown.
				BaseActivity.debugThrowable(error);
				if (responseBody != null) {
					BaseActivity.debugResponse(new String(responseBody));
				}
				if (pd.isShowing()) {
					pd.dismiss();
				}
				tools.showToastMessage("Network Error !");
			}
		});
	}

	protected void parse(String response) {
		// Built fresh for each reply, so games from an earlier search are never mixed in.
		ArrayList<SupportPostedGames> allGames = new ArrayList<SupportPostedGames>();
		XMLParser parser = new XMLParser();
		try {
			Document doc = parser.getDomElement(response);
			NodeList nl = doc.getElementsByTagName(Pref_Const.TAG_TITLE);
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);

				String mGameId = parser.getValue(e, Pref_Const.TAG_GID);
				String mGameTitle = parser.getValue(e, Pref_Const.TAG_G_TITLE);
				String mGameDesc = parser.getValue(e, Pref_Const.TAG_G_DESC);
				String mGameDate = parser.getValue(e, Pref_Const.TAG_G_DATE);
				String mGameTime = parser.getValue(e, Pref_Const.TAG_G_KTIME);
				String mGameAge = parser.getValue(e, Pref_Const.TAG_G_AGE);
				String mGamePlayerOptionid = parser.getValue(e, Pref_Const.TAG_G_PLAYER_OPTIONID);
				String mGameStatus = parser.getValue(e, Pref_Const.TAG_G_STATUS);
				String mGameAddedDate = parser.getValue(e, Pref_Const.TAG_G_ADDEDDATE);
				String mGameUserId = parser.getValue(e, Pref_Const.TAG_G_USERID);
				String mGameLocation = parser.getValue(e, Pref_Const.TAG_G_LOCATION);
				String mGamePlayerOption = parser.getValue(e, Pref_Const.TAG_G_PLAYER_OPTION);
				String mGameGender = parser.getValue(e, Pref_Const.TAG_GENDER);
				double distance = 0;
				try {
					// A missing or non-numeric distance leaves the game at 0.
					distance = Double.parseDouble(parser.getValue(e, "distance"));
				} catch (Exception ex) {
					Log.d(LOG_TAG, "no distance for game " + mGameId);
				}

				allGames.add(new SupportPostedGames(mGameId, mGameTitle, mGameDesc, mGameDate,
						mGameTime, mGameAge, mGamePlayerOptionid, mGameStatus, mGameAddedDate,
						mGameUserId, mGameLocation, mGamePlayerOption, mGameGender, distance));
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		// Replaces the old result even when empty, so showResult then shows the "no games" text.
		findResult = allGames;
		showResult();
	}

	private void showResult() {
		if (findResult.size() > 0) {
			tvNoGames.setVisibility(View.GONE);
		} else {
			tvNoGames.setVisibility(View.VISIBLE);
		}
		// A new adapter is made each time rather than refilling the old one.
		adapter = new AdapterFindGames(findResult, getActivity(), true);
		lvGames.setAdapter(adapter);
	}
}
