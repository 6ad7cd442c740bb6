/*
 * Intercepts Parse push broadcasts, decides whether the SDK may show the notification, and
 * rebroadcasts the push's fields inside the app. Both onReceive and onPushOpen read the JSON under
 * com.parse.Data through parseJson. That method fills the shared reciver array at index 0
 * alert_type, 1 alert, 2 rqstid and 3 msg_type. onReceive forwards indexes 0, 2 and 3 in an
 * ACTION_INBOX broadcast, using the extra names InboxReceiver reads, while onPushOpen starts
 * ActivityInbox.
 */
package com.selbebex.supersub.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.selbebex.supersub.ActivityInbox;
import com.selbebex.supersub.utilis.BaseActivity;
import com.selbebex.supersub.utilis.Pref_Const;
import com.selbebex.supersub.utilis.Utilities;
import com.parse.ParsePushBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class RecivePush extends ParsePushBroadcastReceiver {

	private String LOG_TAG = "sub";

	/**
	 * Shared by every parseJson call on this receiver instance. A key missing from a push leaves
	 * that slot and the later slots as an earlier call set them, or null if no call did.
	 */
	String[] reciver = new String[4];

	@Override
	public void onReceive(Context context, Intent intent) {

		// When the onpush flag is true, the Parse superclass is skipped, so no notification is
		// shown and any notifications already showing are cleared. The inbox broadcast below goes
		// out in both cases.
		if(BaseActivity.getpreference4Activity("onpush", context) == false)
		{
			super.onReceive(context, intent);
		}
		else
		{
			//don't display the push notification
			//check if the notification appear in notification bar and clear it
			Utilities.removeAllNotifications(context);
		}
		
		
		Log.i("schat", "call on recieve");

		if (intent.hasExtra("com.parse.Data")) {

			// extract json data

			String[] alrt=parseJson(context, intent);

			Log.v("schat", "alert type :::broadcast intent rqst"+alrt[0]);

			Intent broadcastIntent = new Intent();  


			Log.v("schat", "-----reqst id---------------"+alrt[2]);

			broadcastIntent.putExtra("rqstid", alrt[2]);
			broadcastIntent.putExtra("alert_type", alrt[0]);
			broadcastIntent.putExtra("msg_type", alrt[3]);
			broadcastIntent.setAction(Pref_Const.KEY_FILTER+".ACTION_INBOX"); 
			context.sendBroadcast(broadcastIntent); 



		}

	}

	@Override
	protected void onPushOpen(Context context, Intent intent) {

		/*
		 * close all before opening inbox activity
		 */	

		//broadcast to all top activities
		Intent broadcastIntent = new Intent();  
		// Sent first so that open activities listening for this action can close before the inbox
		// starts.
		broadcastIntent.setAction(Pref_Const.KEY_FILTER+".ACTION_RQST_FNSH"); 
		context.sendBroadcast(broadcastIntent);

		String[] alrt=parseJson(context, intent);		


		intent.removeExtra("com.parse.Data");


		Bundle b=new Bundle();
		b.putString("alert_type",alrt[0]);
		b.putString("userid",BaseActivity.getpreference("userid", context));


		// Create an Intent for the activity you want to start
		Log.d(LOG_TAG, "alert type :::" + alrt[0]);

		Intent i = new Intent(context, ActivityInbox.class);

		i.putExtra("bund",b);
		// NEW_TASK is required because this runs with a receiver Context rather than an Activity.
		// CLEAR_TOP removes activities above an existing ActivityInbox.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);

	}

	@Override
	protected void onPushDismiss(Context context, Intent intent) {
		intent.removeExtra("com.parse.Data");
		super.onPushDismiss(context, intent);

	}


	/**
	 * getString throws JSONException for a missing key, and the exception is caught, so filling
	 * stops at the first absent key. When the intent has no extras, parsing fails and nothing is
	 * written.
	 */
	private String[] parseJson(Context cntxt, Intent intnt) {
		String jsonData ="";
		Bundle extras = intnt.getExtras();
		if (extras != null)
		{
			jsonData =extras.getString("com.parse.Data");
		}

		try {
			JSONObject jObject = new JSONObject(jsonData);
			Log.e("push", jObject + "");



			
			reciver[0]= jObject.getString("alert_type");
			reciver[1]= jObject.getString("alert");
			reciver[2]= jObject.getString("rqstid");
			reciver[3]= jObject.getString("msg_type");

		}

		catch (JSONException e) {
			e.printStackTrace();
		}

		return reciver;

	}


}
