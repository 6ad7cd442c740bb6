/*
 * Shows a team's group chat and keeps it in step with the shared SuperSub lists. onCreate reads
 * team and sender details from the "bund" bundle and, when online, fetches the message history by
 * POST. It parses the XML reply into chat entries and receiver devices and binds them to the list.
 * Sending hands the trimmed text to ServiceGroupChat instead of posting it here. A broadcast
 * receiver then handles ACTION_RQST_CHAT by rebinding to SuperSub's message and device lists, and
 * MSG_EXISTS by either pushing a notification to each receiver device or showing that the group
 * was deleted.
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

import com.selbebex.supersub.adapter.AdapterGroupChat;
import com.selbebex.supersub.app.SuperSub;
import com.selbebex.supersub.model.SupportDevices;
import com.selbebex.supersub.model.SupportTeamChatList;
import com.selbebex.supersub.service.LoadGroupChat;
import com.selbebex.supersub.service.ServiceGroupChat;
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
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ActivityGroupChat extends BaseActivity{

	ListView listChat;
	AdapterGroupChat adapter;
	TextView meaasgeName;
	LinearLayout sendChat;
	EditText chatBox;
	Bundle parameters;// bundle received with the launching intent
	private String LOG_TAG = "sub";
	
	/**
	 * These stay null when the activity is started without a "bund" extra, and loadAllMessages is
	 * then called with a null team id.
	 */
	private String teamTitle, teamID,senderid,senderName,receiveridForPush,userid,msg;
	/**
	 * Replaced by parse_receive with the devices in the server reply and by ACTION_RQST_CHAT with
	 * SuperSub.allDevices; the MSG_EXISTS loop sends to whatever it holds at that moment.
	 */
	List<SupportDevices> receiversDevices;
	private boolean sending;
	/**
	 * Built when MSG_EXISTS arrives, just before sendPushes reads it as the payload of both
	 * pushes.
	 */
	JSONObject request;
	BroadcastReceiver bReceiver;
	Utilities tools;
	TextView no_msg;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_chat);
		this.getActionBar().hide();

		if(getIntent().hasExtra("bund")){
			userid=BaseActivity.getpreference("userid",ActivityGroupChat.this);
		parameters=getIntent().getBundleExtra("bund");
		teamTitle=parameters.getString("title");
		teamID=parameters.getString("teamid");
		senderName=parameters.getString("senderName");
		senderid=parameters.getString("senderid");
		// The bundle must hold "RDevices" as an ArrayList, since the cast here and the size() call
		// below would fail otherwise.
		receiversDevices=(ArrayList<SupportDevices>) parameters.getSerializable("RDevices");
		BaseActivity.setpreference("asdfgh", teamID, ActivityGroupChat.this);
		BaseActivity.setpreference_teamjoin("yeah", teamID,ActivityGroupChat.this);
		
		
		Log.v("schat", "--------------------chat Activity-----------------------");
		Log.d("schat", "---------teamTitle-------" + teamTitle);
		Log.d("schat", "---------teamID-------" + teamID);
	
		Log.e("schat","-------receiversDevices------------"+receiversDevices.size());
		
		};
		
		tools=new Utilities(ActivityGroupChat.this);
		initiaateUi();
		
		//Load all messages..
		if(tools.isConnectingToInternet()){
		 loadAllMessages(teamID);
		}
		
		//send button click listener
		sendChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming before the empty check means whitespace-only input is neither sent nor
				// cleared from the box.
				String msg=chatBox.getText().toString().trim();
				if(!msg.isEmpty()){
				    chatBox.setText("");
					// The list is not updated here; new messages appear only after the service's
					// broadcast triggers ACTION_RQST_CHAT.
					loadServiceSend(ContentReplace.replaceSpace(msg));
				}
			}
		});

		// Registered in onCreate and unregistered in onDestroy, so the receiver keeps reacting
		// while the activity is paused.
		IntentFilter mfilter = new IntentFilter();
		mfilter.addAction(Pref_Const.KEY_FILTER+".ACTION_RQST_CHAT");
		mfilter.addAction(Pref_Const.KEY_FILTER+".MSG_EXISTS");
		bReceiver=new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {


				if (intent.getAction().equals(Pref_Const.KEY_FILTER+".ACTION_RQST_CHAT")) {
					try {
						// A receiver registered without a handler runs on the main thread, so
						// runOnUiThread executes this Runnable at once and the adapter is non-null
						// by the log line below.
						runOnUiThread(new Runnable() {
							public void run() {
								if (adapter == null) {
									adapter=new AdapterGroupChat(SuperSub.allTeamChatMsgs,ActivityGroupChat.this);
									listChat.setAdapter(adapter);
								}
								// Re-pointed every time because parse_receive replaces
								// SuperSub.allTeamChatMsgs with a new list object.
								adapter.allChats=SuperSub.allTeamChatMsgs;
								receiversDevices=SuperSub.allDevices;
							}
						});
						Log.e("schat", "-------Activity chat---- msgssize-----adapter-------"+adapter.allChats.size());

						adapter.notifyDataSetChanged();

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				
				
				if (intent.getAction().equals(Pref_Const.KEY_FILTER+".MSG_EXISTS")){
					Log.e("schat", "-------inside msg exists action----------"); 
					
					// A value of 1 triggers a push to every known receiver device; any other value
					// hides the list and shows the deleted-group notice.
					if(SuperSub.message_exists==1){
						Log.e("schat", "-------inside if condition----------"); 
							request= Utilities.returnJsonObject_chat(teamTitle, Pref_Const.KEY_ALRT_TYPE_CHAT, teamID, Pref_Const.TAG_TEAM_TYPE);
						
							// Each device gets two pushes from sendPushes, one aimed at iOS
							// installations and one at an Android installation.
							for (int i = 0; i < receiversDevices.size(); i++) {
								Log.e("schat", "-------inside for loop----------"); 
								sendPushes(receiversDevices.get(i).getUserid(), receiversDevices.get(i).getInstallationid());
							}
						
					}else{
						Log.e("schat", "-------inside else loop----------");
						listChat.setVisibility(View.GONE);
						no_msg.setVisibility(View.VISIBLE);
						no_msg.setText("Group deleted by team owner ! Sorry");
						
						
					}
				
					
				}
				
				
			}

		};
		registerReceiver(bReceiver, mfilter);	
		
		

	}
	
	
	/**
	 * Must run before loadAllMessages and the listener setup, which both use these views.
	 */
	private void initiaateUi() {
		listChat=(ListView)findViewById(R.id.listChatMsgs);
		meaasgeName=(TextView)findViewById(R.id.messageName);
		sendChat=(LinearLayout)findViewById(R.id.btnSend);
		chatBox=(EditText)findViewById(R.id.chatBox);
		no_msg=(TextView)findViewById(R.id.no_msg);
	}
	
	
	/**
	 * Opens the info screen for the current team id and title.
	 */
	public void groupChatOnclickListner(View view){
		ActivityGroupChatInfo.start(ActivityGroupChat.this,teamID,teamTitle);
	}
	
	
	
	
	
	//All messages
	protected void loadAllMessages(String teamid) {
		
		// Substitutes the team id and the stored user id into URL_GetEachTeamMsg to form the
		// request URL.
		String actualURl = ContentReplace.replaceGroupChatEachTeamMsg(
				Utilities.URL_GetEachTeamMsg, teamid,BaseActivity.getpreference("userid", ActivityGroupChat.this));
		Log.d(LOG_TAG, actualURl);

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(actualURl, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				
				// The body is decoded with the platform default charset before XML parsing.
				parse_receive(new String(responseBody));

			}
		
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Failures are only logged, so the list keeps whatever it showed before.
				debugThrowable(error);
				if (responseBody != null)
					debugResponse(new String(responseBody));
			}
		});
	}
	
	
	
	//parse to get team chat
		protected ArrayList<SupportTeamChatList> parse_receive(String response) {
			ArrayList<SupportTeamChatList> allMsgs=new ArrayList<SupportTeamChatList>();
			// Replaced before parsing, so if parsing stops early the device list stays empty or
			// partial.
			receiversDevices=new ArrayList<SupportDevices>();
			
			XMLParser parser = new XMLParser();
			Document doc;
			try {
				// Only NullPointerException and ArrayIndexOutOfBoundsException are caught. A
				// send_date with no space stops the loop at that entry, keeps the messages added
				// so far and never reaches the device section.
				doc = parser.getDomElement(response);
				NodeList nl = doc.getElementsByTagName("chat");
				for (int i = 0; i < nl.getLength(); i++) {
					Element e = (Element) nl.item(i);
					String message_id = parser.getValue(e, "message_id");
					String team_id = parser.getValue(e, "team_id");
					String sender_id = parser.getValue(e, "sender_id");
					String message = parser.getValue(e, "message");
					String send_date = parser.getValue(e, "send_date");
					String senderName = parser.getValue(e, "senderName");
					String sender_photo = parser.getValue(e, "sender_photo");
					String team_title = parser.getValue(e, "team_title");

					// A send_date of "day time" splits into ["day", "time"], giving the date and
					// time fields of the entry; any further tokens are ignored.
					String[] DandT = seperateTimeDate(send_date);
					allMsgs.add(new SupportTeamChatList(message_id, team_id,sender_id, message, DandT[0], DandT[1], senderName, sender_photo, team_title));
					
				}
				
				//receivers devices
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
				
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			
			
			// Clearing before reassigning empties the old list object, so an adapter still bound
			// to it shows nothing.
			SuperSub.allTeamChatMsgs.clear();
			SuperSub.allTeamChatMsgs=allMsgs;
			// A fresh adapter is bound to the same list now stored in SuperSub.allTeamChatMsgs,
			// which later broadcasts re-point it to.
			adapter=new AdapterGroupChat(allMsgs,ActivityGroupChat.this);
			listChat.setAdapter(adapter);
			
			
		return allMsgs;
		}
		
		
		//seperate date and time
		private String[] seperateTimeDate(String date) {
			// Splits on runs of whitespace; with fewer than two tokens the log of time[1] throws
			// ArrayIndexOutOfBoundsException, which parse_receive catches.
			String[] time = date.split("\\s+");
			Log.d(LOG_TAG, "date : " + time[0]);
			Log.d(LOG_TAG, "date : " + time[1]);
			return time;
		}
		
		
		
		
		//send messages
		private void loadServiceSend(String msg) {
			// userid is the value read in onCreate, so it is null when no "bund" extra was given;
			// "sending" is true and "initial" false for every send.
			Bundle parameters = new Bundle();
			parameters.putString("userid",userid);
			parameters.putString("teamid", teamID);
			parameters.putBoolean("sending", true);
			parameters.putString("msg", msg);
			parameters.putBoolean("initial", false);
			
			Intent ii = new Intent(ActivityGroupChat.this, ServiceGroupChat.class);
			ii.putExtra("bund", parameters);
			startService(ii);
		}
		
		//send push
		private void sendPushes(final String receiveridForPush2,String installationid) {
			// The channel name is "user_id_" plus the receiver's id, kept in the field and used by
			// both queries.
			receiveridForPush = "user_id_" + receiveridForPush2;
			ParseQuery<ParseInstallation> pushQuery1 = ParseInstallation.getQuery();
			// Targets every iOS installation on the channel regardless of installation id, while
			// the second query narrows to the given Android installation.
			pushQuery1.whereEqualTo("channels", receiveridForPush);// channel
			pushQuery1.whereEqualTo("deviceType", "ios");

			ParsePush push1 = new ParsePush();
			push1.setQuery(pushQuery1); // Set our Installation query
			push1.setData(request);
			push1.sendInBackground();
			
			Log.e("schat", "-------Activity chat---- receiveridForPush2------------"+receiveridForPush2); 
			Log.e("schat", "-------Activity chat---- installationid------------"+installationid); 
			
			ParseQuery<ParseInstallation> pushQuery = ParseInstallation.getQuery();
			pushQuery.whereEqualTo("channels", receiveridForPush);// channel
			pushQuery.whereEqualTo("installationId", installationid);
			pushQuery.whereEqualTo("deviceType", "android");

			ParsePush push = new ParsePush();
			push.setQuery(pushQuery); // Set our Installation query
			push.setData(request);
			push.sendInBackground();

		}
		
		
		
		
		

		@Override
		protected void onResume() {
			super.onResume();
			
			// These flags are set while the chat is in front; onPause resets the two activity
			// flags to false.
			Utilities.removeAllNotifications(ActivityGroupChat.this);
			BaseActivity.setpreference_inbox_game("isIconRemoved", true, ActivityGroupChat.this);
			BaseActivity.setpreference4Activity("chatactivity_group", true, ActivityGroupChat.this);
			BaseActivity.setpreference4Activity("onpush", true, ActivityGroupChat.this);
			
		}
		

		@Override
		protected void onPause() {
			super.onPause();
			
			BaseActivity.setpreference4Activity("onpush", false, ActivityGroupChat.this);
			BaseActivity.setpreference4Activity("chatactivity_group", false, ActivityGroupChat.this);

			// Records teamID under the team-join inbox preference each time the screen is left.
			BaseActivity.setpreference_inbox_teamJoin(teamID, true, ActivityGroupChat.this);

		}
		
		@Override
		public void onBackPressed() {
			
			
			
			// Starts LoadGroupChat with the stored user id before the default back handling
			// finishes the activity.
			Intent i = new Intent(ActivityGroupChat.this, LoadGroupChat.class);
			i.putExtra("userid",BaseActivity.getpreference("userid", ActivityGroupChat.this));
			startService(i);
			
			super.onBackPressed();
		}
		

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(bReceiver);
		super.onDestroy();
	}
		
}
