/*
 * Fragment tab that searches the web service for players on the bench near the current GPS
 * position for a chosen day and time. Day and time start at the current moment, in the same day
 * names and "H:MM" form as ActivityOnBench, and the spinner and time picker change them. Search
 * reads the time field and checks connectivity and GPS before posting the URL. parse builds
 * SupportOnbenchSearch items, each with its device list, into searchResult, which showResult binds
 * to a new adapter. Tapping a row sends that item, serialized in the "bund" bundle, to
 * ActivityOnbenchDetail.
 */
package com.selbebex.supersub.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.selbebex.supersub.ActivityOnBench;
import com.selbebex.supersub.ActivityOnbenchDetail;
import com.selbebex.supersub.R;
import com.selbebex.supersub.adapter.AdapterOnBenchSearch;
import com.selbebex.supersub.model.SupportDevices;
import com.selbebex.supersub.model.SupportOnbenchSearch;
import com.selbebex.supersub.utilis.BaseActivity;
import com.selbebex.supersub.utilis.ContentReplace;
import com.selbebex.supersub.utilis.GPSTracker;
import com.selbebex.supersub.utilis.Pref_Const;
import com.selbebex.supersub.utilis.Utilities;
import com.selbebex.supersub.xmlparse.XMLParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.Header;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Tab "On the bench": players near me who are free on the chosen day at the chosen time.
 */
public class OnBench extends SherlockFragment {

	Activity activity;
	Utilities tools;
	GPSTracker gps;

	Spinner spDay;
	EditText eTime;
	Button bSearch;
	ListView lvPlayers;
	TextView tvNoPlayers;

	AdapterOnBenchSearch adapter;
	/**
	 * Null until the first search finishes. It is kept with the fragment, so a rebuilt view shows
	 * it again.
	 */
	ArrayList<SupportOnbenchSearch> searchResult;

	// same order and names as ActivityOnBench's days
	String day[] = {"SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY"};
	/**
	 * Index into day: 0 is SUNDAY and 6 is SATURDAY.
	 */
	int selectedDay;
	String selectedTime;

	private String LOG_TAG = "sub";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Calendar c = Calendar.getInstance();
		// Calendar's DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one gives
		// the index into day. For example, Wednesday (4) gives 3, "WEDNESDAY".
		selectedDay = c.get(Calendar.DAY_OF_WEEK) - 1;
		// Minutes under 10 get a leading zero and hours get none, so 9:05 becomes "9:05" and 14:30
		// becomes "14:30".
		int minute = c.get(Calendar.MINUTE);
		// same "H:MM" form as ActivityOnBench.TimePickerFragment writes
		selectedTime = c.get(Calendar.HOUR_OF_DAY) + ":" + (minute < 10 ? "0" + minute : String.valueOf(minute));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View benchView = inflater.inflate(R.layout.fragment_onbench, container, false);

		activity.setTitle("On the bench");

		tools = new Utilities(getActivity());

		spDay = (Spinner) benchView.findViewById(R.id.spinner_bench_day);
		eTime = (EditText) benchView.findViewById(R.id.ed_bench_time);
		bSearch = (Button) benchView.findViewById(R.id.btn_bench_search);
		lvPlayers = (ListView) benchView.findViewById(R.id.listView_onbench);
		tvNoPlayers = (TextView) benchView.findViewById(R.id.tv_no_players);

