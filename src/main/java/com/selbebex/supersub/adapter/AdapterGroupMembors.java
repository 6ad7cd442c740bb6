/*
 * Lists group members with their name and photo, reusing rows through a ViewHolder kept in the row
 * tag. The entry flagged as self gets a highlight colour. Photos load through the shared image
 * loader held by BaseActivity.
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
import com.selbebex.supersub.model.SupportGroupMembers;
import com.selbebex.supersub.utilis.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class AdapterGroupMembors extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	private List<SupportGroupMembers> allMembors;

	DisplayImageOptions options;

	public AdapterGroupMembors(Context context,
			List<SupportGroupMembers> members) {

		this.context = context;
		this.allMembors = members;
		inflater = LayoutInflater.from(context);

		// Photos are cached on disk, and a member without an image URI shows the default user
		// drawable.
		options = new DisplayImageOptions.Builder().cacheOnDisc()
				.showImageForEmptyUri(R.drawable.user).build();

	}

	/**
	 * Unlike getItem, which returns the position, this returns the member record itself.
	 */
	public SupportGroupMembers getEachObejct(int position) {

		return allMembors.get(position);
	}

	@Override
	public int getCount() {
		return allMembors.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;

		ViewHolder holder;

		if (v == null) {

			v = inflater.inflate(R.layout.inflate_group_info, null);

			holder = new ViewHolder();

			holder.tvGroupName = (TextView) v.findViewById(R.id.memborName);
			holder.imgTeam = (ImageView) v.findViewById(R.id.memborImage);

			v.setTag(holder);

		} else {

			holder = (ViewHolder) v.getTag();

		}

		// Both branches set a colour because rows are recycled; without the else, a row once used
		// for the current user would keep the highlight.
		if (allMembors.get(position).isSelf()) {
			holder.tvGroupName.setTextColor(context.getResources().getColor(
					R.color.badge_clr));
		} else {
			holder.tvGroupName.setTextColor(context.getResources().getColor(
					android.R.color.black));
		}
		
		holder.tvGroupName.setText(allMembors.get(position).getMemberName());

		// The loader fills the image view from the member's photo URI, using the options set in
		// the constructor.
		BaseActivity.imageLoader.displayImage(allMembors.get(position)
				.getMemberImage(), holder.imgTeam, options);

		return v;

	}

	class ViewHolder {

		TextView tvGroupName;
		ImageView imgTeam;

	}

}
