/*
 * Shows the user's message threads in a list. They are fetched by POSTing to the all-messages URL
 * with the stored user id, then parsed from XML into SuperSub.allmessages, the shared list that
 * the adapter and the click handlers index by list position. A tap opens ActivityChat with that
 * thread's ids, names and device lists. A long press asks for confirmation, then asks the server
 * to delete the thread, removing it locally only when the reply's value is 1 and then starting the
 * LoadAllMessages service. A broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, refreshes the list on a message notification and closes the screen on a
 * request-finished action.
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

import com.selbebex.supersub.adapter.AdapterAllMsgs;
import com.selbebex.supersub.app.SuperSub;
import com.selbebex.supersub.model.SupportAllMessages;
import com.selbebex.supersub.model.SupportDevices;
import com.selbebex.supersub.service.LoadAllMessages;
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

public class ActivityMessages extends BaseActivity {

	ListView listMessages;
	/**
	 * Filled by parse_allMsgs and then published as SuperSub.allmessages, so both names refer to
	 * the same list after a load.
	 */
	ArrayList<SupportAllMessages> allMsgs;
	/**
	 * Stays null until a load succeeds or a message broadcast arrives, which is why the receiver
	 * creates it on demand.
	 */
	AdapterAllMsgs adapter;
	TextView tvNoResult;
	AlertDialog.Builder builder;
	BroadcastReceiver breceiver;
	
	Utilities tools;
	/**
	 * Request id of the conversation most recently opened from this screen; it is static, so it
	 * outlives the activity instance that set it.
	 */
	static String activityMsgRequstid;

	private String LOG_TAG = "sub";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messages);
		getActionBar().hide();

		overridePendingTransition(R.anim.activity_open_translate_btm, R.anim.activity_close_scale);

		tools = new Utilities(this);
		initiateUi();
		// Without a connection no request is made, the list stays empty and the adapter stays null
		// until a notification broadcast supplies data.
		if(tools.isConnectingToInternet()){
			loadAllMessages();
		}
		
		
		listMessages.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				moveToChatActivity(position);
			}
		});
		
		// Returning true consumes the long press, so it does not also fire the ordinary item click
		// that would open the chat.
		listMessages.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				deleteMsgs(position);
				return true;
			}
		});

		
		// Both action strings are built from Pref_Const.KEY_FILTER, so a sender must use the same
		// prefix for this receiver to match.
		IntentFilter intentFilter  = new IntentFilter();
		intentFilter.addAction(Pref_Const.KEY_FILTER+".ACTION_MSG_NOTI");
		intentFilter.addAction(Pref_Const.KEY_FILTER+".ACTION_RQST_FNSH");
		breceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				// The two checks are independent ifs, not else-if, but an intent carries one
				// action, so at most one branch runs.
				if(intent.getAction().equals(Pref_Const.KEY_FILTER+".ACTION_RQST_FNSH")){
					finish();
				}
				//message notification 
				if(intent.getAction().equals(Pref_Const.KEY_FILTER+".ACTION_MSG_NOTI")){
					Log.d("sub", "broad cast intent in all msgs");
					try {
						runOnUiThread(new  Runnable() {
							public void run() {
								// SuperSub.allmessages can be swapped for a new list by
								// parse_allMsgs, so the adapter is pointed at it again before
								// notifying rather than just notified; a screen opened offline has none yet.
								if (adapter == null) {
									adapter = new AdapterAllMsgs(SuperSub.allmessages, ActivityMessages.this);
									listMessages.setAdapter(adapter);
								}
								adapter.allmasgs = SuperSub.allmessages;
								adapter.notifyDataSetChanged();
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		// Registered here and unregistered in onDestroy; the pair must stay together or the
		// receiver outlives the activity.
		registerReceiver(breceiver, intentFilter);
	}

	/**
	 * Only shows the confirmation; position is captured now and used later when Yes is pressed, so
	 * it refers to the row as it was at the long press.
	 */
	protected void deleteMsgs(final int position) {
		builder = new AlertDialog.Builder(this);
	    builder.setTitle("Delete");
		builder.setMessage("Do you really want to delete ?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Connectivity is checked again at confirm time, since it may have changed while
				// the dialog was open.
				if(tools.isConnectingToInternet()){
					deleteSingleItem(position);
				}else{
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

	protected void deleteSingleItem( final int position) {
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setTitle("Deleting....");
		pd.setMessage("Please wait.....");
		pd.setCancelable(false);

		// The delete URL template holds the placeholders test_uid and test_rqstid, replaced by the
		// stored user id and the thread's request id; replaceAll treats the first argument as a
		// regular expression, which these plain words satisfy.
		String actualUrl = Utilities.URL_DeleteMSg.replaceAll("test_uid", getpreference("userid", this)).replaceAll("test_rqstid", SuperSub.allmessages.get(position).getRequest_id());

		AsyncHttpClient client = new AsyncHttpClient();
		// The thread's type is appended after the substituted template, so the server receives
		// user id, request id and type in one URL.
		client.post( actualUrl + SuperSub.allmessages.get(position).getType(), new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				pd.show();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				// A status of 1 means the server deleted the message; any other value, or none,
				// leaves the list as it is.
				String status = parseResponse(new String(responseBody));
				if(pd.isShowing()){
					pd.dismiss();
				}
				if("1".equals(status)){
					// Removes by the position captured at the long press from adapter.allmasgs,
					// the list the adapter currently shows.
					adapter.allmasgs.remove(position);
					adapter.notifyDataSetChanged();

					// here to load service again 
					Intent i = new Intent(ActivityMessages.this, LoadAllMessages.class);
					i.putExtra("userid", getpreference("userid", ActivityMessages.this));
					startService(i);	

				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				debugThrowable(error);
				if(pd.isShowing()){
					pd.dismiss();
				}
			}
		});
		
	}

	/**
	 * Returns the value text of the last result element in the reply, or null when there is none
	 * or parsing throws; the message field is read but its value is not kept.
	 */
	protected String parseResponse(String response) {
		String sta = null;
		try{
			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(response); // getting DOM element
			NodeList nl = doc.getElementsByTagName("result");
			for(int i= 0;i<nl.getLength();i++){
				Element e = (Element) nl.item(i);
				parser.getValue(e, "message");
				sta = parser.getValue(e, "value");
			}
		}catch(Exception e ){
			e.printStackTrace();
		}
		return sta;
	}

	/**
	 * Reads every field from SuperSub.allmessages at the given position, so it relies on that list
	 * matching what the adapter displays.
	 */
	protected void moveToChatActivity(int position) {
		Log.e(LOG_TAG, "-------Msg Activity ---- reqstid------------"+ SuperSub.allmessages.get(position).getRequest_id());
		// child views are indexed from the first visible row, not the adapter position
		ImageView icon = (ImageView) listMessages.getChildAt(position - listMessages.getFirstVisiblePosition()).findViewById(R.id.imgRight1);
		icon.setVisibility(View.GONE);
		activityMsgRequstid = SuperSub.allmessages.get(position).getRequest_id();
		
		Bundle b = new Bundle();
		b.putString("requestid", SuperSub.allmessages.get(position).getRequest_id()); 
		b.putString("type" , SuperSub.allmessages.get(position).getType());
		b.putString("title" , SuperSub.allmessages.get(position).getItem_title());
		// Match threads also pass the other team's name and on-bench threads pass both
		// participants' names; other types pass neither.
		if(SuperSub.allmessages.get(position).getType().contentEquals(Pref_Const.TAG_MATCH_TYPE)){
			b.putString("otherteam" , SuperSub.allmessages.get(position).getOther_team());
		}
		else if(SuperSub.allmessages.get(position).getType().contentEquals(Pref_Const.TAG_ONBENCH_TYPE)){
			b.putString("senderName" , SuperSub.allmessages.get(position).getSenderName());
			b.putString("receiverName" , SuperSub.allmessages.get(position).getReceiverName());
		}
		b.putString("receiverid", SuperSub.allmessages.get(position).getReceiver_id());
		b.putString("senderid", SuperSub.allmessages.get(position).getSender_id());
		// The sender and receiver device lists travel as Serializable extras inside the "bund"
		// bundle that ActivityChat receives.
		b.putSerializable("SDevices", SuperSub.allmessages.get(position).getSenderDevices());
		b.putSerializable("RDevices", SuperSub.allmessages.get(position).getRecevieRDevices());
		Intent i = new Intent(this, ActivityChat.class);
		i.putExtra("bund", b);
		startActivity(i);
	}

	private void initiateUi() {
		listMessages = (ListView)findViewById(R.id.list_messages);
		tvNoResult = (TextView)findViewById(R.id.noReult);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregisterReceiver(breceiver);
		Log.d(LOG_TAG , "destroyed activity mesg ");
		// Clears the two preference flags that onResume sets; onPause leaves them set, so they
		// stay true while the screen is paused but not yet destroyed.
		setpreference_inbox_game("isIconRemoved", false, this);
		setpreference4Activity("msgactivity", false, this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Plays the closing transition, the reverse of the one set in onCreate.
		overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_btm);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks this screen as active in preferences each time it returns to the foreground.
		setpreference_inbox_game("isIconRemoved", true, this);
		setpreference4Activity("msgactivity", true, this);
	}

	/**
	 * Posts to the all-messages URL with the stored user id appended and shows a non-cancelable
	 * dialog until the reply arrives.
	 */
	protected void loadAllMessages() {
		String actualURl = Utilities.URL_AllMessages + getpreference("userid", this);
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setTitle("Loading");
		dialog.setMessage("Please wait");
		dialog.setCancelable(false);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(actualURl, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				super.onStart();
				dialog.show();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				// Parsing happens before the dialog is dismissed, so the list and the empty-result
				// text are already updated when the dialog closes.
				parse_allMsgs(new String(responseBody));
				if(dialog.isShowing()){
					dialog.dismiss();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				debugThrowable(error);
				// The failure body may be null, so it is logged only when present.
				if(responseBody != null){
					debugResponse(new String(responseBody));	
				}
				if(dialog.isShowing()){
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * Always replaces SuperSub.allmessages with a new list and rebuilds the adapter around it,
	 * even if parsing stopped early or found nothing.
	 */
	protected ArrayList<SupportAllMessages> parse_allMsgs(String response) {
		allMsgs = new ArrayList<SupportAllMessages>();
		XMLParser parser = new XMLParser();
		try {
			Document doc = parser.getDomElement(response); // getting DOM element

			// Each application element becomes one SupportAllMessages entry, with its own sender
			// and receiver device lists.
			NodeList nl = doc.getElementsByTagName("application");
			for (int i = 0; i < nl.getLength(); i++) {
				ArrayList<SupportDevices> senderDevices = new ArrayList<SupportDevices>();
				ArrayList<SupportDevices> recevieRDevices = new ArrayList<SupportDevices>();
				
				Element e = (Element) nl.item(i);

				String message_id = parser.getValue(e, "message_id");
				String request_id = parser.getValue(e, "request_id");
				String type = parser.getValue(e, "type");
				String sender_id = parser.getValue(e, "sender_id");
				String receiver_id = parser.getValue(e, "receiver_id");
				Log.d(LOG_TAG, "sender idd >>>>>>>>>>>>> " + sender_id);
				Log.d(LOG_TAG, "receiver_id >>>>>>>>>>>>> " + receiver_id);
				String subject = parser.getValue(e, "subject");
				String message = parser.getValue(e, "message");
				String send_date = parser.getValue(e, "send_date");
				String sender_status = parser.getValue(e, "sender_status");
				String reciever_status = parser.getValue(e, "reciever_status");
				String senderName = parser.getValue(e, "senderName");
				String sender_photo = parser.getValue(e, "sender_photo");
				String receiverName = parser.getValue(e, "receiverName");
				String receiver_photo = parser.getValue(e, "receiver_photo");
				String item_title = parser.getValue(e, "item_title");
				String other_team = parser.getValue(e, "other_team");
				Log.d(LOG_TAG, "team title >>>>>>>>>>>>> " + item_title);

				NodeList nlParseSender = e.getElementsByTagName("sender");
				// Only the first sender element is read; if it is missing, item(0) returns null
				// and the next call throws a NullPointerException that ends the loop, keeping the
				// entries already added.
				Element senderdevice = (Element) nlParseSender.item(0);
				NodeList nlSender = senderdevice.getElementsByTagName("device");
				for(int j=0 ; j<nlSender.getLength(); j++ ){
					Element eP = (Element) nlSender.item(j);
					String objectid = parser.getValue(eP, "object_id");
					String deviceid = parser.getValue(eP, "device_id");
					Log.i(LOG_TAG, "objID :: " + objectid);
					Log.i(LOG_TAG, "devID :: " + deviceid );
					senderDevices.add(new SupportDevices(objectid,deviceid)); 
				}

				NodeList nlParsereceiver = e.getElementsByTagName("receiver");
				Element receiverdevice = (Element) nlParsereceiver.item(0);
				// Receiver devices are collected the same way from the first receiver element.
				NodeList nlreceiver = receiverdevice.getElementsByTagName("device");
				for(int k=0 ; k<nlreceiver.getLength(); k++ ){
					Element eP = (Element) nlreceiver.item(k);
					String objectid = parser.getValue(eP, "object_id");
					String deviceid = parser.getValue(eP, "device_id");
					Log.i(LOG_TAG, "objID :: " + objectid);
					Log.i(LOG_TAG, "devID :: " + deviceid );
					recevieRDevices.add(new SupportDevices(objectid,deviceid)); 
				}
				// seperating time and date
				String[] DandT = seperateTimeDate(send_date);
				allMsgs.add(new SupportAllMessages(message_id, request_id, type, sender_id, receiver_id, subject, message, DandT[0], DandT[1], sender_status, reciever_status, senderName, sender_photo, receiverName, receiver_photo, item_title, other_team ,senderDevices, recevieRDevices));
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}

		SuperSub.allmessages = allMsgs ; 
		
		// An empty result shows the no-result text; any entry hides it.
		if(allMsgs.size() == 0){
			tvNoResult.setVisibility(View.VISIBLE);
		}else{
			tvNoResult.setVisibility(View.GONE);
		}
		
		adapter = new AdapterAllMsgs(SuperSub.allmessages, this);
		listMessages.setAdapter(adapter);
		return allMsgs;
	}

	private String[] seperateTimeDate(String date) {
		// A value with no whitespace gives a one-element array, so time[1] throws
		// ArrayIndexOutOfBoundsException, which parse_allMsgs catches.
		String[] time = date.split("\\s+");
		Log.d(LOG_TAG, "date : "+time[0]);
		Log.d(LOG_TAG, "date : "+time[1]);
		return time ; 
	}
}
