/*
 * Runs one network round for a request chat: it either posts a new message or fetches the whole
 * message list, chosen by the "sending" flag in the "bund" extra bundle. onStartCommand copies the
 * bundle values into fields, then calls msgsOnline or loadAllMessages. When a send that is not an
 * initial message gets a value of "1" back, it goes on to loadAllMessages. That fetch parses the
 * XML reply into SupportChats items, replaces the shared SuperSub.allchatmsgs list, broadcasts
 * ACTION_RQST_CHAT and stops the service.
 */
package com.selbebex.supersub.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.selbebex.supersub.app.SuperSub;
import com.selbebex.supersub.model.SupportChats;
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

public class RequestChats extends Service {

	String actualUrl;
	/**
	 * Checked in onStartCommand before a request starts. The network callbacks and onDestroy reset
	 * it to false.
	 */
	private boolean isRunning = false;
	private String LOG_TAG = "sub";
	
	private String mUserid;
	private String requestid;
	private String type;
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
		// If the intent has no "bund" extra, the fields keep their defaults or the values from an
		// earlier start of this instance, and the request below uses those.
		if(intent.hasExtra("bund")){
			bund = intent.getBundleExtra("bund");
			sending = bund.getBoolean("sending");
			// The message text is read only for a send. On a fetch, content keeps its previous
			// value, which only the send path uses.
			if(sending){
				content = bund.getString("msg");
			}
			initialMsg = bund.getBoolean("initial");
			mUserid = bund.getString("userid");
			requestid = bund.getString("requestid");
			type = bund.getString("type");
			
			
			/**just for check details**/
			Log.v("schat", "-----------------------------------------------------------------------------");
			Log.i("schat", "---sending---------"+sending);
			Log.i("schat", "---content---------"+content);
			Log.i("schat", "---requestid---------"+requestid);
			Log.i("schat", "---initialMsg---------"+initialMsg);
			Log.i("schat", "---mUserid---------"+mUserid);
		}
		
		// sending picks the branch: true posts the message, false only fetches the list.
		if(!isRunning){
			if(sending)
				msgsOnline(mUserid,requestid,content,type,sending);
			else
				loadAllMessages(requestid, mUserid, type);
		}			
		
		// With START_NOT_STICKY, the system does not recreate the service after its process is
		// killed until another startService call arrives.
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
	private void msgsOnline(String mUserid, String requestid, String msg, String type, final boolean sending){

		// The request id, user id, type and message text all go into the chat-send URL template.
		// The post below sends no separate body parameters.
		actualUrl = ContentReplace.replaceRequestChatSend(Utilities.URL_chatSend, requestid, mUserid, type, msg);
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
				// parse_send returns the "value" of the first "result" element, or null if a
				// NullPointerException stopped the parsing.
				String val = parse_send(new String(responseBody));
				// initialMsg sets the follow-up. If it is true, the service stops right away
				// without reloading. If it is false and the value is "1", the full list is
				// reloaded, and that load then stops the service.
				if(!initialMsg){
					// Calling equals on the literal avoids an exception when val is null. A reply
					// value of "1" triggers the reload; null or any other string does not.
					if("1".equals(val)){
						Log.i("schat", "---initialMsg---------"+initialMsg);
						Log.i("schat", "---actualUrl in get msg---------"+actualUrl);
						loadAllMessages(requestid, mUserid, type);
					}
				}else{
					Log.i("schat", "---initialMsg---------"+initialMsg);
					isRunning = false;
					Log.i("schat", "service chat send finishing......");
					stopSelf();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Failure only logs through the BaseActivity helpers. responseBody can be null
				// when no response arrived, which is why it is checked before building a String.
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
	protected void loadAllMessages(String reqstid, String muserid, final String type) {

		// The fetch URL is built from the parameters, and the callers pass the field values.
		String actualUrlGet = ContentReplace.replaceRequestChatRecive(Utilities.URL_chatGetAll,reqstid,muserid,type);

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(actualUrlGet, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,	byte[] responseBody) {
				// parse_receive runs before the broadcast, so SuperSub.allchatmsgs already holds
				// the new list when the action is sent. Its return value is not used here.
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
	protected ArrayList<SupportChats> parse_receive(String response) {

		ArrayList<SupportChats> allMsgs = new ArrayList<SupportChats>();

		XMLParser parser = new XMLParser();
		try {
			Document doc = parser.getDomElement(response);
			// Each "application" element is one message, and each of its fields is read by tag
			// name through XMLParser.getValue.
			NodeList nl = doc.getElementsByTagName("application");
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				String message_id= parser.getValue(e, "message_id");	
				String request_id= parser.getValue(e, "request_id");	
				String type= parser.getValue(e, "type");	
				String sender_id= parser.getValue(e, "sender_id");	
				String receiver_id= parser.getValue(e, "receiver_id");	
				String subject= parser.getValue(e, "subject");
				String message= parser.getValue(e, "message");
				Log.w("schat", "service chat coming msgs----------------"+message);
				String send_date= parser.getValue(e, "send_date");	
				String sender_status= parser.getValue(e, "sender_status");	
				String reciever_status= parser.getValue(e, "reciever_status");
				String senderName= parser.getValue(e, "senderName");	
				String sender_photo= parser.getValue(e, "sender_photo");
				String receiverName= parser.getValue(e, "receiverName");	
				String receiver_photo= parser.getValue(e, "receiver_photo");
				
				allMsgs.add(new SupportChats(message_id, request_id, type, sender_id, receiver_id, subject, message, send_date, sender_status, reciever_status, senderName, sender_photo, receiverName, receiver_photo));

			}
		} catch (NullPointerException e) {
			// A NullPointerException anywhere in the loop ends the parsing. Messages added before
			// it stay in the new list.
			e.printStackTrace();
		}
		// The old shared list is emptied before the reference is replaced, so anything still
		// holding the old list object sees it empty. If parsing failed, the shared list becomes
		// the partial or empty new list.
		SuperSub.allchatmsgs.clear();
		SuperSub.allchatmsgs = allMsgs;
		
		return allMsgs;
	}

	
	/*----------------------------
	 * parsing new message response
	 * ------------------------*/
	protected String parse_send(String response) {
		String value = null;
		XMLParser parser = new XMLParser();
		try {
			Document doc = parser.getDomElement(response);
			// Only the first "result" element is read. If there is none, item(0) is null.
			NodeList nl = doc.getElementsByTagName("result");
			Element e = (Element) nl.item(0);
			value = parser.getValue(e, "value");
			String msg = parser.getValue(e, "message");
			String repid = parser.getValue(e, "rep_id");
			
			Log.d(LOG_TAG, msg);
			Log.d(LOG_TAG, repid);
			Log.d(LOG_TAG, "value----------------"+value);
			
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		// The result is null when the exception struck before value was assigned.
		return value;
	}

		
}
