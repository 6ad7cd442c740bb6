/*
 * Opens the account screens from its buttons and logs the user out. Logout clears both login flags
 * and unsubscribes the user's Parse push channel. It then empties the shared lists kept in
 * SuperSub and closes any open Facebook session. Finally it broadcasts a finish action, finishes
 * the tab activity if it exists, and starts ActivityLogin in a new task.
 */
package com.selbebex.supersub;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;
import com.selbebex.supersub.app.SuperSub;
import com.selbebex.supersub.utilis.BaseActivity;
import com.selbebex.supersub.utilis.Pref_Const;
import com.parse.ParsePush;

/**
 * Settings, opened from the Profile tab's menu: account pages, the tutorial again, and log out.
 */
public class ActivitySettings extends BaseActivity {

	Button bChangePass, bContact, bReportAbuse, bTutorial, bLogout;

	private String LOG_TAG = "sub";

	/**
	 * Static starter, so callers need only a Context.
	 */
	public static void startSettingActivity(Context context) {
		Intent i = new Intent(context, ActivitySettings.class);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		getActionBar().hide();

		bChangePass = (Button) findViewById(R.id.btn_settings_change_password);
		bContact = (Button) findViewById(R.id.btn_settings_contact);
		bReportAbuse = (Button) findViewById(R.id.btn_settings_report_abuse);
		bTutorial = (Button) findViewById(R.id.btn_settings_tutorial);
		bLogout = (Button) findViewById(R.id.btn_settings_logout);

		// a Facebook account has no password of its own
		if (getpreference_login(Pref_Const.TAG_FB_LOGIN, this)) {
			bChangePass.setVisibility(View.GONE);
		}

		bChangePass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityChangePAsssword.startActivity(ActivitySettings.this);
			}
		});
		bContact.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityContactForm.start(ActivitySettings.this);
			}
		});
		bReportAbuse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityReportAbuse.start(ActivitySettings.this);
			}
		});
		bTutorial.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(ActivitySettings.this, ActivityTutorial.class);
				// With "from" true, ActivityTutorial closes at the end instead of starting the
				// tabs.
				i.putExtra("from", true);
				startActivity(i);
			}
		});
		bLogout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				logout();
			}
		});
	}

	protected void logout() {
		// Read before anything is cleared, because the push channel name below is built from it.
		String userid = getpreference("userid", this);
		Log.d(LOG_TAG, "log out user " + userid);

		// Both flags go false, including the Facebook one that onCreate checks to hide the
		// password button.
		setpreference_login(Pref_Const.TAG_LOGIN, false, this);
		setpreference_login(Pref_Const.TAG_FB_LOGIN, false, this);

		// no more pushes for this user on this device
		ParsePush.unsubscribeInBackground(Pref_Const.TAG_PRSE_REG + userid);

		// These static lists live as long as the process. Clearing them keeps one user's data from
		// showing to the next user who logs in.
		SuperSub.loginDetails.clear();
		SuperSub.posTedGames.clear();
		SuperSub.myTeams.clear();
		SuperSub.allTeamsPosted.clear();
		SuperSub.allDaysSchedule.clear();
		SuperSub.allmessages.clear();
		SuperSub.allchatmsgs.clear();
		SuperSub.allchatList.clear();
		SuperSub.allTeamChatMsgs.clear();
		SuperSub.allDevices.clear();

		// Uses the session kept by ActivityLogin and falls back to the SDK's active session. Only
		// an opened session is closed and has its token cleared.
		Session session = ActivityLogin.session != null ? ActivityLogin.session : Session.getActiveSession();
		if (session != null && session.isOpened()) {
			session.closeAndClearTokenInformation();
		}

		// closes the screens still open on top of the tabs
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(Pref_Const.KEY_FILTER + ".ACTION_RQST_FNSH");
		sendBroadcast(broadcastIntent);

		// getInstance can be null when the tabs are not running.
		if (MainTabActivity.getInstance() != null) {
			MainTabActivity.getInstance().finish();
		}

		Intent i = new Intent(this, ActivityLogin.class);
		// CLEAR_TOP with NEW_TASK starts login on its own, and finish removes this screen too.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		finish();
	}
}
