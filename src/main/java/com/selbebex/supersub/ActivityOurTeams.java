/*
 * Lists only the teams in SuperSub.myTeams whose owner id equals the stored user id, and returns
 * the tapped team to the caller. A tap sends the team id and title back with result code 7 and
 * closes the screen; pressing Back returns RESULT_CANCELED instead. The filtered list is built
 * once, when the screen is created.
 */
package com.selbebex.supersub;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selbebex.supersub.adapter.AdapterAllTeams;
import com.selbebex.supersub.app.SuperSub;
import com.selbebex.supersub.model.SupportTeam;
import com.selbebex.supersub.utilis.BaseActivity;
import com.selbebex.supersub.utilis.Utilities;

import java.util.ArrayList;

public class ActivityOurTeams extends BaseActivity {
	
	AdapterAllTeams adapter;
	ListView lvOurOwnTeams;
	ArrayList<SupportTeam> ourOwnTeam;
	private String LOG_TAG = "sub";
	
	Utilities tools;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ourteams);
		findviewsByID();
		
		lvOurOwnTeams.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				returnedToMother(position);
			}

			
		});
		
		
	}

	private void findviewsByID() {
		lvOurOwnTeams = (ListView)findViewById(R.id.listView_yourTeam);
		ourOwnTeam = new ArrayList<SupportTeam>();
		for (int i = 0; i < SuperSub.myTeams.size() ; i++) {
			// contentEquals compares the text exactly, so only teams owned by the current user are
			// kept.
			if(SuperSub.myTeams.get(i).getOwner_id().contentEquals(getpreference("userid", this))){
				ourOwnTeam.add(SuperSub.myTeams.get(i));
			}
		}
		adapter = new AdapterAllTeams(this, ourOwnTeam);
		lvOurOwnTeams.setAdapter(adapter);
	}

	protected void returnedToMother(int position) {
		Intent i = new Intent();
		// The tapped position indexes adapter.allTeams, the team list the adapter displays.
		i.putExtra("fromTeamId", adapter.allTeams.get(position).getTeam_id());
		i.putExtra("fromTeamTitle", adapter.allTeams.get(position).getTeam_title());
		// Callers tell a chosen team from a cancel by result code 7 rather than RESULT_OK.
		setResult(7,i);
		finish();
		
	}
	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
}
