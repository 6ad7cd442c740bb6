/*
 * Shows the games one user has posted and lets that user post a new one. onCreate takes the user
 * id from the fragment arguments and starts GameRefresh for it. onActivityCreated binds an adapter
 * to the shared static list SuperSub.posTedGames. While the fragment is resumed, a receiver waits
 * for the refresh broadcast, points the adapter at whatever list the static field now holds, and
 * updates the empty-state text. Tapping a row opens the detail screen in edit mode, and the button
 * opens the add screen with the same user id.
 */
package com.selbebex.supersub.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.selbebex.supersub.ActivityAddGame;
import com.selbebex.supersub.ActivityGameDetail;
import com.selbebex.supersub.R;
import com.selbebex.supersub.adapter.AdapterPostedGames;
import com.selbebex.supersub.app.SuperSub;
import com.selbebex.supersub.service.GameRefresh;
import com.selbebex.supersub.utilis.Pref_Const;

/**
 * Tab "My games": the games this user posted, as GameRefresh loads them into
 * SuperSub.posTedGames, and the way to post a new one.
 */
public class PostedGames extends SherlockFragment {

	/**
	 * Set in onAttach, which runs before onCreate, so it is not null when onCreate uses it to
	 * start the service.
	 */
	Activity activity;
	ListView lvGames;
	TextView tvNoGames;
	Button bAddGame;

	AdapterPostedGames adapter;
	BroadcastReceiver breceiver;

	String mUserId;

	private String LOG_TAG = "sub";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		// The fragment needs an argument bundle with "userid". The same id goes to GameRefresh
		// here and to ActivityAddGame in addGame.
		mUserId = b.getString("userid");
		Log.d(LOG_TAG, "posted games user " + mUserId);

		// loads the user's games; the answer comes back through ACTION_REFRSH
		Intent i = new Intent(activity, GameRefresh.class);
		i.putExtra("userid", mUserId);
		activity.startService(i);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View postedView = inflater.inflate(R.layout.fragment_postedgames, container, false);

		activity.setTitle("My Games");

		lvGames = (ListView) postedView.findViewById(R.id.listView_postedgames);
		tvNoGames = (TextView) postedView.findViewById(R.id.tv_no_posted_games);
		bAddGame = (Button) postedView.findViewById(R.id.btn_add_game);

		return postedView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter holds the list object that the static field refers to at this moment.
		// showEmpty runs at once, so the empty text matches any list already loaded before the
		// next refresh arrives.
		adapter = new AdapterPostedGames(SuperSub.posTedGames, activity);
		lvGames.setAdapter(adapter);
		showEmpty();

		lvGames.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				movetoDetailActivity(position);
			}
		});

		bAddGame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addGame();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		IntentFilter intent = new IntentFilter();
		intent.addAction(Pref_Const.KEY_FILTER + ".ACTION_REFRSH");
		// A new receiver is made on each resume and removed in onPause, so it only touches views
		// while the fragment is visible. A broadcast sent while the fragment is paused reaches no
		// receiver here.
		breceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(Pref_Const.KEY_FILTER + ".ACTION_REFRSH")) {
					try {
						// GameRefresh puts a new list into SuperSub.posTedGames
						adapter.allgames = SuperSub.posTedGames;
						adapter.notifyDataSetChanged();
						showEmpty();
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
			}
		};
		activity.registerReceiver(breceiver, intent);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with registerReceiver in onResume: each pause removes the receiver that the last
		// resume added.
		activity.unregisterReceiver(breceiver);
	}

	private void showEmpty() {
		// Works from the adapter's list, so it must run after the adapter exists and after any
		// list swap.
		if (adapter.allgames.size() > 0) {
			tvNoGames.setVisibility(View.GONE);
		} else {
			tvNoGames.setVisibility(View.VISIBLE);
		}
	}

	protected void movetoDetailActivity(int position) {
		Bundle b = new Bundle();
		// isEdit true: the detail screen shows edit and share to the owner
		b.putBoolean("isEdit", true);
		// position is the index the ListView reports for the tapped row, so it indexes the same
		// list the adapter shows.
		b.putString(Pref_Const.TAG_GAMEID, adapter.allgames.get(position).getmGameId());

		Intent i = new Intent(activity, ActivityGameDetail.class);
		// Both target screens read their settings from a Bundle stored under the "bund" extra, not
		// from separate extras.
		i.putExtra("bund", b);
		startActivity(i);
	}

	private void addGame() {
		Bundle b = new Bundle();
		// false tells ActivityAddGame to create a game rather than edit one. The user id tells it
		// who posts the game.
		b.putBoolean("isEdit", false);
		b.putString("userid", mUserId);

		Intent i = new Intent(activity, ActivityAddGame.class);
		i.putExtra("bund", b);
		startActivity(i);
	}
}
