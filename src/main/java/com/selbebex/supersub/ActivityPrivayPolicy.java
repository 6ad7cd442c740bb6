/*
 * Displays the index.html page packaged in the app's assets inside the layout's WebView when the
 * screen is created.
 */
package com.selbebex.supersub;

import android.os.Bundle;
import android.webkit.WebView;

import com.selbebex.supersub.utilis.BaseActivity;

public class ActivityPrivayPolicy extends BaseActivity {
	
	WebView wv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_policy);
		wv = (WebView)findViewById(R.id.webviewprivacy);
		wv.loadUrl("file:///android_asset/index.html");
	}
}
