/*
 * Lists incoming requests to join a game or team, to arrange a match or to come off the bench,
 * with the requester's photo, name, time and a heading chosen by request type. Accept and Decline
 * post a status change to a URL built for that type, then read a numeric value from the XML reply.
 * When that value is 1, the adapter sends a Parse push to the requester's channel and, on accept,
 * starts a chat service with a greeting. It then removes the request from the shared list and
 * refreshes. The static context serves dialogs, preferences, intents and services for the whole
 * flow.
 */
package com.selbebex.supersub.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbebex.supersub.ActivityRequest1;
import com.selbebex.supersub.ActivityRequesterDetails;
import com.selbebex.supersub.R;
import com.selbebex.supersub.model.SupportDevices;
import com.selbebex.supersub.model.SupportRequests;
import com.selbebex.supersub.service.RequestChats;
import com.selbebex.supersub.service.ServiceGroupChat;
import com.selbebex.supersub.utilis.BaseActivity;
import com.selbebex.supersub.utilis.ContentReplace;
import com.selbebex.supersub.utilis.Pref_Const;
import com.selbebex.supersub.utilis.Utilities;
import com.selbebex.supersub.xmlparse.XMLParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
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

public class AdapterRequestGame extends BaseAdapter {

	/**
	 * Static, so every instance shares it and each constructor call overwrites it.
	 */
	static Context context;
	/**
	 * The caller's list itself. A successful status change removes entries from it.
	 */
	List<SupportRequests> list;
	/**
	 * Made visible once the last request has been removed.
	 */
	TextView tvNoResult;
	LayoutInflater inflater;
	DisplayImageOptions options;
	Utilities tools;
	private String LOG_TAG = "sub";
	/**
	 * Numeric type codes used by getView, which parses the request type string. changeStatus
	 * instead compares that string against the Pref_Const type tags.
	 */
	private int GAME_TYPE = 1;
	private int TEAM_TYPE = 2;
	
	private int MATCH_TYPE = 3;
	private int ONBENCH_TYPE = 4;
	
	private static final String PACKAGE = "com.example.android.activityanim";

	public AdapterRequestGame(ActivityRequest1 context,
			List<SupportRequests> list, TextView tvNoresult) {
		AdapterRequestGame.context = context;
		this.list = list;
		this.tvNoResult = tvNoresult;

		inflater = LayoutInflater.from(context);
		tools = new Utilities(context);

		// Images are cached on disc, and an empty URI shows the default user drawable.
		options = new DisplayImageOptions.Builder().cacheOnDisc()
				.showImageForEmptyUri(R.drawable.user).build();

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.inflate_notification, null);
			holder = new ViewHolder();

			holder.name = (TextView) convertView
					.findViewById(R.id.textRequester);
			holder.requester = (ImageView) convertView
					.findViewById(R.id.imgRequested);
			holder.accept = (Button) convertView.findViewById(R.id.btn_accept);
			holder.decline = (Button) convertView
					.findViewById(R.id.btn_decline);
			
			holder.heading = (TextView) convertView.findViewById(R.id.textReqstHeading);
			holder.tvTime = (TextView) convertView.findViewById(R.id.textTime);

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		// The photo loads asynchronously on every bind and appears only once the loader finishes.
		loadPhoto(list.get(position).getUserphoto(), holder.requester);

		holder.name.setText(list.get(position).getUsername());
		holder.tvTime.setText(list.get(position).getRequestedDate());
		
		
		// The heading depends on the type code, with titles in bold through Html.fromHtml. For
		// example, type 3 with titles A and B reads "Match Request -A Vs B", with A and B in bold.
		if (Integer.parseInt(list.get(position).getRequestType()) == GAME_TYPE) {

			holder.heading.setText(Html
					.fromHtml("Request to join game - <b>"
							+ list.get(position).getTitle() + "</b>"));

		} else if (Integer.parseInt(list.get(position).getRequestType()) == MATCH_TYPE) {

			holder.heading.setText(Html
					.fromHtml("Match Request -<b>"
							+ list.get(position).getTitle() + "</b> Vs <b>"
							+ list.get(position).getToTeamTitle() + "</b>"));

		} else if (Integer.parseInt(list.get(position).getRequestType()) == ONBENCH_TYPE) {

			// On-bench requests use fixed text with no title.
			holder.heading
					.setText("Super Sub Request");

		} else if (Integer.parseInt(list.get(position).getRequestType()) == TEAM_TYPE) {

			holder.heading.setText(Html
					.fromHtml("Request to join team - <b>"
							+ list.get(position).getTitle() + "</b>"));

		}

