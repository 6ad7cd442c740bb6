/*
 * Shows one on-bench player's profile and weekly availability. The player comes from a
 * SupportOnbenchSearch stored as "data" in the "bund" extra and must be present before the views
 * are filled. Name, bio, gender and location are set directly, the profile picture loads through
 * imageLoader, and the same photo URL is downloaded on a background task and shown faded as the
 * cover image. The availability days are POSTed for by user id, parsed from XML into
 * allDaysSchedule, and shown through an adapter built on that same list.
 */
package com.selbebex.supersub;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbebex.supersub.adapter.AdapterOnBenchDays;
import com.selbebex.supersub.model.SupportOnBench;
import com.selbebex.supersub.model.SupportOnbenchSearch;
import com.selbebex.supersub.utilis.BaseActivity;
import com.selbebex.supersub.utilis.Utilities;
import com.selbebex.supersub.xmlparse.XMLParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.Header;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ActivityOnbenchDetail extends BaseActivity {

	ListView listDays;
	private ArrayList<SupportOnBench> allDaysSchedule;
	AdapterOnBenchDays adapter;
	
	TextView tv_user_name , tv_user_bio , tv_user_gender , tv_user_location ,tv_user_available ; 

	ImageView img_userpic ,img_cover_pic ; 

	SupportOnbenchSearch tempDetail;

	Bundle bund;
	Utilities tools;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onbench_detail);
		getActionBar().hide();
		
		// tempDetail stays null when the "bund" extra is absent, and setDetails, called from
		// findViewsByIDs below, reads it directly.
		if(getIntent().hasExtra("bund")){
			bund = getIntent().getBundleExtra("bund");
			tempDetail = (SupportOnbenchSearch) bund.getSerializable("data");
		}
		
		tools = new Utilities(this);
		findViewsByIDs();
		// The adapter is given this list object, so parse only has to add entries and notify for
		// them to appear.
		allDaysSchedule = new ArrayList<SupportOnBench>();
		adapter = new AdapterOnBenchDays(this, allDaysSchedule);
		listDays.setAdapter(adapter);
		if(tools.isConnectingToInternet()){
			loadAllDays();
		}
	}

	private void findViewsByIDs() {
		tv_user_name = (TextView)findViewById(R.id.tv_user_name);
		tv_user_bio = (TextView)findViewById(R.id.tv_user_bio);
		tv_user_gender = (TextView)findViewById(R.id.tv_user_gender);
		tv_user_location = (TextView)findViewById(R.id.tv_user_location);
		tv_user_available = (TextView)findViewById(R.id.tv_user_availability);

		img_userpic = (ImageView)findViewById(R.id.im_user_profile_pic);
		img_cover_pic = (ImageView)findViewById(R.id.im_cover_photo);

		listDays = (ListView)findViewById(R.id.listDays);

		setDetails();
	}

	private void setDetails() {
			tv_user_name.setText(tempDetail.getFirst_name());
			tv_user_bio.setText(tempDetail.getBio());
			tv_user_gender.setText(tempDetail.getGender());
			// The distance is rounded to whole miles before display: 3.6 shows as 4.0. Any value
			// that rounds to -1 is treated as no distance, and only the location is shown.
			float dist = (float) Math.round(tempDetail.getDistance());
			if(dist != -1.0){
				tv_user_location.setText(Html.fromHtml("<b>" + tempDetail.getLocation() + ", </b>" + "<font color=#FF0000>" + dist + "</font> miles from you."));
			}else{
				tv_user_location.setText(Html.fromHtml("<b>" + tempDetail.getLocation()));
			}
			imageLoader.displayImage(tempDetail.getUser_photo(), img_userpic);
			// The cover image comes from the same photo URL as the profile picture but is fetched
			// on a background thread by LoadBitmapTask.
			new LoadBitmapTask().execute();
	}
	/**
	 * Returns null when the connection or read throws an IOException, or when BitmapFactory cannot
	 * decode the stream; callers must accept a null bitmap.
	 */
	public static Bitmap getBitmapFromURL(String src) {
	    Bitmap myBitmap = null ;
	    HttpURLConnection connection = null;
		try {
	        URL url = new URL(src);
	        connection = (HttpURLConnection) url.openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        InputStream input = connection.getInputStream();
	        myBitmap = BitmapFactory.decodeStream(input);
	        return myBitmap;
	    } catch (IOException e) {
	        e.printStackTrace();
	        return myBitmap ;
	    } finally {
	        // also closes the input stream
	        if (connection != null)
	            connection.disconnect();
	    }
		
	}
	public class LoadBitmapTask extends AsyncTask<String, Integer, Bitmap>{

        @Override
        protected Bitmap doInBackground(String... params)
        {
        	// The execute parameters are ignored; the URL is read from tempDetail on the
        	// background thread.
        	return getBitmapFromURL(tempDetail.getUser_photo());
        }
        @Override
        protected void onPostExecute(Bitmap result)
        {
        	super.onPostExecute(result);
            img_cover_pic.setImageBitmap(result);
            // An alpha animation from 0.3 to 0.3 with zero duration and fill-after keeps the cover
            // image at 30 percent opacity after it loads.
            AlphaAnimation alpha = new AlphaAnimation(0.3F, 0.3F);
            alpha.setDuration(0);
            alpha.setFillAfter(true);
            img_cover_pic.startAnimation(alpha);
        }
    }
	
	
	private void loadAllDays() {
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setTitle("Loading");
		pd.setMessage("Please Wait");
		pd.setCancelable(false);
		
		AsyncHttpClient client = new AsyncHttpClient();
		// The on-bench URL is completed by appending the player's user id.
		client.post( Utilities.URL_ONBench + tempDetail.getUser_id() ,new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				pd.show();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				parse(new String(responseBody));
				if(pd.isShowing()){
					pd.dismiss();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				debugThrowable(error);
				if(pd.isShowing()){
					pd.dismiss();
				}
				// A failed request leaves the list empty and only shows a toast.
				tools.showToastMessage("Network Error");
			}
		});
	}

	protected void parse(String response) {
		XMLParser parser = new XMLParser();
		try {
			Document doc = parser.getDomElement(response); // getting DOM element

			// Each info element becomes one SupportOnBench day entry, appended to the list the
			// adapter already holds.
			NodeList nl = doc.getElementsByTagName("info");
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				String bench_id = parser.getValue(e, "bench_id");
				String user_id = parser.getValue(e, "user_id");
				String day = parser.getValue(e, "day");
				String start_time = parser.getValue(e, "start_time");
				String end_time = parser.getValue(e, "end_time");
				String availability = parser.getValue(e, "availability");
				allDaysSchedule.add(new SupportOnBench(bench_id, user_id, day, start_time, end_time, availability));
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			tools.showToastMessage("Network Error");
		}
		adapter.notifyDataSetChanged();
	}
}
