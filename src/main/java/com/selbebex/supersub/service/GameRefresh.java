/*
 * Fetches the games posted for one user id in the background, stores the parsed result in the
 * app-wide SuperSub.posTedGames list and then stops itself. onStartCommand reads the "userid"
 * extra and sends one asynchronous POST. The response handler either parses the XML body and
 * broadcasts a refresh action, or logs the failure; both paths clear isRunning and call stopSelf.
 * The broadcast carries no extras, so a receiver has to read the shared field to see the new data.
 */
package com.selbebex.supersub.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.selbebex.supersub.app.SuperSub;
import com.selbebex.supersub.model.SupportPostedGames;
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

public class GameRefresh extends Service{

	/**
	 * Checked in onStartCommand before a request is sent, and cleared when a request ends or the
	 * service is destroyed.
	 */
	private boolean isRunning = false;
	private String mUserid;
	public GameRefresh() {
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("sub", "service started......");
		// The id is concatenated onto the request URL, so a missing extra puts the text "null" at
		// the end of the URL.
		mUserid = intent.getStringExtra("userid");
		if(!isRunning){
			loadPostedGames(mUserid);
		}
		// With START_NOT_STICKY the system does not restart the service if its process is killed,
		// so an interrupted refresh is dropped until something starts the service again.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isRunning = false;
	}

	private void loadPostedGames(String mUserid){
		AsyncHttpClient client = new AsyncHttpClient();
		// The POST has no body; the user id travels only in the URL.
		client.post(Utilities.URL_GamesAdded+mUserid, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// Parsing runs before the broadcast, so receivers find the shared list already
				// replaced, or unchanged if parsing failed. The bytes are decoded with the
				// platform default charset.
				parse(new String(arg2));
				Intent intent = new Intent();
				intent.setAction(Pref_Const.KEY_FILTER + ".ACTION_REFRSH");
				// Sent after every successful response, even when parse kept the old list, so
				// listeners reload whatever the shared field now holds.
				sendBroadcast(intent);
				isRunning = false;
				Log.i("sub", "service finishing......");
				stopSelf();
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				// No broadcast on failure, and the shared list keeps its previous contents. The
				// body can be null when no response arrived, hence the check below.
				BaseActivity.debugThrowable(arg3);
				if(arg2 != null) {
					BaseActivity.debugResponse(new String(arg2));
				}
				isRunning = false;
				Log.d("sub", "service finishing......");
				stopSelf();
			}
		});
	}
	
	/**
	 * Builds one SupportPostedGames per "game" element. A NullPointerException while parsing (an
	 * unreadable reply) is caught and leaves the shared list as it was.
	 */
	protected void parse(String result){
		ArrayList<SupportPostedGames> allPostedGames = new ArrayList<SupportPostedGames>();
		XMLParser parser = new XMLParser();
		try{ 
			Document doc = parser.getDomElement(result); // getting DOM element
			NodeList nl = doc.getElementsByTagName("game");
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				String mGameId = parser.getValue(e, "game_id");
				String mGameTitle = parser.getValue(e, "game_title");
				String mGameDesc = parser.getValue(e, "game_desc");
				String mGameLocationid = parser.getValue(e, "location_id");
				String mGameDate = parser.getValue(e, "game_date");
				String mGameTime = parser.getValue(e, "kick_off_time");
				String mGameAge = parser.getValue(e, "game_age_option");
				String mGamePlayerOptionid = parser.getValue(e, "players_option_id");
				String mGameStatus = parser.getValue(e, "game_status");
				String mGameAddedDate = parser.getValue(e, "game_added_date");
				String mGameUserId = parser.getValue(e, "user_id");
				String mGameLocation = parser.getValue(e, "location");
				String mGamePlayerOption = parser.getValue(e, "player_option");
				String mGameRqst = parser.getValue(e, "game_application");
				String mGameRqstCount = parser.getValue(e, "game_application_cnt");
				// The fifteen strings are positional and must stay in the order the
				// SupportPostedGames constructor takes them, or fields are swapped without any
				// error.
				allPostedGames.add(new SupportPostedGames(mGameId, mGameTitle, mGameDesc, mGameLocationid, mGameDate, mGameTime, mGameAge, mGamePlayerOptionid, mGameStatus, mGameAddedDate, mGameUserId, mGameLocation, mGamePlayerOption, mGameRqst, mGameRqstCount));
			}
			
		}catch (NullPointerException e) {
			e.printStackTrace();
			return;
		}
		// This runs even when nothing parsed, so an empty reply sets the shared list to empty.
		SuperSub.posTedGames = allPostedGames;
	}
}
