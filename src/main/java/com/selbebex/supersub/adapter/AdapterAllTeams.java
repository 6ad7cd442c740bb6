/*
 * Fills a team search list from SupportTeam entries, showing the title, captain name, an optional
 * rounded distance and the team logo. Row views are recycled through a ViewHolder kept in the view
 * tag.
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
import com.selbebex.supersub.model.SupportTeam;
import com.selbebex.supersub.utilis.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class AdapterAllTeams extends BaseAdapter {
	Context context;
	public List<SupportTeam> allTeams;
	LayoutInflater inflater;
	DisplayImageOptions options;

	public AdapterAllTeams(Context ctx, List<SupportTeam> list) {
		this.context = ctx;
		this.allTeams = list;
		inflater = LayoutInflater.from(ctx);
		options = new DisplayImageOptions.Builder().cacheOnDisc()
				.showImageForEmptyUri(R.drawable.user).build();
	}

	@Override
	public int getCount() {
		return allTeams.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the SupportTeam, so callers read allTeams directly.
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
			v = inflater.inflate(R.layout.inflate_team_search, null);
			holder = new ViewHolder();
			holder.tv_Title = (TextView) v.findViewById(R.id.Teamtitle);
			holder.tvVenue = (TextView) v.findViewById(R.id.text_venue);
			holder.tv_Captionname = (TextView) v
					.findViewById(R.id.captionName);
			holder.imgTeam = (ImageView) v.findViewById(R.id.imageTeamLlogo);
			v.setTag(holder);
		} else
			holder = (ViewHolder) v.getTag();


		
		
			holder.tv_Title.setText(allTeams.get(position).getTeam_title());
			
			holder.tv_Captionname.setText(allTeams.get(position).getCaptain_name());
			
			// An empty distance hides the venue line; otherwise the value must parse as a double.
			if(!allTeams.get(position).getDistance().isEmpty()){
				
				// A distance that is not empty but not numeric makes parseDouble throw
				// NumberFormatException.
				double tempDistance=Double.parseDouble(allTeams.get(position).getDistance());
				// Math.round returns a long that is stored as a float, so a distance of 2.6 prints
				// as "3.0 miles from you".
				float dist=Math.round(tempDistance);
				holder.tvVenue.setVisibility(View.VISIBLE);
				holder.tvVenue.setText(dist+" miles from you");
				
			}else{
				// The line is hidden explicitly because a recycled row may still show it from an
				// earlier binding.
				holder.tvVenue.setVisibility(View.GONE);
			}
			// A null or empty logo URL shows the user drawable set in the constructor's options.
			BaseActivity.imageLoader.displayImage(allTeams.get(position)
					.getTeam_logo(), holder.imgTeam, options);
		
		return v;
	}

	class ViewHolder {
		TextView tv_Title, tvVenue, tv_Captionname;
		ImageView imgTeam;
	}

}
