/*
 * Fills a list of group chat rows from SupportTeamChatList entries, reusing each recycled row's
 * child views through a ViewHolder kept in the view tag. Each row shows the team title, the last
 * message, the date with dashes turned into slashes, the time, a notification icon, the sender
 * photo and a strip of user icons sized from the member count. The current user id is read from
 * preferences once in the constructor and decides which rows count as own messages. Images load
 * through the shared BaseActivity.imageLoader with the options built there.
 */
package com.selbebex.supersub.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbebex.supersub.R;
import com.selbebex.supersub.model.SupportTeamChatList;
import com.selbebex.supersub.utilis.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class AdapterAllGroupChatList extends BaseAdapter {
	Context context;
	public List<SupportTeamChatList> allmasgs;
	LayoutInflater inflater;
	private String userID;
	DisplayImageOptions options;

	public AdapterAllGroupChatList(List<SupportTeamChatList> list,
			Context applicationContext) {
		this.allmasgs = list;
		this.context = applicationContext;
		inflater = LayoutInflater.from(applicationContext);
		// Read once, so a user id stored after construction is not seen by this adapter.
		userID = BaseActivity.getpreference("userid", applicationContext);
		// An empty or null image URI shows the user drawable, and the own-message branch relies on
		// this by passing null.
		options = new DisplayImageOptions.Builder().cacheOnDisc()
				.showImageForEmptyUri(R.drawable.user).build();
	}

	@Override
	public int getCount() {
		return allmasgs.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the list element, so callers index allmasgs themselves.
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
			v = inflater.inflate(R.layout.inflate_all_groupchat, null);
			holder = new ViewHolder();
			holder.texheading = (TextView) v.findViewById(R.id.msgHeading);
			holder.textLastMsg = (TextView) v.findViewById(R.id.msgType);
			holder.textDAte = (TextView) v.findViewById(R.id.text_msg_date);
			holder.textTime = (TextView) v.findViewById(R.id.text_msg_time);
			holder.imgNoti = (ImageView) v.findViewById(R.id.imgRight1);
			holder.imageMain = (ImageView) v.findViewById(R.id.imageSender);
			holder.userCountLayout = (LinearLayout) v
					.findViewById(R.id.usercount);
			v.setTag(holder);
		} else
			holder = (ViewHolder) v.getTag();
		
			holder.texheading.setText(allmasgs.get(position).getTeam_title());
			
			holder.textLastMsg.setText(allmasgs.get(position).getMessage());
			// Every dash is replaced, so a value like a-b-c is shown as a/b/c.
			holder.textDAte.setText(allmasgs.get(position).getSend_date()
					.replaceAll("-", "/"));
			holder.textTime.setText(allmasgs.get(position).getSend_time());
			// Only messages from other users can show the notification icon and load the sender
			// photo; the icon, hidden first as a reused row may show it, is shown when the team-join
			// inbox preference for this team is false. Own messages show the default picture.
			if (!allmasgs.get(position).getSender_id().contentEquals(userID)) {
				holder.imgNoti.setVisibility(View.GONE);
				if (!BaseActivity.getpreference_inbox_teamJoin(allmasgs.get(position).getTeam_id(),context)){
					holder.imgNoti.setVisibility(View.VISIBLE);
				}
				BaseActivity.imageLoader.displayImage(allmasgs.get(position)
						.getSender_photo(), holder.imageMain, options);
			} else {
				holder.imgNoti.setVisibility(View.GONE);
				BaseActivity.imageLoader.displayImage(null, holder.imageMain, options);
			}
			// The member count must be a numeric string, or Integer.parseInt throws
			// NumberFormatException.
			addUserView(holder.userCountLayout,Integer.parseInt(allmasgs.get(position).getMember_count()));
		return v;
	}

	/*
	 * Add user icon view in group inbox
	 */
	private void addUserView(LinearLayout userCountLayout, int size) {
		// Clears the icons from an earlier binding of a recycled row, or they would pile up.
		userCountLayout.removeAllViews();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Draws one icon beyond the member count: a count of 3 draws 4 icons, and -1 draws none.
		size=size+1;
		for (int i = 0; i < size; i++) {
			ImageView tempImg = new ImageView(context);
			tempImg.setLayoutParams(params);
			tempImg.setImageResource(R.drawable.user_chat);
			userCountLayout.addView(tempImg);

		}

	}

	class ViewHolder {
		TextView texheading, textLastMsg, textDAte, textTime;
		ImageView imgNoti, imageMain;
		LinearLayout userCountLayout;
	}

	private int convertDptoPx(int dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 =
		// 5.0, so 5 px, where plain truncation would give 4.
		int pixels = (int) (dp * scale + 0.5f);
		return pixels;
	}

}
