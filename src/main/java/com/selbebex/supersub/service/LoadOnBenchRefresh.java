/*
 * Fetches one user's bench entries, one for each "info" element with its day, start and end time
 * and availability, and publishes them in SuperSub.allDaysSchedule. onStartCommand sends one
 * asynchronous POST. On success, parse builds the list, replaces the shared one and broadcasts
 * ACTION_ONBENCH_REFRSH only if the list is non-empty, and the service then stops itself. On
 * failure only the throwable is logged, not the response body, and the previous schedule stays.
 */
package com.selbebex.supersub.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.selbebex.supersub.app.SuperSub;
import com.selbebex.supersub.model.SupportOnBench;
import com.selbebex.supersub.utilis.BaseActivity;
import com.selbebex.supersub.utilis.Pref_Const;
import com.selbebex.supersub.utilis.Utilities;
import com.selbebex.supersub.xmlparse.XMLParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LoadOnBenchRefresh extends Service{

	/**
	 * Checked in onStartCommand before a request is sent, and cleared when the request ends or the
	 * service is destroyed.
	 */
	private boolean isRunning = false;
	private String mUserid;
	public LoadOnBenchRefresh() {
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("sub", "service started......");
		// The id is concatenated onto URL_ONBench, so a missing extra ends the URL with "null".
		mUserid = intent.getStringExtra("userid");
		if(!isRunning){
			loadAllDays(mUserid);
		}
		// The service is not restarted after its process is killed, so an interrupted refresh is
		// dropped.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isRunning = false;
	}

	private void loadAllDays(String userid){
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Utilities.URL_ONBench+userid, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				parse(new String(arg2));
				isRunning = false;
				stopSelf();
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				BaseActivity.debugThrowable(arg3);
				// No broadcast on failure; SuperSub.allDaysSchedule keeps its old entries.
				isRunning = false;
				stopSelf();
			}
		});
	}
	
	protected void parse(String result){
		ArrayList<SupportOnBench> allDayss = new ArrayList<SupportOnBench>();
		XMLParser parser = new XMLParser();
		try{ 
			Document doc = parser.getDomElement(result); // getting DOM element
			NodeList nl = doc.getElementsByTagName("info");
			for (int i = 0; i < nl.getLength(); i++) {
				final Element e = (Element) nl.item(i);
				String bench_id = parser.getValue(e, "bench_id");
				String user_id= parser.getValue(e, "user_id");
				String day = parser.getValue(e, "day");
				String start_time= parser.getValue(e, "start_time");
				String end_time= parser.getValue(e, "end_time");
				String availability= parser.getValue(e, "availability");

				// The six strings are positional and must follow the SupportOnBench constructor's
				// order.
				allDayss.add(new SupportOnBench(bench_id, user_id, day, start_time, end_time, availability));
				
			}

		}catch (NullPointerException e) {
			// A NullPointerException ends the loop; entries built before it are still published
			// below.
			e.printStackTrace();
		}
		if(allDayss.size() > 0){
			// Empties the old shared list object before the field is pointed at the new one, so
			// anything still holding the old object sees it empty.
			SuperSub.allDaysSchedule.clear();
			SuperSub.allDaysSchedule = allDayss;
			isRunning = false;
			Intent broadcastintent = new Intent();
			broadcastintent.setAction(Pref_Const.KEY_FILTER + ".ACTION_ONBENCH_REFRSH");
			// The broadcast carries no extras; receivers read SuperSub.allDaysSchedule.
			sendBroadcast(broadcastintent);
		}
		
	}
}
