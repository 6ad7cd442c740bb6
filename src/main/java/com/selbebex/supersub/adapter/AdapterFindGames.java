/*
 * Binds a list of posted games to rows of the find-games layout, reusing recycled rows through a
 * ViewHolder stored as the row tag. Each row shows the title, date, time, venue and a gender icon
 * with its label. The constructor flag decides whether the venue line also carries a rounded
 * distance in miles.
 */
package com.selbebex.supersub.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbebex.supersub.R;
import com.selbebex.supersub.model.SupportPostedGames;

import java.util.ArrayList;

public class AdapterFindGames extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	ArrayList<SupportPostedGames> allgames;

	/**
	 * When true, getView appends the game's distance to the venue text; when false, only the
	 * location is shown.
	 */
	boolean value;

	public AdapterFindGames(ArrayList<SupportPostedGames> games,
			Context context, boolean value) {

		this.allgames = games;
		this.context = context;
		this.value = value;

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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		ViewHolder holder;

		// A recycled row already holds its ViewHolder in its tag, so the views are looked up only
		// when a new row is inflated.
		if (v == null) {

			v = inflater.inflate(R.layout.inflated_findgames, null);

			holder = new ViewHolder();

			holder.tv_title = (TextView) v.findViewById(R.id.text_heading);
			holder.tv_date = (TextView) v.findViewById(R.id.text_date);
			holder.tv_time = (TextView) v.findViewById(R.id.text_time);
			holder.tv_venue = (TextView) v.findViewById(R.id.text_venue);
			holder.tv_gender = (TextView) v.findViewById(R.id.text_gender);
			holder.imgGender = (ImageView) v.findViewById(R.id.img_gender);

			v.setTag(holder);

		} else {

			holder = (ViewHolder) v.getTag();

		}

		// Each hyphen in the stored date becomes a slash before display.
		holder.tv_date.setText(allgames.get(position).getmGameDate()
				.replaceAll("-", "/"));

		holder.tv_time.setText(allgames.get(position).getmGameTime());

		if (value) {

			Log.d("sub", "distance -----------"
					+ allgames.get(position).getDistance());
			// Math.round of the double gives a long that is stored as a float, so a distance of
			// 2.6 reads "3.0 miles from you".
			float dist = Math.round(allgames.get(position).getDistance());
			Log.d("sub", "float distance -----------" + dist);
			// The venue line reads location, a comma, then the distance, e.g. "Park, 3.0 miles
			// from you".
			holder.tv_venue.setText(allgames.get(position).getmGameLocation()
					+ ", " + dist + " miles from you");

		} else {
			holder.tv_venue
					.setText(allgames.get(position).getmGameLocation());
		}

		holder.tv_title.setText(allgames.get(position).getmGameTitle());

		Log.d("sub", allgames.get(position).getmGameGender());
		// Only "M" and "F" set the icon and label; any other value sets neither, so a recycled row
		// keeps what it showed before.
		if (allgames.get(position).getmGameGender().contentEquals("M")) {

			holder.imgGender.setImageResource(R.drawable.male);
			holder.tv_gender.setText("Male");

		} else if (allgames.get(position).getmGameGender().contentEquals("F")) {

			holder.imgGender.setImageResource(R.drawable.female);
			holder.tv_gender.setText("Female");
		}

		return v;

	}

	class ViewHolder {

		TextView tv_title, tv_venue, tv_date, tv_time, tv_gender;
		ImageView imgGender;

	}

}
