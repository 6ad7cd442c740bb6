/*
 * Downloads every message for one user, turns each "application" element of the XML reply into a
 * SupportAllMessages with its own sender and receiver device lists, and publishes the result in
 * SuperSub.allmessages. onStartCommand sends one asynchronous POST; success runs parse and then
 * stopSelf, while failure logs and stops. parse sends an ACTION_MSG_NOTI broadcast only when at
 * least one message was built, so a failed or empty reply leaves the previous list in place and
 * notifies no one.
 */
package com.selbebex.supersub.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.selbebex.supersub.app.SuperSub;
import com.selbebex.supersub.model.SupportAllMessages;
import com.selbebex.supersub.model.SupportDevices;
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
 * used to parse and load all messages
 * when any new message comes
 * */
public class LoadAllMessages extends Service{

	/**
	 * Checked in onStartCommand before a request is sent, and cleared when the request ends or the
	 * service is destroyed.
	 */
	private boolean isRunning = false;
	/**
	 * LOG_TAG labels the per-field debug output of parse and seperateTimeDate.
	 */
	private String mUserid,LOG_TAG = "sub";
	public LoadAllMessages() {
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
		client.post(Utilities.URL_AllMessages+userid, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// No broadcast is sent here; parse decides whether to send one, based on whether
				// any message was built.
				parse(new String(arg2));
				isRunning = false;
				Log.i("sub", "service loadmessage finishing......");
				stopSelf();
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				// Failure leaves SuperSub.allmessages as it was. The body is logged only when one
				// arrived.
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
		ArrayList<SupportAllMessages> allMsgs = new ArrayList<SupportAllMessages>();
		XMLParser parser = new XMLParser();
		try{ 
			Document doc = parser.getDomElement(result); // getting DOM element
			// Each "application" element is one message, and matching elements are taken from any
			// depth in the document.
			NodeList nl = doc.getElementsByTagName("application");
			for (int i = 0; i < nl.getLength(); i++) {
				// New device lists are created for each message, so every SupportAllMessages gets
				// lists that no other message shares.
				ArrayList<SupportDevices> senderDevices = new ArrayList<SupportDevices>();
				ArrayList<SupportDevices> recevieRDevices = new ArrayList<SupportDevices>();
				final Element e = (Element) nl.item(i);
				String message_id = parser.getValue(e, "message_id");
				String request_id = parser.getValue(e, "request_id");
				String type = parser.getValue(e, "type");
				String sender_id = parser.getValue(e, "sender_id");
				String receiver_id = parser.getValue(e, "receiver_id");
				Log.d(LOG_TAG, "sender idd >>>>>>>>>>>>> "+ sender_id);
				Log.d(LOG_TAG, "receiver_id >>>>>>>>>>>>> "+ receiver_id);
				String subject= parser.getValue(e, "subject");
				String message = parser.getValue(e, "message");
				String send_date= parser.getValue(e, "send_date");
				String sender_status= parser.getValue(e, "sender_status");
				String reciever_status= parser.getValue(e, "reciever_status");
				String senderName= parser.getValue(e, "senderName");
				String sender_photo= parser.getValue(e, "sender_photo");
				String receiverName= parser.getValue(e, "receiverName");
				String receiver_photo= parser.getValue(e, "receiver_photo");
				String item_title= parser.getValue(e, "item_title");
				String other_team= parser.getValue(e, "other_team");
				
				Log.d(LOG_TAG, "team title >>>>>>>>>>>>> "+ item_title);
				
				// Only the first "sender" element is used. If a message has none, item(0) returns
				// null and the next line throws a NullPointerException, which ends the loop;
				// messages already built are kept and still published.
				NodeList nlParseSender = e.getElementsByTagName("sender");
				Element senderdevice = (Element) nlParseSender.item(0);
				// getElementsByTagName searches all descendants, so device elements at any depth
				// under sender are collected.
				NodeList nlSender = senderdevice.getElementsByTagName("device");
				for (int j = 0; j < nlSender.getLength(); j++) {
				    final Element eP = (Element) nlSender.item(j);
				    String objectid= parser.getValue(eP, "object_id");
				    String deviceid= parser.getValue(eP, "device_id");

				    Log.i(LOG_TAG, "objID :: " +objectid);
				    Log.i(LOG_TAG, "devID :: " +deviceid);
				    
				    senderDevices.add(new SupportDevices(objectid, deviceid));
				    
				}
				
				// Same handling as sender: only the first "receiver" is used, and a missing one
				// ends the loop through the NullPointerException catch.
				NodeList nlParsereceiver = e.getElementsByTagName("receiver");
				Element receiverdevice = (Element) nlParsereceiver.item(0);
				NodeList nlreceiver = receiverdevice.getElementsByTagName("device");
				for (int k = 0; k < nlreceiver.getLength(); k++) {
				    final Element eP = (Element) nlreceiver.item(k);
				    String objectid= parser.getValue(eP, "object_id");
				    String deviceid= parser.getValue(eP, "device_id");

				    Log.i(LOG_TAG, "objID :: " +objectid);
				    Log.i(LOG_TAG, "devID :: " +deviceid);
				    
				    recevieRDevices.add(new SupportDevices(objectid, deviceid));
				    
				}
				// send_date has to split into at least two parts. If it does not, an
				// ArrayIndexOutOfBoundsException ends the loop through its catch below.
				String[]DandT = seperateTimeDate(send_date);
				// Nineteen positional arguments. DandT[0] and DandT[1] fill the date and time
				// slots, and any further parts of send_date are dropped.
				allMsgs.add(new SupportAllMessages(message_id, request_id, type, sender_id, receiver_id, subject, message, DandT[0], DandT[1], sender_status, reciever_status, senderName, sender_photo, receiverName, receiver_photo, item_title,other_team, senderDevices, recevieRDevices));
				
			}

		}catch (NullPointerException e) {
			e.printStackTrace();
		}catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		if(allMsgs.size() > 0){
			// clear() empties the list object that is currently shared, so code still holding that
			// same object sees it empty; the field is then pointed at the new list.
			SuperSub.allmessages.clear();
			SuperSub.allmessages = allMsgs;
			final Intent bIntent = new Intent();
            // The broadcast carries no extras; receivers have to read SuperSub.allmessages.
            bIntent.setAction(Pref_Const.KEY_FILTER+ ".ACTION_MSG_NOTI");
            sendBroadcast(bIntent);
		}
	}
	
	private String[] seperateTimeDate(String date){
		// Splits on runs of whitespace, so "A  B" gives ["A", "B"]. A leading space gives an empty
		// first element: " A B" yields ["", "A", "B"], and the caller takes "" as the date. A null
		// date throws a NullPointerException, which parse catches.
		String[] time = date.split("\\s+");
		Log.d(LOG_TAG, "date : "+time[0]);
		Log.d(LOG_TAG, "date : "+time[1]);
		return time;
	}

}
