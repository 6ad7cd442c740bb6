/*
 * Runs a team search screen that finds teams in two ways and shows the results in a list whose
 * sticky search panel slides away and returns as the list scrolls. A form search takes a typed
 * radius and a location picked in ActivityLocation, and a name search uses the device's current
 * GPS fix. Both post to the server asynchronously and hand the XML reply to parse, which replaces
 * the list adapter and the shared SuperSub.allTeamsPosted list. The scroll listener keeps its own
 * state across calls in mState, mMinRawY and check, and reads the heights cached by a
 * global-layout listener. A toggle switches the search mode between "M" and "F", which is sent
 * with the form search.
 */
package com.selbebex.supersub;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.selbebex.supersub.adapter.AdapterAllTeams;
import com.selbebex.supersub.app.SuperSub;
import com.selbebex.supersub.model.SupportDevices;
import com.selbebex.supersub.model.SupportPostedGames;
import com.selbebex.supersub.model.SupportTeam;
import com.selbebex.supersub.ui.QuickReturnListView;
import com.selbebex.supersub.utilis.BaseActivity;
import com.selbebex.supersub.utilis.ContentReplace;
import com.selbebex.supersub.utilis.GPSTracker;
import com.selbebex.supersub.utilis.Pref_Const;
import com.selbebex.supersub.utilis.Utilities;
import com.selbebex.supersub.xmlparse.XMLParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.apache.http.Header;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ActivitySearch extends SherlockListActivity implements
		SearchView.OnQueryTextListener {
	String mUserid, mRadius, mLcation;
	private EditText eSearchRadius, eLocation;
	private Button bSearch;
	String strtName;
	/**
	 * Static, so a location picked in one instance stays set for later instances in the same
	 * process; stays null until onActivityResult stores a pick, and validationCheck refuses to
	 * search while it is null.
	 */
	static Double lattitude, longittude;
	GPSTracker gps;
	AdapterAllTeams adapter;
	Bundle bund;
	TextView tvNoResult, tvHeading;
	Utilities tools;
	ArrayList<SupportPostedGames> findResult;

	private String LOG_TAG = "sub";
	private String zMode;
	private LinearLayout parentMode;
	InputMethodManager imm;
	ContentReplace cr;
	private SearchView mSearchView;
	private boolean isModeOnLeft = true;
	QuickReturnListView listview_find;
	
	/**
	 * Quick-return states: the sticky view is fully shown, scrolled fully out of sight, or sliding
	 * back in after an upward scroll.
	 */
	private static final int STATE_ONSCREEN = 0;
	private static final int STATE_OFFSCREEN = 1;
	private static final int STATE_RETURNING = 2;
	LayoutInflater inflater;

	private int mState = STATE_ONSCREEN;
	private int mScrollY;
	/**
	 * Lowest rawY seen since the sticky view went offscreen; the return slide is measured from
	 * this value.
	 */
	private int mMinRawY = 0;

	private TranslateAnimation anim;
	private LinearLayout mQuickReturnView;
	private View mPlaceHolder;
	private View mHeader;
	/**
	 * Height of the sticky view, cached on each layout pass; a rawY below its negative counts as
	 * fully scrolled out of sight.
	 */
	private int mQuickReturnHeight;
	private static final int SCROLL_TO_TOP = -1;
	/**
	 * Total list content height, cached on each layout pass, used to clamp the scroll offset at
	 * the bottom of the list.
	 */
	private int mCachedVerticalScrollRange;
	private LinearLayout layoutdetection;
	private static final int SCROLL_TO_BOTTOM = 1;
	/**
	 * Pixel change in estimated scroll position needed before a movement counts as a scroll.
	 */
	private static final int SCROLL_DIRECTION_CHANGE_THRESHOLD = 5;
	private int mScrollDirection = 0;
	/**
	 * Set to true by onScrollPositionChanged after the first counted movement; until then the
	 * sticky view stays at translation 0 while onscreen instead of following rawY.
	 */
	private boolean check;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		getActionBar().hide();
		overridePendingTransition(R.anim.activity_open_translate_srch,R.anim.activity_close_scale);

		tools = new Utilities(this);
		cr = new ContentReplace();
		// Default mode "M" matches the knob drawn by initiateUi, which calls addViewtoParent with
		// false.
		zMode = "M";

		inflater = LayoutInflater.from(this);
		mHeader = inflater.inflate(R.layout.header_team, null);
		mQuickReturnView = (LinearLayout) findViewById(R.id.sticky);
		mPlaceHolder = mHeader.findViewById(R.id.placeholder);

		initiateUi();

		listview_find = (QuickReturnListView) getListView();
		// The header holds the placeholder that the sticky view tracks, so list position 0 is the
		// header and not a team.
		listview_find.addHeaderView(mHeader);

		listview_find.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// Measured here and not in onCreate because view heights are zero until
						// layout has run.
						mQuickReturnHeight = mQuickReturnView.getHeight();
						listview_find.computeScrollY();
						mCachedVerticalScrollRange = listview_find
								.getListHeight();
					}

				});

		// Quick-return header: slides the sticky view out and back in as the list scrolls
		listview_find.setOnScrollListener(new AbsListView.OnScrollListener() {
			int mScrollPosition;

			@SuppressLint("NewApi")
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				View topChild = view.getChildAt(0);
				int newScrollPosition;
				if (topChild == null) {
					newScrollPosition = 0;
				} else {
					// Estimate of scrolled pixels that assumes all rows are as tall as the top
					// one, e.g. first visible position 3, row height 100 and top -40 give 340.
					newScrollPosition = (view.getFirstVisiblePosition() * topChild
							.getHeight()) - topChild.getTop();
				}

				// Small jitters under the threshold are ignored, but mScrollPosition is still
				// updated below so the next change is measured from here.
				if (Math.abs(newScrollPosition - mScrollPosition) >= SCROLL_DIRECTION_CHANGE_THRESHOLD) {
					onScrollPositionChanged(mScrollPosition, newScrollPosition);
				}
				mScrollPosition = newScrollPosition;

				mScrollY = 0;
				int translationY = 0;

				if (listview_find.scrollYIsComputed()) {
					mScrollY = listview_find.getComputedScrollY();
				}

				// Clamping the scroll by (content height - list height) stops overscroll past the
				// end from pushing rawY further, e.g. range 2000, height 800 and scroll 1500 give
				// min(1200, 1500) = 1200, so rawY = placeholder top - 1200.
				int rawY = mPlaceHolder.getTop()
						- Math.min(
								mCachedVerticalScrollRange
										- listview_find.getHeight(), mScrollY);

				switch (mState) {
				case STATE_OFFSCREEN:
					// While offscreen, a falling rawY lowers the baseline, and any rise above it
					// starts the return slide.
					if (rawY <= mMinRawY) {
						mMinRawY = rawY;
					} else {
						mState = STATE_RETURNING;
					}
					translationY = rawY;
					break;
				case STATE_ONSCREEN:
					// Goes offscreen only once the placeholder has moved past the full height of
					// the sticky view.
					if (rawY < -mQuickReturnHeight) {

						mState = STATE_OFFSCREEN;
						mMinRawY = rawY;
					}
					if (check) {
						translationY = rawY;
					} else {
						translationY = 0;
					}
					break;
				case STATE_RETURNING:

					// Slide back in by the distance scrolled up since the lowest point, e.g.
					// height 120, mMinRawY -1200 and rawY -1150 give 50 - 120 = -70, so 50px of
					// the view is visible.
					translationY = (rawY - mMinRawY) - mQuickReturnHeight;
					if (translationY > 0) {
						translationY = 0;
						// Fully shown again: the baseline moves with rawY so that the next
						// downward scroll starts hiding the view at once.
						mMinRawY = rawY - mQuickReturnHeight;
					}
					// Once the placeholder itself is back on screen, the view docks to it again.
					if (rawY > 0) {
						mState = STATE_ONSCREEN;
						if (check) {
							translationY = rawY;
						} else {
							translationY = 0;
						}

					}
					if (translationY < -mQuickReturnHeight) {
						mState = STATE_OFFSCREEN;
						mMinRawY = rawY;
					}
					break;
				}
				// Up to HONEYCOMB a zero-length TranslateAnimation with fillAfter holds the
				// offset, and later versions use setTranslationY directly.
				if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.HONEYCOMB) {
					anim = new TranslateAnimation(0, 0, translationY,
							translationY);
					anim.setFillAfter(true);
					anim.setDuration(0);
					mQuickReturnView.startAnimation(anim);
				} else {
					mQuickReturnView.setTranslationY(translationY);
				}
			}

		});

		bSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// A NullPointerException from the validation or the search start is printed
					// and the click does nothing further.
					validationCheck();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		});

		parentMode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeView();
			}
		});

		eLocation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gps = new GPSTracker(ActivitySearch.this);
				if (gps.canGetLocation()) {
					// Disabled while the picker is open so a second tap cannot start it twice;
					// onActivityResult enables it again.
					eLocation.setEnabled(false);
					startActivityForResult(new Intent(ActivitySearch.this,
							ActivityLocation.class), Pref_Const.TAG_REQST);
				} else {
					tools.showSettingsAlert();
				}
			}
		});

		listview_find.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position includes the header row, and movetoDetailActivity shifts it.
				movetoDetailActivity(position);
			}
		});
		// Each layout change of this container rechecks whether the search view is expanded, to
		// show or hide the heading.
		layoutdetection.addOnLayoutChangeListener(_searchExpandHandler);
	}

	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate_srch);
	}
	private void initiateUi() {
		eSearchRadius = (EditText) findViewById(R.id.ed_radius);
		eLocation = (EditText) findViewById(R.id.ed_find_loaction);
		bSearch = (Button) findViewById(R.id.btn_search);
		tvNoResult = (TextView) findViewById(R.id.no_result_text);
		mSearchView = (SearchView) findViewById(R.id.searchView1);
		layoutdetection = (LinearLayout) findViewById(R.id.layOutdetection);
		tvHeading = (TextView) findViewById(R.id.headingFind);
		tvNoResult.setVisibility(View.VISIBLE);
		parentMode = (LinearLayout) findViewById(R.id.modeImage_prof);
		// With isModeOnLeft true this passes false, drawing the knob that goes with the initial
		// mode "M".
		addViewtoParent(!isModeOnLeft);
		// Finds the SearchView's own text field by its platform id so its text can be shown in
		// white.
		int id = mSearchView.getContext()
				.getResources()
				.getIdentifier("android:id/search_src_text", null,
						null);
		TextView textView = (TextView) mSearchView
				.findViewById(id);
		textView.setTextColor(Color.WHITE);

		// Replace the search button icon via the private SearchView field
		try {
			// Reads a private SearchView field by reflection; if the field is missing or not
			// accessible, the exception is printed and the default icon stays.
			Field searchField = SearchView.class
					.getDeclaredField("mSearchButton");
			searchField.setAccessible(true);
			ImageView searchButton = (ImageView) searchField
					.get(mSearchView);
			searchButton.setImageResource(R.drawable.ic_action_search);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		mSearchView.setOnQueryTextListener(this);
		mSearchView.setQueryHint("Search by name");
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

	}

	protected void movetoDetailActivity(int position) {
		// Position 0 is the header, so it opens nothing, and team rows are shifted down by one
		// into adapter.allTeams.
		if (position != 0) {
			Bundle b = new Bundle();
			b.putSerializable("steam", adapter.allTeams.get(position - 1));
			Log.d(LOG_TAG,
					"+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
			Intent i = new Intent(ActivitySearch.this,
					ActivityTeamDetail.class);
			i.putExtra("bund", b);
			// Passes the chosen team inside a nested bundle and marks the detail screen as opened
			// from the search.
			i.putExtra("isSearch", true);
			startActivity(i);
		}
	}

	private void onScrollPositionChanged(int oldScrollPosition,
			int newScrollPosition) {
		int newScrollDirection = -1;
		// Both branches set check, so any counted movement in either direction lets the sticky
		// view follow rawY; the direction is only stored in mScrollDirection.
		if (newScrollPosition < oldScrollPosition) {
			newScrollDirection = SCROLL_TO_TOP;
			check = true;
		} else {
			newScrollDirection = SCROLL_TO_BOTTOM;
			check = true;
		}
		if (newScrollDirection != mScrollDirection) {
			mScrollDirection = newScrollDirection;
		}
	}

	private void loadTeams(double lati, double longi, String radius,
			String location) {
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setTitle("Loading");
		pd.setMessage("Please Wait");
		pd.setCancelable(false);

		// Every search value is put into the URL by ContentReplace, including the user id from
		// preferences and the current zMode, and the POST carries no body params.
		String actualUrl = ContentReplace.replaceSearchTeam(Utilities.URL_Find_Team,
				location, BaseActivity.getpreference("userid", this), radius, String.valueOf(lati),
				String.valueOf(longi),zMode);
		Log.e("sub", "Team  >>>>>>>>>>> " + actualUrl);

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(actualUrl, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();

				pd.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				// The reply is parsed before the dialog is dismissed, and a failed dismiss is only
				// printed.
				parse(new String(responseBody));
				try {
					if (pd.isShowing()) {
						pd.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				BaseActivity.debugThrowable(error);
				if (responseBody != null)
					BaseActivity.debugResponse(new String(responseBody));

				if (pd.isShowing()) {
					pd.dismiss();
				}
				// On failure the list keeps its last adapter, and only the no-result label and a
				// toast are shown.
				tvNoResult.setVisibility(View.VISIBLE);
				tools.showToastMessage("Network Error !");

			}
		});

	}

	protected void parse(String string) {
		ArrayList<SupportTeam> allPostedTeams = new ArrayList<SupportTeam>();
		XMLParser parser = new XMLParser();

		try {
			Document doc = parser.getDomElement(string);

			// Each <team> element becomes one SupportTeam, and its nested <device> elements become
			// its list of SupportDevices.
			NodeList nl = doc.getElementsByTagName("team");

			for (int i = 0; i < nl.getLength(); i++) {
				// A new list for each team, so devices are never shared between teams.
				ArrayList<SupportDevices> howManyPushes = new ArrayList<SupportDevices>();
				Element e = (Element) nl.item(i);

				String team_id = parser.getValue(e, "team_id");
				String team_title = parser.getValue(e, "team_title");
				String captain_name = parser.getValue(e, "captain_name");
				String team_short_des = parser.getValue(e, "team_short_des");
				String location = parser.getValue(e, "location");
				String team_logo = parser.getValue(e, "team_logo");
				String owner_id = parser.getValue(e, "owner_id");
				String outfiled_count = parser.getValue(e, "outfiled_count");
				String team_status = parser.getValue(e, "team_status");
				String team_added_date = parser.getValue(e, "team_added_date");
				String tlatitude = parser.getValue(e, "tlatitude");
				String tlongitude = parser.getValue(e, "tlongitude");
				String distance = parser.getValue(e, "distance");
				String requests = parser.getValue(e, "requests");
				String goalkeeper_count = parser.getValue(e,
						"goalkeeper_count");
				String isTeamFul = parser.getValue(e,"team_full");

				NodeList nlParse = e.getElementsByTagName("device");

				for (int j = 0; j < nlParse.getLength(); j++) {
					Element eP = (Element) nlParse.item(j);

					String objectid = parser.getValue(eP, "object_id");
					String deviceid = parser.getValue(eP, "device_id");

					howManyPushes.add(new SupportDevices(objectid, deviceid));

				}
				Log.e("sub",
						"howmany pushes  >>>>>>>>>>> " + howManyPushes.size());
				allPostedTeams.add(new SupportTeam(team_id, team_title,
						captain_name, team_short_des, location, team_logo,
						owner_id, outfiled_count, team_status, team_added_date,
						tlatitude, tlongitude, distance, requests,
						goalkeeper_count, howManyPushes,isTeamFul));
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		if (allPostedTeams.size() == 0) {
			tvNoResult.setVisibility(View.VISIBLE);
		} else {
			tvNoResult.setVisibility(View.GONE);
		}
		// The parsed list replaces the shared SuperSub.allTeamsPosted, and a new adapter is built
		// over it, so an empty reply clears the list.
		SuperSub.allTeamsPosted = allPostedTeams;

		adapter = new AdapterAllTeams(ActivitySearch.this,
				SuperSub.allTeamsPosted);

		setListAdapter(adapter);

	}

	protected void validationCheck() {

		// Both inputs are trimmed and passed through replaceSpace before they are checked and used
		// in the URL.
		mLcation = cr.replaceSpace(eLocation.getText().toString().trim());
		mRadius = cr.replaceSpace(eSearchRadius.getText().toString().trim());

		eLocation.setError(null);
		eSearchRadius.setError(null);

		// The checks run in order and only the first failure gets an error: empty location, no
		// picked coordinates, then empty radius.
		if (mLcation.isEmpty()) {
			eLocation.setError("location");
		} else if (lattitude == null) {
			// a typed location without a pick from the map has no coordinates
			eLocation.setError("location");
		} else if (mRadius.isEmpty()) {
			eSearchRadius.setError("Radius");
		} else {

			imm.hideSoftInputFromWindow(eLocation.getWindowToken(), 0);
			// The search starts only when Utilities reports a connection.
			if (tools.isConnectingToInternet()) {
				loadTeams(lattitude, longittude, mRadius, mLcation);
			}

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Pref_Const.TAG_REQST) {
			eLocation.setEnabled(true);
			// A null result, e.g. the picker closed without a choice, leaves the earlier location
			// and coordinates as they were; missing extras default to 0.0.
			if (data != null) {
				strtName = data.getStringExtra("strt");
				lattitude = data.getDoubleExtra("lati", 0.0d);
				longittude = data.getDoubleExtra("longi", 0.0d);
				eLocation.setText(strtName);
				Log.v(LOG_TAG, strtName + " :: " + lattitude + " :: " + longittude);
			}
		}

	}

	protected void changeView() {

		// The mode and the knob change together: "F" is drawn by addViewtoParent(true) and "M" by
		// addViewtoParent(false), then the flag flips.
		if (isModeOnLeft) {
			zMode = "F";
			addViewtoParent(isModeOnLeft);
			isModeOnLeft = false;

		} else {
			zMode = "M";
			addViewtoParent(isModeOnLeft);
			isModeOnLeft = true;
		}

	}

	private void addViewtoParent(boolean modeOnLeft) {

		// Clearing first keeps exactly one knob in the container.
		parentMode.removeAllViews();

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				convertDptoPx(32), convertDptoPx(32));
		// The two gravity values and the mirrored 5dp margins place the 32dp knob at one end of
		// the container or the other.
		if (modeOnLeft) {

			params.gravity = 21;
			params.setMargins(0, 0, convertDptoPx(5), 0);

		} else {

			params.gravity = 19;
			params.setMargins(convertDptoPx(5), 0, 0, 0);
		}
		layout.setLayoutParams(params);
		layout.setBackgroundResource(R.drawable.mode_round);

		parentMode.addView(layout);

	}

	private int convertDptoPx(int dp) {
		final float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 5dp at density 1.5
		// gives 7.5 + 0.5 = 8.
		int pixels = (int) (dp * scale + 0.5f);
		return pixels;

	}

	@Override
	public boolean onQueryTextSubmit(String query) {

		Log.i(LOG_TAG, query);
		// A name search uses the current GPS fix, not the location picked for the form search.
		gps = new GPSTracker(ActivitySearch.this);
		if (gps.canGetLocation()) {
			double lati = gps.getLatitude();
			double longi = gps.getLongitude();
			quickSearch(query, lati, longi);
		} else {
			tools.showToastMessage("Location error !");
		}

		// Returning true marks the submit as handled; text changes return false and trigger no
		// search.
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		return false;
	}

	protected void quickSearch(String query, double lati, double longi) {
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setTitle("Loading");
		pd.setMessage("Please Wait");
		pd.setCancelable(false);

		RequestParams params = new RequestParams();
		// Unlike loadTeams, this request sends its values as form params to the base URL and has
		// no mode or radius.
		params.put("user_action", "1050");
		params.put("keyword", query);
		params.put("latitude", String.valueOf(lati));
		params.put("longitude", String.valueOf(longi));
		params.put("user_id", BaseActivity.getpreference("userid", this));

		String actualUrl = Utilities.parentURL;
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(actualUrl, params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				pd.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Here the dialog is dismissed before parsing, and the same parse path replaces
				// the list.
				if (pd.isShowing()) {
					pd.dismiss();
				}
				parse(new String(responseBody));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (pd.isShowing()) {
					pd.dismiss();
				}
				tvNoResult.setVisibility(View.VISIBLE);
				tools.showToastMessage("Network Error");
			}

		});

	}
	private final View.OnLayoutChangeListener _searchExpandHandler = new View.OnLayoutChangeListener()
	{
	    @Override
	    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
	    {
	        // The heading is hidden only while a search view that is iconified by default is
	        // expanded; in any other state it is shown.
	        if (mSearchView.isIconfiedByDefault() && !mSearchView.isIconified())
	        {
	        	tvHeading.setVisibility(View.GONE);
	        }
	        else
	        {
	        	tvHeading.setVisibility(View.VISIBLE);
	        }
	    }
	};
	

}
