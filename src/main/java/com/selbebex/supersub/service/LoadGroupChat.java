/*
 * Downloads the team chat messages for one user and publishes them in SuperSub.allchatList. After
 * the asynchronous POST succeeds, parse reads the first "chatlog" element and builds one
 * SupportTeamChatList for each "chat" element inside it, along with that chat's device list. It
 * broadcasts ACTION_MSG_NOTI_TEAM only when at least one chat was built, while a failed request is
 * only logged. Both outcomes clear isRunning and stop the service.
 */
package com.selbebex.supersub.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.selbebex.supersub.app.SuperSub;
import com.selbebex.supersub.model.SupportDevices;
import com.selbebex.supersub.model.SupportTeamChatList;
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

/*
 * used to parse and load all teamChat
 * when any new chat comes
 * */

public class LoadGroupChat extends Service{

	/**
	 * Checked in onStartCommand before a request is sent, and cleared when the request ends or the
	 * service is destroyed.
	 */
	private boolean isRunning = false;
	private String mUserid,LOG_TAG = "sub";
	public LoadGroupChat() {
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
		Log.d("sub", "service  loadmessage started......");
		mUserid = intent.getStringExtra("userid");
		if(!isRunning){
			loadMessages(mUserid);
		}
		// The service is not restarted after its process is killed, so an interrupted load is
		// dropped.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isRunning = false;
	}

	private void loadMessages(String userid){
		AsyncHttpClient client = new AsyncHttpClient();
		// Posts to URL_TeamMessages; the user id travels only in the URL.
		client.post(Utilities.URL_TeamMessages+userid, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// parse handles both storing and broadcasting; this handler only ends the service
				// afterwards.
				parse(new String(arg2));
				isRunning = false;
				Log.i("sub", "service loadmessage finishing......");
				stopSelf();
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				// Failure leaves SuperSub.allchatList untouched and sends no broadcast.
				BaseActivity.debugThrowable(arg3);
				if(arg2 != null) {
					BaseActivity.debugResponse(new String(arg2));
				}
				isRunning = false;
				Log.i("sub", "service loadmessage finishing......");
				stopSelf();
			}
		});
	}
	
	protected void parse(String result){
		ArrayList<SupportTeamChatList> allTeamChatMsgs = new ArrayList<SupportTeamChatList>();
		XMLParser parser = new XMLParser();
		try{ 
			Document doc = parser.getDomElement(result); // getting DOM element
			// Only the first chatlog is read. Without one, e0 is null, the next line throws a
			// NullPointerException, nothing is built and the shared list stays as it was.
			NodeList nlM = doc.getElementsByTagName("chatlog");
			Element e0 =(Element)nlM.item(0);
			
			// Chats are looked up only below that chatlog, at any depth.
			NodeList nl = e0.getElementsByTagName("chat");
			Log.d("sub", "llllllllllllllllllllllllllllll" + nl.getLength());
			for (int i = 0; i < nl.getLength(); i++) {
				Log.d("sub","value of i  " + i);
				ArrayList<SupportDevices> recevieRDevices = new ArrayList<SupportDevices>();
				final Element e = (Element) nl.item(i);
				String message_id = parser.getValue(e, "message_id");
				String team_id = parser.getValue(e, "team_id");
				
				String sender_id = parser.getValue(e, "sender_id");
				Log.d(LOG_TAG, "sender idd >>>>>>>>>>>>> "+ sender_id);
				
				
				
				String message = parser.getValue(e, "message");
				String send_date= parser.getValue(e, "send_date");
				
				String member_count = parser.getValue(e, "member_count");
				
				
				String senderName= parser.getValue(e, "senderName");
				String sender_photo= parser.getValue(e, "sender_photo");
				String team_title= parser.getValue(e, "team_title");
				String owner_id= parser.getValue(e, "owner_id");
				
				Log.d(LOG_TAG, "team title >>>>>>>>>>>>> "+ team_title);
				
				
				// Devices are not split into sender and receiver here. Every device element
				// anywhere inside this chat goes into one list, and each one also carries a
				// user_id, passed to the three-argument SupportDevices constructor.
				NodeList nldeviece = e.getElementsByTagName("device");
				for (int k = 0; k < nldeviece.getLength(); k++) {
				    final Element eP = (Element) nldeviece.item(k);
				    String objectid= parser.getValue(eP, "object_id");
				    String deviceid= parser.getValue(eP, "device_id");
				    String userid= parser.getValue(eP, "user_id");

				    Log.i(LOG_TAG, "objID :: " +objectid);
				    Log.i(LOG_TAG, "devID :: " +deviceid);
				    
				    recevieRDevices.add(new SupportDevices(objectid, deviceid, userid));
				    
				}
				// send_date must split into at least two whitespace-separated parts, or an
				// ArrayIndexOutOfBoundsException ends the loop through its catch below.
				String[]DandT = seperateTimeDate(send_date);
				// Twelve positional arguments whose order must match the SupportTeamChatList
				// constructor. DandT[0] and DandT[1] are the date and time parts of send_date.
				allTeamChatMsgs.add(new SupportTeamChatList(message_id, team_id, sender_id, message, DandT[0], DandT[1], member_count, senderName, sender_photo, team_title, owner_id, recevieRDevices));
				
			}

		}catch (NullPointerException e) {
			e.printStackTrace();
		}catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		if(allTeamChatMsgs.size() > 0){
			// Empties the list object that is currently shared, so any holder of that same object
			// sees it empty, then points the field at the new list.
			SuperSub.allchatList.clear();
			SuperSub.allchatList = allTeamChatMsgs;
			final Intent bIntent = new Intent();
            bIntent.setAction(Pref_Const.KEY_FILTER+ ".ACTION_MSG_NOTI_TEAM");
            // The broadcast carries no extras; receivers read SuperSub.allchatList.
            sendBroadcast(bIntent);
		}
	}
	
	private String[] seperateTimeDate(String date){
		// Splitting on whitespace runs turns "A B" into ["A", "B"]; parse ignores any parts after
		// the second.
		String[] time = date.split("\\s+");
		Log.d(LOG_TAG, "date : "+time[0]);
		Log.d(LOG_TAG, "date : "+time[1]);
		return time;
	}

}
