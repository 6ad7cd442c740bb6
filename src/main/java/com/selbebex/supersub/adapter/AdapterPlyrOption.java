/*
 * Spinner adapter over SupportPlayerOptions. The closed spinner and its dropdown share one layout
 * and one binding in rowView, which sets each row's text and its id tag.
 */
package com.selbebex.supersub.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbebex.supersub.R;
import com.selbebex.supersub.model.SupportPlayerOptions;

import java.util.List;

/**
 * Spinner of player options. Every row carries its option id as the R.id.txt_item tag, which the
 * screens read from the selected view ("-1" for the "---Players needed---" row).
 */
public class AdapterPlyrOption extends BaseAdapter {

	/**
	 * Public, so callers can read it directly; getCount and the rows follow its current contents.
	 */
	public List<SupportPlayerOptions> list;
	LayoutInflater inflater;

	public AdapterPlyrOption(Context context, List<SupportPlayerOptions> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Shares rowView with getDropDownView, so the selected item and the dropdown rows look the
		// same.
		return rowView(position, convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return rowView(position, convertView, parent);
	}

	private View rowView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A recycled row is reused as it is. Its text and tag are rewritten on every call, so it
		// never keeps another option's id.
		if (v == null) {
			v = inflater.inflate(R.layout.row_player_option, parent, false);
		}
		TextView tvItem = (TextView) v.findViewById(R.id.txt_item);
		tvItem.setText(list.get(position).get_optionValue());
		// The tag is keyed by R.id.txt_item and stored as a String; for example, option id 3 is
		// stored as "3".
		v.setTag(R.id.txt_item, String.valueOf(list.get(position).get_optionId()));
		return v;
	}
}
