/*
 * Shows one page of text at a time with an "n / total" counter. Next steps through the pages and
 * wraps to the first after the last. Continue and the back key both run goOn. goOn stores the
 * don't-show choice if it is ticked, then either starts MainTabActivity or just closes, depending
 * on "from".
 */
package com.selbebex.supersub;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selbebex.supersub.utilis.BaseActivity;
import com.selbebex.supersub.utilis.Pref_Const;

/**
 * A few pages on what the app does. After log in or sign up ("from" false) it goes on to the
 * tabs with the same "bund"; from the settings ("from" true) it just closes.
 */
public class ActivityTutorial extends BaseActivity {

	/**
	 * Next shows the pages in this order. showPage takes the count from the array's length, so a
	 * page can be added here without other changes.
	 */
	String pages[] = {
			"Find games: the Find games tab lists football games posted near you for your gender and age group. Tap a game to see it and ask to play.",
			"My games: post your own game with its place, date, kick-off time and how many players you need. Requests to join come to your inbox.",
			"My teams: create a team, invite your friends, find other teams near you and arrange a match against them.",
			"On the bench: tell us the days and hours you are free. Players short of a man find you in the On the bench tab and send you a Super Sub request.",
			"Inbox: requests, messages and team chats. Accept a request and you can chat with the player or the team."};

	TextView tvPage, tvCount;
	Button bNext, bContinue;
	CheckBox cbDontShow;
	/**
	 * Index into pages. It stays between 0 and pages.length - 1 because Next takes the remainder.
	 */
	int page = 0;
	boolean from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);
		getActionBar().hide();

		// A missing extra reads as false, which is the after-login path.
		from = getIntent().getBooleanExtra("from", false);

		tvPage = (TextView) findViewById(R.id.tv_tutorial_page);
		tvCount = (TextView) findViewById(R.id.tv_tutorial_count);
		bNext = (Button) findViewById(R.id.btn_tutorial_next);
		bContinue = (Button) findViewById(R.id.btn_tutorial_continue);
		cbDontShow = (CheckBox) findViewById(R.id.chk_tutorial_dont_show);

		showPage();

		bNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With five pages, from the last page (4) this gives (4 + 1) % 5 = 0, the first
				// page.
				page = (page + 1) % pages.length;
				showPage();
			}
		});

		bContinue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goOn();
			}
		});
	}

	private void showPage() {
		tvPage.setText(pages[page]);
		tvCount.setText((page + 1) + " / " + pages.length);
	}

	@Override
	public void onBackPressed() {
		// Back goes through goOn instead of simply closing, so the after-login path still reaches
		// the tabs.
		goOn();
	}

	protected void goOn() {
		// An unticked box leaves the preference as it was; this screen never sets it back to
		// false.
		if (cbDontShow.isChecked()) {
			setpreference_login(Pref_Const.TAG_DONT_SHW_TUT, true, this);
		}
		if (!from) {
			// MainTabActivity needs the "bund" (userid, alert_type) that login or sign-up passed
			Intent i = new Intent(this, MainTabActivity.class);
			i.putExtra("bund", getIntent().getBundleExtra("bund"));
			startActivity(i);
		}
		finish();
	}
}
