/*
 * Shows one team's details, which arrive in the "bund" extra, and lets the user ask to join that
 * team or to arrange a match against it with one of their own teams. onCreate reads the team and
 * the isSearch flag, finds the views, wires the buttons and fills the labels. isSearch and
 * teamDetail must be set before findviewsByIds and setDetails run, because both methods read them.
 * Join and match requests both go through sendRequest, which posts to the server and reads the XML
 * reply with parseRequest; when the request is new, it notifies the team owner's devices through
 * sendingPush and then closes the screen. A match request first opens ActivityOurTeams for a
 * result, and onActivityResult turns the chosen team into the request.
 */
package com.selbebex.supersub;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbebex.supersub.app.SuperSub;
import com.selbebex.supersub.model.SupportTeam;
import com.selbebex.supersub.utilis.BaseActivity;
import com.selbebex.supersub.utilis.ContentReplace;
import com.selbebex.supersub.utilis.Pref_Const;
import com.selbebex.supersub.utilis.Utilities;
import com.selbebex.supersub.xmlparse.XMLParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.ParseQuery;

import org.apache.http.Header;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ActivityTeamDetail extends BaseActivity {

	ImageView teamLogo, imgEdit;
	TextView teamName, captionName, location, howManyPlayers, teamTitle, textDistance,textGoalKeeper;
	Button iWtoJoin, arrangematch, btnInviteFriends,btnShareTeam;
	Utilities tools;
	Bundle bund;
	DisplayImageOptions options;

	/**
	 * Push payload built in onSuccess just before sendingPush sends it; it is replaced on each
	 * successful request.
	 */
	JSONObject request;

	SupportTeam teamDetail;
	/**
	 * True when the screen was opened from a search; it shows the join and arrange buttons and the
	 * distance label.
	 */
	private boolean isSearch;
	BroadcastReceiver breceiver;

	private String LOG_TAG = "sub";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_detail);
		getActionBar().hide();
		// Without this extra, teamDetail stays null, and the later reads of its fields in
		// findviewsByIds and setDetails throw.
		if (getIntent().hasExtra("bund")) {
			bund = getIntent().getBundleExtra("bund");
			teamDetail = (SupportTeam) bund.getSerializable("steam");
			isSearch = getIntent().getBooleanExtra("isSearch", false);
		}
		tools = new Utilities(this);

		findviewsByIds();

		arrangematch.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// A match needs one of the user's own teams to offer, so an empty list only shows
				// a toast.
				if (SuperSub.myTeams.size() != 0) {
					moveToDilaogActivity();
				} else
					tools.showToastMessage("You have no teams");
			}
		});

		iWtoJoin.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Open places are outfield slots minus pending requests; e.g. 5 slots and 5 or
				// more requests leave none, so no request is sent. A non-numeric count throws
				// here, since nothing catches it.
				if (Integer.parseInt(teamDetail.getOutfiled_count()) - Integer.parseInt(teamDetail.getRequests()) > 0) {
					sendRequest(teamDetail.getTeam_id(), false, "");
				} else {
					tools.showToastMessage("No more requests");
				}
			}
		});

		imgEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				moveToCreateTeam();
			}
		});

		btnInviteFriends.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ActivityTeamDetail.this, ActivityInviteFriends.class));	
			}
		});

		btnShareTeam.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tools.shareTeam(teamDetail.getTeam_title(),teamDetail.getLocation());	
			}
		});

		// Runs after findviewsByIds, because it uses the views and the image options set there.
		setDetails(teamDetail);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Pref_Const.KEY_FILTER + ".ACTION_RQST_FNSH");
		intentFilter.addAction(Pref_Const.KEY_FILTER + ".ACTION_RQST_FNSH_TEAM_DETAIL");

		// Either action closes this screen; the receiver is registered here and removed in
		// onDestroy, so the two calls must stay paired.
		breceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		registerReceiver(breceiver, intentFilter);
	}

	protected void moveToCreateTeam() {
		// The edit screen gets the same team under the same "steam" key and "bund" extra, plus
		// isEdit set to true.
		Bundle b = new Bundle();
		b.putSerializable("steam", teamDetail);
		Intent i = new Intent(this, ActivityCreateTeam.class);
		i.putExtra("bund", b);
		i.putExtra("isEdit", true);
		startActivity(i);
	}

	private void findviewsByIds() {
		teamLogo = (ImageView) findViewById(R.id.img_teamLOgo);
		teamName = (TextView) findViewById(R.id.textTeamName);
		captionName = (TextView) findViewById(R.id.textCaptionName);
		location = (TextView) findViewById(R.id.textloaction);
		howManyPlayers = (TextView) findViewById(R.id.textPlayers);
		teamTitle = (TextView) findViewById(R.id.teamtitle);
		textDistance = (TextView) findViewById(R.id.textDistance);
		iWtoJoin = (Button) findViewById(R.id.btn_iw_play);
		arrangematch = (Button) findViewById(R.id.arrange_match);
		imgEdit = (ImageView) findViewById(R.id.img_edit);
		textGoalKeeper = (TextView) findViewById(R.id.textGoalKeeper);
		btnInviteFriends = (Button) findViewById(R.id.btn_invite_friends);
		btnShareTeam = (Button) findViewById(R.id.btn_share_team);

		// A logo with an empty URI shows the default user drawable instead.
		options = new DisplayImageOptions.Builder().cacheOnDisc().showImageForEmptyUri(R.drawable.user).build();

		// Outside search mode only the invite button is set here; the join and arrange buttons
		// keep their layout visibility.
		if (isSearch) {
			iWtoJoin.setVisibility(View.VISIBLE);
			arrangematch.setVisibility(View.VISIBLE);
			btnInviteFriends.setVisibility(View.GONE);
		} else
			btnInviteFriends.setVisibility(View.VISIBLE);

		// Only the team's owner, matched by the stored user id, sees the edit and share controls.
		if (getpreference("userid", ActivityTeamDetail.this).contentEquals(teamDetail.getOwner_id())) {
			imgEdit.setVisibility(View.VISIBLE);
			btnShareTeam.setVisibility(View.VISIBLE);
		} else {
			imgEdit.setVisibility(View.GONE);
			btnShareTeam.setVisibility(View.GONE);
		}
	}

	private void setDetails(SupportTeam team) {
		teamTitle.setText(team.getTeam_title());
		imageLoader.displayImage(team.getTeam_logo(), teamLogo, options);
		teamName.setText(team.getTeam_title());
		captionName.setText(team.getCaptain_name());
		location.setText(team.getLocation());
		if (isSearch) {
			// Math.round returns a whole number, but it is stored in a float, so a distance of
			// "2.6" shows as "3.0 miles away".
			float dist = Math.round(Double.parseDouble(team.getDistance()));
			textDistance.setText(dist + " miles away");
		} else {
			textDistance.setVisibility(View.GONE);
		}

		try {
			// A server flag of "1" marks the team full, whatever the player counts say, and
			// disables joining.
			if (team.getTeamFul().contentEquals("1")) {
				howManyPlayers.setText(Html.fromHtml("<b>TEAM IS FULL</b>"));
				iWtoJoin.setAlpha(0.3f);
				iWtoJoin.setEnabled(false);
				textGoalKeeper.setVisibility(View.GONE);
			} else {
				// A negative difference, more requests than places, also shows a full team.
				int a = Integer.parseInt(team.getOutfiled_count()) - Integer.parseInt(team.getRequests());
				if (a > 0) {
					// Need Players
					howManyPlayers.setText(Html.fromHtml("NEED <b>" + a + " PLAYERS</b"));
					// A goalkeeper count of exactly 1 shows the goalkeeper line; any other value
					// hides it.
					if(Integer.parseInt(team.getGoalkeeper_count())==1){
						textGoalKeeper.setVisibility(View.VISIBLE);
						textGoalKeeper.setText(Html.fromHtml("NEED <b>Goal keeper</b"));
					}else{
						textGoalKeeper.setVisibility(View.GONE);
					}

					iWtoJoin.setAlpha(1);
					iWtoJoin.setEnabled(true);
				} else if (a <= 0) {
					iWtoJoin.setAlpha(0.3f);
					iWtoJoin.setEnabled(false);
					textGoalKeeper.setVisibility(View.GONE);
					howManyPlayers.setText(Html.fromHtml("<b>TEAM IS FULL</b>"));
				}

			}
		} catch (NumberFormatException e) {
			// A count that does not parse leaves the labels set up to that point and the rest
			// unchanged.
			e.printStackTrace();
		} catch (Exception e) {

		}
	}

	protected void moveToDilaogActivity() {
		startActivityForResult(new Intent(ActivityTeamDetail.this, ActivityOurTeams.class), Pref_Const.TAG_REQST);
	}

	/**
	 * teamid is this team for a join, or the user's own team for a match, where teamtitle names
	 * that team in the push text.
	 */
	protected void sendRequest(String teamid, final boolean isMatch, final String teamtitle) {
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setTitle("Request");
		pd.setMessage("Applying your request... ");
		pd.setCancelable(false);

		String actualUrl;
		if (isMatch) {
			// A match URL carries the current user, this team's owner, the user's chosen team and
			// this team.
			actualUrl = ContentReplace.replaceRequestMatch(Utilities.URL_MatchRequest, getpreference("userid", this), teamDetail.getOwner_id(), teamid, teamDetail.getTeam_id());
		} else {
			actualUrl = ContentReplace.replaceTeamRequest(Utilities.URL_TeamJoinRequest, getpreference("userid", this), teamid);
		}

		Log.i(LOG_TAG, "Actual Url >>>>>>>>>> " + actualUrl);

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(actualUrl, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				// The dialog shows when the post starts; it cannot be cancelled, so both onSuccess
				// and onFailure dismiss it.
				pd.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = parseRequest(new String(responseBody));
				if (pd.isShowing()) {
					pd.dismiss();
				}
				// parseRequest returns null when there is no result value, which is told as a
				// failed call; a 0 value means the request was already made.
				if (result == null)
					tools.showToastMessage("Network Error !");
				else if (Integer.parseInt(result) != 0) {
					// The push channel is "user_id_" followed by the owner's id; an owner id of 42
					// gives "user_id_42".
					final String userid = "user_id_" + teamDetail.getOwner_id();
					Log.e(LOG_TAG, "&&&&&&&&&&&&&&&&&&&&&&&" + userid);
					if (isMatch) {
						request = Utilities.returnJsonObject("Match Request - " + teamDetail.getTeam_title() + " Vs " + teamtitle, Pref_Const.KEY_ALRT_TYPE_RQST, teamDetail.getTeam_id());
					} else {
						request = Utilities.returnJsonObject("Request to join team - " + teamDetail.getTeam_title(), Pref_Const.KEY_ALRT_TYPE_RQST, teamDetail.getTeam_id());
					}
					Log.e(LOG_TAG, "&&&&&&&&&&&&JSON&&&&&&&&&&&" + request);
					sendingPush(request, userid);
					tools.showToastMessage("Successfully applied..");
					// The screen closes only after a new request succeeds; the "already applied"
					// and failure paths keep it open.
					finish();
				} else
					tools.showToastMessage("Already applied..");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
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
	 * Sends one push to every iOS installation on the owner's channel, then one push for each
	 * entry in the team's pushes list, limited to Android devices with that installation id. An
	 * empty list sends only the iOS push.
	 */
	protected void sendingPush(JSONObject pushRequest, final String userid) {

		ParseQuery<ParseInstallation> pushQuery1 = ParseInstallation.getQuery();
		pushQuery1.whereEqualTo("channels", userid); // Set our Installation
														// query
		pushQuery1.whereEqualTo("deviceType", "ios"); 
		ParsePush push1 = new ParsePush();
		push1.setQuery(pushQuery1); // Set our Installation query
		push1.setData(pushRequest);
		push1.sendInBackground();
		
		// Each iteration builds its own query, so each Android push reaches only the one
		// installation id named in that entry.
		for (int i = 0; i < teamDetail.getHowManyPushes().size(); i++) {
			Log.e("sub",
					"howmany pushes idd >>>>>>>>>>> "
							+ teamDetail.getHowManyPushes().get(i)
									.getInstallationid());
			ParseQuery<ParseInstallation> pushQuery = ParseInstallation.getQuery();
			pushQuery.whereEqualTo("channels", userid); // Set our Installation
																// query
			pushQuery
					.whereEqualTo("installationId",teamDetail.getHowManyPushes().get(i).getInstallationid());
			// Set installation id that is to be sent
			pushQuery.whereEqualTo("deviceType", "android"); 

			ParsePush push = new ParsePush();
			push.setQuery(pushQuery); // Set our Installation query
			push.setData(pushRequest);
			push.sendInBackground();
		}
	}

	/**
	 * Returns the "value" of the last "result" element in the XML. It returns null when there is
	 * no such element or the parse throws.
	 */
	protected String parseRequest(String response) {
		String value = null;
		NodeList nl;
		try {
			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(response);
			nl = doc.getElementsByTagName("result");

			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				parser.getValue(e, "message");
				value = parser.getValue(e, "value");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only replies to the team-picker request that carry data send a match request; the result
		// code is not checked.
		if (requestCode == Pref_Const.TAG_REQST && data != null) {
			String teamid = data.getStringExtra("fromTeamId");
			String fromTeamTitle = data.getStringExtra("fromTeamTitle");
			sendRequest(teamid, true, fromTeamTitle);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(breceiver);
	}
}
