/*
 * Refreshes one user's team list in the background. onStartCommand takes the id from the "userid"
 * extra and, unless a request is already pending, posts to the my-teams URL. On success the XML
 * body is parsed into SupportTeam objects that replace the static SuperSub.myTeams list, a refresh
 * broadcast goes out, and the service stops itself. On failure it only logs and stops, leaving the
 * list untouched and sending no broadcast. The isRunning flag keeps repeated starts from sending
 * overlapping requests.
 */
package com.selbebex.supersub.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.selbebex.supersub.app.SuperSub;
import com.selbebex.supersub.model.SupportTeam;
import com.selbebex.supersub.utilis.BaseActivity;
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

//created team refresh service
public class TeamRefresh extends Service {

	private String mUserid;
	/**
	 * True from the moment a request is sent until its success or failure callback runs, or until
	 * the service is destroyed.
	 */
	private boolean isRunning = false;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("sub", "service started......");
		mUserid = intent.getStringExtra("userid");
		// A start that arrives while a request is pending still overwrites mUserid but sends
		// nothing, so the pending result belongs to the earlier id.
		if (!isRunning)
			loadMyTeams(mUserid);
		// After killing the service the system does not recreate it on its own, so a lost refresh
		// waits for the next explicit start.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isRunning = false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void loadMyTeams(String mUserid) {
		isRunning = true;
		AsyncHttpClient client = new AsyncHttpClient();
		// The id is appended straight after the base URL's last character, with no separator or
		// encoding.
		client.post(Utilities.URL_MYTeams + mUserid,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(final int stasusCode,
							final Header[] headers, final byte[] responseBody) {

						// Parsing runs before the broadcast, so receivers that read
						// SuperSub.myTeams when it arrives already see the new list.
						parse(new String(responseBody));

						// Refreshing list
						Intent broadcastintent = new Intent();
						// With KEY_FILTER's default value the action is
						// com.selbebex.supersub.ACTION_REFRSH_TEAM, and receivers must register
						// that exact string.
						broadcastintent.setAction(Pref_Const.KEY_FILTER+".ACTION_REFRSH_TEAM");
						sendBroadcast(broadcastintent);

						isRunning = false;
						Log.i("sub", "service finishing......");
						stopSelf();
					}

					@Override
					public void onFailure(final int statusCode,
							final Header[] headers, final byte[] responseBody,
							final Throwable error) {
						BaseActivity.debugThrowable(error);
						if (responseBody != null) {
							BaseActivity.debugResponse(new String(responseBody));
						}
						isRunning = false;
						Log.d("sub", "service finishing......");
						stopSelf();
					}
				});
	}

	protected void parse(String xmlString) {
		final ArrayList<SupportTeam> allPostedTeams = new ArrayList<SupportTeam>();
		XMLParser parser = new XMLParser();

		try {

			Document doc = parser.getDomElement(xmlString); // getting DOM element

			NodeList nl = doc.getElementsByTagName("team");

			for (int i = 0; i < nl.getLength(); i++) {

				Element e = (Element) nl.item(i);

				String team_id = parser.getValue(e, "team_id");
				String team_title = parser.getValue(e, "team_title");
				String captain_name = parser.getValue(e, "captain_name");
				String team_short_des = parser.getValue(e, "team_short_des");
				String location = parser.getValue(e, "location");
				String team_logo = parser.getValue(e, "team_logo");
				String owner_id = parser.getValue(e, "owner_id");
				String outfiled_count = parser.getValue(e, "outfiled_count");
				String team_status = parser.getValue(e, "team_status");
				String team_added_date = parser.getValue(e, "team_added_date");
				String tlatitude = parser.getValue(e, "tlatitude");
				String tlongitude = parser.getValue(e, "tlongitude");
				String distance = parser.getValue(e, "distance");
				String goalkeeper_count = parser.getValue(e,
						"goalkeeper_count");
				String total_team_members = parser.getValue(e,
						"total_team_members");
				String isTeamFul = parser.getValue(e, "team_full");

				allPostedTeams.add(new SupportTeam(team_id, team_title,
						captain_name, team_short_des, location, team_logo,
						owner_id, outfiled_count, team_status,
						team_added_date, tlatitude, tlongitude, distance,
						goalkeeper_count, total_team_members, isTeamFul));

			}

		} catch (NullPointerException e) {
			e.printStackTrace();
			// Returns without assigning, so SuperSub.myTeams keeps its previous list, while
			// onSuccess still sends the refresh broadcast.
			return;
		}
		// Assigned only after the loop ends, so the shared field never points at a half-filled
		// list; a reply with no team elements gives an empty list.
		SuperSub.myTeams = allPostedTeams;
	}

}
