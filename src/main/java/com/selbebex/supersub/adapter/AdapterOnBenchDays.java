/*
 * Lists one row per SupportOnBench day, reusing recycled rows through a ViewHolder kept in the
 * row's tag. A day whose availability is exactly "1" shows its start and end times; any other
 * value shows "not Scheduled yet".
 */
package com.selbebex.supersub.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbebex.supersub.R;
import com.selbebex.supersub.model.SupportOnBench;

import java.util.List;

/**
 * The bench days of one user: the day and, when the user is available (availability "1"), the
 * hours, worded as on ActivityOnBench.
 */
public class AdapterOnBenchDays extends BaseAdapter {

	List<SupportOnBench> allDays;
	LayoutInflater inflater;

	public AdapterOnBenchDays(Context context, List<SupportOnBench> allDays) {
		this.allDays = allDays;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return allDays.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the SupportOnBench, so callers that need the day must index
		// allDays themselves.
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
		// A row is inflated only when none is recycled. Its two TextViews are cached in the tag,
		// so later bindings skip findViewById.
		if (v == null) {
			v = inflater.inflate(R.layout.row_onbench_day, parent, false);
			holder = new ViewHolder();
			holder.textDay = (TextView) v.findViewById(R.id.text_bench_day);
			holder.textTime = (TextView) v.findViewById(R.id.text_bench_hours);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		SupportOnBench day = allDays.get(position);
		holder.textDay.setText(day.getDay());
		// contentEquals needs an exact "1", and a null availability would throw here.
		if (day.getAvailability().contentEquals("1")) {
			holder.textTime.setText("from " + day.getStart_time() + " to " + day.getEnd_time());
		} else {
			holder.textTime.setText("not Scheduled yet");
		}
		return v;
	}

	class ViewHolder {
		TextView textDay, textTime;
	}
}
