/*
 * Shows one game's details fetched as XML from the server, and lets the user ask to join the game
 * or, in edit mode, edit or share it. onCreate reads the game id and edit flag from the intent
 * bundle and builds the views, then loadGameDetail posts for the detail. parse fills gameDetail,
 * the creator id and the device list, and the success handler renders them. The join button calls
 * sendRequest, whose XML reply parseRequest reads; a non-zero value makes sendingPush notify the
 * creator through Parse. A receiver registered in onCreate and removed in onDestroy closes the
 * screen when the request flow broadcasts that it has finished.
 */
package com.selbebex.supersub;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbebex.supersub.model.SupportDevices;
import com.selbebex.supersub.model.SupportFindGames;
import com.selbebex.supersub.utilis.BaseActivity;
import com.selbebex.supersub.utilis.ContentReplace;
import com.selbebex.supersub.utilis.Pref_Const;
import com.selbebex.supersub.utilis.Utilities;
import com.selbebex.supersub.xmlparse.XMLParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.http.Header;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ActivityGameDetail extends BaseActivity {

	private String LOG_TAG = "sub";
	/**
	 * Device entries read from the last game detail by parse; sendingPush sends one Android push
	 * for each entry.
	 */
	public ArrayList<SupportDevices> howManyPushes;

	BroadcastReceiver breceiver;
	TextView tv_Creater, tv_Content, tv_Date, tv_Venue, tv_Time, tv_gametitle,
			tv_goalkeeper, tv_players;
	ImageView img_edit;
	/**
	 * Stays null until a detail response parses to at least one game element, so every button
	 * handler checks it first.
	 */
	SupportFindGames gameDetail;
	Utilities tools;

	ImageView img_Creater;

	Button bIWtoPlay;
	JSONObject request;
	DisplayImageOptions options;

	String mGameId;
	Bundle b;

	private Button btnShareGame;

	/**
	 * Set in onCreate, so it points at the most recently created instance of this screen.
	 */
	public static ActivityGameDetail context;

	private static String mGameUserParseId;

	/**
	 * Creator user id from the parsed detail; sendRequest turns an id of 42 into the push channel
	 * "user_id_42".
	 */
	private String createrId;

	/**
	 * When true, the screen is in edit mode: the join button is hidden and the edit and share
	 * controls are shown.
	 */
	public boolean isEdit;

	LinkedList<String> channels = new LinkedList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_detail);

		getActionBar().hide();
		context = this;
		// Without the "bund" extra, isEdit stays false and mGameId stays null, so the detail URL
		// ends in "null".
		if (getIntent().hasExtra("bund")) {
			b = getIntent().getBundleExtra("bund");
			isEdit = b.getBoolean("isEdit");

			mGameId = b.getString("gameid");
			Log.d(LOG_TAG, "game id " + "******************"
					+ mGameId);
		}

		tools = new Utilities(this);

		// Must run after isEdit is read above, because initiateUi picks which buttons are visible
		// from it.
		initiateUi();

		// When offline, nothing is requested and no message is shown, so gameDetail stays null and
		// the buttons do nothing useful.
		if (tools.isConnectingToInternet()) {
			loadGameDetail();

		}

		bIWtoPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (tools.isConnectingToInternet()) {
					// The request needs the loaded game: its title and creator go into the push.
					if (gameDetail != null)
						sendRequest();
					else
						tools.showToastMessage("Network Error !");

				} else {
					tools.showToastMessage("Check your connectivity");
				}

			}
		});

		btnShareGame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// gameDetail is null until loadGameDetail succeeds; until then there is nothing to
				// share.
				if (gameDetail != null)
					tools.shareGame(gameDetail.getmGameTitle(),
							gameDetail.getmGameLocation(),
							gameDetail.getmGameDate(), gameDetail.getmGameTime());
			}
		});
		img_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (gameDetail != null)
					moveToCreateGameActivity();

			}
		});

		// closes this screen when the request flow broadcasts that it has finished
		IntentFilter intentFilter = new IntentFilter();
		// The action is the shared key prefix plus ".ACTION_RQST_FNSH", so the sender must build
		// the same string.
		intentFilter.addAction(Pref_Const.KEY_FILTER + ".ACTION_RQST_FNSH");
		breceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		registerReceiver(breceiver, intentFilter);
	}

	private void moveToCreateGameActivity() {
		Bundle bund = new Bundle();
		bund.putBoolean("isEdit", true);
		bund.putString("userid", getpreference("userid", this));
		// Passes the whole parsed game so the edit screen can prefill its fields; the edit button
		// calls this only once the detail has loaded.
		bund.putSerializable("data", gameDetail);
		Intent i = new Intent(this, ActivityAddGame.class);
		i.putExtra("bund", bund);
		startActivity(i);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(breceiver);
	}

	private void initiateUi() {
		img_Creater = (ImageView) findViewById(R.id.img_gameCreater);
		tv_Creater = (TextView) findViewById(R.id.textCreaterName);
		tv_Content = (TextView) findViewById(R.id.textCreaterDesc);
		tv_Date = (TextView) findViewById(R.id.text_date);
		tv_Time = (TextView) findViewById(R.id.text_time);
		tv_Venue = (TextView) findViewById(R.id.text_venue);
		tv_gametitle = (TextView) findViewById(R.id.gametitle);

		bIWtoPlay = (Button) findViewById(R.id.btn_iw_play);
		tv_players = (TextView) findViewById(R.id.textPlayers);
		tv_goalkeeper = (TextView) findViewById(R.id.textGoalKeeper);

		img_edit = (ImageView) findViewById(R.id.img_edit);
		btnShareGame = (Button) findViewById(R.id.btn_share_game);

		// Edit mode shows the edit and share controls in place of the join button; normal mode is
		// the reverse.
		if (isEdit) {
			bIWtoPlay.setVisibility(View.GONE);
			img_edit.setVisibility(View.VISIBLE);
			btnShareGame.setVisibility(View.VISIBLE);
		} else {
			bIWtoPlay.setVisibility(View.VISIBLE);
			img_edit.setVisibility(View.GONE);
			btnShareGame.setVisibility(View.GONE);
		}
		// Images are cached on disc, and an empty photo URI shows the default user drawable.
		options = new DisplayImageOptions.Builder().cacheOnDisc()
				.showImageForEmptyUri(R.drawable.user).build();
	}

	/**
	 * Posts a join request for mGameId on behalf of the stored user id, with a non-cancelable
	 * dialog shown from onStart until a reply or failure arrives.
	 */
	protected void sendRequest() {

		final ProgressDialog pd = new ProgressDialog(ActivityGameDetail.this);
		pd.setTitle("Request");
		pd.setMessage("Applying your request... ");
		pd.setCancelable(false);

		// The request URL is a template with the game id and user id put in by ContentReplace.
		String actualUrl = ContentReplace.replaceRequestgame(
				Utilities.URL_GameRequest, mGameId,
				getpreference("userid", ActivityGameDetail.this));

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(actualUrl, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				pd.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// The dialog is dismissed before the result is checked, so it closes on every
				// outcome.
				String result = parseRequest(new String(responseBody));
				if (pd.isShowing()) {
					pd.dismiss();
				}

				// parseRequest returns null when no result element is found: the request failed.
				if (result == null) {
					tools.showToastMessage("Network Error !");
					return;
				}
				// A value of 0 means the user had already applied.
				if (Integer.parseInt(result) != 0) {

					// The creator's channel name is built the same way it is matched in
					// sendingPush.
					String userid = "user_id_" + createrId;
					Log.e(LOG_TAG,
							"&&&&&&&&&&&&&&&&&&&&&&&" + userid);

					// The payload carries the alert text with the game title, the request alert
					// type and the game id.
					request = Utilities.returnJsonObject("Request to join game - "
							+ gameDetail.getmGameTitle(), Pref_Const.KEY_ALRT_TYPE_RQST, mGameId);
					Log.e(LOG_TAG, "&&&&&&&&&&&&JSON&&&&&&&&&&&"
							+ request);
					sendingPush(request,userid);

					tools.showToastMessage("Successfully applied..");

				} else {
					tools.showToastMessage("Already applied..");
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

	/**
	 * Sends pushData as one push to iOS installations subscribed to the userid channel, then as
	 * one push per entry in howManyPushes to Android installations on that channel. All sends run
	 * in the background and their results are not checked.
	 */
	protected void sendingPush(JSONObject pushData, String userid) {

		ParseQuery<ParseInstallation> pushQuery2 = ParseInstallation
				.getQuery();
		pushQuery2.whereEqualTo("channels", userid);
		// The iOS push needs no installation id, so a single query reaches every iOS device on the
		// channel.
		pushQuery2.whereEqualTo("deviceType", "ios");
		ParsePush push2 = new ParsePush();
		push2.setQuery(pushQuery2);
		push2.setData(pushData);
		push2.sendInBackground();

		// Each Android push also matches the entry's installation id, so an empty device list
		// means no Android device is notified.
		for (int i = 0; i < howManyPushes.size(); i++) {

			ParseQuery<ParseInstallation> pushQuery = ParseInstallation
					.getQuery();
			pushQuery.whereEqualTo("channels", userid);
			pushQuery.whereEqualTo("installationId", howManyPushes.get(i)
					.getInstallationid());
			pushQuery.whereEqualTo("deviceType", "android");

			ParsePush push = new ParsePush();
			push.setQuery(pushQuery);
			push.setData(pushData);
			push.sendInBackground();
		}
	}

	/**
	 * Returns the text of the "value" child of the reply's "result" element, or null when the
	 * reply has no such element or cannot be parsed.
	 */
	protected String parseRequest(String response) {

		String value = null;
		try {
			XMLParser parser = new XMLParser();
			NodeList nl = parser.getDomElement(response).getElementsByTagName(
					"result");
			for (int i = 0; i < nl.getLength(); i++) {

				Element e = (Element) nl.item(i);

				parser.getValue(e, "message");
				// With several result elements, the value of the last one is returned.
				value = parser.getValue(e, "value");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Posts for the game whose id is appended to the detail URL, parses the reply and fills the
	 * views; on failure it only logs and closes the dialog.
	 */
	private void loadGameDetail() {
		final ProgressDialog pd = new ProgressDialog(ActivityGameDetail.this);
		pd.setTitle("Loading");
		pd.setMessage("Please wait");
		pd.setCancelable(false);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Utilities.URL_GameDetail + mGameId,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						pd.show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						// parse also refreshes createrId and howManyPushes, which sendRequest
						// relies on later.
						gameDetail = parse(new String(responseBody));
						if (pd.isShowing()) {
							pd.dismiss();
						}

						if (gameDetail != null) {

							loadPhoto(gameDetail.getmGameUserPhoto());
							tv_Creater.setText(gameDetail.getmGameUserName()
									+ "\t(" + gameDetail.getmGameGender() + ")");
							tv_Content.setText(gameDetail.getmGameDesc());
							// Each hyphen in the date becomes a slash for display.
							tv_Date.setText(gameDetail.getmGameDate().replaceAll(
									"-", "/"));
							tv_Venue.setText(gameDetail.getmGameLocation());
							tv_Time.setText(gameDetail.getmGameTime());
							tv_gametitle.setText(gameDetail.getmGameTitle());
							// A goal_keeper_count of 1 shows the goalkeeper line; any other number
							// hides it.
							if (Integer
									.parseInt(gameDetail.getGoalkeeper()) == 1) {
								tv_goalkeeper.setVisibility(View.VISIBLE);
								tv_goalkeeper.setText(Html
										.fromHtml("NEED <b>Goal Keeper</b"));
							} else {
								tv_goalkeeper.setVisibility(View.GONE);
							}

							// Open places are players_option_id minus game_member_cnt: 10 and 7
							// give "NEED 3 PLAYERS", while 10 and 12 give -2 and leave the text
							// unchanged.
							if ((Integer.parseInt(
									gameDetail.getPlayeroptions())
									- Integer.parseInt(gameDetail.getGame_member_cnt())) >= 0) {
								tv_players
										.setText(Html.fromHtml("NEED <b>"
												+ (Integer
														.parseInt(gameDetail
																.getPlayeroptions()) - Integer
														.parseInt(gameDetail
																.getGame_member_cnt()))
												+ " PLAYERS</b"));
							}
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

					}
				});
	}

	// load profile photo asynchronously using UI loader
	void loadPhoto(String uri) {
		// Loads through the image loader inherited from BaseActivity; the creator image is set
		// only when a bitmap arrives.
		imageLoader.loadImage(uri, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				if (loadedImage != null)
					img_Creater.setImageBitmap(loadedImage);
			}
		});

	}

	/**
	 * Builds a SupportFindGames from the reply's "game" elements and refills howManyPushes from
	 * their "device" children. It returns null when no game element is found.
	 */
	protected SupportFindGames parse(String response) {

		SupportFindGames tempGames = null;
		XMLParser parser = new XMLParser();
		// Reset on every parse, so the device list always matches the last game detail loaded.
		// sendingPush reads this list, so a join request uses the devices of this screen's game.
		howManyPushes = new ArrayList<SupportDevices>();
		try {
			Document doc = parser.getDomElement(response); // getting DOM element

			// Each game element overwrites tempGames and createrId, so with several games the last
			// one wins.
			NodeList nl = doc.getElementsByTagName("game");
			for (int i = 0; i < nl.getLength(); i++) {

				Element e = (Element) nl.item(i);
				String mGameId = parser.getValue(e, "game_id");
				String mGameTitle = parser.getValue(e, "game_title");
				String mGameDesc = parser.getValue(e, "game_desc");
				String mGameLocation = parser.getValue(e, "location");
				String mGameDate = parser.getValue(e, "game_date");
				String mGameTime = parser.getValue(e, "kick_off_time");
				// Stored in a field, not a local, because sendRequest later builds the creator's
				// push channel from it.
				createrId = parser.getValue(e, "user_id");

				String mGameUserName = parser.getValue(e, "username");
				String mGameUserPhoto = parser.getValue(e, "user_photo");
				String mGameUserGender = parser.getValue(e, "gender");
				String playeroptions = parser.getValue(e,
						"players_option_id");
				String goalkeeper = parser.getValue(e,
						"goal_keeper_count");
				String game_member_cnt = parser.getValue(e,
						"game_member_cnt");

				String latitude = parser.getValue(e, "latitude");
				String longitude = parser.getValue(e, "longitude");
				/*********** Parse insertion ****/
				NodeList nlParse = e.getElementsByTagName("device");
				String objectid, deviceid;

				for (int j = 0; j < nlParse.getLength(); j++) {
					Element eP = (Element) nlParse.item(j);

					objectid = parser.getValue(eP, "object_id");
					deviceid = parser.getValue(eP, "device_id");

					Log.i(LOG_TAG, "objID :: " + objectid);
					Log.i(LOG_TAG, "devID :: " + deviceid);
					howManyPushes.add(new SupportDevices(objectid, deviceid));
				}

				Log.d(LOG_TAG,
						"content " + "******************" + mGameDesc);
				// Latitude and longitude text is read as doubles, so "12.5" becomes 12.5; text
				// that is not a number throws before this game is stored.
				tempGames = new SupportFindGames(mGameId, mGameTitle, mGameDesc,
						mGameDate, mGameTime, createrId, mGameLocation,
						mGameUserName, mGameUserPhoto, mGameUserGender,
						playeroptions, goalkeeper, game_member_cnt,
						Double.parseDouble(latitude),
						Double.parseDouble(longitude));

			}
		} catch (NullPointerException e) {
			// Only null-pointer and number-format errors are caught. Either one leaves tempGames
			// as the last game built before the error, or null, while the devices and creator id
			// read so far are kept.
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return tempGames;

	}

}
