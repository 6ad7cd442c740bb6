/*
 * Collects sign-up details and registers the user, either by email or through Facebook; the "isfb"
 * intent extra chooses which. onCreate reads the extras, and initiateUi then shows or hides fields
 * for that mode. Tapping the location field opens ActivityLocation, and its result fills in the
 * place name and coordinates. Submit runs a connectivity check, submitDetails validates the fields
 * in a fixed order, submitTask posts them, and parse_reponse reads the XML reply. A successful
 * email signup returns to login. A Facebook signup writes and uploads the profile picture, then
 * parseRegister links the push installation to the user id before opening the next screen. One
 * progress dialog, pd, is shared across these asynchronous steps and is dismissed at each point
 * where the flow ends.
 */
package com.selbebex.supersub;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selbebex.supersub.app.SuperSub;
import com.selbebex.supersub.model.AllRegions;
import com.selbebex.supersub.model.CommonParsing;
import com.selbebex.supersub.model.FacebookDatas;
import com.selbebex.supersub.service.ServiceProfile;
import com.selbebex.supersub.utilis.BaseActivity;
import com.selbebex.supersub.utilis.ContentReplace;
import com.selbebex.supersub.utilis.GPSTracker;
import com.selbebex.supersub.utilis.Pref_Const;
import com.selbebex.supersub.utilis.Utilities;
import com.selbebex.supersub.xmlparse.XMLParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.SaveCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.http.Header;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ActivityRegister extends BaseActivity implements View.OnClickListener {

	Button bRegister;
	public EditText eFirstName, eLastName, ePasswrd, ePassConfirm, eLocation,
			eEmail, eUserName;
	/**
	 * Place name returned by ActivityLocation; it is also copied into eLocation.
	 */
	String strtName, mLocation;
	public String mMessage;
	/**
	 * These are boxed, so they stay null until ActivityLocation returns data; submitTask sends
	 * them through String.valueOf either way.
	 */
	Double lattitude, longittude;
	/**
	 * This field is static so that DatePickerFragment, a static nested class with no activity
	 * reference, can write the computed age into it.
	 */
	static EditText eAge;
	GPSTracker gps;
	Utilities tools;
	ActivityLogin loginContext;
	InputMethodManager imm;
	private String LOG_TAG = "sub";
	CheckBox cPrivacy;

	/**
	 * A new dialog is built on each submitTask call and shared by the registration, upload and
	 * push callbacks; each callback that ends the flow dismisses it only if it is showing.
	 */
	ProgressDialog pd;

	/**
	 * Set true only when the push subscription fails in parseRegister, and reset to false when it
	 * succeeds.
	 */
	boolean forParseError = false;
	/**
	 * Assigned from the intent before initiateUi runs, because initiateUi and every later step
	 * branch on it.
	 */
	public boolean isFbRegister;

	RadioGroup genderGroup;

	CommonParsing parsing;
	TextView tPrivacyPolicy;

	Bundle toAllTabs;
	/**
	 * Assigned only in Facebook mode; the code dereferences it only inside isFbRegister branches.
	 */
	FacebookDatas fbDat;
	ImageView fbImage;
	LinearLayout fbImageLayout;
	List<AllRegions> allregions;

	BroadcastReceiver breceiver;

	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_register);
		getActionBar().hide();

		// The extras must be read before initiateUi, which fills fields from fbDat when
		// isFbRegister is true.
		if (getIntent().hasExtra("isfb")) {
			isFbRegister = getIntent().getBooleanExtra("isfb", false);
			if (isFbRegister) {
				fbDat = (FacebookDatas) getIntent().getSerializableExtra(
						"fbdata");

			}
		}

		tools = new Utilities(this);
		// loadPhoto uses these options: images are cached on disc, and the user drawable is shown
		// for an empty uri.
		options = new DisplayImageOptions.Builder().cacheOnDisc()
				.showImageForEmptyUri(R.drawable.user).build();
		initiateUi();

		// date picker from edittext
		eAge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogFragment newFragment = new DatePickerFragment();
				newFragment.show(getSupportFragmentManager(), "datePicker");

			}
		});

		tPrivacyPolicy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(ActivityRegister.this,
						ActivityPrivayPolicy.class));

			}
		});

		// The receiver registered here is unregistered in onDestroy, so the registration lasts
		// exactly as long as the activity.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Pref_Const.KEY_FILTER + ".ACTION_PROF_REFRESH_REG");

		breceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				if (intent.getAction().equals(
						Pref_Const.KEY_FILTER + ".ACTION_PROF_REFRESH_REG")) {
				}
			}
		};

		registerReceiver(breceiver, filter);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(breceiver);
	}

	private void initiateUi() {

		bRegister = (Button) findViewById(R.id.btn_submit_reg);
		bRegister.setOnClickListener(this);

		eFirstName = (EditText) findViewById(R.id.ed_firstname);
		eLastName = (EditText) findViewById(R.id.ed_lastname);
		eAge = (EditText) findViewById(R.id.ed_dob);
		ePassConfirm = (EditText) findViewById(R.id.ed_pass_confirm);
		eEmail = (EditText) findViewById(R.id.ed_email);
		eUserName = (EditText) findViewById(R.id.ed_username);
		ePasswrd = (EditText) findViewById(R.id.ed_pass);
		eLocation = (EditText) findViewById(R.id.user_location);
		genderGroup = (RadioGroup) findViewById(R.id.radioGroup_gender);
		fbImage = (ImageView) findViewById(R.id.imgRequested);

		fbImageLayout = (LinearLayout) findViewById(R.id.modeImage_prof);

		cPrivacy = (CheckBox) findViewById(R.id.ch_terms);
		tPrivacyPolicy = (TextView) findViewById(R.id.txt_policy);

		eLocation.setOnClickListener(this);

		setFonttoViews();

		// In Facebook mode the password, confirmation and email fields are hidden, and submitTask
		// sends none of them. Names and picture come from fbDat and SuperSub.fbProfilePic.
		if (isFbRegister) {
			ePasswrd.setVisibility(View.GONE);
			ePassConfirm.setVisibility(View.GONE);
			eEmail.setVisibility(View.GONE);

			fbImageLayout.setVisibility(View.VISIBLE);
			fbImage.setVisibility(View.VISIBLE);

			eFirstName.setText(fbDat.getF_name());
			eLastName.setText(fbDat.getL_name());
			fbImage.setImageBitmap(SuperSub.fbProfilePic);
			
			// Any value other than "male" or "female" leaves both radio buttons unchecked, so
			// getGender returns null unless the user picks one.
			String gender = fbDat.getGender();
			if (gender.contentEquals("male")) {
				genderGroup.check(R.id.radioM);
			} else if (gender.contentEquals("female")) {
				genderGroup.check(R.id.radioF);
			}

		} else {
			ePasswrd.setVisibility(View.VISIBLE);
			ePassConfirm.setVisibility(View.VISIBLE);
			eEmail.setVisibility(View.VISIBLE);

			fbImageLayout.setVisibility(View.GONE);
			fbImage.setVisibility(View.GONE);
		}

		// With TYPE_NULL the keyboard cannot type into the age field, so its text comes only from
		// the date picker's onDateSet.
		eAge.setInputType(InputType.TYPE_NULL);
		eAge.requestFocus();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(eFirstName.getWindowToken(), 0);

	}

	private void setFonttoViews() {
		eFirstName.setTypeface(tools.fontRoboto());
		eLastName.setTypeface(tools.fontRoboto());
		eAge.setTypeface(tools.fontRoboto());
		ePassConfirm.setTypeface(tools.fontRoboto());
		eEmail.setTypeface(tools.fontRoboto());
		eUserName.setTypeface(tools.fontRoboto());
		ePasswrd.setTypeface(tools.fontRoboto());
	}

	public static class DatePickerFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {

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

			// The field stores the whole age in years, not the picked date, and submitDetails
			// later parses it as an integer.
			eAge.setText(String.valueOf(getAge(year, month, day)));
		}
	}

	/**
	 * Computes completed years between the given date and today, with a zero-based month as
	 * DatePicker and Calendar use. For a birth date thirty years back in the current month but
	 * five days after today, a starts at 30 and drops to 29.
	 */
	public static int getAge(int _year, int _month, int _day) {

		GregorianCalendar cal = new GregorianCalendar();
		int y, m, d, a;

		y = cal.get(Calendar.YEAR);
		m = cal.get(Calendar.MONTH);
		d = cal.get(Calendar.DAY_OF_MONTH);
		// Today's year, month and day are read before this call, because the call overwrites cal
		// with the birth date.
		cal.set(_year, _month, _day);
		a = y - cal.get(Calendar.YEAR);
		// The year difference counts one year too many when this year's birthday is still ahead,
		// either in a later month or later in the same month.
		if ((m < cal.get(Calendar.MONTH))
				|| ((m == cal.get(Calendar.MONTH)) && (d < cal
						.get(Calendar.DAY_OF_MONTH)))) {
			--a;
		}
		// A date in the future gives a negative difference, which is clamped to 0 and then
		// rejected like an empty age.
		if (a < 0)
			a = 0;

		return a;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.user_location:

			// GPSTracker is only used to check that location is available; the coordinates
			// themselves come back from ActivityLocation.
			gps = new GPSTracker(this);

			if (gps.canGetLocation()) {

				Log.d(LOG_TAG, "$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$4");
				// The field stays disabled while ActivityLocation is open so a second tap can't
				// start it again; onActivityResult re-enables it.
				eLocation.setEnabled(false);
				startActivityForResult(new Intent(ActivityRegister.this,
						ActivityLocation.class), Pref_Const.TAG_REQST);

			} else {
				tools.showSettingsAlert();
			}

			break;
		case R.id.btn_submit_reg:

			// Without a connection nothing is validated or sent; the user only sees a toast.
			if (tools.isConnectingToInternet()) {
				submitDetails();
			} else {
				tools.showToastMessage("Please check your connectivity");
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Pref_Const.TAG_REQST) {
			// The field is re-enabled for any result with this request code, including a cancelled
			// one with null data.
			eLocation.setEnabled(true);
			if (data != null) {
				strtName = data.getStringExtra("strt");
				// A coordinate missing from the result becomes 0 rather than null.
				lattitude = data.getDoubleExtra("lati", 0);
				longittude = data.getDoubleExtra("longi", 0);

				eLocation.setText(strtName);
				Log.v(LOG_TAG, strtName + " :: " + lattitude + " :: " + longittude);
			}
		}
	}

	private void submitDetails() {
		// Every field except the username goes through replaceSpace. The raw username is what the
		// email path checks for spaces.
		String fname = ContentReplace.replaceSpace(eFirstName.getText()
				.toString().trim());
		String lname = ContentReplace.replaceSpace(eLastName.getText()
				.toString().trim());
		String age = ContentReplace.replaceSpace(eAge.getText().toString()
				.trim());

		String username = eUserName.getText().toString().trim();
		String password = ContentReplace.replaceSpace(ePasswrd.getText()
				.toString().trim());
		String confirmPassword = ContentReplace.replaceSpace(ePassConfirm
				.getText().toString().trim());
		String email = ContentReplace.replaceSpace(eEmail.getText().toString()
				.trim());

		String tempLocation = ContentReplace.replaceSpace(eLocation.getText()
				.toString().trim());

		// All errors are cleared first, so after the chain below runs only the first failing field
		// shows an error.
		eFirstName.setError(null);
		eLastName.setError(null);
		eAge.setError(null);
		ePassConfirm.setError(null);
		eEmail.setError(null);
		eLocation.setError(null);
		eUserName.setError(null);
		ePasswrd.setError(null);

		// Each chain stops at the first failing check. The Facebook chain checks names, age,
		// location, username and the terms box; the email chain also checks email and password.
		if (isFbRegister) {

			if (fname.isEmpty()) {
				eFirstName.setError("please fill");
				eFirstName.requestFocus();
			} else if (lname.isEmpty()) {
				eLastName.setError("please fill");
				eLastName.requestFocus();
			} else {
				// The age text is digits written by onDateSet; 0, from picking today or a future
				// date, counts as missing.
				if (age.isEmpty() || Integer.parseInt(age) == 0) {
					eAge.setError("please fill");
					eAge.requestFocus();
				} else {
					// Facebook users skip the email and password checks
					if (tempLocation.isEmpty()) {
						eLocation.setError("please fill");
						eLocation.requestFocus();
					}

					else if (username.isEmpty()) {
						eUserName.setError("please fill");
						eUserName.requestFocus();
					} else if (!cPrivacy.isChecked()) {

						Toast.makeText(ActivityRegister.this,
								"Please accept terms and conditions",
								Toast.LENGTH_SHORT).show();

					} else {
						Log.v(LOG_TAG, "details =======>>>>> " + fname + ":"
								+ lname + ":" + age + ":" + tempLocation + ":"
								+ email + ":" + username + " : " + lattitude
								+ " : " + longittude);
						submitTask(fname, lname, age, tempLocation, "null",
								email, username, password, getGender(),
								lattitude, longittude);

					}
				}
			}
		}

		else {
			if (fname.isEmpty()) {
				eFirstName.setError("please fill");
				eFirstName.requestFocus();
			} else if (lname.isEmpty()) {
				eLastName.setError("please fill");
				eLastName.requestFocus();
			} else {
				if (age.isEmpty() || Integer.parseInt(age) == 0) {
					eAge.setError("please fill");
					eAge.requestFocus();
				} else if (tempLocation.isEmpty()) {
					eLocation.setError("please fill");
					eLocation.requestFocus();
				}

				else if (email.isEmpty()) {
					eEmail.setError("please fill");
					eEmail.requestFocus();
				} else if (!isValidEmail(email)) {
					eEmail.setError("enter valid email id");
					eEmail.requestFocus();
				}

				else if (username.isEmpty()) {
					eUserName.setError("please fill");
					eUserName.requestFocus();
				} else if (username.contains(" ")) {
					eUserName.setError("No Spaces Allowed");
					eUserName.requestFocus();
				} else if (password.isEmpty()) {
					ePasswrd.setError("set password");
					ePasswrd.requestFocus();
				} else if (confirmPassword.isEmpty()) {
					ePassConfirm.setError("password");
					ePassConfirm.requestFocus();
				}

				else if (password.length() < 5) {
					ePasswrd.setError("Minimum 5 characters!");
				}

				else if (!cPrivacy.isChecked()) {

					Toast.makeText(ActivityRegister.this,
							"Please accept terms and conditions",
							Toast.LENGTH_SHORT).show();

				}

				else if (!password.contentEquals(confirmPassword)) {
					tools.showToastMessage("Password Mismatch !");
				}

				else {
					Log.v(LOG_TAG, "details =======>>>>> " + fname + ":"
							+ lname + ":" + age + ":" + tempLocation + ":"
							+ email + ":" + username
							+ " : " + lattitude + " : "
							+ longittude);
					submitTask(fname, lname, age, tempLocation, "null", email,
							username, password, getGender(), lattitude,
							longittude);

				}
			}

		}

	}

	/**
	 * Maps the checked radio button to "M" or "F"; with neither checked it returns null, which
	 * submitTask sends as the gender value.
	 */
	private String getGender() {
		int checkedRadioButton = genderGroup.getCheckedRadioButtonId();
		String gender = null;

		switch (checkedRadioButton) {
		case R.id.radioM:
			gender = "M";
			break;
		case R.id.radioF:
			gender = "F";
			break;
		default:
			break;
		}

		return gender;
	}

	private void submitTask(String fname, String lname, String age,
			String mLocation, String mobile, String email, String username,
			String password, String gender, Double lattitude, Double longittude) {
		// The dialog is only configured here; the request handler's onStart shows it. It can't be
		// cancelled, so it stays up until a callback dismisses it.
		pd = new ProgressDialog(this);
		pd.setTitle("Loading");
		pd.setMessage("Registering your acount...");
		pd.setCancelable(false);

		String actualUrl = Utilities.parentURL;
		RequestParams params = new RequestParams();
		// Both modes send the same profile, location and device fields. The Facebook request uses
		// action "1048" and adds user_fbid; the email request uses "1003" and adds email and
		// password.
		if (isFbRegister) {
			params.put("user_action", "1048");
			params.put("first_name", fname);
			params.put("last_name", lname);
			params.put("user_name", username);
			params.put("location", mLocation);
			params.put("user_age", age);
			params.put("object_id", Utilities.installationID());
			params.put("device_id", Utilities.secureIdAndroid(this));
			params.put("gender", gender);
			params.put("latitude", String.valueOf(lattitude));
			params.put("longitude", String.valueOf(longittude));
			params.put("user_fbid", fbDat.getFbid());
		} else {
			params.put("user_action", "1003");
			params.put("first_name", fname);
			params.put("last_name", lname);
			params.put("user_name", username);
			params.put("user_email", email);
			params.put("user_password", password);
			params.put("location", mLocation);
			params.put("user_age", age);
			params.put("object_id", Utilities.installationID());
			params.put("device_id", Utilities.secureIdAndroid(this));
			params.put("gender", gender);
			params.put("latitude", String.valueOf(lattitude));
			params.put("longitude", String.valueOf(longittude));
		}

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(actualUrl, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// called before request is started
				super.onStart();
				pd.show();

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// The success callback does not dismiss the dialog itself; parse_reponse decides
				// whether the flow ends here or continues.
				parse_reponse(new String(responseBody));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				debugThrowable(error);
				if (responseBody != null) {
					debugResponse(new String(responseBody));
				}
				if (pd.isShowing()) {
					pd.dismiss();
				}
				tools.showToastMessage("Network Error !");
			}
		});

	}

	/**
	 * Reads value, message and user_id from the result elements of the XML reply and returns the
	 * message. When the body can't be parsed, the NullPointerException is caught and mValue stays
	 * null, which leads to the network-error branch.
	 */
	protected String parse_reponse(String response) {
		String mValue = null, mUserId = null;
		XMLParser parser = new XMLParser();
		try {
			Document doc = parser.getDomElement(response);
			NodeList nl = doc.getElementsByTagName("result");

			// When there are several result elements, the values from the last one win.
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				mValue = parser.getValue(e, "value");
				mMessage = parser.getValue(e, "message");
				mUserId = parser.getValue(e, "user_id");
			}

		} catch (NullPointerException e) {
			e.printStackTrace();

		}

		// A value of 1 means the server accepted the registration. For a Facebook signup the
		// progress dialog stays open while the picture is uploaded and the push channel is
		// subscribed; the email path dismisses it here and goes back to login. A reply without a
		// value, or a picture that can't be written, dismisses it and stays on this screen.
		if (mValue == null) {
			if (pd.isShowing()) {
				pd.dismiss();
			}
			tools.showToastMessage("Network Error !");
		} else if (Integer.parseInt(mValue) == 1) {
			if (isFbRegister) {
				try {
					bimapTofile(SuperSub.fbProfilePic, mUserId);
				} catch (IOException | NullPointerException e) {
					e.printStackTrace();
					if (pd.isShowing()) {
						pd.dismiss();
					}
					tools.showToastMessage("Please try again");
				}

			} else {
				if (pd.isShowing()) {
					pd.dismiss();
				}

				// The ACTION_RQST_FNSH broadcast goes out before login is reopened; parseRegister
				// sends the same broadcast on its success path.
				Intent i = new Intent();
				i.setAction(Pref_Const.KEY_FILTER + ".ACTION_RQST_FNSH");
				sendBroadcast(i);

				startActivity(new Intent(
						ActivityRegister.this,
						ActivityLogin.class));
				finish();

			}

		} else {

			// When no earlier push failure is recorded, the server's message is shown and the flow
			// ends here.
			if (forParseError && isFbRegister) {
				parseRegister(getpreference("userid", ActivityRegister.this));
			} else {
				tools.showToastMessage(mMessage);
				if (pd.isShowing()) {
					pd.dismiss();
				}
			}

		}
		return mMessage;

	}

	/**
	 * Encodes the bitmap as PNG into a fixed file on external storage, overwriting it on every
	 * call, then starts the upload. A null bitmap or a write failure throws, and parse_reponse
	 * then dismisses the dialog.
	 */
	public void bimapTofile(Bitmap bitmap, String mUserId) throws IOException {
		File f = new File(Environment.getExternalStorageDirectory()
				+ File.separator + "supersub.jpg");

		// createNewFile does nothing if the file already exists; the FileOutputStream below
		// truncates it anyway.
		f.createNewFile();

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 0 /* ignored for PNG */, bos);
		byte[] bitmapdata = bos.toByteArray();

		Log.d(LOG_TAG, "bitmap*****************" + f);

		// write the bytes in file
		FileOutputStream fos = new FileOutputStream(f);
		fos.write(bitmapdata);
		fos.flush();
		fos.close();

		UploadImageTask(f, mUserId);

	}

	/**
	 * Stores a "user_id_"-prefixed id and the device id on the push installation, then subscribes
	 * to a channel with that same prefixed name. Only a successful subscription completes the
	 * Facebook signup.
	 */
	private void parseRegister(final String mUserid) {
		ParseInstallation install = ParseInstallation.getCurrentInstallation();
		install.put("userid", "user_id_" + mUserid);
		install.put("UniqueId", Utilities.secureIdAndroid(this));
		install.saveInBackground();
		ParsePush.subscribeInBackground("user_id_" + mUserid,
				new SaveCallback() {

					@Override
					public void done(ParseException e) {
						if (e == null) {
							forParseError = false;

							if (pd.isShowing()) {
								pd.dismiss();
							}
							tools.showToastMessage("User Registered Successfully. Please verify your email address.");

							// The login flags and user id are saved before the next screen opens,
							// so that screen can read them from preferences.
							setpreference_login("login", true,
									ActivityRegister.this);

							setpreference_login("fb_login", true,
									ActivityRegister.this);

							setpreference("userid",
									mUserid,
									ActivityRegister.this);

							toAllTabs = new Bundle();
							toAllTabs.putString("userid", mUserid);
							toAllTabs.putString("alert_type", Pref_Const.KEY_DEFAULT_ALERT);

							Intent i = new Intent();
							i.setAction(Pref_Const.KEY_FILTER + ".ACTION_RQST_FNSH");
							sendBroadcast(i);

							// When show_tut is set, the user goes straight to the tabs; otherwise
							// the tutorial opens with from=false. Both screens receive the same
							// bundle under "bund".
							if (getpreference_login("show_tut",
									ActivityRegister.this)) {
								Intent intent = new Intent(
										ActivityRegister.this,
										MainTabActivity.class);
								intent.putExtra("bund", toAllTabs);
								startActivity(intent);

							} else {
								Intent intent = new Intent(
										ActivityRegister.this,
										ActivityTutorial.class);
								intent.putExtra("bund", toAllTabs);
								intent.putExtra("from", false);
								startActivity(intent);
							}

							finish();

							Log.d("com.parse.push",
									"successfully subscribed to the broadcast channel.");

						} else {
							if (pd.isShowing()) {
								pd.dismiss();
							}
							// Marks the failure so the next rejected Facebook response retries
							// parseRegister with the id kept here.
							forParseError = true;
							// Even on failure the id is saved, because the retry in parse_reponse
							// reads it back from preferences.
							setpreference("userid", mUserid, ActivityRegister.this);

							tools.showToastMessage("Please try again");
							Log.e("com.parse.push", "failed to subscribe for push",
									e);
						}
					}
				});
	}

	/**
	 * Starts ServiceProfile with the user id read from preferences, so setpreference("userid")
	 * must have run first.
	 */
	protected void startProfileFetching() {
		Intent i = new Intent(this, ServiceProfile.class);
		i.putExtra("userid", getpreference("userid", ActivityRegister.this));
		startService(i);
	}

	/**
	 * Posts the saved picture with the user id. If the file can't be attached, the exception is
	 * caught and the request is sent without it. On success the server's body is only logged
	 * before parseRegister runs; a failure dismisses the dialog without a toast.
	 */
	private void UploadImageTask(File f, final String mUserId) {
		Log.d(LOG_TAG, "file*****************" + f);
		RequestParams params = new RequestParams();
		params.put("user_id", mUserId);
		try {
			params.put("userfile", f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Utilities.URL_UploadImage, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						// called before request is started
						super.onStart();

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						debugResponse(new String(responseBody));
						parseRegister(mUserId);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						debugThrowable(error);
						if (responseBody != null) {
							debugResponse(new String(responseBody));
						}
						if (pd.isShowing()) {
							pd.dismiss();
						}
					}
				});
	}

	void loadPhoto(String uri) {

		// fbImage is replaced only when a bitmap actually loads; a failed load keeps the current
		// image.
		imageLoader.loadImage(uri, options,
				new SimpleImageLoadingListener() {

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						if (loadedImage != null) {
							fbImage.setImageBitmap(loadedImage);
						}
					}
				});
	}

}
