/*
 * Hosts the app's five main tabs in a FragmentTabHost and can open a tab other than the first when
 * it is started for an alert. onCreate reads the user id and alert type from the "bund" extra,
 * builds the tabs and hands each fragment that same bundle as its arguments. It then chooses the
 * starting tab from the alert code. The back key asks for confirmation before closing. A static
 * reference to the live instance lets other code reach this activity.
 */
package com.selbebex.supersub;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.selbebex.supersub.fragments.FindGames;
import com.selbebex.supersub.fragments.MyTeams;
import com.selbebex.supersub.fragments.OnBench;
import com.selbebex.supersub.fragments.PostedGames;
import com.selbebex.supersub.fragments.Profile_frag;
import com.selbebex.supersub.utilis.Pref_Const;
import com.selbebex.supersub.utilis.Utilities;
import com.parse.FunctionCallback;
import com.parse.ParseAnalytics;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.HashMap;

public class MainTabActivity extends SherlockFragmentActivity {
	private FragmentTabHost mtabHost;
	LayoutInflater inflater;
	TextView customActionbarTitle;
	Utilities tools;
	Bundle b;
	/**
	 * Static, so the last user id read from an incoming bundle outlives this activity.
	 */
	static String mUserId;

	String alertType;
	private String LOG_TAG = "sub";
	/**
	 * Holds the most recently created instance; onDestroy clears it when that instance goes.
	 */
	private static MainTabActivity instance;

	public static MainTabActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_frag);
		instance = this;
		if (getIntent().hasExtra("bund")) {
			b = getIntent().getBundleExtra("bund");
			mUserId = b.getString("userid");
			alertType = b.getString("alert_type");
			Log.d(LOG_TAG, "ALertType----------------" + alertType);
		}
		ParseAnalytics.trackAppOpened(getIntent());
		tools = new Utilities(this);
		inflater = LayoutInflater.from(this);
		mtabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mtabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

		// The tabs must be added before setCurntTab, since that method selects them by index.
		addViewTab(mtabHost);

		// Every starter passes a "bund" (without it this throws a NullPointerException); "100"
		// keeps the default first tab.
		if (!alertType.equalsIgnoreCase(Pref_Const.KEY_DEFAULT_ALERT)) {
			setCurntTab(alertType);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A newer instance may already have replaced the reference, so only the instance that set
		// it clears it.
		if (instance == this) {
			instance = null;
		}
	}

	private void setCurntTab(String type) {
		// "101" opens the third tab and "102" the fourth; any other number keeps the current tab,
		// and text that is not a number throws.
		int alertCode = Integer.parseInt(type);
		switch (alertCode) {
		case 101:
			mtabHost.setCurrentTab(Pref_Const.TAG_TAB3);
			break;

		case 102:
			mtabHost.setCurrentTab(Pref_Const.TAG_TAB4);
			break;

		default:
			break;
		}
	}

	private void addViewTab(FragmentTabHost tabHost) {

		// The tabs are added in this order, which sets the indexes that setCurntTab relies on;
		// every fragment gets the same bundle b, which is null when no "bund" extra was passed.
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(getTabIndicator1()), Profile_frag.class, b);
		tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(getTabIndicator2()), FindGames.class, b);
		tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator(getTabIndicator3()), PostedGames.class, b);
		tabHost.addTab(tabHost.newTabSpec("tab4").setIndicator(getTabIndicator4()), MyTeams.class, b);
		tabHost.addTab(tabHost.newTabSpec("tab5").setIndicator(getTabIndicator5()), OnBench.class, b);

	}

	private View getTabIndicator1() {
		View tab_1 = inflater.inflate(R.layout.tab1_view, null);
		return tab_1;
	}

	private View getTabIndicator2() {
		View tab_2 = inflater.inflate(R.layout.tab2_view, null);
		return tab_2;
	}

	private View getTabIndicator3() {
		View tab_3 = inflater.inflate(R.layout.tab3_view, null);
		return tab_3;
	}

	private View getTabIndicator4() {
		View tab_4 = inflater.inflate(R.layout.tab4_view, null);
		return tab_4;
	}

	private View getTabIndicator5() {
		View tab_5 = inflater.inflate(R.layout.tab5_view, null);
		return tab_5;
	}

	@Override
	public void onBackPressed() {
		exitApp();
	}

	private void exitApp() {
		// "Yes" finishes this activity; "No" has no listener, so it only closes the dialog.
		new AlertDialog.Builder(this).setTitle("SuperSub").setMessage("Do you want to exit?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).setNegativeButton("No", null).show();
	}

	public void parseValidation() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Calls the cloud function with no parameters and only logs the string it returns.
		ParseCloud.callFunctionInBackground("TotalDownloadAndroid", params, new FunctionCallback<String>() {

			@Override
			public void done(String object, ParseException e) {
				Log.d(LOG_TAG, object);
			}

		});
	}

}
