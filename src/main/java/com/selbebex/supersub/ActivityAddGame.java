/*
 * Shows a form for creating a game or editing an existing one, and posts it to the server.
 * onCreate reads an optional "bund" bundle that switches on edit mode. It fills the player-count
 * spinner from the shared SuperSub.playerOptions list, or, when that list is empty and the device
 * is online, from a network request whose parse step also fills the shared list. The location
 * comes back from ActivityLocation through onActivityResult, and the date and time come from two
 * static picker fragments that write into the static eDate and eTime fields; gender and goalkeeper
 * need are kept in modeValue and Status. submitGame checks the fields and either shares the text
 * or hands it to submitTask, whose reply with a message starts the GameRefresh service and closes
 * the screen.
 */
package com.selbebex.supersub;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selbebex.supersub.adapter.AdapterPlyrOption;
import com.selbebex.supersub.app.SuperSub;
import com.selbebex.supersub.model.SupportFindGames;
import com.selbebex.supersub.model.SupportPlayerOptions;
import com.selbebex.supersub.service.GameRefresh;
import com.selbebex.supersub.utilis.BaseActivity;
import com.selbebex.supersub.utilis.ContentReplace;
import com.selbebex.supersub.utilis.GPSTracker;
import com.selbebex.supersub.utilis.Pref_Const;
import com.selbebex.supersub.utilis.Utilities;
import com.selbebex.supersub.xmlparse.XMLParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ActivityAddGame extends BaseActivity {
	/**
	 * Receiver that closes this screen when the finish action is broadcast. It is registered at
	 * the end of onCreate and unregistered in onDestroy, so those two calls must stay paired.
	 */
	BroadcastReceiver breceiver;
	/**
	 * Side the gender marker moves to on the next changeView call: true means the next toggle
	 * selects "F" and puts the marker on the right. It starts true while modeValue starts as "M"
	 * with the marker on the left.
	 */
	private boolean isModeOnLeft = true;
	List<SupportPlayerOptions> playerOptions;
	Spinner sPlayerOptions;
	Button bSubmitGame, btnShareGame;
	Utilities tools;
	GPSTracker gps;
	/**
	 * mUserId comes from the bundle and stays null when the screen opens without one; modeValue is
	 * the gender code "M" or "F" sent as the gender parameter.
	 */
	String mUserId, modeValue;
	LinearLayout parentMode;
	Bundle b;
	AdapterPlyrOption adapter;
	CheckBox needGoalkeeper;
	EditText eName, eLocation, eDesc;
	/**
	 * Static so that the static updateDate method and the static picker fragments can write into
	 * the date field of the most recently created screen.
	 */
	static EditText eDate;
	static EditText eTime;
	String strtName;
	private String LOG_TAG = "sub";
	/**
	 * Null until a location is picked or an edited game is loaded; both request variants send them
	 * as text.
	 */
	Double lattitude, longittude;
	/**
	 * Goalkeeper flag: 1 when the checkbox is ticked and 0 otherwise, sent as goal_keeper_count.
	 */
	int Status = 0;
	/**
	 * True only when the bundle says so. It chooses the Update label, the pre-filled fields, the
	 * update action code and the closing of the detail screen after success.
	 */
	boolean isEdit;
	SupportFindGames singleGameDetail;
	public static String HrsTime_12;

	/**
	 * Edit mode needs the player options before setDatas runs, because setDatas selects the game's
	 * option in the spinner. With a filled shared list it runs at once here; otherwise parse runs
	 * it after the download. When the list is empty and there is no connection, the spinner stays
	 * empty, which submitGame later reports as a network error.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addgame);
		getActionBar().hide();
		overridePendingTransition(R.anim.activity_open_translate_btm,
				R.anim.activity_close_scale);

		if (getIntent().hasExtra("bund")) {
			b = getIntent().getBundleExtra("bund");
			isEdit = b.getBoolean("isEdit");
			mUserId = b.getString("userid");
			if (isEdit) {
				singleGameDetail = (SupportFindGames) b.getSerializable("data");
			}
		}
		tools = new Utilities(ActivityAddGame.this);
		modeValue = "M";
		initiateUi();

		if (SuperSub.playerOptions.size() != 0) {
			adapter = new AdapterPlyrOption(ActivityAddGame.this,
					SuperSub.playerOptions);
			sPlayerOptions.setAdapter(adapter);
			if (isEdit) {
				setDatas(singleGameDetail);
			}

		} else {
			if (tools.isConnectingToInternet()) {
				loadPlayerOptions();
			}
		}

		// select location
		eLocation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				gps = new GPSTracker(ActivityAddGame.this);
				if (gps.canGetLocation()) {
					// The field stays disabled while the location screen is open, so further taps
					// do not start another one; onActivityResult enables it again.
					eLocation.setEnabled(false);
					startActivityForResult(new Intent(
							ActivityAddGame.this,
							com.selbebex.supersub.ActivityLocation.class), Pref_Const.TAG_REQST);
				} else {
					tools.showSettingsAlert();
				}
			}
		});

		// change Male and Female view on clcik
		parentMode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				changeView();
			}
		});

		// post listener
		bSubmitGame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitGame(false);
			}
		});

		// date picker
		eDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogFragment newFragment = new DatePickerFragment();
				newFragment.show(getSupportFragmentManager(), "datePicker");
			}
		});

		// timpicker
		eTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogFragment newFragment = new TimePickerFragment();
				newFragment.show(getSupportFragmentManager(), "timePicker");
			}
		});

		// check box listener
		needGoalkeeper.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					Status = 1;
				} else {
					Status = 0;
				}
			}
		});

		// share listener
		btnShareGame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				submitGame(true);
			}
		});

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Pref_Const.KEY_FILTER + ".ACTION_RQST_FNSH");
		breceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		registerReceiver(breceiver, intentFilter);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Sets the counterparts of the two animations chosen in onCreate for the transition away
		// from this screen.
		overridePendingTransition(R.anim.activity_open_scale,
				R.anim.activity_close_translate_btm);
	}

	// destroy
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate; unregistering a receiver that was never
		// registered throws, so the two calls must move together.
		unregisterReceiver(breceiver);
	}

	// set the details ,if came for editing
	private void setDatas(SupportFindGames singleGameDetail) {
		// set gender
		if (singleGameDetail.getmGameGender().contentEquals("M")) {
			// Fills the form from the edited game. Setting isModeOnLeft to the opposite of the
			// wanted state before changeView forces the result whatever the current state: for "M"
			// it becomes false, so changeView sets "M", draws the marker on the left and flips the
			// flag back to true. Any other gender code leaves the current mode.
			isModeOnLeft = false;
			changeView();
		} else if (singleGameDetail.getmGameGender().contentEquals("F")) {
			isModeOnLeft = true;
			changeView();
		}

		// set name
		eName.setText(singleGameDetail.getmGameTitle());

		// set location
		eLocation.setText(singleGameDetail.getmGameLocation());

		// set description
		eDesc.setText(singleGameDetail.getmGameDesc());

		// set date
		eDate.setText(changeDateFormat(singleGameDetail.getmGameDate()));

		// set time
		eTime.setText(singleGameDetail.getmGameTime());

		// set latitude and longitude
		lattitude = singleGameDetail.getLatitude();
		longittude = singleGameDetail.getLongitude();

		// set goalkeeper need
		if (Integer.parseInt(singleGameDetail.getGoalkeeper()) == 1) {
			// Any goalkeeper value other than 1 clears the box; the value must be an integer
			// string or parseInt throws.
			needGoalkeeper.setChecked(true);
			Status = 1;
		} else {
			needGoalkeeper.setChecked(false);
			Status = 0;
		}
		// A fresh adapter over the shared list is set before selecting, so getIndex searches the
		// same list the spinner shows.
		adapter = new AdapterPlyrOption(ActivityAddGame.this,
				SuperSub.playerOptions);
		sPlayerOptions.setAdapter(adapter);
		sPlayerOptions.setSelection(getIndex(
				adapter,
				Integer.parseInt(singleGameDetail
						.getPlayeroptions())));
	}

	// date format changer
	private String changeDateFormat(String time) {
		// Converts the server form dd-MM-yyyy into the dd/MM/yyyy shown in the date field: a day
		// of 7 and month 3 written as "07-03-" plus the year comes out as "07/03/" plus the same
		// year.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
		Date myDate = null;
		try {
			myDate = dateFormat.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		SimpleDateFormat timeFormat = new SimpleDateFormat("dd/MM/yyyy");
		String finalDate = timeFormat.format(myDate);
		return finalDate;
	}

	// date format changing
	private String changeDateFormatForUpload(String time) {
		// Reverses the display form for upload: "07/03/" plus a year becomes the year followed by
		// "-03-07", the yyyy-MM-dd form sent as game_date.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		Date myDate = null;
		try {
			myDate = dateFormat.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd");
		String finalDate = timeFormat.format(myDate);
		return finalDate;

	}

	// set the index of database option value
	private int getIndex(AdapterPlyrOption optionAdapter, int optionId) {
		// Scans every entry and keeps the last one whose id matches. When none matches it returns
		// 0, the first entry, which is the "Players needed" placeholder when the list came from
		// parse.
		int index = 0;
		Log.e(LOG_TAG, "string-----------" + optionId);
		for (int i = 0; i < optionAdapter.list.size(); i++) {
			if (optionAdapter.list.get(i).get_optionId() == optionId) {
				index = i;
			}
		}
		return index;
	}

	// initiating of views
	private void initiateUi() {
		// parent mode male and female
		parentMode = (LinearLayout) findViewById(R.id.modeImage);
		// Draws the marker before the other views are found. Since isModeOnLeft starts true, this
		// passes false and places the marker on the left to match the initial "M".
		addViewtoParent(!isModeOnLeft);
		// EditText
		eName = (EditText) findViewById(R.id.game_name);
		eLocation = (EditText) findViewById(R.id.game_location);
		eDesc = (EditText) findViewById(R.id.game_descrp);
		eDate = (EditText) findViewById(R.id.game_date);
		eTime = (EditText) findViewById(R.id.game_time);
		needGoalkeeper = (CheckBox) findViewById(R.id.checkBoxGoalKeeper);
		// With no input type the keyboard does not open, so these fields are filled only by the
		// pickers.
		eDate.setInputType(InputType.TYPE_NULL);
		eTime.setInputType(InputType.TYPE_NULL);
		// Spinner
		sPlayerOptions = (Spinner) findViewById(R.id.spr_options);
		// Button
		bSubmitGame = (Button) findViewById(R.id.btn_submit_game);
		btnShareGame = (Button) findViewById(R.id.btn_share_facebook);

		// for changing the name from post to update
		if (isEdit) {
			bSubmitGame.setText("Update");
		} else {
			bSubmitGame.setText("Post");
		}
	}

	// result of the selection of location
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 7 matches the startActivityForResult call from the location field; latitude
		// and longitude fall back to 0 when the extras are absent. A cancelled picker returns no data
		// and leaves the location as it was.
		if (requestCode == Pref_Const.TAG_REQST) {
			// Re-enabled on every result for this request, including a cancelled one, which undoes
			// the disable done in the click listener.
			eLocation.setEnabled(true);
			if (data != null) {
				strtName = data.getStringExtra("strt");
				lattitude = data.getDoubleExtra("lati", 0);
				longittude = data.getDoubleExtra("longi", 0);
				eLocation.setText(strtName);
			}
		}
	}

	// loading player options
	private void loadPlayerOptions() {
		// Fetches the option list with an empty POST. The dialog is shown in onStart and dismissed
		// on both success and failure; it cannot be cancelled, so the form cannot be used until
		// the reply arrives.
		final ProgressDialog pd = new ProgressDialog(ActivityAddGame.this);
		pd.setTitle("Loading");
		pd.setMessage("Please Wait");
		pd.setCancelable(false);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Utilities.URL_PlayerOptions,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						pd.show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						parse(new String(responseBody));
						if (pd.isShowing()) {
							pd.dismiss();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						debugThrowable(error);
						if (responseBody != null)
							debugResponse(new String(responseBody));
						if (pd.isShowing()) {
							pd.dismiss();
						}
						tools.showToastMessage("Network Error !");
					}
				});
	}

	// parse method
	protected void parse(String response) {
		// Entry -1 is a placeholder kept at index 0; submitGame rejects a selection whose tag is
		// -1, so the user must pick a real option.
		playerOptions = new ArrayList<SupportPlayerOptions>();
		playerOptions
				.add(new SupportPlayerOptions(-1, "---Players needed---"));
		XMLParser parser = new XMLParser();
		try {
			org.w3c.dom.Document doc = parser.getDomElement(response);
			NodeList nl = doc.getElementsByTagName("options");
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				String optionid = parser.getValue(e, "option_id");
				String optionvalue = parser.getValue(e, "option_value");
				playerOptions.add(new SupportPlayerOptions(Integer
						.parseInt(optionid), optionvalue));
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		// A list holding only the placeholder means no option element was read, so the reply is
		// treated as a server error.
		if (playerOptions.size() == 1) {
			tools.showToastMessage("Server Error");
		} else {
			// The fresh list replaces the shared cache so later screens skip the network call; a
			// list without options is not cached, so the next screen fetches again.
			SuperSub.playerOptions.clear();
			SuperSub.playerOptions = playerOptions;
		}
		// The spinner gets the new list even after a server error, so it then shows only the
		// placeholder.
		sPlayerOptions.setAdapter(new AdapterPlyrOption(ActivityAddGame.this,
				playerOptions));
		// The edit pre-fill runs here because onCreate skipped it while the shared list was empty.
		if (isEdit) {
			setDatas(singleGameDetail);
		}
	}

	// Game submitting
	protected void submitGame(boolean isShare) {
		// Declarations
		View v = sPlayerOptions.getSelectedView();
		// With no player options loaded the spinner has no selected view and nothing can be sent.
		if (v == null) {
			tools.showToastMessage("Network Error !");
			return;
		}
		// Every field is read and every old error cleared first, so at most one error shows after
		// each tap. The checks run in the order name, location, description, option, date, time,
		// and the first that fails gets the error and focus. The option id is the tag set on the
		// selected row under the txt_item key.
		TextView tv_option = (TextView) v.findViewById(R.id.txt_item);
		String mOptionId = String.valueOf(v.getTag(R.id.txt_item));
		String mGameName = eName.getText().toString();
		String mGameLocation = eLocation.getText().toString();
		String mGameDesc = eDesc.getText().toString();
		String mGameDate = eDate.getText().toString();
		String mGameTime = eTime.getText().toString();
		eName.setError(null);
		eLocation.setError(null);
		eDesc.setError(null);
		eDate.setError(null);
		eTime.setError(null);
		tv_option.setError(null);
		// validations
		if (mGameName.isEmpty()) {
			eName.setError("Game Name");
			eName.requestFocus();
		} else if (mGameLocation.isEmpty()) {
			eLocation.setError("Game Location");
			eLocation.requestFocus();
		} else if (mGameDesc.isEmpty()) {
			eDesc.setError("Discription");
			eDesc.requestFocus();
		} else if (mOptionId.equalsIgnoreCase("-1")) {
			tv_option.setError("please select");
			tv_option.requestFocus();
		} else if (mGameDate.isEmpty()) {
			eDate.setError("Game Date");
			eDate.requestFocus();
		} else if (mGameTime.isEmpty()) {
			eTime.setError("Game Time");
			eTime.requestFocus();
		} else {
			// Sharing only passes the text to tools.shareGame; nothing is posted to the server.
			if (isShare) {
				tools.shareGame(mGameName, mGameLocation, mGameDate, mGameTime);
			} else {
				// The age option is read from the "under_over" preference, and the date is
				// converted from the display form to yyyy-MM-dd before the request is built.
				submitTask(mGameName, mGameLocation, String
						.valueOf(getpreferenceAge("under_over", this)),
						mGameDesc, mOptionId, changeDateFormatForUpload(mGameDate),
						mGameTime, lattitude, longittude);
			}
		}
	}

	// Submitting
	private void submitTask(String mGameName, String mGameLocation, String age,
			String mGameDesc, String mOptionId, String mGameDate,
			String mGameTime, Double latitude, Double longitude) {
		ContentReplace.replaceSpace(mGameDesc.trim());
		ContentReplace.replaceSpace(mGameName.trim());
		ContentReplace.replaceSpace(mGameLocation.trim());
		String actualUrl = Utilities.parentURL;
		RequestParams params = new RequestParams();
		// Both variants send the same game fields. Edit mode sends action 1016 with the game id;
		// creation sends 1007 with the user id.
		if (isEdit) {
			params.put("user_action", "1016");
			params.put("game_id", singleGameDetail.getmGameId());
			params.put("game_title", mGameName);
			params.put("game_desc", mGameDesc);
			params.put("game_date", mGameDate);
			params.put("kick_off_time", mGameTime);
			params.put("game_age_option", age);
			params.put("location", mGameLocation);
			params.put("players_option_id", mOptionId);
			params.put("latitude", String.valueOf(latitude));
			params.put("longitude", String.valueOf(longitude));
			params.put("gender", modeValue);
			params.put("goal_keeper_count", String.valueOf(Status));

		} else {
			params.put("user_action", "1007");
			params.put("user_id", mUserId);
			params.put("game_title", mGameName);
			params.put("game_desc", mGameDesc);
			params.put("game_date", mGameDate);
			params.put("kick_off_time", mGameTime);
			params.put("game_age_option", age);
			params.put("location", mGameLocation);
			params.put("players_option_id", mOptionId);
			params.put("latitude", String.valueOf(latitude));
			params.put("longitude", String.valueOf(longitude));
			params.put("gender", modeValue);
			params.put("goal_keeper_count", String.valueOf(Status));

		}
		final ProgressDialog pd = new ProgressDialog(ActivityAddGame.this);
		pd.setTitle("Loading");
		pd.setMessage("Please Wait");
		pd.setCancelable(false);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(actualUrl, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				pd.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String result = parse_response(new String(responseBody));
				if (pd.isShowing()) {
					pd.dismiss();
				}
				// A reply without a result is a failed post: the form stays for another try.
				if (result == null) {
					tools.showToastMessage("Network Error !");
					return;
				}
				// After success the GameRefresh service starts with the user id, the server
				// message is shown and this screen finishes. In edit mode the game detail screen
				// is also closed through its static context.
				Intent i = new Intent(ActivityAddGame.this, GameRefresh.class);
				i.putExtra("userid", mUserId);
				startService(i);
				tools.showToastMessage(result);
				finish();
				if (isEdit) {
					ActivityGameDetail.context.finish();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				debugThrowable(error);
				if (responseBody != null)
					debugResponse(new String(responseBody));
				if (pd.isShowing()) {
					pd.dismiss();
				}
				tools.showToastMessage("Network Error !");
			}
		});
	}

	// parse the response of submit
	protected String parse_response(String response) {
		// Returns the message of the last result element. It returns null when the reply has none
		// or the parser hits a NullPointerException, and submitTask treats null as a failed post.
		String message = null;
		XMLParser parser = new XMLParser();
		try {
			org.w3c.dom.Document doc = parser.getDomElement(response);
			NodeList nl = doc.getElementsByTagName("result");
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				message = parser.getValue(e, "message");
				parser.getValue(e, "game_id");
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return message;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// changing between male and female mode
	private void changeView() {

		// Each call flips the gender: from true it sets "F" and draws the marker on the right,
		// from false it sets "M" with the marker on the left, and then it inverts the flag for the
		// next call.
		if (isModeOnLeft) {
			modeValue = "F";
			addViewtoParent(isModeOnLeft);
			isModeOnLeft = false;
		} else {
			modeValue = "M";
			addViewtoParent(isModeOnLeft);
			isModeOnLeft = true;

		}
	}

	/**
	 * Replaces the single child of the mode container with a 32dp round marker. markerOnRight puts
	 * it at the right edge with a 5dp right margin; otherwise it sits at the left edge with a 5dp
	 * left margin.
	 */
	private void addViewtoParent(boolean markerOnRight) {
		parentMode.removeAllViews();
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(convertDptoPx(32),
				convertDptoPx(32));
		if (markerOnRight) {
			params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			params.setMargins(0, 0, convertDptoPx(5), 0);
		} else {
			params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			params.setMargins(convertDptoPx(5), 0, 0, 0);
		}
		layout.setLayoutParams(params);
		layout.setBackgroundResource(R.drawable.mode_round);
		parentMode.addView(layout);
	}

	// converting dp to pixels
	private int convertDptoPx(int dp) {
		float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 32dp at density 1.5 gives 48.5
		// and becomes 48, and 5dp at density 1.5 gives 8.0 and becomes 8.
		int pixels = (int) (dp * scale + 0.5f);
		return pixels;
	}

	// update date
	private static void updateDate(int yr, int mnth, int day) {

		// The month arrives 1-based because onDateSet adds 1 to the picker's zero-based month. A
		// single-digit month or day gets a leading zero, so month 3 and day 7 give "07/03/" plus
		// the year. Parsing and formatting with the same pattern then writes that text into eDate.
		String month1 = String.valueOf(mnth);
		String day1 = String.valueOf(day);
		if (mnth < 10) {
			month1 = "0" + mnth;
		}

		if (day < 10) {
			day1 = "0" + day;
		}
		String aTime = day1 + "/" + month1 + "/" + yr;
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		Date myDate = null;
		try {
			myDate = dateFormat.parse(aTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		SimpleDateFormat timeFormat = new SimpleDateFormat("dd/MM/yyyy");
		String finalDate = timeFormat.format(myDate);
		eDate.setText(finalDate);

	}

	// DatePickFragment
	public static class DatePickerFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {

		/**
		 * The picker opens on today's date. As a static nested class the fragment can be recreated
		 * by the fragment manager without an outer activity instance, so it reaches the form only
		 * through the static fields.
		 */
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current date as the default date in the picker
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// Do something with the date chosen by the user
			updateDate(year, month + 1, day);
		}
	}

	// time TimePickerFragment
	public static class TimePickerFragment extends DialogFragment implements
			TimePickerDialog.OnTimeSetListener {

		/**
		 * The false argument opens the picker in 12-hour mode, yet onTimeSet still receives the
		 * hour of day from 0 to 23.
		 */
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current time as the default values for the picker
			final Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);

			// Create a new instance of TimePickerDialog and return it
			return new TimePickerDialog(getActivity(), this, hour, minute,
					false);
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Do something with the time chosen by the user
			String minutes;
			// Only the minutes are padded: hour 14 and minute 5 give "14:05", while hour 9 and
			// minute 30 give "9:30".
			if (minute < 10) {
				minutes = "0" + minute;
			} else {
				minutes = String.valueOf(minute);
			}

			String aTime = hourOfDay + ":" + minutes;
			eTime.setText(aTime);

		}
	}

}
