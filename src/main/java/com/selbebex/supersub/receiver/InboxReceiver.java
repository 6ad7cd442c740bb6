package com.selbebex.supersub.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.selbebex.supersub.service.RequestChats;
import com.selbebex.supersub.service.ServiceGroupChat;
import com.selbebex.supersub.utilis.BaseActivity;
import com.selbebex.supersub.utilis.Pref_Const;

/**
 * Turns the inbox broadcast into preference flags and UI broadcasts: 101 marks a request, 201
 * marks a direct message and may start RequestChats, 301 marks a team chat and may start
 * ServiceGroupChat.
 */
public class InboxReceiver extends BroadcastReceiver{
	private String LOG_TAG = "sub";
	/**
	 * Kept as fields so the startFetchin methods read the values set in the same onReceive call.
	 */
	String rqstId, teamid, type;
	@Override
	public void onReceive(Context context, Intent intent) {

		Log.i("schat", "---------------------------Receiver Inbox-----------------------------------");

		if(intent.hasExtra("alert_type")){
			/*
			 * flag from inbox activity to check if the activity is open or not
			 * */
			Log.d(LOG_TAG,"inbox receiver outside ------------ "+ BaseActivity.getpreference4Activity("inboxActivity",context));
			
			// The icon flag is set only while the inbox screen is not open, so an open inbox does
			// not light its own icon.
			if(BaseActivity.getpreference4Activity("inboxActivity",context)==false){
				Log.d(LOG_TAG,"inbox receiver ------------ "+ BaseActivity.getpreference4Activity("inboxActivity",context));
				
				//set value
				BaseActivity.setpreference_inbox_game("isIconOn", true, context);
				
				//broadcast to enable & disable notification icon
				Intent broadcastIntentProfile = new Intent();  
				broadcastIntentProfile.setAction(Pref_Const.KEY_FILTER+".ACTION_NOTI_PROF"); 
				context.sendBroadcast(broadcastIntentProfile);
				
			}
			
			//find out the type of message receive by the notification
			//here we are only checking for request message
			try {
				// A missing alert_type gives null here; the empty catch then skips only the
				// request branch, and the second try handles the rest.
				if(intent.getStringExtra("alert_type").contentEquals(Pref_Const.KEY_ALRT_TYPE_RQST)){

					Log.i("schat", "inbox--------- called reqst condition");

					//set the request preference to true
					BaseActivity.setpreference_inbox_game("request",true,context);

					//broadcast to display the red dot in the request tab
					Intent broadcastIntentMsg = new Intent();
					broadcastIntentMsg.setAction(Pref_Const.KEY_FILTER+".ACTION_RQST_ACTIVATE"); 
					context.sendBroadcast(broadcastIntentMsg);
				}
			} catch (Exception e) {

			}


			try {
				// A null msg_type or rqstid throws inside this block, and the catch below then
				// skips every later step, including the 301 branch.
				if(intent.getStringExtra("alert_type").contentEquals(Pref_Const.KEY_ALRT_TYPE_MSG)){

					Log.i("schat", "inbox--------- called msg condition");
					
				//	if request activity is not open, enable the msg indicator
					
					if(BaseActivity.getpreference4Activity("msgactivity",context)==false){
						BaseActivity.setpreference_inbox_game("msg_inbx", true, context);
					}

					rqstId = intent.getStringExtra("rqstid");
					type = intent.getStringExtra("msg_type");

					Log.d("sub", type);
					Log.d("sub", rqstId);
					
					// Each message type keeps its own stored key and flag set (game, team,
					// onbench); an id not matching the stored key always gets its flag written as
					// new.
					if(type.contentEquals(Pref_Const.TAG_GAME_TYPE)){
						
						//if msg preference key id and the received rqst id is same
						if(rqstId.contentEquals(BaseActivity.getpreference_game("abcd", context))){
							
							//and chat activity is not open
							if(BaseActivity.getpreference4Activity("chatactivity",context)==false){
								
								//enable msg key
								BaseActivity.setpreference_inbox_game(rqstId, false, context);
								
							}//if (chatactivity)
							else{
								
								//if the preference type key & received type is not same
								if(!type.contentEquals(BaseActivity.getpreference("type",context))){
									
									//enable msg
									BaseActivity.setpreference_inbox_game(rqstId, false, context);
								}
								
							
							}
							
						}//if 
						else{
							
							//msg reception for new request
							BaseActivity.setpreference_inbox_game(rqstId, false, context);
							
						}
					}//if(type.contentEquals(Pref_Const.TAG_GAME_TYPE))
					
					else if(type.contentEquals(Pref_Const.TAG_MATCH_TYPE))
					{
						
						//if msg preference key id and the received rqst id is same
						if(rqstId.contentEquals(BaseActivity.getpreference_team("zxcv", context))){
							
							//and chat activity is not open
							if(BaseActivity.getpreference4Activity("chatactivity",context)==false){
								
								//enable msg key
								BaseActivity.setpreference_inbox_team(rqstId, false, context);
								
							}//if (chatactivity)
							else{
								
								//if the preference type key & received type is not same
								if(!type.contentEquals(BaseActivity.getpreference("type",context))){
									
									//enable msg
									BaseActivity.setpreference_inbox_team(rqstId, false, context);

								}
								
							
							}
							
						}//if 
						else{
							
							//msg reception for new request
							BaseActivity.setpreference_inbox_team(rqstId, false, context);
							
						}
						
					}//else if
					
					else if(type.contentEquals(Pref_Const.TAG_ONBENCH_TYPE)){
						
						//if msg preference key id and the received rqst id is same
						if(rqstId.contentEquals(BaseActivity.getpreference_onbench("oops", context))){
							
							//and chat activity is not open
							if(BaseActivity.getpreference4Activity("chatactivity",context)==false){
								
								//enable msg key
								BaseActivity.setpreference_inbox_onbench(rqstId, false, context);
								
							}//if (chatactivity)
							else{
								
								//if the preference type key & received type is not same
								if(!type.contentEquals(BaseActivity.getpreference("type",context))){
									
									//enable msg
									BaseActivity.setpreference_inbox_onbench(rqstId, false, context);
								}
								
							}
							
						}//if 
						else{
							
							//msg reception for new request
							BaseActivity.setpreference_inbox_onbench(rqstId, false, context);
							
						}
						
						
					}
					
					Intent broadcastIntentMsg = new Intent();  
					broadcastIntentMsg.setAction(Pref_Const.KEY_FILTER+".ACTION_MSG_ACTIVATE"); 
					broadcastIntentMsg.putExtra("rqstid", rqstId);					
					context.sendBroadcast(broadcastIntentMsg); 

					Log.i("sub", "-------inbox receiver reqst id----------------"+rqstId);
					Log.i("sub", "-------inbox receiver type----------------"+type);

					//check if activity is open, type is same and rqstid is same
					if(BaseActivity.getpreference4Activity("msgactivity",context) && type.contentEquals(BaseActivity.getpreference("type", context)) && rqstId.contentEquals(BaseActivity.getpreference("abcd", context))){
						startFetchinMsg(context);
					}
					
					

				}

				if(intent.getStringExtra("alert_type").contentEquals(Pref_Const.KEY_ALRT_TYPE_CHAT)){

					Log.i(LOG_TAG, "inbox--------- called chat condition");

					 if(BaseActivity.getpreference4Activity("chatlistactivity",context)==false){
						 
						 BaseActivity.setpreference_inbox_game("chat", true, context);
						 
					 }

					teamid = intent.getStringExtra("rqstid");
					
					// For a team chat the flag is written unless this team's group chat screen is
					// already open.
					if(teamid.contentEquals(BaseActivity.getpreference_teamjoin("yeah", context))){
						
						if(!(BaseActivity.getpreference4Activity("chatactivity_group",context))){
							
							BaseActivity.setpreference_inbox_teamJoin(teamid, false, context);
							
						}
					}
					
					else{
						BaseActivity.setpreference_inbox_teamJoin(teamid, false, context);
					}


					Intent broadcastIntentMsg = new Intent();  
					broadcastIntentMsg.setAction(Pref_Const.KEY_FILTER+".ACTION_CHAT_ACTIVATE");
					broadcastIntentMsg.putExtra("teamid", teamid);
					context.sendBroadcast(broadcastIntentMsg); 
					
					
					// The team chat is fetched right away only when the chat list screen is open
					// and its stored team id matches this push.
					if(BaseActivity.getpreference4Activity("chatlistactivity", context) && teamid.contentEquals(BaseActivity.getpreference("asdfgh", context))){
						startFetchinMsgTeam(context);
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}


	}

	/**
	 * Builds the Bundle under key "bund" for RequestChats; sending and initial set to false mark a
	 * fetch of new messages, not a send.
	 */
	private void startFetchinMsg(Context context) {
		Bundle parameters1 = new Bundle();
		parameters1.putString("userid",BaseActivity.getpreference("userid", context));
		parameters1.putString("requestid", rqstId);
		parameters1.putString("type", type);
		parameters1.putBoolean("sending", false);
		parameters1.putBoolean("initial", false);
		Intent i = new Intent(context, RequestChats.class);
		i.putExtra("bund", parameters1);
		context.startService(i);
	}


	private void startFetchinMsgTeam(Context context) {



		Bundle parameters1 = new Bundle();
		parameters1.putString("userid",BaseActivity.getpreference("userid", context));
		parameters1.putString("teamid", teamid);
		parameters1.putBoolean("sending", false);
		parameters1.putBoolean("initial", false);
		Intent i = new Intent(context, ServiceGroupChat.class);
		i.putExtra("bund", parameters1);
		context.startService(i);

	}
}
