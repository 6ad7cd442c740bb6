/*
 * Shows the current user's team chats, loaded from the server as XML into the shared
 * SuperSub.allchatList, which the adapter, the delete flow and the chat screen all index by list
 * position. onCreate fetches the list when online, opens a group chat on tap, asks to delete on
 * long press, and registers a receiver for refresh, finish and delete broadcasts. Deleting a team
 * the user owns posts a delete request. For a team owned by someone else, it starts
 * ServiceGroupChat with a "left the team" message; when ACTION_RQST_DELETE_MSG arrives, it posts
 * the exit request, pushes a notice to each member device through Parse, and removes the row.
 */
package com.selbebex.supersub;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbebex.supersub.adapter.AdapterAllGroupChatList;
import com.selbebex.supersub.app.SuperSub;
import com.selbebex.supersub.model.SupportDevices;
import com.selbebex.supersub.model.SupportTeamChatList;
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

import org.apache.http.Header;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ActivityTeamChatList extends BaseActivity {

	AdapterAllGroupChatList adapter;
	ListView listMessages;
	TextView tvNoResult;
	Utilities tools;
	/**
	 * Holds the rows built by the latest parse_allMsgs call; the same list is also assigned to
	 * SuperSub.allchatList.
	 */
	ArrayList<SupportTeamChatList> allTeamChatMsgs;
	BroadcastReceiver breceiver;
	private String LOG_TAG = "sub";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teamchat_list);
		getActionBar().hide();
		overridePendingTransition(R.anim.activity_open_translate_btm,
				R.anim.activity_close_scale);

		tools = new Utilities(this);
		initiateUi();
		
		// When offline, nothing is fetched and no adapter is set, so the list stays empty until an
		// ACTION_MSG_NOTI_TEAM broadcast builds the adapter.
		if (tools.isConnectingToInternet()) {
			loadAllMessages();
		}

		listMessages.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				moveToChatActivity(arg2);

			}
		});

		
		listMessages.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Remembers the long-pressed row so the receiver can act on it later when the
				// delete broadcast arrives; the field is static, so its value is shared by every
				// instance of this activity.
				tempPosition = arg2;

				deleteMsgs(arg2);
				
				return true;
			}
		});

		// All three actions share the Pref_Const.KEY_FILTER prefix, so senders must build their
		// action strings with the same prefix to reach this receiver.
		IntentFilter ifilter = new IntentFilter();
		ifilter.addAction(Pref_Const.KEY_FILTER + ".ACTION_MSG_NOTI_TEAM");
		ifilter.addAction(Pref_Const.KEY_FILTER + ".ACTION_RQST_FNSH");
		ifilter.addAction(Pref_Const.KEY_FILTER + ".ACTION_RQST_DELETE_MSG");
		breceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context arg0, Intent arg1) {
				if (arg1.getAction().equals(Pref_Const.KEY_FILTER + ".ACTION_RQST_FNSH")) {

					finish();
				}
				if (arg1.getAction()
						.equals(Pref_Const.KEY_FILTER + ".ACTION_MSG_NOTI_TEAM")) {
					Log.d("sub", "broad cast intent in all msgs");
					try {

						// Builds the adapter lazily if no load has run yet, then points it at the
						// current shared list, since a later parse_allMsgs may have replaced that
						// list object.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (adapter == null) {
									adapter = new AdapterAllGroupChatList(SuperSub.allchatList, ActivityTeamChatList.this);
									listMessages.setAdapter(adapter);
								}
								adapter.allmasgs = SuperSub.allchatList;
								adapter.notifyDataSetChanged();
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (arg1.getAction().equals(
						Pref_Const.KEY_FILTER + ".ACTION_RQST_DELETE_MSG")) {

					// tempPosition is the row last long-pressed, set before the delete dialog was
					// shown.
					deleteSingleItem(tempPosition);
				}

			}
		};

		this.registerReceiver(breceiver, ifilter);

	}


	AlertDialog.Builder builder;
	JSONObject request;
	static String activityMsgRequstid;
	static int tempPosition = -1;

	/**
	 * Asks for confirmation, then on Yes compares the row's owner id with the stored "userid": a
	 * non-owner starts the leave flow through the service, while the owner deletes the team
	 * directly.
	 */
	protected void deleteMsgs(final int position) {

		builder = new AlertDialog.Builder(this);
		builder.setTitle("Delete");
		builder.setMessage("Do you really want to delete ?");

		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
	
				if (tools.isConnectingToInternet()) {

					if (!SuperSub.allchatList.get(position).getOwner_id()
							.contentEquals( getpreference("userid", ActivityTeamChatList.this))) {

						loadServiceSend(position);

					} else {

						deleteSingleItem(position);

					}

				
				} else {

					tools.showToastMessage("Network Error");
				}

			}
		});

		

		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
		builder.show();
	}

	protected void deleteSingleItem(final int position) {
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setTitle("Deleting....");
		pd.setMessage("Please wait.....");
		pd.setCancelable(false);

		// Builds the URL by substituting placeholder tokens; for example, user "7" and team "3"
		// turn "test_ownerid" into "7" and "test_teamid" into "3". replaceAll treats its first
		// argument as a regex and gives '$' and '\' special meaning in the replacement.
		String actualUrl;
		if (SuperSub.allchatList.get(position).getOwner_id()
				.contentEquals(getpreference("userid", this))) {

			actualUrl = Utilities.URL_DeleteGroup.replaceAll("test_ownerid",
					getpreference("userid", this)).replaceAll("test_teamid",
					SuperSub.allchatList.get(position).getTeam_id());
		} else {

			actualUrl = Utilities.URL_DelExitGroup.replaceAll("test_uid",
					getpreference("userid", this)).replaceAll("test_teamid",
					SuperSub.allchatList.get(position).getTeam_id());

		}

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

				// Only a status of "1" counts as success; a null status, from a parse failure or a
				// reply with no result element, leaves the list unchanged.
				String status = parseResponse(new String(responseBody));

				if (pd.isShowing()) {

					pd.dismiss();
				}

				if (status != null && Integer.parseInt(status) == 1) {
					// For a team owned by someone else, the remaining members are notified by push
					// before the row is dropped; for the owner, the row is only removed locally.
					if (!SuperSub.allchatList.get(position).getOwner_id()
							.contentEquals(
									getpreference("userid", ActivityTeamChatList.this))) {

						sendPushToDevice(position);

					} else {
						adapter.allmasgs.remove(position);
						adapter.notifyDataSetChanged();
					}

				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				debugThrowable(error);
				if (pd.isShowing()) {
					pd.dismiss();
					}
				}
			});
	}

	protected void sendPushToDevice(int position) {

		// The payload is built once and kept in the request field because sendPushes reads it for
		// every device.
		request = Utilities.returnJsonObject_chat(
				SuperSub.allchatList.get(position).getTeam_title(), Pref_Const.KEY_ALRT_TYPE_CHAT,
				SuperSub.allchatList.get(position).getTeam_id(), Pref_Const.TAG_TEAM_TYPE);
		Log.d("schat", "device size..... "
				+ SuperSub.allchatList.get(position).getUserdevices().size());
		// Sends one push per stored device entry; a team with no devices sends none but still
		// loses its row.
		for (int i = 0; i < SuperSub.allchatList.get(position).getUserdevices()
				.size(); i++) {
			sendPushes(SuperSub.allchatList.get(position).getUserdevices()
					.get(i).getUserid(), SuperSub.allchatList.get(position)
					.getUserdevices().get(i).getInstallationid());
		}

		// The row is removed only after the loop, because the loop still reads the entry at this
		// position.
		adapter.allmasgs.remove(position);
		adapter.notifyDataSetChanged();

	}

	private void loadServiceSend(int position) {
		// The text goes through ContentReplace.replaceSpace before it is placed in the bundle.
		String msg = ContentReplace.replaceSpace("left the team");

		Bundle parameters1 = new Bundle();
		parameters1.putString("userid", getpreference("userid", this));
		parameters1.putString("teamid",
				SuperSub.allchatList.get(position).getTeam_id());
		parameters1.putBoolean("sending", true);
		parameters1.putString("msg", msg);
		parameters1.putBoolean("initial", true);

		// ServiceGroupChat receives all parameters as one bundle under the extra key "bund".
		Intent i = new Intent(ActivityTeamChatList.this,
				ServiceGroupChat.class);
		i.putExtra("bund", parameters1);
		startService(i);
	}

	@SuppressWarnings("deprecation")
	private void sendPushes(String receiveridForPush2, String devID) {

		// Targets a single installation: the receiver "42" gives the channel "user_id_42", and the
		// query must also match installationId, so other devices on that channel are skipped.
		String PUSH_CHANNEL = "user_id_" + receiveridForPush2;
		ParseQuery<ParseInstallation> parseQuery = ParseInstallation.getQuery();
		parseQuery.whereEqualTo("channels", PUSH_CHANNEL);
		parseQuery.whereEqualTo("installationId", devID);

		ParsePush parsePush = new ParsePush();
		parsePush.setQuery(parseQuery); // Set our Installation query
		parsePush.setData(request);
		parsePush.sendInBackground();
	}

	/**
	 * Visits every "result" element, so the returned value is the "value" of the last one. The
	 * "message" read is discarded. Any exception is caught and yields null, or the value already
	 * read.
	 */
	protected String parseResponse(String resp) {

		String sta = null;
		try {
			XMLParser parser = new XMLParser();
			org.w3c.dom.Document doc = parser.getDomElement(resp);
			NodeList n1 = doc.getElementsByTagName("result");

			for (int i = 0; i < n1.getLength(); i++) {
				Element e = (Element) n1.item(i);

				parser.getValue(e, "message");
				sta = parser.getValue(e, "value");

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return sta;
	}

	/**
	 * getChildAt indexes only the visible children, so the first visible position is subtracted;
	 * for example, row 12 with row 10 at the top is child 2. This hides imgRight1 on the tapped
	 * row.
	 */
	protected void moveToChatActivity(int position) {

		((ImageView) listMessages.getChildAt(position - listMessages.getFirstVisiblePosition()).findViewById(R.id.imgRight1))
				.setVisibility(View.GONE);
		// Stores the row's photo on the app singleton so the chat screen can read it.
		SuperSub.getInstance().teamLogo = SuperSub.allchatList.get(position)
				.getSender_photo();

		Bundle b = new Bundle();
		b.putString("teamid", SuperSub.allchatList.get(position).getTeam_id());
		b.putString("title", SuperSub.allchatList.get(position).getTeam_title());
		b.putString("senderName", SuperSub.allchatList.get(position)
				.getSenderName());
		b.putString("senderid", SuperSub.allchatList.get(position).getSender_id());
		// The member device list goes along as a Serializable extra named "RDevices".
		b.putSerializable("RDevices", SuperSub.allchatList.get(position)
				.getUserdevices());

		Intent i = new Intent(ActivityTeamChatList.this,
				ActivityGroupChat.class);
		i.putExtra("bund", b);
		startActivity(i);

	}

	private void initiateUi() {
		listMessages = (ListView) findViewById(R.id.list_messages);
		tvNoResult = (TextView) findViewById(R.id.noReult);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregisterReceiver(breceiver);
		Log.d(LOG_TAG, "destroyed activity mesg ");
		// These flags are set true in onResume and false here, so other code can tell whether this
		// list screen is alive.
		setpreference_inbox_game("isIconRemoved", false, this);
		setpreference4Activity("chatlistactivity", false, this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Plays the closing animation pair, the reverse of the pair set in onCreate.
		overridePendingTransition(R.anim.activity_open_scale,
				R.anim.activity_close_translate_btm);
	}

	@Override
	protected void onResume() {
		super.onResume();

		setpreference_inbox_game("isIconRemoved", true, this);
		setpreference4Activity("chatlistactivity", true, this);

	}

	protected void loadAllMessages() {


		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setTitle("Loading");
		dialog.setMessage("Please wait");
		dialog.setCancelable(false);
		Log.e("sub", Utilities.URL_TeamMessages
				+ getpreference("userid", this));
		AsyncHttpClient client = new AsyncHttpClient();
		// The stored user id is appended directly to the messages URL.
		client.post(
				Utilities.URL_TeamMessages + getpreference("userid", this),
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						dialog.show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						// Parsing also rebuilds the adapter and the empty-result label, so the
						// views refresh only on success.
						parse_allMsgs(new String(responseBody));
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						debugThrowable(error);
						if (responseBody != null) {
							debugResponse(new String(responseBody));
						}
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
	}

	protected ArrayList<SupportTeamChatList> parse_allMsgs(String response) {

		// Each call builds a fresh list and replaces the shared one wholesale instead of
		// appending.
		allTeamChatMsgs = new ArrayList<SupportTeamChatList>();

		XMLParser parser = new XMLParser();

		try {
			org.w3c.dom.Document doc = parser.getDomElement(response);
			NodeList nlM = doc.getElementsByTagName("chatlog");
			// Only the first "chatlog" element is read. If it is missing, the NullPointerException
			// is caught and an empty list is published.
			Element e0 = (Element) nlM.item(0);
			NodeList nl = e0.getElementsByTagName("chat");

			Log.d("sub", "llllllllllllllllllllllllllllll" + nl.getLength());

			for (int i = 0; i < nl.getLength(); i++) {

				Log.d("sub", "value of i  " + i);
				ArrayList<SupportDevices> recevieRDevices = new ArrayList<SupportDevices>();

				Element e = (Element) nl.item(i);
				String message_id = parser.getValue(e, "message_id");
				String team_id = parser.getValue(e, "team_id");
				String sender_id = parser.getValue(e, "sender_id");
				Log.d(LOG_TAG, "sender idd >>>>>>>>>>>>> " + sender_id);
				String message = parser.getValue(e, "message");
				String send_date = parser.getValue(e, "send_date");
				String member_count = parser.getValue(e, "member_count");
				String senderName = parser.getValue(e, "senderName");
				String sender_photo = parser.getValue(e, "sender_photo");
				String team_title = parser.getValue(e, "team_title");
				String owner_id = parser.getValue(e, "owner_id");
				Log.d(LOG_TAG, "team title >>>>>>>>>>>>> " + team_title);

				// getElementsByTagName searches every descendant, so all "device" elements inside
				// this chat are collected.
				NodeList nldeviece = e.getElementsByTagName("device");

				for (int k = 0; k < nldeviece.getLength(); k++) {
					Element eP = (Element) nldeviece.item(k);

					String objectid = parser.getValue(eP, "object_id");
					String deviceid = parser.getValue(eP, "device_id");
					String user_id = parser.getValue(eP, "user_id");
					Log.i(LOG_TAG, "objID :: " + objectid);
					Log.i(LOG_TAG, "devID :: " + deviceid);
					Log.i(LOG_TAG, "user_id :: " + user_id);

					recevieRDevices.add(new SupportDevices(objectid, deviceid,
							user_id));
				}
				// Splits the send date into two parts: "DAY TIME" gives DandT[0] = "DAY" and
				// DandT[1] = "TIME".
				String[] DandT = seperateTimeDate(send_date);

				allTeamChatMsgs
						.add(new SupportTeamChatList(message_id, team_id,
								sender_id, message, DandT[0], DandT[1],
								member_count, senderName, sender_photo,
								team_title, owner_id, recevieRDevices));
			}

		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}

		// Replaces the shared list, so every later position lookup in this class reads the new
		// rows.
		SuperSub.allchatList = allTeamChatMsgs;

		if (allTeamChatMsgs.size() == 0) {
			tvNoResult.setVisibility(View.VISIBLE);
		} else {
			tvNoResult.setVisibility(View.GONE);
		}

		// A new adapter is created on each load, replacing any adapter built by the broadcast
		// receiver.
		adapter = new AdapterAllGroupChatList(SuperSub.allchatList, this);
		listMessages.setAdapter(adapter);

		return allTeamChatMsgs;
	}

	/**
	 * Splits on runs of whitespace. Input with fewer than two tokens makes time[1] throw
	 * ArrayIndexOutOfBoundsException, which parse_allMsgs catches. Tokens beyond the second are
	 * returned but never read by the caller.
	 */
	private String[] seperateTimeDate(String send_date) {

		// splits "date time" into { date, time }
		String[] time = send_date.split("\\s+");
		Log.d(LOG_TAG, "date : " + time[0]);
		Log.d(LOG_TAG, "date : " + time[1]);
		return time;
	}

}
