/*
 * Shows three inbox sections, each with a dot whose visibility follows a stored boolean flag for
 * that section. Tapping a section clears its flag, hides its dot and starts that section's list
 * screen. Between onResume and onPause the screen marks itself open in the preferences, redraws
 * the dots from the flags, and listens for three broadcast actions that can turn dots on while it
 * is showing. onCreate finds the views through initiateUi before it attaches the listeners or
 * routes a push, because both need those fields set.
 */
package com.selbebex.supersub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.selbebex.supersub.utilis.BaseActivity;
import com.selbebex.supersub.utilis.Pref_Const;

/**
 * The inbox: requests, one-to-one messages and team chats, each with a dot while it has news.
 * A tapped push opens it with the push's alert_type, which picks the section to open.
 */
public class ActivityInbox extends BaseActivity {

	/**
	 * Set by initiateUi; the click listeners in onCreate need them before they are attached.
	 */
	LinearLayout layoutRequests, layoutMessages, layoutChats;
	/**
	 * showDot switches these between VISIBLE and INVISIBLE, so a hidden dot still keeps its space
	 * in the row.
	 */
	View dotRequests, dotMessages, dotChats;
	/**
	 * A new receiver is made in each onResume and unregistered in onPause, so it is registered
	 * only while the screen is in the foreground.
	 */
	BroadcastReceiver breceiver;

	private String LOG_TAG = "sub";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inbox);
		getActionBar().hide();

		initiateUi();

		layoutRequests.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openRequests();
			}
		});
		layoutMessages.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openMessages();
			}
		});
		layoutChats.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openChats();
			}
		});

		// opened from a push: go once to the section the push is about
		if (savedInstanceState == null && getIntent().hasExtra("bund")) {
			String alertType = getIntent().getBundleExtra("bund").getString("alert_type");
			Log.d(LOG_TAG, "inbox alert type " + alertType);
			// The constant goes first in each equals, so a push with no alert_type (null) matches
			// no section and the inbox just shows.
			if (Pref_Const.KEY_ALRT_TYPE_RQST.equals(alertType)) {
				openRequests();
			} else if (Pref_Const.KEY_ALRT_TYPE_MSG.equals(alertType)) {
				openMessages();
			} else if (Pref_Const.KEY_ALRT_TYPE_CHAT.equals(alertType)) {
				openChats();
			}
		}
	}

	private void initiateUi() {
		layoutRequests = (LinearLayout) findViewById(R.id.layout_inbox_requests);
		layoutMessages = (LinearLayout) findViewById(R.id.layout_inbox_messages);
		layoutChats = (LinearLayout) findViewById(R.id.layout_inbox_chats);
		dotRequests = findViewById(R.id.dot_inbox_requests);
		dotMessages = findViewById(R.id.dot_inbox_messages);
		dotChats = findViewById(R.id.dot_inbox_chats);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// InboxReceiver reads this flag to leave the profile badge off while the inbox is open
		setpreference4Activity("inboxActivity", true, this);

		// The dots are redrawn from the stored flags on every return, so a flag set while another
		// screen was on top shows here. A section opened before leaving cleared its flag, so its
		// dot comes back hidden.
		showDot(dotRequests, getpreference_inbox_game(Pref_Const.KEY_INBX_RQ, this));
		showDot(dotMessages, getpreference_inbox_game(Pref_Const.KEY_INBX_MSG, this));
		showDot(dotChats, getpreference_inbox_game(Pref_Const.KEY_INBX_CHT, this));

		// The three actions are KEY_FILTER plus fixed suffixes, and senders must use the same
		// strings. Otherwise the dot changes only at the next onResume.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Pref_Const.KEY_FILTER + ".ACTION_RQST_ACTIVATE");
		intentFilter.addAction(Pref_Const.KEY_FILTER + ".ACTION_MSG_ACTIVATE");
		intentFilter.addAction(Pref_Const.KEY_FILTER + ".ACTION_CHAT_ACTIVATE");
		breceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// A request broadcast always turns its dot on, while message and chat broadcasts
				// re-read their stored flag.
				if (intent.getAction().equals(Pref_Const.KEY_FILTER + ".ACTION_RQST_ACTIVATE")) {
					showDot(dotRequests, true);
				}
				// InboxReceiver sets these two flags only while their list screen is closed
				if (intent.getAction().equals(Pref_Const.KEY_FILTER + ".ACTION_MSG_ACTIVATE")) {
					showDot(dotMessages, getpreference_inbox_game(Pref_Const.KEY_INBX_MSG, context));
				}
				if (intent.getAction().equals(Pref_Const.KEY_FILTER + ".ACTION_CHAT_ACTIVATE")) {
					showDot(dotChats, getpreference_inbox_game(Pref_Const.KEY_INBX_CHT, context));
				}
			}
		};
		// Paired with the unregisterReceiver in onPause, which removes this same instance.
		registerReceiver(breceiver, intentFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		setpreference4Activity("inboxActivity", false, this);
		// unregisterReceiver throws for a receiver that is not registered, so this call relies on
		// the registration made in the matching onResume.
		unregisterReceiver(breceiver);
	}

	private void showDot(View dot, boolean isOn) {
		dot.setVisibility(isOn ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * The three open methods follow the same order: clear the flag, hide the dot, then start the
	 * screen. The inbox's next onResume then reads false and keeps the dot hidden.
	 */
	protected void openRequests() {
		setpreference_inbox_game(Pref_Const.KEY_INBX_RQ, false, this);
		showDot(dotRequests, false);
		startActivity(new Intent(this, ActivityRequest1.class));
	}

	protected void openMessages() {
		setpreference_inbox_game(Pref_Const.KEY_INBX_MSG, false, this);
		showDot(dotMessages, false);
		startActivity(new Intent(this, ActivityMessages.class));
	}

	protected void openChats() {
		setpreference_inbox_game(Pref_Const.KEY_INBX_CHT, false, this);
		showDot(dotChats, false);
		startActivity(new Intent(this, ActivityTeamChatList.class));
	}
}
