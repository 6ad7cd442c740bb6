/*
 * Shows the signed-in user's teams in a list and lets the user open, delete, search for or create
 * a team. When the fragment's activity is created, and the device is online and has a location,
 * loadTeams posts to the my-teams URL with the stored user id. parse then turns the XML reply into
 * SupportTeam objects, stores them in SuperSub.myTeams and binds a fresh adapter. A long press
 * asks for confirmation, and deleteTeam then posts a delete request; on a result of 1 it removes
 * the row and starts the TeamRefresh service. While the fragment is resumed, a broadcast receiver
 * rebinds the list from SuperSub.myTeams whenever the refresh action arrives.
 */
package com.selbebex.supersub.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.selbebex.supersub.ActivityCreateTeam;
import com.selbebex.supersub.ActivitySearch;
import com.selbebex.supersub.ActivityTeamDetail;
import com.selbebex.supersub.R;
import com.selbebex.supersub.adapter.AdapterAllTeams;
import com.selbebex.supersub.app.SuperSub;
import com.selbebex.supersub.model.SupportTeam;
import com.selbebex.supersub.service.TeamRefresh;
import com.selbebex.supersub.utilis.BaseActivity;
import com.selbebex.supersub.utilis.ContentReplace;
import com.selbebex.supersub.utilis.GPSTracker;
import com.selbebex.supersub.utilis.Pref_Const;
import com.selbebex.supersub.utilis.Utilities;
import com.selbebex.supersub.xmlparse.XMLParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MyTeams extends SherlockFragment {

	/**
	 * Set in onAttach and used later for the title, for receiver registration and for starting the
	 * refresh service.
	 */
	Activity activity;
	Utilities tools;
	ListView lvTeam;
	TextView tvNoTeams;
	
	/**
	 * Stays null until parse or the refresh receiver creates it. The positions given to the click
	 * and long-click handlers index into its allTeams list.
	 */
	AdapterAllTeams adapter;
	ContentReplace cr;
	
	Double longittude,lattitude;
	String strtName;
	

	GPSTracker gps;
	BroadcastReceiver breceiver;
	AlertDialog.Builder builder;
	
	private String LOG_TAG ="sub";
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is not called and the search and create items never
		// appear.
		setHasOptionsMenu(true);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View joinTeam = inflater.inflate(R.layout.jointeam_frag, container, false);
	
		activity.setTitle("My Teams");
		
		// These helpers must exist before onActivityCreated, which checks connectivity and
		// location through them.
		tools = new Utilities(getActivity());
		gps = new GPSTracker(getActivity());
		cr = new ContentReplace();
		
		initiateUI(joinTeam);
		
		
		return joinTeam;
	}

	private void initiateUI(View joinTeam) {
		lvTeam = (ListView)joinTeam.findViewById(R.id.listView_allTeams);
		tvNoTeams = (TextView)joinTeam.findViewById(R.id.tv_no_games);
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Teams are requested only when online and location is available. When location is
		// missing, the settings alert is shown instead. When offline, nothing is loaded, and the
		// list stays empty until a refresh broadcast arrives.
		if(tools.isConnectingToInternet()){
			if(gps.canGetLocation()){					
				loadTeams(gps.getLatitude(),gps.getLongitude());
				
			}else{
				tools.showSettingsAlert();
			}
		}
		lvTeam.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				movetoDetailActivity(position);
				
			}
		});
		lvTeam.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				
				// The team id is taken from the adapter's current list, so it matches the row the
				// user pressed.
				deleteDialog(adapter.allTeams.get(position).getTeam_id(), position);
				return true;
			}
		});
		
		
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// A new receiver is built on each resume and removed in onPause, so refresh broadcasts
		// update the list only while the fragment is in the foreground.
		IntentFilter intent = new IntentFilter();
		intent.addAction(Pref_Const.KEY_FILTER+".ACTION_REFRSH_TEAM");
		breceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				
				if(intent.getAction().equals(Pref_Const.KEY_FILTER+".ACTION_REFRSH_TEAM")){
					
					try{
						// A broadcast can arrive before loadTeams has produced an adapter, so one
						// is created here on demand from the shared list.
						if(adapter == null){
							adapter = new AdapterAllTeams(getActivity(),SuperSub.myTeams);
							lvTeam.setAdapter(adapter);
						}
						// Points the adapter at whatever list was last stored in SuperSub.myTeams,
						// then redraws and toggles the empty label the same way parse does.
						adapter.allTeams = SuperSub.myTeams;
						adapter.notifyDataSetChanged();
						if(adapter.allTeams.size()>0){
							tvNoTeams.setVisibility(View.GONE);
						}else{
							tvNoTeams.setVisibility(View.VISIBLE);
						}
					}catch(RuntimeException e){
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
		// Pairs with the registration in onResume. It relies on onResume having run first, so that
		// breceiver is the receiver currently registered.
		activity.unregisterReceiver(breceiver);
	}
	
	/**
	 * The team id and row index are captured for the Yes handler. No closes the dialog without
	 * doing anything.
	 */
	protected void deleteDialog(final String teamId,final int i) {
					
				builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("Delete");
				builder.setMessage("Do you really want to delete ?");
				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// Connectivity is checked again when the user confirms, not when the
						// dialog opens.
						if(tools.isConnectingToInternet()){
							deleteTeam(teamId,i);
						}else{
							tools.showToastMessage("Network Error");
						}
						
						
					}
				});
				builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.show();
	}

	private void deleteTeam(String team_id,final int which ) {
		final ProgressDialog pd = new ProgressDialog(getActivity());
		pd.setTitle("Loading");
		pd.setMessage("Please Wait");
		pd.setCancelable(false);
		
		// The team id is substituted into the delete URL template, and the stored user id is
		// appended when posting.
		String actualurl  = ContentReplace.replaceDelGame(Utilities.URL_DEL_TEAM, team_id);
		Log.d(LOG_TAG,actualurl);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(actualurl+BaseActivity.getpreference("userid", getActivity()), new AsyncHttpResponseHandler(){
			
			// The dialog is not cancelable, so both onSuccess and onFailure dismiss it.
			public void onStart() {
				super.onStart();
				pd.show();
			};
			
			
			public void onSuccess(int statusCode,
					org.apache.http.Header[] headers, byte[] responseBody) {
				
				String val = parse_del(new String(responseBody));
			
				
				try{
					if(pd.isShowing()){
						pd.dismiss();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				try{
							// A server value of 1 means the team was deleted, and any other number
							// shows the owner/member message. A null or non-numeric value throws
							// NumberFormatException, which is told as a failed call.
							if(Integer.parseInt(val) == 1){
								tools.showToastMessage("Team deleted successfully");
								// Removes the row at the index captured when the dialog opened,
								// then the started service fetches the list again and broadcasts
								// the refresh.
								adapter.allTeams.remove(which);
								adapter.notifyDataSetChanged();
								
								// reload the teams through the refresh service
								Intent i = new Intent(activity,TeamRefresh.class);
								i.putExtra("userid", BaseActivity.getpreference("userid", activity));
								activity.startService(i);
								
							}else{
								tools.showToastMessage("You are not owner/member of this Team");
							}
							
				}catch(NumberFormatException e){Log.e(LOG_TAG,"Number format Exception");
					tools.showToastMessage("Network Error !");
				}catch(Exception e){}
							
				
				
			}
			
			public void onFailure(int statusCode,
					org.apache.http.Header[] headers, byte[] responseBody,
					Throwable error) {
				BaseActivity.debugThrowable(error);
				if(responseBody !=null){
					BaseActivity.debugResponse(new String(responseBody));
				}
				if(pd.isShowing()){
					pd.dismiss();
				}
				tools.showToastMessage("Network Error !");
			
			}
		});
	}
	/**
	 * Returns the text of "value" inside the first "result" element. If a NullPointerException is
	 * thrown while reading the reply, it is caught and null is returned. The "message" value is
	 * read and discarded.
	 */
	private String parse_del(String response) {
		
		
		String val = null;
		XMLParser parser = new XMLParser();
		try{
			Element e = (Element)parser.getDomElement(response).getElementsByTagName("result").item(0);
			val = parser.getValue(e, "value");
			parser.getValue(e, "message");
		}catch(NullPointerException e){
			e.printStackTrace();
		}
		
		return val;
	}

	@Override
	public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu,
			MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_create_team, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts as true for the two handled items. Any other item falls through to the superclass
		// result.
		boolean z = true;
		switch (item.getItemId()) {
		case R.id.action_search_item:
			Intent sIntent = new Intent(getActivity(),ActivitySearch.class);
			startActivity(sIntent);
			break;
		case R.id.action_create_team:
			createTeam();
			break;
		default:
			z = super.onOptionsItemSelected(item);
			break;
		}
		return z;

	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	protected void movetoDetailActivity(int position) {
		Bundle b = new Bundle();
		// The selected SupportTeam is put into a Bundle under "steam", which travels in the extra
		// "bund". "isSearch" is set to false.
		b.putSerializable("steam", adapter.allTeams.get(position));
		
		Intent i = new Intent(getActivity(),ActivityTeamDetail.class);
		i.putExtra("bund", b);
		i.putExtra("isSearch", false);
		startActivity(i);
		
	}

	private void createTeam() {
				Intent i = new Intent(getActivity(),ActivityCreateTeam.class);
				// Opens the team form with "isEdit" set to false.
				i.putExtra("isEdit", false);
				startActivity(i);
	}
	/**
	 * Posts to the my-teams URL with the user id appended. The progress dialog opens on start and
	 * closes after the reply is parsed or the request fails.
	 */
	private void loadTeams(double lati, double longi) {
		final ProgressDialog pd = new ProgressDialog(getActivity());
		pd.setTitle("Loading");
		pd.setMessage("Please Wait");
		pd.setCancelable(false);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Utilities.URL_MYTeams+BaseActivity.getpreference("userid", getActivity()), new AsyncHttpResponseHandler(){
			
			public void onStart() {
				super.onStart();
				pd.show();
			};
			
			
			public void onSuccess(int statusCode,
					org.apache.http.Header[] headers, byte[] responseBody) {
				
				
				// Parsing and rebinding happen before the dialog is dismissed, so the list is
				// already filled when it closes.
				parse(new String(responseBody));
				try{
					if(pd.isShowing()){
						pd.dismiss();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
							
				
				
			}
			
			public void onFailure(int statusCode,
					org.apache.http.Header[] headers, byte[] responseBody,
					Throwable error) {
				BaseActivity.debugThrowable(error);
				if(responseBody !=null){
					BaseActivity.debugResponse(new String(responseBody));
				}
				if(pd.isShowing()){
					pd.dismiss();
				}
				tools.showToastMessage("Network Error !");
			
			}
		});
		
	}
	
	/**
	 * Builds one SupportTeam per "team" element, passing the values in the constructor's order. A
	 * NullPointerException stops the loop but keeps the teams built so far. The result then
	 * replaces the shared list and gets a fresh adapter.
	 */
	protected void parse(String response) {
		ArrayList<SupportTeam> allPostedTeams = new ArrayList<SupportTeam>();
		XMLParser parser = new XMLParser();
		try{
			Document doc = parser.getDomElement(response);
			NodeList nl = doc.getElementsByTagName("team");
			// For example, a reply with two team elements yields two SupportTeam objects, and the
			// empty label is then hidden.
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				
				String team_id = parser.getValue(e, "team_id");
				String team_title = parser.getValue(e, "team_title");
				String captain_name = parser.getValue(e, "captain_name");
				String team_short_des = parser.getValue(e, "team_short_des");
				String location = parser.getValue(e, "location");
				String team_logo = parser.getValue(e, "team_logo");
				String owner_id= parser.getValue(e, "owner_id");
				String outfiled_count = parser.getValue(e, "outfiled_count");
				String team_status = parser.getValue(e, "team_status");
				String team_added_date = parser.getValue(e, "team_added_date");
				
				String tlatitude = parser.getValue(e, "tlatitude");
				String tlongitude = parser.getValue(e, "tlongitude");
				
				
				
				String distance = parser.getValue(e, "distance");
				String goalkeeper_count = parser.getValue(e, "goalkeeper_count");
				String total_team_members = parser.getValue(e, "total_team_members");
				String isTeamFul = parser.getValue(e, "team_full");
				parser.getValue(e, "requests");
				
				allPostedTeams.add(new SupportTeam(team_id, team_title, captain_name, team_short_des, location, team_logo, owner_id, outfiled_count, team_status, team_added_date, tlatitude, tlongitude, distance, goalkeeper_count, total_team_members, isTeamFul));
			}
		}catch(NullPointerException e){
			e.printStackTrace();
		}
		
		
		// With no teams at all, the "no teams" label is shown instead of an empty list.
		if(allPostedTeams.size()>0){
			tvNoTeams.setVisibility(View.GONE);
		}else{
			tvNoTeams.setVisibility(View.VISIBLE);
		}
		
		// Replaces the shared static list that the refresh receiver reads, so later broadcasts
		// rebind to these teams unless something else replaces it.
		SuperSub.myTeams = allPostedTeams;
		adapter = new AdapterAllTeams(getActivity(),SuperSub.myTeams);
		lvTeam.setAdapter(adapter);
		
	}

}
