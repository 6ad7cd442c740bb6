/*
 * Runs the login screen: a username and password form, a Facebook sign-in button and a
 * forgot-password dialog, each ending in an asynchronous HTTP POST whose XML reply is read with
 * XMLParser. Password login posts form fields to the base URL. Facebook login opens a session,
 * fetches the Graph user, downloads the profile picture on a background thread, then posts the
 * Facebook id. Both login replies go through parse, which on status 1 stores the user in shared
 * preferences, subscribes to a per-user push channel and opens the tutorial or the main tabs. On
 * status 0 a Facebook user is sent to registration instead. The field pd is created by each login
 * request and dismissed later by parse or by the push callback, so these steps share it in that
 * order.
 */
package com.selbebex.supersub;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.selbebex.supersub.app.SuperSub;
import com.selbebex.supersub.model.AllRegions;
import com.selbebex.supersub.model.FacebookDatas;
import com.selbebex.supersub.model.SupportLogin;
import com.selbebex.supersub.service.ServiceProfile;
import com.selbebex.supersub.utilis.BaseActivity;
import com.selbebex.supersub.utilis.ContentReplace;
import com.selbebex.supersub.utilis.Pref_Const;
import com.selbebex.supersub.utilis.Utilities;
import com.selbebex.supersub.xmlparse.XMLParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.SaveCallback;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ActivityLogin extends BaseActivity implements View.OnClickListener {
	Button bLogin, bRegister, fbLogin;
	EditText eUserName;
	EditText ePasswrd;
	private String LOG_TAG = "sub";
	Utilities tools;
	/**
	 * Set by the button handlers before a request starts, then read by parse to store the fb_login
	 * flag and to choose on status 0 between opening registration and showing the server message.
	 */
	public boolean isFbLogin;
	SharedPreferences sh_Pref;
	/**
	 * Rebuilt on each parse call; it gets at most one SupportLogin, and only when the status is 1
	 * and every number in the reply parses.
	 */
	List<SupportLogin> loggedIn;
	Bundle toAllTabs;
	BroadcastReceiver breceiver;
	private UiLifecycleHelper uiHelper;
	ContentReplace cr;
	
	/**
	 * Filled from the Graph user in makeRequest; loginWithFb and the status-0 registration intent
	 * both read it, so the Facebook path must pass through makeRequest first.
	 */
	FacebookDatas fbDatas;
	/**
	 * Written on the picture thread and read by the UI-thread runnable posted after the download;
	 * it stays null if the first download fails.
	 */
	Bitmap forfaebookbmap;
	ArrayList<AllRegions> allregions;
	TextView textForgotPass;
	InputMethodManager imm;
	String Email4Pass;
	/**
	 * Reset each time the dialog opens; the replacement OK handler dismisses only after a
	 * well-formed address has been sent.
	 */
	boolean wantToCloseDialog = false;
	/**
	 * Replaced by each login request, so parse and parseRegister dismiss only the newest dialog.
	 */
	ProgressDialog pd;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		getActionBar().hide();

		// Stored in a static field of the application class so other code can reach this activity
		// as a context.
		SuperSub.context = this;

		tools = new Utilities(this);
		cr = new ContentReplace();

		sh_Pref = getSharedPreferences(Pref_Const.TAG_PREFERENCE_NAME, MODE_PRIVATE);

		initiateUi();

		// Assigned here rather than at its declaration; onClickLogin passes it to the session open
		// calls, so it must exist before the Facebook button can be tapped.
		statusCallback = new SessionStatusCallback();

		// The helper gets the logging-only callback; the lifecycle overrides below forward to it
		// so the SDK session follows this activity.
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);

		textForgotPass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				emailValidation();
			}
		});

		fbLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// isFbLogin is set before the session opens so that parse later treats the reply
				// as a Facebook login.
				if (tools.isConnectingToInternet()) {
					isFbLogin = true;
					onClickLogin();
				} else {
					tools.showToastMessage("Please check your connectivity");
				}
			}

		});

		// Any component that broadcasts KEY_FILTER plus ".ACTION_RQST_FNSH" closes this screen;
		// onDestroy unregisters the receiver, pairing each registration here with one removal.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Pref_Const.KEY_FILTER + ".ACTION_RQST_FNSH");
		breceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(Pref_Const.KEY_FILTER + ".ACTION_RQST_FNSH")) {
					finish();
				}
			}
		};

		registerReceiver(breceiver, intentFilter);

	}

	/**
	 * Must run before the listeners in onCreate are set, since they use textForgotPass and
	 * fbLogin. The login and register buttons route to onClick(View).
	 */
	private void initiateUi() {
		bLogin = (Button) findViewById(R.id.btn_login);
		bRegister = (Button) findViewById(R.id.btn_register);
		fbLogin = (Button) findViewById(R.id.btn_fb_login);

		eUserName = (EditText) findViewById(R.id.log_username);
		eUserName.setTypeface(tools.fontRoboto());
		ePasswrd = (EditText) findViewById(R.id.log_pass);
		textForgotPass = (TextView) findViewById(R.id.txt_forgotpassword);
		ePasswrd.setTypeface(tools.fontRoboto());

		bLogin.setOnClickListener(this);
		bRegister.setOnClickListener(this);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	}

	/**
	 * Builds a dialog holding one email field in a vertical layout; the input type only shapes the
	 * keyboard, while the actual check happens in the OK handler set after show().
	 */
	private void emailValidation() {
		wantToCloseDialog = false;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Type your Email");
		final EditText enterEmail = new EditText(this);
		enterEmail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		enterEmail.setHint("Your email");
		final ViewGroup.LayoutParams dialog_params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		enterEmail.setLayoutParams(dialog_params);
		final LinearLayout lnr_dialog = new LinearLayout(this);
		lnr_dialog.setOrientation(LinearLayout.VERTICAL);
		lnr_dialog.addView(enterEmail);
		builder.setView(lnr_dialog);
		// This listener is attached only so the dialog creates a positive button; the listener set
		// on that button after show() replaces it, and this one never runs.
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Email4Pass = enterEmail.getText().toString();
				if (Email4Pass.isEmpty()) {
					enterEmail.setError("email required");
				} else {
					forgotPass(Email4Pass);
				}
				imm.hideSoftInputFromWindow(enterEmail.getWindowToken(), 0);
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Canceled.
						imm.hideSoftInputFromWindow(enterEmail.getWindowToken(), 0);

					}
				});
		// The dialog's buttons exist only after show(), so getButton must come after this call.
		final AlertDialog dialog = builder.create();
		dialog.show();
		// Replaces the default handler so the dialog stays open until a valid email is entered
		final Button okButton = dialog
				.getButton(DialogInterface.BUTTON_POSITIVE);
		// Trace: empty text sets "email required" and the dialog stays open; "abc" is not empty
		// but, if isValidEmail rejects it, gets "valid email" and stays open; an address
		// isValidEmail accepts is sent to forgotPass and the dialog closes.
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Email4Pass = enterEmail.getText().toString();
				if (Email4Pass.isEmpty()) {
					enterEmail.setError("email required");
				} else {
					imm.hideSoftInputFromWindow(enterEmail.getWindowToken(), 0);

					if (isValidEmail(Email4Pass)) {
						wantToCloseDialog = true;
						forgotPass(Email4Pass);
					} else {
						enterEmail.setError("valid email");
					}
				}
				if (wantToCloseDialog)
					dialog.dismiss();
			}
		});
		// Focus and a forced keyboard let the user type at once; both buttons hide the keyboard
		// again.
		enterEmail.requestFocus();
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}
	
	
	/**
	 * Appends the raw email to URL_ForgotPass and posts with no body. The progress dialog here is
	 * a local one, separate from the field pd used by login, and is dismissed on both outcomes.
	 */
	protected void forgotPass(String email) {
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setTitle("Activating");
		pd.setMessage("Please wait");
		pd.setCancelable(false);

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Utilities.URL_ForgotPass + email, new AsyncHttpResponseHandler(){
			
			@Override
			public void onStart() {
				super.onStart();
				pd.show();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The server message is parsed and shown before the progress dialog is dismissed.
				parse_pass(new String(responseBody));
				if (pd.isShowing()) {
					pd.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				// A failure is only logged through the base class helpers; unlike the login
				// requests, no toast is shown.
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

	
	/**
	 * Reads "message" from each "result" element, so with several elements the last one wins. With
	 * no result element msg stays null, and showToastMessage receives null.
	 */
	protected void parse_pass(String string) {
		String msg = null;
		XMLParser parser = new XMLParser();
		try {

			Document doc = parser.getDomElement(string);
			NodeList nl = doc.getElementsByTagName("result");
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				msg = parser.getValue(e, "message");
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		tools.showToastMessage(msg);
	}
	
	
	/**
	 * Only the login button checks connectivity; registering needs no network at this point.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			if (tools.isConnectingToInternet()) {
				isFbLogin = false;
				loginProcess();
			} else {
				tools.showToastMessage("Please check your connectivity");
			}
			break;
		case R.id.btn_register:
			// isfb false with no fbdata extra, unlike the status-0 Facebook path in parse, which
			// sends both.
			Intent i = new Intent(this, ActivityRegister.class);
			i.putExtra("isfb", false);
			startActivity(i);
			break;
		default:
			break;
		}
		
	}
	
	
	
	
	
	
	private static final int REAUTH_ACTIVITY_CODE = 100;
	private Session.StatusCallback statusCallback;
	public static Session session;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(breceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		uiHelper.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	/**
	 * Hands the result of the Facebook login activity to the active session so it can finish
	 * opening and call statusCallback.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Session.getActiveSession().onActivityResult(this, requestCode,
				resultCode, data);
	}

	/**
	 * Only logs state changes; user data is fetched by SessionStatusCallback, which is the
	 * callback passed to the open calls.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	/**
	 * Called on every state change of the sessions opened in onClickLogin, but only an opened
	 * session triggers the Graph request.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if (session != null && session.isOpened()) {
				// Get the user's data.
				makeRequest(session);
			}

		}
	}

	/**
	 * An open session is closed and its token cleared first, so each tap asks for a fresh login.
	 * Trace: open becomes closed, which takes the else branch and calls openActiveSession; a
	 * created but unopened session takes openForRead with the email permission and SSO falling
	 * back to a dialog; with no active session nothing happens.
	 */
	private void onClickLogin() {
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			session.closeAndClearTokenInformation();

		}
		if (session != null) {

			if (!session.isOpened() && !session.isClosed()) {
				session.openForRead(new Session.OpenRequest(this).setPermissions(
						Arrays.asList("email")).setLoginBehavior(
						SessionLoginBehavior.SSO_WITH_FALLBACK)
						.setCallback(statusCallback));
			} else {
				Session.openActiveSession(this, true, statusCallback);
			}
		}
	}
	
	private void makeRequest(final Session session) {
		// Make an API call to get user data and define a 
		// new callback to handle the response.
		Request request = Request.newMeRequest(session, 
				new Request.GraphUserCallback() {
			@Override
			public void onCompleted(GraphUser user, Response response) {
				// A reply for a session that is no longer the active one is ignored, so an old
				// request cannot overwrite fbDatas.
				if (session == Session.getActiveSession()) {
					if (user != null) {
						String fbid = user.getId();
						String f_name = user.getFirstName();
						String l_name = user.getLastName();
						String dob = user.getBirthday();
						String gender = String.valueOf(user.getProperty("gender"));

						try {
							user.getInnerJSONObject().getString(
									"email");

						} catch (JSONException e) {
							e.printStackTrace();
						}
						// fbDatas must be set before the picture download, because the runnable
						// that follows it calls loginWithFb, which reads this object.
						fbDatas = new FacebookDatas(fbid, f_name, l_name, gender,
								dob);
						String urlFbProfileImage = "http://graph.facebook.com/"
								+ fbid + "/picture?type=large";
						loadFacebookPicture(urlFbProfileImage);
						
					}
				}
				// Checked separately from the user, so an error toast can appear whether or not a
				// user came back.
				if (response.getError() != null) {
					tools.showToastMessage("Network Error");
				}
			}
		});
		request.executeAsync();
	} 
	
	/**
	 * The URL is built by ContentReplace from URL_Login_fb, the Facebook id, the installation id
	 * and the device id. The reply goes through the same parse as password login.
	 */
	private void loginWithFb(String fbid) {
		pd = new ProgressDialog(ActivityLogin.this);
		pd.setTitle("Loading");
		pd.setMessage("Please wait");
		pd.setCancelable(false);
		String actualUrl = cr.replaceLoginFB(Utilities.URL_Login_fb,
				fbDatas.getFbid(), Utilities.installationID(),
				Utilities.secureIdAndroid(this));

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(actualUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				pd.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// On status 1, parse only starts the push subscription, so this dismissal can run
				// before that subscription finishes.
				parse(new String(responseBody));
				if (pd.isShowing()) {
					pd.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				debugThrowable(error);
				if (responseBody != null) {
					debugResponse(new String(responseBody));
				}
				if (pd.isShowing()) {
					pd.dismiss();
				}
				tools.showToastMessage("Network Error");
			}
		});
	}
	
	/**
	 * Logging only; it never changes the screen or starts a request.
	 */
	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		if (state.isOpened()) {
			Log.i(LOG_TAG, "Logged in...");
		} else if (state.isClosed()) {
			Log.i(LOG_TAG, "Logged out...");
		}
	}

	/**
	 * The download runs on a new thread because Android forbids network calls on the main thread.
	 * The entity is buffered before decoding. Whether or not the download succeeds, the final
	 * UI-thread runnable stores the bitmap and calls loginWithFb, so login goes ahead without a
	 * picture.
	 */
	public Bitmap loadFacebookPicture(final String url) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				ActivityLogin.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
					}
				});

				try {

					HttpGet httpRequest = new HttpGet(URI.create(url));
					HttpClient httpclient = new DefaultHttpClient();

					HttpResponse response = httpclient
							.execute(httpRequest);
					HttpEntity entity = response.getEntity();

					BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(
							entity);
					forfaebookbmap = BitmapFactory.decodeStream(bufHttpEntity
							.getContent());

					Log.e("cook", "sample bitmap image" + forfaebookbmap);
					// Aborting the request releases the connection once the bitmap has been
					// decoded from the buffer.
					httpRequest.abort();

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				ActivityLogin.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Published through the application class so later screens can use the
						// Facebook picture.
						SuperSub.fbProfilePic = forfaebookbmap;
						loginWithFb(fbDatas.getFbid());
					}
				});
			}
		}).start();
		return forfaebookbmap;
	}

	/**
	 * Trims both fields, so "  bob " is sent as "bob". The username is checked first, so when both
	 * fields are empty only its error is shown. Each value passes through replaceSpace before it
	 * is submitted.
	 */
	private void loginProcess() {
		imm.hideSoftInputFromWindow(ePasswrd.getWindowToken(), 0);
		String mUsername = eUserName.getText().toString().trim();
		String mPasswrd = ePasswrd.getText().toString().trim();

		eUserName.setError(null);
		ePasswrd.setError(null);
		if (mUsername.isEmpty()) {
			eUserName.setError("User Name");
			eUserName.requestFocus();
		} else if (mPasswrd.isEmpty()) {
			ePasswrd.setError("Password");
			ePasswrd.requestFocus();
		} else {
			submitLogin(cr.replaceSpace(mUsername), cr.replaceSpace(mPasswrd));
		}
	}

	/**
	 * Sends the form fields with the installation id and device id. onSuccess does not dismiss pd:
	 * parse dismisses it for status 0 or a missing status, and on status 1 the push callback in
	 * parseRegister does.
	 */
	private void submitLogin(String mUsername, String mPasswrd) {
		pd = new ProgressDialog(this);
		pd.setTitle("Loading");
		pd.setMessage("Please Wait");
		pd.setCancelable(false);
		RequestParams params = new RequestParams();
		params.put("user_action", "1001");
		params.put("username", mUsername);
		params.put("password", mPasswrd);
		params.put("object_id", Utilities.installationID());
		params.put("device_id", Utilities.secureIdAndroid(this));
		String actualUrl = Utilities.parentURL;
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(actualUrl, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				pd.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				parse(new String(responseBody));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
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
	 * Runs in two passes: the first reads the first "result" element and, on status 1, builds the
	 * SupportLogin; the second acts on the status. A NullPointerException or NumberFormatException
	 * in the first pass skips the rest of that pass but still leaves any status already read for
	 * the second.
	 */
	protected void parse(String response) {
		String mStatus = null, msg = "", mUserid = null, mUserName=null,mEmail=null,mFirstName=null,lati=null,longi=null;
		int modeValue = 0;
		String gender=null,mAge=null,mUserPhoto=null;

		loggedIn = new ArrayList<SupportLogin>();
		allregions = new ArrayList<AllRegions>();
		XMLParser parser = new XMLParser();

		Document doc;

		try {

			doc = parser.getDomElement(response);
			NodeList nl = doc.getElementsByTagName("result");
			Element e = (Element) nl.item(0);

			mStatus = parser.getValue(e, "user_status");
			msg = parser.getValue(e, "message");

			// The NumberFormatException from a non-numeric status is swallowed by the catch below.
			// The second pass parses the status again and logs it.
			if (Integer.parseInt(mStatus) == 1) {
				mUserid = parser.getValue(e, "user_id");
				mFirstName=parser.getValue(e, "first_name");
				String mLastname=parser.getValue(e, "last_name");
				mUserName=parser.getValue(e, "user_name");
				mEmail=parser.getValue(e, "user_email");				
				String mLocationName=parser.getValue(e, "location");
				mUserPhoto=parser.getValue(e, "user_photo");
				String mBio=parser.getValue(e, "bio");
				mAge=parser.getValue(e, "user_age");
				String passsword=parser.getValue(e, "user_password");
				String userPh=parser.getValue(e, "user_phone");
				gender=parser.getValue(e, "gender");
				String benchAvailable=parser.getValue(e, "bench_available");
				lati=parser.getValue(e, "latitude");
				longi=parser.getValue(e, "longitude");
				
				// Age example: "15" gives TAG_UNDER16, "16" gives TAG_OVER16, and "" throws,
				// leaving modeValue at 0 while the record is still built.
				try{
					if (Integer.parseInt(mAge) < 16) {
						modeValue = Pref_Const.TAG_UNDER16;
					} else if (Integer.parseInt(mAge) >= 16) {
						modeValue = Pref_Const.TAG_OVER16;
					}
		          }catch(NumberFormatException e1)
		            {
		        	  e1.printStackTrace();

		            }
				
				
				// A latitude or longitude that is not a number throws here and the catch below
				// drops the whole record silently.
				loggedIn.add(new SupportLogin(mStatus, mUserid, mFirstName,
						mLastname, mUserName, mEmail, mLocationName,
						mUserPhoto, mBio, mAge, passsword, userPh, modeValue,
						gender, benchAvailable, Double.valueOf(lati),
						Double.valueOf(longi)));

			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}catch (NumberFormatException e) {}

		// A null status means the reply could not be read, which is treated as a network error.
		if (mStatus != null) {
			try {
				if (Integer.parseInt(mStatus) == 1) {
					

					try {
						// If either value is not a number, the catch keeps whatever coordinates
						// the application class already held.
						SuperSub.lattitude = Double.valueOf(lati);
						SuperSub.longitude = Double.valueOf(longi);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}

					// Passed as the "bund" extra to whichever screen parseRegister opens next.
					toAllTabs = new Bundle();
					toAllTabs.putString("userid", mUserid);
					toAllTabs.putString("alert_type", Pref_Const.KEY_DEFAULT_ALERT);
					
					setpreference_login("login", true, this);
					setpreference("userid", mUserid, this);
					setpreference("user_email", mEmail, this);
					setpreference("user_fname", mFirstName, this);
					setpreference("user_photo", mUserPhoto, this);
					setpreference("gender", gender, this);
					setpreference("user_name", mUserName, this);

					if (isFbLogin) {
						setpreference_login("fb_login", true, this);
					} else {
						setpreference_login("fb_login", false, this);
					}

					// A non-numeric age stores no "under_over" value at all.
					try {
						if (Integer.parseInt(mAge) < 16) {
							setpreferenceAge("under_over", Pref_Const.TAG_UNDER16, this);
						} else if (Integer.parseInt(mAge) >= 16) {
							setpreferenceAge("under_over", Pref_Const.TAG_OVER16, this);
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}

					// Navigation continues only in the push-subscription callback, so this screen
					// stays open until that callback runs.
					parseRegister(mUserid, mUserName);

				} else if (Integer.parseInt(mStatus) == 0) {

					// A Facebook user unknown to the server is sent to registration with the
					// collected Facebook data.
					if (isFbLogin) {
						Intent i = new Intent(this, ActivityRegister.class);
						i.putExtra("isfb", true);
						i.putExtra("fbdata", fbDatas);
						startActivity(i);
					} else {
						tools.showToastMessage(msg);
					}
					if (pd.isShowing()) {
						pd.dismiss();
					}
				}

			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		} else {
			if (pd.isShowing()) {
				pd.dismiss();
			}
			tools.showToastMessage("Network Error");
		}
	}

	/**
	 * Writes each map entry as a string preference and saves them all with one synchronous commit.
	 */
	private void saveDetails(Map<String, String> loggedIn2) {
		SharedPreferences.Editor edit = sh_Pref.edit();
		for (String s : loggedIn2.keySet()) {
			edit.putString(s, loggedIn2.get(s));
		}
		edit.commit();
	}
	
	/**
	 * Tags the installation with "user_id_" plus the id, so id 42 gives "user_id_42", and
	 * subscribes to a channel of that same name. The installation save is not awaited; only the
	 * subscription result decides what happens next.
	 */
	private void parseRegister(String mUserid, String username) {
		ParseInstallation install = ParseInstallation.getCurrentInstallation();
		install.put("userid", "user_id_" + mUserid);
		install.put("UniqueId", Utilities.secureIdAndroid(this));
		install.saveInBackground();

		ParsePush.subscribeInBackground("user_id_" + mUserid, new SaveCallback() {
			@Override
			public void done(ParseException e) {
				if (e == null) {
					if (pd.isShowing()) {
						pd.dismiss();
					}
					// When show_tut is true the main tabs open directly; otherwise the tutorial
					// opens with from set to false. In both cases finish() follows, so Back does
					// not return to this login screen.
					if (getpreference_login("show_tut", ActivityLogin.this)) {
						
			        	  Intent i = new Intent(ActivityLogin.this, MainTabActivity.class);
			        	  i.putExtra("bund", toAllTabs);
			        	  startActivity(i);
			          }else{
			        	  Intent i = new Intent(ActivityLogin.this, ActivityTutorial.class);
			        	  i.putExtra("bund", toAllTabs);
			        	  i.putExtra("from", false);
			        	  startActivity(i);
			          }
			          finish();

					Log.d("com.parse.push", "successfully subscribed to the broadcast channel.");
				} else {
					if (pd.isShowing()) {
						pd.dismiss();
					}
					tools.showToastMessage("Please try again");
					Log.e("com.parse.push", "failed to subscribe for push", e);
				}
			}
		});

	}
	
	/**
	 * Depends on the "userid" preference written by parse, so it is only useful after a successful
	 * login.
	 */
	protected void startProfileFetching() {
		Intent i = new Intent(this, ServiceProfile.class);
		i.putExtra("userid", getpreference("userid", this));
		startService(i);
	}
}
