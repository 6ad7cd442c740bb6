/*
 * Runs one network round for a team chat: it either posts a message to a team or fetches all of
 * that team's messages, chosen by "sending" in the "bund" bundle. After a send, parse_send stores
 * the reply's message_exists number in SuperSub.message_exists. A send that is not initial then
 * broadcasts MSG_EXISTS and reloads when the value is "1". An initial send broadcasts
 * ACTION_RQST_DELETE_MSG and stops. The load parses "chat" entries into SupportTeamChatList items,
 * splitting send_date into date and time, and parses "device" entries into SupportDevices. It then
 * replaces SuperSub.allTeamChatMsgs and SuperSub.allDevices, broadcasts ACTION_RQST_CHAT and
 * stops.
 */
package com.selbebex.supersub.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.selbebex.supersub.app.SuperSub;
import com.selbebex.supersub.model.SupportDevices;
import com.selbebex.supersub.model.SupportTeamChatList;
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

public class ServiceGroupChat extends Service {

	String actualUrl;
	private boolean isRunning = false;
	private String LOG_TAG = "sub";
	
	private String mUserid;
	private String teamid;
	
	private boolean sending;
	private boolean initialMsg;
	private String content;
	Bundle bund;
	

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
		
		Log.d("schat", "service chat started......");
		
		// Same bundle handling as the request chat, except a team id takes the place of the
		// request id and no type is read.
		if(intent.hasExtra("bund")){
			bund = intent.getBundleExtra("bund");
			sending = bund.getBoolean("sending");
			if(sending){
				content = bund.getString("msg");
			}
			initialMsg = bund.getBoolean("initial");
			mUserid = bund.getString("userid");
			teamid = bund.getString("teamid");
			
			
			/**just for check details**/
			Log.v("schat", "-----------------------------------------------------------------------------");
			Log.i("schat", "---sending---------"+sending);
			Log.i("schat", "---content---------"+content);
			Log.i("schat", "---teamid---------"+teamid);
			Log.i("schat", "---initialMsg---------"+initialMsg);
			Log.i("schat", "---mUserid---------"+mUserid);
		}
		
