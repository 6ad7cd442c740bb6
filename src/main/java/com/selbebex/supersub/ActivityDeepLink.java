/*
 * Handles an incoming link whose path starts with "/supersub" by posting its "usrid" query value
 * to the server with action code 1058. On a successful reply it shows the returned message, then
 * opens the main tab screen if the stored login flag is set, or the login screen otherwise. This
 * screen finishes after the reply, whether the post succeeds or fails, and a failure opens no
 * other screen.
 */
package com.selbebex.supersub;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.selbebex.supersub.utilis.BaseActivity;
import com.selbebex.supersub.utilis.Pref_Const;
import com.selbebex.supersub.utilis.Utilities;
import com.selbebex.supersub.xmlparse.XMLParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ActivityDeepLink extends BaseActivity {

	Utilities tools;
	public static final String PRODUCTS_DEEP_LINK = "/supersub";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deeplink);
		// If hiding the action bar throws, finish is requested but the rest of onCreate still
		// runs, so the link is still handled.
		try {
			getActionBar().hide();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
		tools = new Utilities(this);
		Intent intent = getIntent();
		Uri deeplink = intent.getData();
		Log.d("hai", deeplink + "");

		// A launch with no data URI does nothing further, and the screen stays open.
		if (deeplink != null) {
			parseDeepLink(deeplink);
		}

	}

	private void parseDeepLink(Uri deeplink) {

		// A prefix match, so "/supersub" and "/supersub/anything" both pass; any other path does
		// nothing.
		if (deeplink.getPath().startsWith(PRODUCTS_DEEP_LINK)) {

			getResponse(deeplink.getQueryParameter("usrid"));

		}

	}

	private void getResponse(String userid) {
		String actualUrl = Utilities.parentURL;

		RequestParams params = new RequestParams();
		Log.d("hai", userid + "");
		params.put("user_action", "1058");
		params.put("usrid", userid);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(actualUrl, params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// The next screen is started inside parse_response before this finish call, so
				// control moves on to it.
				parse_response(new String(responseBody));
				finish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				debugThrowable(error);
				if (responseBody != null)
					debugResponse(new String(responseBody));
				finish();
			}
		});
	}

	/**
	 * Keeps the message of the last "result" element; with none, message stays null. Only a
	 * NullPointerException is caught here.
	 */
	protected void parse_response(String response) {
		String message = null;
		XMLParser parser = new XMLParser();
		try {
			Document doc = parser.getDomElement(response);
			NodeList nl = doc.getElementsByTagName("result");
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				message = parser.getValue(e, "message");
				parser.getValue(e, "value");
			}

		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		tools.showToastMessage(message);
		// The main tab screen receives the user id and the default alert type packed in a Bundle
		// under the extra key "bund".
		if (getpreference_login("login", ActivityDeepLink.this)) {
			Bundle b = new Bundle();
			b.putString("userid", getpreference("userid", ActivityDeepLink.this));
			b.putString("alert_type", Pref_Const.KEY_DEFAULT_ALERT);
			Intent i = new Intent(this, MainTabActivity.class);
			i.putExtra("bund", b);
			startActivity(i);
		} else {
			Intent i = new Intent(this, ActivityLogin.class);
			startActivity(i);
		}
	}

}
