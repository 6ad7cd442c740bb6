/*
 * Lists declined requests in swipe rows using BaseSwipeAdapter's split between generateView, which
 * inflates a row and wires its delete control once, and fillValues, which binds the text for a
 * position. The delete handler reads the position from the control's tag, which fillValues sets on
 * each bind, and passes it to the OnDeleteListner given through setDeleteListner.
 */
package com.selbebex.supersub.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbebex.supersub.R;
import com.selbebex.supersub.model.SupportRequests;
import com.selbebex.supersub.ui.swiperemove.BaseSwipeAdapter;
import com.selbebex.supersub.ui.swiperemove.OnDeleteListner;
import com.selbebex.supersub.ui.swiperemove.SwipeLayout;
import com.selbebex.supersub.utilis.Pref_Const;

import java.util.List;

public class AdapterDeclinedRequestss extends BaseSwipeAdapter {

	OnDeleteListner deleteListner;
	public List<SupportRequests> list;
	Context _activity;
	LayoutInflater inflator;

	public AdapterDeclinedRequestss(Context activity,
			List<SupportRequests> requests) {

		this.list = requests;
		_activity = activity;

		inflator = LayoutInflater.from(_activity);

	}

	public void setDeleteListner(Context mainActivity) {
		// The context must implement OnDeleteListner, or the cast throws ClassCastException.
		deleteListner = (OnDeleteListner) (mainActivity);
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {

		// Every row uses the same swipe id.
		return R.id.swipe;
	}

	@Override
	public View generateView(final int position, ViewGroup parent) {

		View viewInflate = inflator.inflate(R.layout.inflate_decline, null);
		LinearLayout delete = (LinearLayout) viewInflate
				.findViewById(R.id.deleteItem);
		SwipeLayout layout = (SwipeLayout) viewInflate
				.findViewById(getSwipeLayoutResourceId(position));
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The position comes from the tag rather than the captured parameter, so a reused
				// view reports the row it currently shows; the tag is the Integer set in
				// fillValues.
				deleteListner.onDeleteItem((Integer) v.getTag());

			}
		});

		return viewInflate;
	}

	@Override
	public void fillValues(int position, View convertView) {
		convertView.findViewById(R.id.deleteItem).setTag(position);
		TextView textDeclineMessage = (TextView) convertView
				.findViewById(R.id.textDeclinedUser);
		String status = list.get(position).getRequestType();
		String username = list.get(position).getUsername();
		// A request type matching none of the four Pref_Const tags leaves the message empty.
		String text = "";
		if (status.contentEquals(Pref_Const.TAG_GAME_TYPE)) {
			text = "Super Sub Game request to " + username + " was declined";
		} else if (status.contentEquals(Pref_Const.TAG_TEAM_TYPE)) {
			text = "Super Sub Team request to " + username + " was declined";
		} else if (status.contentEquals(Pref_Const.TAG_MATCH_TYPE)) {
			text = "Super Sub Match request to " + username + " was declined";
		} else if (status.contentEquals(Pref_Const.TAG_ONBENCH_TYPE)) {
			text = "Super Sub Onbench request to " + username + " was declined";
		}
		textDeclineMessage.setText(text);
	}

}