		ArrayAdapter<String> days = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, day);
		days.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spDay.setAdapter(days);
		// Shows the day from onCreate, or the one chosen before the view was rebuilt.
		spDay.setSelection(selectedDay);
		eTime.setText(selectedTime);

		return benchView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Only redraws a kept result; unlike Find games, no search runs when the tab opens.
		if (searchResult != null) {
			showResult();
		}

		spDay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectedDay = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		eTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker writes its time into eTime. selectedTime changes only when Search
				// reads the field.
				DialogFragment newFragment = new ActivityOnBench.TimePickerFragment(eTime, true);
				newFragment.show(getActivity().getSupportFragmentManager(), "timePicker");
			}
		});

		bSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The time is taken from the field when Search is tapped, so whatever the field
				// holds is what gets sent.
				selectedTime = eTime.getText().toString().trim();
				eTime.setError(null);
				if (selectedTime.isEmpty()) {
					eTime.setError("Time");
				} else if (!tools.isConnectingToInternet()) {
					tools.showToastMessage("Please check your connectivity");
				} else {
					// A fresh GPS reading is taken for each search; the position is not kept in a
					// field.
					gps = new GPSTracker(getActivity());
					if (gps.canGetLocation()) {
						searchBench(gps.getLatitude(), gps.getLongitude());
					} else {
						tools.showSettingsAlert();
					}
				}
			}
		});

		lvPlayers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				movetoDetailActivity(position);
			}
		});
	}

	protected void movetoDetailActivity(int position) {
		Bundle b = new Bundle();
		// putSerializable needs SupportOnbenchSearch, including its device list, to be
		// Serializable.
		b.putSerializable("data", searchResult.get(position));

		Intent i = new Intent(getActivity(), ActivityOnbenchDetail.class);
		i.putExtra("bund", b);
		startActivity(i);
	}

	private void searchBench(double lati, double longi) {
		final ProgressDialog pd = new ProgressDialog(getActivity());
		pd.setTitle("Loading");
		pd.setMessage("Please Wait");
		pd.setCancelable(false);

		// The day is sent by name; for example, index 3 sends "WEDNESDAY". The time is sent as
		// read from the field.
		String actualUrl = ContentReplace.replaceOnbenchSearch(Utilities.URL_ONBench_Search,
				BaseActivity.getpreference("userid", getActivity()), String.valueOf(lati),
				String.valueOf(longi), Pref_Const.TAG_RADIUS, day[selectedDay], selectedTime);
		Log.d(LOG_TAG, "bench search >>>>>>>>>>> " + actualUrl);

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(actualUrl, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				pd.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// parse sets searchResult and rebuilds the list before the dialog is dismissed.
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
				// On failure searchResult and the list keep the previous result; only a toast is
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

	/**
	 * One SupportOnbenchSearch per "bench" element, each with the player's "device" list, which
	 * the row's Super Sub request pushes to.
	 */
	protected void parse(String response) {
		// Built fresh for each reply, so players from an earlier search are never mixed in.
		ArrayList<SupportOnbenchSearch> allPlayers = new ArrayList<SupportOnbenchSearch>();
		XMLParser parser = new XMLParser();
		try {
			Document doc = parser.getDomElement(response);
			NodeList nl = doc.getElementsByTagName("bench");
			for (int i = 0; i < nl.getLength(); i++) {
				// A new list for each player, so devices from one bench element are never attached
				// to another.
				ArrayList<SupportDevices> howManyPushes = new ArrayList<SupportDevices>();
				Element e = (Element) nl.item(i);

				String bench_id = parser.getValue(e, "bench_id");
				String user_id = parser.getValue(e, "user_id");
				String first_name = parser.getValue(e, "first_name");
				String benchDay = parser.getValue(e, "day");
				String start_time = parser.getValue(e, "start_time");
				String end_time = parser.getValue(e, "end_time");
				String user_photo = parser.getValue(e, "user_photo");
				String bio = parser.getValue(e, "bio");
				String gender = parser.getValue(e, "gender");
				String location = parser.getValue(e, "location");
				// -1 tells ActivityOnbenchDetail that the distance is unknown
				double distance = -1;
				try {
					distance = Double.parseDouble(parser.getValue(e, "distance"));
				} catch (Exception ex) {
					Log.d(LOG_TAG, "no distance for bench " + bench_id);
				}

				// getElementsByTagName searches every descendant of this bench element, not only
				// its direct children.
				NodeList nlParse = e.getElementsByTagName("device");
				for (int j = 0; j < nlParse.getLength(); j++) {
					Element eP = (Element) nlParse.item(j);
					String objectid = parser.getValue(eP, "object_id");
					String deviceid = parser.getValue(eP, "device_id");
					howManyPushes.add(new SupportDevices(objectid, deviceid));
				}

				allPlayers.add(new SupportOnbenchSearch(bench_id, user_id, first_name, benchDay,
						start_time, end_time, user_photo, bio, gender, location, distance,
						howManyPushes));
			}
		} catch (NullPointerException e) {
			// Only NullPointerException is caught. Players parsed before it stay in allPlayers and
			// are shown.
			e.printStackTrace();
		}

		// Replaces the old result even when empty, so showResult then shows the "no players" text.
		searchResult = allPlayers;
		showResult();
	}

	private void showResult() {
		if (searchResult.size() > 0) {
			tvNoPlayers.setVisibility(View.GONE);
		} else {
			tvNoPlayers.setVisibility(View.VISIBLE);
		}
		// A new adapter each time, bound to the list just set.
		adapter = new AdapterOnBenchSearch(searchResult, getActivity());
		lvPlayers.setAdapter(adapter);
	}
}
