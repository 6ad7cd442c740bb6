/*
 * Fills an inbox list from SupportAllMessages entries of three kinds, game, match and on-bench,
 * each matched against a Pref_Const tag. The type chooses the heading and which seen-flag
 * preference decides the notification icon. Comparing the sender id with the current user id
 * chooses between the other party's name and photo. Row views are recycled through a ViewHolder
 * stored in the view tag, and the user id is read once from preferences in the constructor.
 */
package com.selbebex.supersub.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbebex.supersub.R;
import com.selbebex.supersub.model.SupportAllMessages;
import com.selbebex.supersub.utilis.BaseActivity;
import com.selbebex.supersub.utilis.Pref_Const;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class AdapterAllMsgs extends BaseAdapter {
	Context context;
	public List<SupportAllMessages> allmasgs;
	LayoutInflater inflater;
	private String userID;
	DisplayImageOptions options;

	public AdapterAllMsgs(List<SupportAllMessages> list,
			Context applicationContext) {
		this.allmasgs = list;
		this.context = applicationContext;
		inflater = LayoutInflater.from(applicationContext);
		// Fixed at construction, so later changes to the stored user id are not picked up.
		userID = BaseActivity.getpreference("userid", applicationContext);
		options = new DisplayImageOptions.Builder().cacheOnDisc()
				.showImageForEmptyUri(R.drawable.user).build();
	}

	@Override
	public int getCount() {
		return allmasgs.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the message object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder = null;
		if (v == null) {
			v = inflater.inflate(R.layout.inflate_messages, null);
			holder = new ViewHolder();
			holder.texheading = (TextView) v.findViewById(R.id.msgHeading);
			holder.textLastMsg = (TextView) v.findViewById(R.id.msgType);
			holder.textDAte = (TextView) v.findViewById(R.id.text_msg_date);
			holder.textTime = (TextView) v.findViewById(R.id.text_msg_time);
			holder.imgNoti = (ImageView) v.findViewById(R.id.imgRight1);
			holder.imageMain = (ImageView) v.findViewById(R.id.imageSender);
			v.setTag(holder);
		} else
			holder = (ViewHolder) v.getTag();

		// getType must not be null, because contentEquals is called on it in each branch.
		if (allmasgs.get(position).getType().contentEquals(Pref_Const.TAG_GAME_TYPE)) {
			holder.texheading.setText(allmasgs.get(position).getItem_title());
		} else if (allmasgs.get(position).getType().contentEquals(Pref_Const.TAG_MATCH_TYPE)) {
			// A match heading joins both sides, as item title Vs other team.
			holder.texheading.setText(allmasgs.get(position).getItem_title()
					+ " Vs " + allmasgs.get(position).getOther_team());
		} else if (allmasgs.get(position).getType().contentEquals(Pref_Const.TAG_ONBENCH_TYPE)) {
			// For on-bench rows the heading names the other party: the receiver when the current
			// user sent it, else the sender.
			if (allmasgs.get(position).getSender_id().contentEquals(userID)) {
				holder.texheading.setText(allmasgs.get(position)
						.getReceiverName() + " (ON BENCH)");
			} else {
				holder.texheading.setText(allmasgs.get(position)
						.getSenderName() + " (ON BENCH)");
			}
		}
		holder.textLastMsg.setText(allmasgs.get(position).getMessage());
		// Every dash in the date becomes a slash.
		holder.textDAte.setText(allmasgs.get(position).getSend_date()
				.replaceAll("-", "/"));
		holder.textTime.setText(allmasgs.get(position).getSend_time());
		// Each type reads its own seen flag by request id; the icon, hidden first as a reused row
		// may show it, is only made visible when that flag is false.
		if (!allmasgs.get(position).getSender_id().contentEquals(userID)) {
			holder.imgNoti.setVisibility(View.GONE);
			if (allmasgs.get(position).getType().contentEquals(Pref_Const.TAG_GAME_TYPE)) {
				if (!BaseActivity
						.getpreference_inbox_game(allmasgs.get(position)
								.getRequest_id(), context)) {
					holder.imgNoti.setVisibility(View.VISIBLE);
				}
			} else if (allmasgs.get(position).getType().contentEquals(Pref_Const.TAG_MATCH_TYPE)) {
				if (!BaseActivity
						.getpreference_inbox_team(allmasgs.get(position)
								.getRequest_id(), context)) {
					holder.imgNoti.setVisibility(View.VISIBLE);
				}
			} else if (allmasgs.get(position).getType().contentEquals(Pref_Const.TAG_ONBENCH_TYPE)) {

				if (!BaseActivity
						.getpreference_inbox_onbench(allmasgs.get(position)
								.getRequest_id(), context)) {
					holder.imgNoti.setVisibility(View.VISIBLE);
				}

			}
			// Messages from others show the sender photo and own messages below show the receiver
			// photo, so the picture is always the other party.
			BaseActivity.imageLoader.displayImage(allmasgs.get(position)
					.getSender_photo(), holder.imageMain, options);
		} else {
			holder.imgNoti.setVisibility(View.GONE);
			BaseActivity.imageLoader.displayImage(allmasgs.get(position)
					.getReceiver_photo(), holder.imageMain, options);
		}
		return v;
	}

	/**
	 * Holds the row's child views so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		TextView texheading, textLastMsg, textDAte, textTime;
		ImageView imgNoti, imageMain;
	}

}
