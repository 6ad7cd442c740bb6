/*
 * Binds posted games to list rows, showing each game's title, date, time and venue plus a badge
 * when it has pending requests. A row view is inflated and its child views looked up only once,
 * then cached in a holder stored in the view's tag and reused when Android recycles the row. Each
 * bind overwrites every field and sets the badge's visibility, so no value from an earlier row
 * stays visible.
 */
package com.selbebex.supersub.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbebex.supersub.R;
import com.selbebex.supersub.model.SupportPostedGames;
import com.selbebex.supersub.ui.BadgeView;

import java.util.ArrayList;
import java.util.List;

public class AdapterPostedGames extends BaseAdapter {

	/**
	 * Holds the same list reference passed to the constructor, so changes the caller makes to that
	 * list show up after the next refresh.
	 */
	public List<SupportPostedGames> allgames;
	LayoutInflater inflater;
	Context context;
private static int droidGreen;

	public AdapterPostedGames(ArrayList<SupportPostedGames> allgames,
			Context context) {
		
		this.allgames = allgames;
		this.context = context;
		inflater = LayoutInflater.from(context);
		

	}

	@Override
	public int getCount() {
		return allgames.size();
	}

	@Override
	public Object getItem(int position) {

		return allgames.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.inflate_postedgames, null);
			holder = new ViewHolder();

			holder.tv_title = (TextView) convertView
					.findViewById(R.id.text_heading);
			holder.tv_date = (TextView) convertView.findViewById(R.id.text_date);
			holder.tv_time = (TextView) convertView.findViewById(R.id.text_time);
			holder.tv_venue = (TextView) convertView.findViewById(R.id.text_venue);
			holder.layout=(LinearLayout)convertView.findViewById(R.id.asd);
	
			// Each inflated row gets one badge, attached to the holder's layout and styled here,
			// so later binds only change its text and visibility.
			holder.badge=new BadgeView(context, holder.layout);
			
			holder.badge.setBadgeBackgroundColor(context.getResources().getColor(R.color.badge_clr));
			holder.badge.setTextColor(Color.WHITE);
			holder.badge.setGravity(Gravity.CENTER);
			
			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		// Every dash in the stored date becomes a slash, so "a-b-c" is shown as "a/b/c".
		holder.tv_date.setText(allgames.get(position).getmGameDate().replaceAll("-", "/"));
		holder.tv_time.setText(allgames.get(position).getmGameTime());
		holder.tv_venue.setText(allgames.get(position).getmGameLocation());
		holder.tv_title.setText(allgames.get(position).getmGameTitle());
		
		Log.d("sub","count----------------"+allgames.get(position).getmGameRqstCount());
		// The request count arrives as a string and must be numeric, since parseInt throws
		// otherwise. "3" shows a badge reading "3", and "0" hides it. Hiding is needed because a
		// recycled row may still carry the previous game's badge.
		if (Integer.parseInt(allgames.get(position).getmGameRqstCount()) > 0) {
			holder.badge.setText(allgames.get(position).getmGameRqstCount());
			holder.badge.show();
		} else {
			holder.badge.hide();
		}

		return convertView;
	}

	class ViewHolder {
		TextView tv_title, tv_date, tv_time, tv_venue;
		BadgeView badge;
		LinearLayout layout;
		

	}

}