		// A send posts the message; otherwise only the team's message list is fetched.
		if(!isRunning){
			if(sending)
				msgsOnline(mUserid,teamid,content,sending);
			else
				loadAllMessages(teamid, mUserid);
		}			
		
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isRunning = false;
	}

	/*----------------------------
	 * send new messages
	 * ------------------------*/
	private void msgsOnline(String mUserid, String teamid, String msg, final boolean sending){

		// The team id, user id and message text go into the send URL template. The post carries no
		// separate body parameters.
		actualUrl = ContentReplace.replaceGroupChat(Utilities.URL_SendTeamMSg, teamid, mUserid, msg);
		Log.i("schat", "---send message service---------"+actualUrl);

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(actualUrl, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// parse_send updates SuperSub.message_exists as a side effect before either
				// broadcast below is sent.
				String val = parse_send(new String(responseBody));
				if(!initialMsg){
					
					// MSG_EXISTS goes out on every successful send that is not initial, whatever
					// val is, and before the reload check.
					Intent broadcastintent = new Intent();
					broadcastintent.setAction(Pref_Const.KEY_FILTER+".MSG_EXISTS");
					sendBroadcast(broadcastintent);
					
					if("1".equals(val)){
						Log.i("schat", "---initialMsg---------"+initialMsg);
						Log.i("schat", "---actualUrl in get msg---------"+actualUrl);
						loadAllMessages(teamid, mUserid);
					}
				}else{
					
					// An initial send broadcasts a different action, then stops without reloading
					// the list.
					Intent broadcastintent = new Intent();
					broadcastintent.setAction(Pref_Const.KEY_FILTER+".ACTION_RQST_DELETE_MSG");					
					sendBroadcast(broadcastintent);
					
					Log.i("schat", "---initialMsg---------"+initialMsg);
					isRunning = false;
					Log.i("schat", "service chat send finishing......");
					stopSelf();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,	byte[] responseBody, Throwable error) {
				BaseActivity.debugThrowable(error);
				if (responseBody != null)
					BaseActivity.debugResponse(new String(responseBody));
				isRunning = false;
				Log.d("schat", "service send finishing...failure...");
				stopSelf();
			}

		});
	}
		
	
	/*----------------------------
	 * get all messages
	 * ------------------------*/
	protected void loadAllMessages(String teamid, String mUserid) {

		AsyncHttpClient client = new AsyncHttpClient();
		// The fetch URL is built from only the team id and the user id.
		String actualURl = ContentReplace.replaceGroupChatEachTeamMsg(Utilities.URL_GetEachTeamMsg, teamid, mUserid);
		client.post(actualURl, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,	byte[] responseBody) {
					// The shared lists are replaced before ACTION_RQST_CHAT is broadcast.
					parse_receive(new String(responseBody));
					
					Intent broadcastintent = new Intent();
					broadcastintent.setAction(Pref_Const.KEY_FILTER+".ACTION_RQST_CHAT");
					sendBroadcast(broadcastintent);
					
					isRunning = false;
					Log.i("schat", "service chat get finishing......");
					stopSelf();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					BaseActivity.debugThrowable(error);
					if (responseBody != null)
						BaseActivity.debugResponse(new String(responseBody));
					isRunning = false;
					Log.d("schat", "service chat get finishing.....failure.");
					stopSelf();
				}

		});

	}

	
	

	/*----------------------------
	 * parsing all chat messages
	 * ------------------------*/
	protected ArrayList<SupportTeamChatList> parse_receive(String response) {

		ArrayList<SupportTeamChatList> allMsgs = new ArrayList<SupportTeamChatList>();
		ArrayList<SupportDevices> receiversDevices = new ArrayList<SupportDevices>();
		
		
		XMLParser parser = new XMLParser();
		try {
			Document doc = parser.getDomElement(response);
			// Each "chat" element is one team message.
			NodeList nl = doc.getElementsByTagName("chat");
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				String message_id= parser.getValue(e, "message_id");	
				String team_id= parser.getValue(e, "team_id");	
				String sender_id= parser.getValue(e, "sender_id");	
				String message= parser.getValue(e, "message");
				String send_date= parser.getValue(e, "send_date");
				String senderName= parser.getValue(e, "senderName");	
				String sender_photo= parser.getValue(e, "sender_photo");	
				String team_title= parser.getValue(e, "team_title");	
				
				// send_date is split on whitespace, so "a b" becomes ["a", "b"]; index 0 fills the
				// date field and index 1 the time field. A value with no whitespace throws
				// ArrayIndexOutOfBoundsException, and a null one throws NullPointerException. Both
				// are caught by the outer handlers, which end the loop and keep the messages
				// already added.
				String[] DandT = seperateTimeDate(send_date);
				
				allMsgs.add(new SupportTeamChatList(message_id, team_id, sender_id, message, DandT[0], DandT[1], senderName, sender_photo, team_title));

			}

			
			try{
				// Device parsing has its own try, so a failure here keeps every chat message
				// already parsed, along with any devices added before the failure.
				NodeList nldeviece = doc.getElementsByTagName("device");
				for (int k = 0; k < nldeviece.getLength(); k++) {
					Element eP = (Element) nldeviece.item(k);
					String objectid = parser.getValue(eP, "object_id");
					String deviceid = parser.getValue(eP, "device_id");
					String user_id = parser.getValue(eP, "user_id");
					
					Log.i(LOG_TAG, "objID :: "+objectid);
					Log.i(LOG_TAG, "devID :: "+deviceid);
					Log.i(LOG_TAG, "user_id :: "+user_id);
					
					receiversDevices.add(new SupportDevices(objectid, deviceid, user_id));
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		// The old list is emptied, then replaced by the new one. After a parse failure the new
		// list may be partial or empty.
		SuperSub.allTeamChatMsgs.clear();
		SuperSub.allTeamChatMsgs = allMsgs;
		
		// If SuperSub.allDevices is null, clear() throws, the assignment is skipped, and the field
		// stays null.
		try{
			SuperSub.allDevices.clear();
			SuperSub.allDevices = receiversDevices;
		}catch(NullPointerException e){
			e.printStackTrace();
		}

		
		return allMsgs;
	}
	
	
	/**
	 * Returns all the whitespace-separated parts. Logging time[1] throws
	 * ArrayIndexOutOfBoundsException to the caller when there are fewer than two parts. With three
	 * or more parts, the caller uses only the first two.
	 */
	private String[] seperateTimeDate(String date){
		
		String[] time = date.split("\\s+");
		Log.d(LOG_TAG, "date : "+time[0]);
		Log.d(LOG_TAG, "date : "+time[1]);
		
		return time;
	}
	
	/*----------------------------
	 * parsing new message response
	 * ------------------------*/
	protected String parse_send(String response) {
		String value = null;
		String msgExists = null;
		XMLParser parser = new XMLParser();
		try {
			Document doc = parser.getDomElement(response);
			// Only the first "log" element is read for value, message, rep_id and message_exists.
			NodeList nl = doc.getElementsByTagName("log");
			Element e = (Element) nl.item(0);
			value = parser.getValue(e, "value");
			String msg = parser.getValue(e, "message");
			String repid = parser.getValue(e, "rep_id");
			msgExists  = parser.getValue(e, "message_exists");
			
			Log.d(LOG_TAG, msg);
			Log.d(LOG_TAG, repid);
			Log.d(LOG_TAG, "value----------------"+value);
			
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		try{
			// parseInt throws NumberFormatException for null or non-numeric text. That exception
			// is caught, so SuperSub.message_exists keeps its previous value when the tag is
			// missing or invalid.
			SuperSub.message_exists = Integer.parseInt(msgExists);
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		
		return value;
	}

		
}
