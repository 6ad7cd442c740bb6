/*
 * Lists users found by the bench search, each with a name, day, time range and photo, and lets the
 * user send a bench request from a row. A tap posts the request to the server and reads a numeric
 * value from the XML reply. On a nonzero value, it sends push notifications through Parse to the
 * bench owner's channel: one query for iOS devices and one per registered Android installation. A
 * progress dialog stays up from the start of the request until the reply or failure, and the
 * outcome is reported by toast.
 */
package com.selbebex.supersub.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbebex.supersub.R;
import com.selbebex.supersub.model.SupportDevices;
import com.selbebex.supersub.model.SupportOnbenchSearch;
import com.selbebex.supersub.utilis.BaseActivity;
import com.selbebex.supersub.utilis.ContentReplace;
import com.selbebex.supersub.utilis.Pref_Const;
import com.selbebex.supersub.utilis.Utilities;
import com.selbebex.supersub.xmlparse.XMLParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AdapterOnBenchSearch extends BaseAdapter {

	Context context;
	Utilities tools;
	LayoutInflater inflater;
	public List<SupportOnbenchSearch> searchhResult;
	DisplayImageOptions options;
	private String userID;
	JSONObject request;

	private String LOG_TAG = "sub";

	public AdapterOnBenchSearch(List<SupportOnbenchSearch> allSearchs,
			Context context) {

		this.searchhResult = allSearchs;
		this.context = context;

		tools = new Utilities(context);
		inflater = LayoutInflater.from(context);

		// Read once here; sendRequest reads the preference again when it builds the URL.
		userID = BaseActivity.getpreference("userid", context);

		// Photos are cached in memory and on disk, and rows without a photo URI show the default
		// user drawable.
		options = new DisplayImageOptions.Builder().cacheOnDisc()
				.cacheInMemory().showImageForEmptyUri(R.drawable.user).build();

	}

	@Override
	public int getCount() {
		return searchhResult.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		View v = convertView;

		ViewHolder holder;

		if (v == null) {

			v = inflater.inflate(R.layout.inflate_onbench_list, null);

			holder = new ViewHolder();

			holder.texheading = (TextView) v.findViewById(R.id.benchName);
			holder.textDAte = (TextView) v.findViewById(R.id.benchDay);
			holder.textTime = (TextView) v.findViewById(R.id.bench_time);
			holder.imageMain = (ImageView) v.findViewById(R.id.imageOnbench);
			holder.onBenchChat = (LinearLayout) v.findViewById(R.id.onBnchChat);

			v.setTag(holder);

		} else {
			holder = (ViewHolder) v.getTag();
		}

		holder.texheading.setText(searchhResult.get(position).getFirst_name());

		// Shown as "from <start> to <end>", using the stored strings as they are.
		holder.textTime
				.setText("from " + searchhResult.get(position).getStart_time()
						+ " to " + searchhResult.get(position).getEnd_time());
		// Each hyphen in the day becomes a slash.
		holder.textDAte.setText(searchhResult.get(position).getDay()
				.replaceAll("-", "/"));

		BaseActivity.imageLoader.displayImage(searchhResult.get(position)
				.getUser_photo(), holder.imageMain, options);

		// send on bench request

		holder.onBenchChat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The listener is set anew on each bind and captures this call's position, so a
				// recycled row requests for the user it currently shows.
				sendRequest(position);

			}
		});

		return v;

	}

	/**
	 * The position is read again inside the callbacks, so it must still index the same entry of
	 * searchhResult when the reply arrives.
	 */
	protected void sendRequest(final int position) {

		final ProgressDialog pd = new ProgressDialog(context);
		pd.setTitle("Request");
		pd.setMessage("Applying your request... ");
		pd.setCancelable(false);

		// The URL is built from the request template with the current user's id and the listed
		// user's id.
		final String actualUrl = ContentReplace.replaceOnbenchRequest(
				Utilities.URL_ONBench_Request,
				BaseActivity.getpreference("userid", context),
				searchhResult.get(position).getUser_id());

		Log.d(LOG_TAG, actualUrl);

		final AsyncHttpClient client = new AsyncHttpClient();

		client.post(actualUrl, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				// The dialog is not cancelable, so it stays up until onSuccess or onFailure
				// dismisses it.
				pd.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				// The body is decoded with the platform default charset, then parsed for the
				// result value.
				String result = parseRequest(new String(responseBody));

				if (pd.isShowing()) {
					pd.dismiss();
				}

				// A nonzero value means the request was recorded; 0 means it had already been
				// applied; a reply without a value is told as a network error.
				if (result == null) {
					tools.showToastMessage("Network Error !");
				} else if (Integer.parseInt(result) != 0) {

					// notify the bench owner of the request

					String userid = "user_id_"
							+ searchhResult.get(position).getUser_id();

					Log.e(LOG_TAG, "&&&&&&&&&&&&&&&&&&&&&&&" + userid);

					request = Utilities.returnJsonObject(
							"Super Sub Request",
							Pref_Const.KEY_ALRT_TYPE_RQST,
							searchhResult.get(position).getBench_id());

					Log.e(LOG_TAG, "&&&&&&&&&&&&JSON&&&&&&&&&&&" + request);

					// The push goes to the channel "user_id_" plus the owner's id (id 42 gives
					// "user_id_42"), and getHowManyPushes supplies the owner's registered devices.
					sendingPush(request, userid, searchhResult.get(position)
							.getHowManyPushes());

					tools.showToastMessage("Successfully applied..");
					
				} else {

					tools.showToastMessage("Already applied..");

				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				BaseActivity.debugThrowable(error);

				// The body is logged only when the server sent one.
				if (responseBody != null)
					BaseActivity.debugResponse(new String(responseBody));

				if (pd.isShowing()) {
					pd.dismiss();
				}
				tools.showToastMessage("Network Error !");
			}

		});

	}

	protected void sendingPush(JSONObject requestData, String userid,
			ArrayList<SupportDevices> howmnypush) {

		ParseQuery<ParseInstallation> pushQuery = null;
		ParsePush push = null;

		ParseQuery<ParseInstallation> pushQuery1 = null;
		ParsePush push1 = null;

		// ios push

		pushQuery1 = ParseInstallation.getQuery();
		// iOS devices on the channel are reached with a single query, with no installation filter.
		pushQuery1.whereEqualTo("channels", userid);
		pushQuery1.whereEqualTo("deviceType", "ios");

		push1 = new ParsePush();
		push1.setQuery(pushQuery1);

		push1.setData(requestData);
		push1.sendInBackground();

		// one push per registered installation

		for (int i = 0; i < howmnypush.size(); i++) {

			Log.e("sub",
					"howmany pushes idd >>>>>>>>>>> "
							+ howmnypush.get(i).getInstallationid());

			// Each Android push is narrowed to the channel, one installation id and the device
			// type, so an empty device list sends no Android push at all.
			pushQuery = ParseInstallation.getQuery();
			pushQuery.whereEqualTo("channels", userid);
			pushQuery.whereEqualTo("installationId", howmnypush.get(i)
					.getInstallationid());

			pushQuery.whereEqualTo("deviceType", "android");

			push = new ParsePush();
			push.setQuery(pushQuery);
			push.setData(requestData);

			push.sendInBackground();

		}

	}

	/**
	 * Returns the "value" child of the last "result" element. It returns null when there is none
	 * or when parsing throws, and onSuccess reports that null as a network error.
	 */
	protected String parseRequest(String response) {

		String value = null;

		try {

			XMLParser parser = new XMLParser();

			NodeList nl = parser.getDomElement(response).getElementsByTagName("result");
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);

				parser.getValue(e, "message");
				value = parser.getValue(e, "value");

			}
		} catch (Exception e) {

			e.printStackTrace();

		}
		return value;
	}

	class ViewHolder {

		TextView texheading, textLastMsg, textDAte, textTime;
		ImageView imageMain, imgNoti;
		LinearLayout onBenchChat;

	}

}
