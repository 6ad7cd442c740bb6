/*
 * Lists contacts to invite, each with a name, number, photo and checkbox, and lets a text filter
 * narrow the list by name. Ticking a box marks the friend selected, shades the row and updates a
 * running count that is passed to a registered CounterChangedListener. The filter keeps a snapshot
 * of the unfiltered list on first use and swaps allFriends for each result. Positions in getView
 * and getItem therefore refer to the list currently shown.
 */
package com.selbebex.supersub.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbebex.supersub.R;
import com.selbebex.supersub.model.InviteFriend;
import com.selbebex.supersub.ui.RoundedImageView;
import com.selbebex.supersub.utilis.BaseActivity;
import com.selbebex.supersub.utilis.CounterChangedListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class AdapterInviteFriends extends BaseAdapter implements Filterable {

	Context context;
	LayoutInflater inflater;

	/**
	 * Holds whichever list is being shown: the full list at first, then each filter result.
	 */
	public ArrayList<InviteFriend> allFriends;
	DisplayImageOptions options;
	/**
	 * Snapshot of the full list, taken the first time the filter runs and not refreshed
	 * afterwards.
	 */
	List<InviteFriend> mOriginalValues; // Original Values
	/**
	 * Names in the same order as mOriginalValues, so a match at index i maps back to the friend at
	 * index i.
	 */
	ArrayList<String> mListItem;

	/**
	 * Number of selected contacts; setCounterContacts seeds it and each checkbox click moves it by
	 * one.
	 */
	private int counterContacts;
	private CounterChangedListener counterChangedListener;

	public AdapterInviteFriends(ArrayList<InviteFriend> friends,
			Context context) {

		allFriends = friends;
		this.context = context;

		inflater = LayoutInflater.from(context);

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.user)
				.showImageForEmptyUri(R.drawable.user)
				.showImageOnFail(R.drawable.user).cacheOnDisc(true)
				.cacheInMemory(true).considerExifParams(true).build();

	}

	/**
	 * notifyCounterChanged calls this listener on every checkbox click, so it needs to be set
	 * before the list is used.
	 */
	public void setCounterChangedListener(
			CounterChangedListener counterChangedListener) {
		this.counterChangedListener = counterChangedListener;
	}

	public void setCounterContacts(int counter) {
		counterContacts = counter;
	}

	@Override
	public int getCount() {
		return allFriends.size();
	}

	@Override
	public Object getItem(int position) {
		return allFriends.get(position);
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

			v = inflater.inflate(R.layout.inflate_invite_friend, null);

			holder = new ViewHolder();

			holder.contentRelativeLayout = (RelativeLayout) v
					.findViewById(R.id.contentRelativeLayout);
			holder.tvName = (TextView) v.findViewById(R.id.name_textview);
			holder.tvNumber = (TextView) v.findViewById(R.id.number_textview);

			holder.imageContact = (RoundedImageView) v
					.findViewById(R.id.avatar_imageview);
			holder.checkBox = (CheckBox) v
					.findViewById(R.id.selectUserCheckBox);

			v.setTag(holder);

			final ViewHolder finalHolder = holder;

			// The listener is attached only when the row is created. It finds its friend through
			// the checkbox tag, which getView resets on every bind, so a recycled row acts on its
			// current friend.
			holder.checkBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CheckBox checkBox = (CheckBox) v;

					// the bound friend is stored as the checkbox tag
					InviteFriend item = (InviteFriend) checkBox.getTag();
					item.setSelected(checkBox.isChecked());
					// A tick adds one to the counter and an untick subtracts one; e.g. with 2
					// selected, a tick gives 3.
					notifyCounterChanged(checkBox.isChecked());

					finalHolder.contentRelativeLayout
							.setBackgroundColor(getBackgroundColorItem(checkBox
									.isChecked()));
				}
			});
		} else {

			holder = (ViewHolder) v.getTag();

		}

		holder.tvName.setText(allFriends.get(position).getName());
		holder.tvNumber.setText(allFriends.get(position).getId());
		// The checked state comes from the friend record, so selections survive scrolling. The
		// snapshot holds the same objects, so selections survive filtering too.
		holder.checkBox.setChecked(allFriends.get(position).isSelected());
		holder.checkBox.setTag(allFriends.get(position));

		// If reading the URI throws, for example when the friend has none, the catch ends this
		// step silently and the row's background and photo stay as they were.
		try {

			String uri = allFriends.get(position).getUri().toString();
			
			Log.d("ccc", uri);
			holder.contentRelativeLayout
					.setBackgroundColor(getBackgroundColorItem(holder.checkBox
							.isChecked()));

			BaseActivity.imageLoader.displayImage(uri, holder.imageContact,
					options);
			
		} catch (Exception e) {
		}

		return v;

	}

	class ViewHolder {

		RelativeLayout contentRelativeLayout;
		TextView tvName;
		TextView tvNumber;
		RoundedImageView imageContact;
		CheckBox checkBox;
	}

	private void notifyCounterChanged(boolean isIncrease) {
		counterContacts = getChangedCounter(isIncrease, counterContacts);
		counterChangedListener.onCounterContactsChanged(counterContacts);
	}

	private int getChangedCounter(boolean isIncrease, int counter) {
		return isIncrease ? counter + 1 : counter - 1;
	}

	private int getBackgroundColorItem(boolean isSelect) {
		return isSelect ? context.getResources().getColor(
				R.color.bg_gameborder) : context.getResources().getColor(
				R.color.white);
	}

	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {
			@SuppressWarnings("unchecked")
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				FilterResults results = new FilterResults();
				List<InviteFriend> FilteredArrList = new ArrayList<InviteFriend>();

				// Copying allFriends here keeps the full list before publishResults first replaces
				// it.
				if (mOriginalValues == null) {
					mOriginalValues = new ArrayList<InviteFriend>(allFriends);
				}

				/********
				 * 
				 * If constraint(CharSequence that is received) is null returns
				 * the mOriginalValues(Original) values else does the Filtering
				 * and returns FilteredArrList(Filtered)
				 * 
				 ********/

				if (mListItem == null) {
					mListItem = new ArrayList<String>();
					for (InviteFriend update : mOriginalValues) {
						mListItem.add(update.getName());
					}
				}

				// A null or empty constraint returns the snapshot, restoring the full list.
				if (constraint == null || constraint.length() == 0) {

					// set the Original result to return
					results.count = mOriginalValues.size();
					results.values = mOriginalValues;
				} else {
					// Matching is a case-insensitive substring test: "AN" becomes "an" and keeps
					// every friend whose lowercased name contains "an".
					constraint = constraint.toString().toLowerCase();
					for (int i = 0; i < mListItem.size(); i++) {
						String data = mListItem.get(i);
						if (data.toLowerCase().contains(constraint.toString())) {
							FilteredArrList.add(mOriginalValues.get(i));
						}
					}

					results.count = FilteredArrList.size();
					results.values = FilteredArrList;
				}
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Replacing allFriends and notifying makes the list redraw from the result;
				// results.values is an ArrayList in both branches, so the cast holds.
				allFriends = (ArrayList<InviteFriend>) results.values;
				Log.e("krke", "filter result : " + allFriends.size());
				Log.i("krke", allFriends.size() + "");

				notifyDataSetChanged();
			}
		};
		return filter;
	}

}
