/*
 * Loads every contact row that has a phone number into allFriends and shows them through
 * AdapterInviteFriends, with a name filter driven by the search box. The adapter reports selection
 * changes through CounterChangedListener, which keeps the "N selected" label up to date. Sending
 * collects the selected friends' numbers, sends each one the fixed invite text with SmsManager,
 * and closes the screen once all sends return. The adapter is built before loadContacts fills the
 * list they share, which is why loading ends with notifyDataSetChanged.
 */
package com.selbebex.supersub;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selbebex.supersub.adapter.AdapterInviteFriends;
import com.selbebex.supersub.model.InviteFriend;
import com.selbebex.supersub.utilis.BaseActivity;
import com.selbebex.supersub.utilis.CounterChangedListener;
import com.selbebex.supersub.utilis.Pref_Const;
import com.selbebex.supersub.utilis.Utilities;

import java.util.ArrayList;

/**
 * Picks friends from the phone's contacts and invites them to Super Sub by SMS.
 */
public class ActivityInviteFriends extends BaseActivity implements CounterChangedListener {

	EditText eSearch;
	ListView lvFriends;
	TextView tvCounter;
	Button bSend;

	AdapterInviteFriends adapter;
	// every contact; the adapter's own list is replaced by the name filter
	ArrayList<InviteFriend> allFriends = new ArrayList<InviteFriend>();
	Utilities tools;

	private String LOG_TAG = "sub";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_friends);
		getActionBar().hide();

		tools = new Utilities(this);

		eSearch = (EditText) findViewById(R.id.ed_invite_search);
		lvFriends = (ListView) findViewById(R.id.listView_invite_friends);
		tvCounter = (TextView) findViewById(R.id.tv_invite_counter);
		bSend = (Button) findViewById(R.id.btn_invite_send);

		// The adapter is given allFriends itself, so rows added later by loadContacts appear after
		// notifyDataSetChanged.
		adapter = new AdapterInviteFriends(allFriends, this);
		adapter.setCounterChangedListener(this);
		// The adapter's count and the label both start at zero, so the label reads "0 selected"
		// before any tap.
		adapter.setCounterContacts(0);
		lvFriends.setAdapter(adapter);
		onCounterContactsChanged(0);

		loadContacts();

		eSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke reruns the adapter's filter. sendInvites walks allFriends rather
				// than the filtered rows.
				adapter.getFilter().filter(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		bSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendInvites();
			}
		});
	}

	private void loadContacts() {
		// The projection fixes the column order used by getString(0), (1) and (2) below: name,
		// number, photo. Reordering it means changing those indexes. Rows come sorted by display
		// name.
		Cursor c = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER,
						ContactsContract.CommonDataKinds.Phone.PHOTO_URI},
				null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
		// A null cursor leaves the list empty. A contact with several numbers gives one row per
		// number, so a name can appear more than once.
		while (c != null && c.moveToNext()) {
			String name = c.getString(0);
			String number = c.getString(1);
			String photo = c.getString(2);
			// Rows without a number are skipped because an SMS needs a destination. A missing name
			// falls back to the number, and a missing photo to Uri.EMPTY.
			if (number == null) {
				continue;
			}
			allFriends.add(new InviteFriend(name == null ? number : name, number,
					photo == null ? Uri.EMPTY : Uri.parse(photo)));
		}
		if (c != null) {
			c.close();
		}
		Log.d(LOG_TAG, "contacts ------------ " + allFriends.size());
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onCounterContactsChanged(int newCount) {
		tvCounter.setText(newCount + " selected");
	}

	protected void sendInvites() {
		ArrayList<String> numbers = new ArrayList<String>();
		for (InviteFriend friend : allFriends) {
			if (friend.isSelected()) {
				// getId is what sendTextMessage uses as the destination below.
				numbers.add(friend.getId());
			}
		}
		if (numbers.isEmpty()) {
			tools.showToastMessage("Select at least one friend");
			return;
		}
		// An exception for any number ends the loop and keeps the screen open. Messages already
		// passed to SmsManager before it are not taken back.
		try {
			SmsManager sms = SmsManager.getDefault();
			for (String number : numbers) {
				Log.d(LOG_TAG, "invite sms to " + number);
				sms.sendTextMessage(number, null, Pref_Const.SEND_MSG, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			tools.showToastMessage("Invitation not sent");
			return;
		}
		tools.showToastMessage("Invitation sent");
		// Reached only after every send call returned without throwing.
		finish();
	}
}
