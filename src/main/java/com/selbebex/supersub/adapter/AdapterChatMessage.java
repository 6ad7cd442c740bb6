/*
 * Builds chat bubbles from SupportChats entries, placing the current user's messages in the
 * right-hand layout and everyone else's in the left one. The user id is read once from preferences
 * in the constructor. Each row's message and date, with dashes turned into slashes, fill the side
 * chosen by comparing sender ids.
 */
package com.selbebex.supersub.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbebex.supersub.R;
import com.selbebex.supersub.model.SupportChats;
import com.selbebex.supersub.utilis.BaseActivity;

import java.util.List;

public class AdapterChatMessage extends BaseAdapter {
	Context context;
	public List<SupportChats> allChats;
	LayoutInflater inflater;
	private String userID;
	

	public AdapterChatMessage(List<SupportChats> list,
			Context applicationContext) {
		this.allChats = list;
		this.context = applicationContext;
		inflater = LayoutInflater.from(applicationContext);
		userID = BaseActivity.getpreference("userid", applicationContext);
	}

	@Override
	public int getCount() {
		return allChats.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@SuppressWarnings("null")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so making one side
		// visible never has to reset the other side left over from an earlier row.
		View v=inflater.inflate(R.layout.inflate_chat, null);
		ViewHolder holder = new ViewHolder();
		holder.textOut = (TextView) v.findViewById(R.id.textOut);
		holder.textIn = (TextView) v.findViewById(R.id.textIn);
		holder.textInTime = (TextView) v.findViewById(R.id.textInTime);
		holder.textOutTime = (TextView) v.findViewById(R.id.textOutTime);
		holder.layoutLeft = (LinearLayout) v.findViewById(R.id.layoutLeft);
		holder.LayoutRight = (LinearLayout) v.findViewById(R.id.layoutRight);
	
		// Any exception, such as a null sender id or date, is logged and the row is returned with
		// whatever was set before it.
		try {
			
			
			// Own messages fill textIn and textOutTime inside the right layout, and others fill
			// textOut and textInTime inside the left layout.
			if (allChats.get(position).getSender_id().contentEquals(userID))
			{
				holder.LayoutRight.setVisibility(View.VISIBLE);
				holder.textIn.setText(allChats.get(position).getMessage());
				holder.textOutTime.setText(allChats.get(position).getSend_date()
						.replaceAll("-", "/"));
				Log.e("schat", "-------adaper each msgR------------"+allChats.get(position).getMessage());
			
			}
			else
			{
				
				holder.layoutLeft.setVisibility(View.VISIBLE);
				holder.textOut.setText(allChats.get(position).getMessage());
				holder.textInTime.setText(allChats.get(position).getSend_date()
						.replaceAll("-", "/"));
				Log.e("schat", "-------adaper each msgL------------"+allChats.get(position).getMessage());
			}
			
		


		}
		  catch (IndexOutOfBoundsException e) {
			 e.printStackTrace();
		  }
		catch (NullPointerException e) {
		 e.printStackTrace();
		}
		 catch (Exception e) {
		 e.printStackTrace();
		}
		return v;
	}

	class ViewHolder {
		TextView textOut, textIn, textInTime, textOutTime;
		LinearLayout layoutLeft, LayoutRight;
	}

}
