/*
 * Lists declined requests as one sentence per row, built from the request type and username, with
 * a delete control in each swipe row. Rows are recycled through a ViewHolder in the view tag. A
 * tap on delete reports the row position to the OnDeleteListner set through setDeleteListner.
 */
package com.selbebex.supersub.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbebex.supersub.R;
import com.selbebex.supersub.model.SupportRequests;
import com.selbebex.supersub.ui.swiperemove.OnDeleteListner;
import com.selbebex.supersub.ui.swiperemove.SwipeLayout;
import com.selbebex.supersub.utilis.Pref_Const;

import java.util.List;

public class AdapterDeclinedRequests extends BaseAdapter {

	OnDeleteListner deleteListner;
	public List<SupportRequests> list;
	Context _activity;
	LayoutInflater inflator;

	public AdapterDeclinedRequests(Context activity,
			List<SupportRequests> requests) {

		this.list = requests;
		_activity = activity;

		inflator = LayoutInflater.from(_activity);

	}

	/**
	 * The context must implement OnDeleteListner, or the cast throws ClassCastException. This must
	 * be called before any delete tap, since the click handler calls deleteListner directly.
	 */
	public void setDeleteListner(Context mainActivity) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = convertView;
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			view = inflator.inflate(R.layout.inflate_decline, null);
			viewHolder.textDeclineMessage = (TextView) view
					.findViewById(R.id.textDeclinedUser);
			viewHolder.delete = (LinearLayout) view
					.findViewById(R.id.deleteItem);
			viewHolder.swipeLayout = (SwipeLayout) view
					.findViewById(R.id.swipe);
			view.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// The type picks the sentence: a type matching none of the four tags leaves the text
		// empty, and a null type throws.
		String status = list.get(position).getRequestType();
		String username = list.get(position).getUsername();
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
		viewHolder.textDeclineMessage.setText(text);
		// A new listener is set on every bind, so a recycled row reports its current position
		// rather than the one it was first built for.
		viewHolder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteListner.onDeleteItem(position);

			}
		});
		return view;

	}
	
	class ViewHolder {
		TextView textDeclineMessage;
		LinearLayout delete;
		SwipeLayout swipeLayout;

	}

}
