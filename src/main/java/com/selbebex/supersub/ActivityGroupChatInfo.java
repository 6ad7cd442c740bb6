/*
 * Shows details of a team chat: title, logo, creator and members. start launches it with team id
 * and title extras. onCreate binds an empty member list to the adapter and, when online, posts
 * action 1053 with the team and user ids. Each "user" element in the XML reply is appended to that
 * same list, the current user is appended last as "You", and then the adapter is notified and the
 * header filled. Tapping any member but yourself opens ActivityRequesterDetails.
 */
package com.selbebex.supersub;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selbebex.supersub.adapter.AdapterGroupMembors;
import com.selbebex.supersub.app.SuperSub;
import com.selbebex.supersub.model.SupportGroupMembers;
import com.selbebex.supersub.ui.RoundedImageView;
import com.selbebex.supersub.utilis.BaseActivity;
import com.selbebex.supersub.utilis.Utilities;
import com.selbebex.supersub.xmlparse.XMLParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ActivityGroupChatInfo extends BaseActivity {

	TextView tvGroupName, createdBy;
	RoundedImageView groupImage;
	ListView listOtherMembers;
	Utilities tools;
	ArrayList<SupportGroupMembers> memberList;
	AdapterGroupMembors adapter;
	private String LOG_TAG = "sub";
	private String teamID;
	LinearLayout mainLayout;
	private String teamtitle;
	/**
	 * Stays "You" unless some reply entry has owner "1"; setvalues reads it only after parsing.
	 */
	private String ownerName="You";

	/**
	 * The extra keys must match those read in onCreate.
	 */
	public static void start(Context mcontext, String teamID, String teamTitle) {
		Intent i = new Intent(mcontext, ActivityGroupChatInfo.class);
		i.putExtra("teamid", teamID);
		i.putExtra("teamTitle", teamTitle);
		mcontext.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupchat_info);
		this.getActionBar().hide();

		// Without extras teamID stays null and is sent as the team_id parameter.
		if (getIntent().hasExtra("teamid")) {
			teamID = getIntent().getStringExtra("teamid");
			 teamtitle = getIntent().getStringExtra("teamTitle");
		}

		tools = new Utilities(ActivityGroupChatInfo.this);
		initUI();
		initListner();
		// Created once and held by the adapter; parse_receive appends to this object, so
		// notifyDataSetChanged is enough to show results.
		memberList = new ArrayList<SupportGroupMembers>();
		adapter = new AdapterGroupMembors(ActivityGroupChatInfo.this,
				memberList);
		listOtherMembers.setAdapter(adapter);

		if (tools.isConnectingToInternet()) {
			loadGroupMembors();
		}
	}

	private void initUI() {
		tvGroupName = (TextView) findViewById(R.id.groupName);
		groupImage = (RoundedImageView) findViewById(R.id.groupImage);
		createdBy = (TextView) findViewById(R.id.cretedBy);
		listOtherMembers = (ListView) findViewById(R.id.listOtherMembors);
		mainLayout=(LinearLayout)findViewById(R.id.mainLayout);

	}

	private void initListner() {
		listOtherMembers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The self row carries no member id, so taps on it are ignored.
				if(!adapter.getEachObejct(position).isSelf()){
				startDetailActivity(adapter.getEachObejct(position));
				}
				
			}
		});

	}


	private void setvalues() {
		tvGroupName.setText(teamtitle);
		// The logo comes from the SuperSub instance, not from the member reply.
		imageLoader.displayImage(SuperSub.getInstance().teamLogo,	groupImage);
		createdBy.setText("Created by "+ownerName);
	}

	private void startDetailActivity(SupportGroupMembers object) {
		Intent i = new Intent(ActivityGroupChatInfo.this,
				ActivityRequesterDetails.class);
		i.putExtra("img", object.getMemberImage());
		i.putExtra("uid", object.getMemberId());
		startActivity(i);

	}

	// load members of groups
	private void loadGroupMembors() {
		// Non-cancelable; shown in onStart and cancelled in both success and failure.
		final ProgressDialog pd=new ProgressDialog(ActivityGroupChatInfo.this);
		pd.setCancelable(false);
		pd.setMessage("Loading");
		
		RequestParams params = new RequestParams();
		params.put("user_action", "1053");
		params.put("team_id", teamID);
		params.put("user_id", BaseActivity.getpreference("userid", ActivityGroupChatInfo.this));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Utilities.parentURL, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						pd.show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						
						if(pd.isShowing()){
							pd.cancel();
						}
						// The main layout is made visible only on success.
						mainLayout.setVisibility(View.VISIBLE);
						parse_receive(new String(responseBody));

					}
					

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						if(pd.isShowing()){
							pd.cancel();
						}
						debugThrowable(error);
						if (responseBody != null)
							debugResponse(new String(responseBody));
					}
				});

	}

	protected void parse_receive(String response) {

		XMLParser parser = new XMLParser();
		Document doc;
		try {
			doc = parser.getDomElement(response);
			NodeList nl = doc.getElementsByTagName("user");
			for (int i = 0; i < nl.getLength(); i++) {

				Element e = (Element) nl.item(i);
				String user_id = parser.getValue(e, "user_id");
				String username = parser.getValue(e, "username");
				String gender = parser.getValue(e, "gender");
				String user_age = parser.getValue(e, "user_age");
				String bio = parser.getValue(e, "bio");
				String user_photo = parser.getValue(e, "user_photo");
				String owner = parser.getValue(e, "owner");
				// If several entries are flagged as owner, the last one wins.
				if(owner.contentEquals("1")){
					ownerName=username;
				}
				

				SupportGroupMembers members = new SupportGroupMembers();
				members.setMemberId(user_id);
				members.setMemberAge(user_age);
				members.setMemberImage(user_photo);
				members.setMemberGender(gender);
				members.setMemberName(username);
				members.setMemborBio(bio);
				members.setIsSelf(false);
				memberList.add(members);

			}
			
		    // Appended after all server entries, so the self row is always last and has only an
		    // image, a name and the self flag.
		    SupportGroupMembers members = new SupportGroupMembers();
		    members.setMemberImage(getpreference("user_photo",ActivityGroupChatInfo.this));
		    members.setMemberName("You");
		    members.setIsSelf(true);
		    memberList.add(members);

			
			

		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		adapter.notifyDataSetChanged();

		// set value after get from server
		setvalues();

	}

}