		// Listeners are replaced on every bind, so the captured position always belongs to the row
		// as it is currently bound. The request fields are read from the list when the click
		// happens.
		holder.accept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeStatus(list.get(position).getRequest_id(), Pref_Const.TAG_ACCEPT,
						list.get(position).getFromid(), list.get(position).getHowManyPushes(), position);

			}
		});

		holder.decline.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeStatus(list.get(position).getRequest_id(), Pref_Const.TAG_DECLINE,
						list.get(position).getFromid(),  list.get(position).getHowManyPushes() , position);

			}
		});
		
		
		
		// Tapping the photo opens the requester's details, passing the photo URI as "img" and the
		// requester id as "uid".
		holder.requester.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent(context, ActivityRequesterDetails.class);
				i.putExtra("img", list.get(position).getUserphoto());
				i.putExtra("uid", list.get(position).getFromid());
				context.startActivity(i);
				
			}
		});
		
		

		return convertView;
	}

	/**
	 * Uses the shared BaseActivity image loader and sets the bitmap only when one was loaded, so a
	 * failed load leaves the view's current image in place.
	 */
	void loadPhoto(String uri, final ImageView img) {

		BaseActivity.imageLoader.loadImage(uri, options,
				new SimpleImageLoadingListener() {

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);

						if (loadedImage != null) {
							img.setImageBitmap(loadedImage);
						}

					}

				});

	}

	class ViewHolder {

		TextView name,tvTime;
		TextView heading;
		ImageView requester;
		Button accept, decline;
	}
	
	/**
	 * Push payload built inside the success callback and read by the push sends that follow in the
	 * same callback.
	 */
	JSONObject request;
	/**
	 * aid is the request id and tagAccept is the accept or decline tag. requesterId forms the push
	 * channel, and arrayListPushes lists the requester's Android installations. position indexes
	 * the list both now and when the reply arrives.
	 */
	protected void changeStatus(final String aid, final String tagAccept,
			final String requesterId, final ArrayList<SupportDevices> arrayListPushes,
			final int position) {

		String actualURL = null;

		// The endpoint is chosen by type. Match and on-bench URLs also carry the current user id
		// from the "userid" preference, while game and team URLs carry only the request id and
		// tag.
		if (list.get(position).getRequestType().contentEquals(Pref_Const.TAG_GAME_TYPE)) {
			actualURL = ContentReplace.replaceRequestgame(
					Utilities.URL_Change_Status, aid, tagAccept);
		}
		
		else if(list.get(position).getRequestType().contentEquals(Pref_Const.TAG_MATCH_TYPE)){
			
			actualURL = ContentReplace.replaceRequestMAtch(
					Utilities.URL_MatchRequestStatus, BaseActivity.getpreference("userid", context), aid, tagAccept);
			
		}else if(list.get(position).getRequestType().contentEquals(Pref_Const.TAG_ONBENCH_TYPE)){
			
			actualURL = ContentReplace.replaceOnbenchRequestState(
					Utilities.URL_ONBench_chnageStatus, BaseActivity.getpreference("userid", context), aid, tagAccept);
			
		}else if(list.get(position).getRequestType().contentEquals(Pref_Const.TAG_TEAM_TYPE)){
			
			actualURL = ContentReplace.replaceTeamRequestStatusChange(
					Utilities.URL_TeamJoinChangeStatus,  aid, tagAccept);			
		}

		// The dialog cannot be cancelled. It is shown when the request starts and dismissed on
		// success or on failure.
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setTitle("Updating");
		pd.setMessage("Please Wait");
		pd.setCancelable(false);

		AsyncHttpClient client = new AsyncHttpClient();

		client.post(actualURL, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				pd.show();

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				String value = parse(new String(responseBody));

				if (pd.isShowing())
					pd.dismiss();

				// parse returns null when the response has no result element, which is told as a
				// network error; otherwise the parsed value must be numeric.
				if (value == null) {
					tools.showToastMessage("NewWork error");
				} else if (Integer.parseInt(value) == 1) {

					// The requester's push channel, for example "user_id_42" for requester id 42.
					String userid = "user_id_" + requesterId;
					Log.e(LOG_TAG,
							"&&&&&&&&&&&&&&&&&&&&&&&" + userid);

					if (tagAccept.contentEquals(Pref_Const.TAG_ACCEPT)) {
					
						// An accepted team request is sent with the chat alert type, and every
						// other accepted type with the message alert type.
						if(list.get(position).getRequestType().contentEquals(Pref_Const.TAG_TEAM_TYPE)){
							
							
							request = Utilities.returnJsonObject_ChangeSta(
									"Accepted", Pref_Const.KEY_ALRT_TYPE_CHAT, list.get(position).getRequest_id(),list.get(position).getRequestType());
							
						}else{
						
						request = Utilities.returnJsonObject_ChangeSta(
								"Accepted", Pref_Const.KEY_ALRT_TYPE_MSG, list.get(position).getRequest_id(),list.get(position).getRequestType());
					
						}
					
						
						
						
						// The chat service bundle carries the sender's id, a greeting chosen by
						// type and passed through replaceSpace, and the flags set below.
						Bundle b = new Bundle();
						
						
						b.putString("userid",
				        		BaseActivity.getpreference("userid", context));
						
						if(list.get(position).getRequestType().contentEquals(Pref_Const.TAG_GAME_TYPE)){
							
							b.putString("msg", ContentReplace.replaceSpace("hi, welcome to the game !"));
							

						}else if(list.get(position).getRequestType().contentEquals(Pref_Const.TAG_MATCH_TYPE)){
							
							b.putString("msg", ContentReplace.replaceSpace("Hey, I have accepted your request to arrange a match"));
							
						}
						else if(list.get(position).getRequestType().contentEquals(Pref_Const.TAG_ONBENCH_TYPE)){
							
							b.putString("msg", ContentReplace.replaceSpace("Hi, Thank you for choosing me"));
							
						}else if(list.get(position).getRequestType().contentEquals(Pref_Const.TAG_TEAM_TYPE)){
				
							
							
							
							b.putString("msg", ContentReplace.replaceSpace(list.get(position).getUsername()+" is added to the team"));
							
							
						}
						
						
		
						
						
		            	// One-to-one requests carry the type and request id, while a team request
		            	// carries the team id taken from getCommonId.
		            	if((!list.get(position).getRequestType().contentEquals(Pref_Const.TAG_TEAM_TYPE))){
		            		
		            		 b.putString("type", list.get(position).getRequestType());
		            		 b.putString("requestid", list.get(position).getRequest_id());
		 				
		 				
		 				
		 			}else{
		        		
		 				b.putString("teamid", list.get(position).getCommonId());
		        		
		 				
		 				
		        	}
		                
		               
		                b.putBoolean("sending", true);
		                b.putBoolean("initial", true);
		                
		                // Team requests go to ServiceGroupChat and all others to RequestChats,
		                // both reading the bundle from the "bund" extra.
		                if(!list.get(position).getRequestType().contentEquals(Pref_Const.TAG_TEAM_TYPE)){

		            Intent intentSerVice = new Intent(context,RequestChats.class);
		            intentSerVice.putExtra("bund",b);
		            context.startService(intentSerVice);
		                }else{
		                	
		                	Intent intentSerVice = new Intent(context,ServiceGroupChat.class);
		                	
		                	intentSerVice.putExtra("bund",b);
		                	
			            	context.startService(intentSerVice);	
		                	
		                	
		                }
						

					} else if (tagAccept.contentEquals(Pref_Const.TAG_DECLINE)) {

						// Declining builds only the push payload and starts no chat service.
						request = Utilities.returnJsonObject_ChangeSta(
								"Request Declined", Pref_Const.KEY_ALRT_TYPE_DECLINE, list.get(position)
										.getRequest_id(), list.get(position).getRequestType());
					
					}

					// One push goes to iOS installations on the channel, then one per listed
					// Android installation, each also matched by installation id. With two Android
					// devices, three pushes are sent.
					ParseQuery<ParseInstallation> pushQuery1 = ParseInstallation
							.getQuery();
					pushQuery1.whereEqualTo("channels", userid);
					pushQuery1.whereEqualTo("deviceType", "ios");

					// Send push notification to query
					ParsePush push1 = new ParsePush();
					push1.setQuery(pushQuery1);
					push1.setData(request);
					push1.sendInBackground();

					for (int i = 0; i < arrayListPushes.size(); i++) {

						ParseQuery<ParseInstallation> pushQuery = ParseInstallation
								.getQuery();
						pushQuery.whereEqualTo("channels",
								userid);
						pushQuery.whereEqualTo("installationId", arrayListPushes.get(i)
								.getInstallationid());
						pushQuery.whereEqualTo("deviceType", "android");

						// Send push notification to query
						ParsePush push = new ParsePush();
						push.setQuery(pushQuery);
						push.setData(request);
						push.sendInBackground();

					}

					// Only a reply value of 1 reaches this point. Any other number just dismisses
					// the dialog and leaves the list unchanged.
					tools.showToastMessage("Updated");					
					list.remove(position);		
					notifyDataSetChanged();
					// Removing the last request reveals the "no result" view.
					if(list.size()== 0){
						tvNoResult.setVisibility(View.VISIBLE);
					}
					
				}

			}

			// On failure the error and any response body are logged, the dialog closes and the
			// list stays as it was.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				BaseActivity.debugThrowable(error);
				if (responseBody != null)
					BaseActivity.debugResponse(new String(responseBody));
				
				if (pd.isShowing()) pd.dismiss();
				
				tools.showToastMessage("NewWork error");
			}

		});
	}

	/**
	 * Parses the reply as XML and returns the "value" text of the last "result" element. It
	 * returns null when no such element exists or when parsing throws, since the exception is
	 * caught and printed.
	 */
	protected String parse(String string) {

		String sta = null;
		Document doc = null;
		try {
			XMLParser parser = new XMLParser();
			doc = parser.getDomElement(string); // getting DOM element
			NodeList nl = doc.getElementsByTagName("result");
			for (int i = 0; i < nl.getLength(); i++) {

				Element e = (Element) nl.item(i);
				parser.getValue(e, "message");

				sta = parser.getValue(e, "value");

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sta;
	}

}
