/*
 * Shows team chat messages as rows. The user's own messages go in the right-hand layout, and other
 * people's messages go in the left-hand one, prefixed with the sender's name. The current user's
 * id is read once from preferences in the constructor and compared with each message's sender id.
 */
package com.selbebex.supersub.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbebex.supersub.R;
import com.selbebex.supersub.model.SupportTeamChatList;
import com.selbebex.supersub.utilis.BaseActivity;

import java.util.List;

public class AdapterGroupChat extends BaseAdapter {

	Context context;
	LayoutInflater inflater;

	public List<SupportTeamChatList> allChats;

	private String userID;

	public AdapterGroupChat(List<SupportTeamChatList> allActive, Context context) {

		this.allChats = allActive;
		this.context = context;

		inflater = LayoutInflater.from(context);

		// Read once here; messages whose sender id matches this value count as the user's own.
		userID = BaseActivity.getpreference("userid", context);
	}

	@Override
	public int getCount() {
		return allChats.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the chat record; callers that need the record read
		// allChats directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A fresh row is inflated on every call, so both side layouts start with the layout's own
		// visibility and only the side in use needs to be set visible.
		View v = inflater.inflate(R.layout.inflate_group_chat, null);

		ViewHolder holder = new ViewHolder();

		holder.textOut = (TextView) v.findViewById(R.id.textOut);
		holder.textIn = (TextView) v.findViewById(R.id.textIn);
		holder.layoutLeft = (LinearLayout) v.findViewById(R.id.layoutLeft);
		holder.LayoutRight = (LinearLayout) v.findViewById(R.id.layoutRight);
		holder.textNameIn = (TextView) v.findViewById(R.id.textNameIn);
		holder.textNameOut = (TextView) v.findViewById(R.id.textNameOut);

		try {
			// A null sender id or user id makes contentEquals throw, which the catch below
			// absorbs; the row is then returned with neither side filled.
			if (allChats.get(position).getSender_id().contentEquals(userID)) {

				holder.LayoutRight.setVisibility(View.VISIBLE);

				// Own messages go into textIn, and no sender name is shown for them.
				holder.textIn.setText(allChats.get(position).getMessage());

				Log.e("schat",
						"-------adaper each msgR------------"
								+ allChats.get(position).getMessage());

			} else {

				holder.layoutLeft.setVisibility(View.VISIBLE);

				holder.textNameIn.setText(allChats.get(position)
						.getSenderName() + " : ");
				holder.textOut
						.setText(allChats.get(position).getMessage());

				Log.e("schat",
						"-------adaper each msgL------------"
								+ allChats.get(position).getMessage());

			}
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return v;
	}

	class ViewHolder {

		TextView textOut, textIn, textNameIn, textNameOut;

		LinearLayout layoutLeft, LayoutRight;

	}

}
