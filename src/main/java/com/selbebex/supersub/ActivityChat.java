/*
 * Shows and sends the messages of one request thread, which is of game, match or on-bench type.
 * onCreate reads the thread's ids and device lists from the "bund" bundle, stores them in
 * preferences and fetches the history over HTTP. parse_receive then fills the shared
 * SuperSub.allchatmsgs list and binds a new adapter. A broadcast receiver re-binds the adapter to
 * that shared list whenever the chat action is broadcast. Sending a message pushes a Parse
 * notification to the other participant's devices and hands the text to the RequestChats service.
 * The type field must be set before initiaateUi, the send path and onPause, because all of them
 * branch on it.
 */
package com.selbebex.supersub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selbebex.supersub.adapter.AdapterChatMessage;
import com.selbebex.supersub.app.SuperSub;
import com.selbebex.supersub.model.SupportChats;
import com.selbebex.supersub.model.SupportDevices;
import com.selbebex.supersub.service.LoadAllMessages;
import com.selbebex.supersub.service.RequestChats;
import com.selbebex.supersub.utilis.BaseActivity;
import com.selbebex.supersub.utilis.ContentReplace;
import com.selbebex.supersub.utilis.Pref_Const;
import com.selbebex.supersub.utilis.Utilities;
import com.selbebex.supersub.xmlparse.XMLParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.ParseQuery;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ActivityChat extends BaseActivity {

	/**
	 * Device lists taken from the bundle; loadServiceSend uses the other participant's list to
	 * address push notifications.
	 */
	ArrayList<SupportDevices> sendersDevices;
	ArrayList<SupportDevices> receiversDevices;
	BroadcastReceiver bReceiver;

	/**
	 * Only set for on-bench threads, where they become the header title.
	 */
	private String senderName, receiverName;
	/**
	 * parse_receive overwrites these with the values from the last parsed message; the header
	 * click then uses them.
	 */
	String sender_photo, receiver_photo;

	private String requestid, type, receiverid, senderid, userid, teamTitle,
			otherTeam,receiveridForPush;
	private String msg;
	private boolean sending;
	TextView meaasgeName;
	Bundle parameters;
	ListView listChat;
	LinearLayout sendChat;
	EditText chatBox;
	AdapterChatMessage adapter;
	Utilities tools;
	JSONObject request;
	private String LOG_TAG = "sub";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		getActionBar().hide();

		// All thread state comes from this bundle. initiaateUi, the send path and onPause read
		// type and the ids, so they rely on this branch having run.
		if (getIntent().hasExtra("bund")) {
			userid = getpreference("userid", this);
			parameters = getIntent().getBundleExtra("bund");
			requestid = parameters.getString("requestid");
			type = parameters.getString("type");
			teamTitle = parameters.getString("title");
			if (type.contentEquals(Pref_Const.TAG_MATCH_TYPE))
				otherTeam = parameters.getString("otherteam");

			if (type.contentEquals(Pref_Const.TAG_ONBENCH_TYPE)) {
				senderName = parameters.getString("senderName");
				receiverName = parameters.getString("receiverName");
			}

			receiverid = parameters.getString("receiverid");
			senderid = parameters.getString("senderid");

			sendersDevices = (ArrayList<SupportDevices>) parameters.getSerializable("SDevices");
			receiversDevices = (ArrayList<SupportDevices>) parameters.getSerializable("RDevices");

			// Stores the current type and request id. The per-type call also records the request
			// id under a key that depends on the type.
			setpreference("type", type, this);
			setpreference("abcd", requestid, this);

			if (type.contentEquals(Pref_Const.TAG_GAME_TYPE)) {
				setpreference_game("abcd", requestid, this);
			} else if (type.contentEquals(Pref_Const.TAG_MATCH_TYPE)) {
				setpreference_team("zxcv", requestid, this);
			} else if (type.contentEquals(Pref_Const.TAG_ONBENCH_TYPE)) {
				setpreference_onbench("oops", requestid, this);
			}
			
			Log.v("schat", "--------------------chat Activity-----------------------");
			Log.d("schat", "---------request id-------" + requestid);
			Log.d("schat", "---------type-------" + type);
			Log.d("schat", "---------teamTitle-------" + teamTitle);
			Log.d("schat", "---------type-------" + type);
			Log.e("schat", "-------receiversDevices------------" +receiversDevices.size());
			
		}
		tools = new Utilities(this);
		initiaateUi();
		// History is only fetched when connected; otherwise the list stays empty until a broadcast
		// brings messages.
		if (tools.isConnectingToInternet())
			loadAllMessages(userid, requestid, type);

		sendChat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String msg = chatBox.getText().toString().trim();
				// Input that is empty after trimming is ignored. The box is cleared before
				// sending, and the text goes through ContentReplace.replaceSpace first.
				if (!msg.isEmpty()) {
					chatBox.setText("");
					loadServiceSend(ContentReplace.replaceSpace(msg));
				}
			}
		});

		meaasgeName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the other participant's details: if the current user is the sender, the
				// receiver's photo and id are used, otherwise the sender's.
				if (userid.contentEquals(senderid))
					startDetailActivity(receiver_photo, receiverid);
				else
					startDetailActivity(sender_photo, senderid);
			}
		});

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Pref_Const.KEY_FILTER + ".ACTION_RQST_CHAT");

		// On the chat broadcast, points the adapter at the shared message list and refreshes it on
		// the UI thread. An empty shared list leaves the display unchanged, and any exception is
		// printed.
		bReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					if (SuperSub.allchatmsgs.size() > 0) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								adapter.allChats = SuperSub.allchatmsgs;
								Log.e("schat", "-------Activity chat---- msgssize-----adapter-------" + adapter.allChats.size());
								adapter.notifyDataSetChanged();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.e("schat", "-------Activity chat---- broadcast received------------");
				Log.e("schat", "-------Activity chat---- msgssize------------"+ SuperSub.allchatmsgs.size());
			}
		};
		// Registered here and unregistered in onDestroy, so it listens for the whole life of the
		// activity.
		registerReceiver(bReceiver, intentFilter);
	}

	private void initiaateUi() {
		listChat = (ListView) findViewById(R.id.listChatMsgs);
		meaasgeName = (TextView) findViewById(R.id.messageName);
		sendChat = (LinearLayout) findViewById(R.id.btnSend);
		chatBox = (EditText) findViewById(R.id.chatBox);
		// Header examples: a match shows "TeamA Vs TeamB", a game shows just its title, and
		// on-bench shows the other person's name.
		if (type.contentEquals(Pref_Const.TAG_MATCH_TYPE))
			meaasgeName.setText(teamTitle + " Vs " + otherTeam);
		else if (type.contentEquals(Pref_Const.TAG_GAME_TYPE))
			meaasgeName.setText(teamTitle);
		else if (type.contentEquals(Pref_Const.TAG_ONBENCH_TYPE)) {
			if (userid.contentEquals(senderid))
				meaasgeName.setText(receiverName);
			else
				meaasgeName.setText(senderName);
		}
	}

	private void startDetailActivity(String img, String id) {
		Intent i = new Intent(ActivityChat.this, ActivityRequesterDetails.class);
		i.putExtra("img", img);
		i.putExtra("uid", id);
		startActivity(i);
	}

	/**
	 * Builds the push payload for the thread's type with the title "Message from " plus the stored
	 * user_name. If the type matches none of the three, request keeps whatever value it held
	 * before.
	 */
	private void loadServiceSend(String msg) {

		// Push Notification
		if (type.contentEquals(Pref_Const.TAG_GAME_TYPE)) {
			request = Utilities.returnJsonObject_chat("Message from "
					+ getpreference("user_name", ActivityChat.this), Pref_Const.KEY_ALRT_TYPE_MSG,
					requestid, Pref_Const.TAG_GAME_TYPE);
		} else if (type.contentEquals(Pref_Const.TAG_MATCH_TYPE)) {
			request = Utilities.returnJsonObject_chat("Message from "
					+ getpreference("user_name", ActivityChat.this), Pref_Const.KEY_ALRT_TYPE_MSG,
					requestid, Pref_Const.TAG_MATCH_TYPE);
		} else if (type.contentEquals(Pref_Const.TAG_ONBENCH_TYPE)) {
			request = Utilities.returnJsonObject_chat("Message from "
					+ getpreference("user_name", ActivityChat.this), Pref_Const.KEY_ALRT_TYPE_MSG,
					requestid, Pref_Const.TAG_ONBENCH_TYPE);
		}

		// Picks the recipient side. Example: stored userid 7, senderid 7, receiverid 9 gives
		// channel "user_id_9", and one sendPushes call is made for each entry in receiversDevices.
		if (senderid.contentEquals(getpreference("userid", ActivityChat.this))) {
			receiveridForPush = "user_id_" + receiverid;
			for(int i=0;i<receiversDevices.size();i++)
			{
				Log.e("schat", "-------Activity chat---- receiversDevicesid------------"+receiversDevices.get(i).getInstallationid());
				sendPushes(receiveridForPush,receiversDevices.get(i).getInstallationid());
			}
		} else {
			receiveridForPush = "user_id_" + senderid;
			for(int i=0;i<sendersDevices.size();i++)
			{
				Log.e("schat", "-------Activity chat---- sendersDevicesid------------"+sendersDevices.get(i).getInstallationid());
				sendPushes(receiveridForPush,sendersDevices.get(i).getInstallationid());
			}
		}

		// The message itself is handed to RequestChats with sending true and initial false; this
		// activity does not add it to the list.
		Bundle parameters = new Bundle();
		parameters.putString("userid", userid);
		parameters.putString("requestid", requestid);
		parameters.putString("type", type);
		parameters.putBoolean("sending", true);
		parameters.putString("msg", msg);
		parameters.putBoolean("initial", false);
		Intent i = new Intent(ActivityChat.this, RequestChats.class);
		i.putExtra("bund", parameters);
		startService(i);

	}

	/**
	 * Sends the same payload twice on the given channel. One push goes to every iOS installation
	 * subscribed to it. The other goes to the Android installation whose installationId matches.
	 * Both go out with sendInBackground, and neither result is checked.
	 */
	private void sendPushes(String receiveridForPush2, String installationid) {

		ParseQuery<ParseInstallation> pushQuery1 = ParseInstallation.getQuery();
		pushQuery1.whereEqualTo("channels", receiveridForPush2);
		pushQuery1.whereEqualTo("deviceType", "ios");
		ParsePush push1 = new ParsePush();
		push1.setQuery(pushQuery1);
		push1.setData(request);
		push1.sendInBackground();
		Log.e("schat", "-------Activity chat---- receiveridForPush------------"+receiveridForPush);
		Log.e("schat", "-------Activity chat---- installationid------------"+installationid);
		Log.e("schat", request + "");
		
		ParseQuery<ParseInstallation> pushQuery = ParseInstallation.getQuery();
		pushQuery.whereEqualTo("channels", receiveridForPush2);
		pushQuery.whereEqualTo("installationId", installationid);
		pushQuery.whereEqualTo("deviceType", "android");
		ParsePush push = new ParsePush();
		push.setQuery(pushQuery);
		push.setData(request);
		push.sendInBackground();

	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Clears notifications and sets the "chatactivity" and "onpush" flags while the chat is
		// visible; onPause sets both back to false.
		Utilities.removeAllNotifications(this);
		setpreference_inbox_game("isIconRemoved", true, this);
		
		setpreference4Activity("chatactivity", true, this);
		setpreference4Activity("onpush", true, this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		setpreference4Activity("chatactivity", false, this);
		setpreference4Activity("onpush", false, this);

		// Marks this request id as true in the inbox preference group that matches the thread
		// type.
		if (type.contentEquals(Pref_Const.TAG_GAME_TYPE))
			setpreference_inbox_game(requestid, true, ActivityChat.this);
		else if (type.contentEquals(Pref_Const.TAG_MATCH_TYPE))
			setpreference_inbox_team(requestid, true, ActivityChat.this);
		else if (type.contentEquals(Pref_Const.TAG_ONBENCH_TYPE))
			setpreference_inbox_onbench(requestid, true, ActivityChat.this);
	}

	@Override
	public void onBackPressed() {
		// Starts LoadAllMessages with the stored user id before the activity finishes.
		Intent i = new Intent(ActivityChat.this, LoadAllMessages.class);
		i.putExtra("userid", getpreference("userid", ActivityChat.this));
		startService(i);

		super.onBackPressed();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(bReceiver);
		Log.d(LOG_TAG, "destroyed activity chat ");
	}

	/**
	 * Builds the URL by substituting the request id, user id and type into the URL_chatGetAll
	 * template, then posts with no body parameters. On success the whole body goes to
	 * parse_receive; on failure the call only logs, so the list stays unbound.
	 */
	protected void loadAllMessages(String userid2, String requestid2,
			String type2) {
		String actualUrl = ContentReplace.replaceRequestChatRecive(
				Utilities.URL_chatGetAll, requestid2, userid2, type2);
		Log.d(LOG_TAG, actualUrl);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(actualUrl, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				parse_receive(new String(responseBody));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				debugThrowable(error);
				if (responseBody != null)
					debugResponse(new String(responseBody));
			}
		});
	}

	/**
	 * Creates one SupportChats per application element, in document order. A NullPointerException
	 * stops parsing, but the messages read so far are still published and shown.
	 */
	protected ArrayList<SupportChats> parse_receive(String string) {
		ArrayList<SupportChats> allMsgs = new ArrayList<SupportChats>();

		XMLParser parser = new XMLParser();
		try {
			Document doc = parser.getDomElement(string);
			NodeList nl = doc.getElementsByTagName("application");
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				String message_id = parser.getValue(e, "message_id");
				String request_id = parser.getValue(e, "request_id");
				String type = parser.getValue(e, "type");
				String sender_id = parser.getValue(e, "sender_id");
				String receiver_id = parser.getValue(e, "receiver_id");

				String subject = parser.getValue(e, "subject");
				String message = parser.getValue(e, "message");
				String send_date = parser.getValue(e, "send_date");
				String sender_status = parser.getValue(e, "sender_status");
				String reciever_status = parser.getValue(e, "reciever_status");
				String senderName = parser.getValue(e, "senderName");
				sender_photo = parser.getValue(e, "sender_photo");

				String receiverName = parser.getValue(e, "receiverName");
				receiver_photo = parser.getValue(e, "receiver_photo");

				allMsgs.add(new SupportChats(message_id, request_id, type,
						sender_id, receiver_id, subject, message, send_date,
						sender_status, reciever_status, senderName,
						sender_photo, receiverName, receiver_photo));
			}

		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		// clear empties the old shared list object before the field is replaced, so anything still
		// holding the old reference, such as the previous adapter, sees it empty.
		SuperSub.allchatmsgs.clear();
		SuperSub.allchatmsgs = allMsgs;

		adapter = new AdapterChatMessage(allMsgs, ActivityChat.this);
		listChat.setAdapter(adapter);

		return allMsgs;
	}

}
