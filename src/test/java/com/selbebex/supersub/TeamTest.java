/*
 * Robolectric tests of the team features: my-teams list, delete or leave, create and edit, search,
 * join, match requests, sharing and SMS invites. Backend data is set up directly with team, member
 * and phone before the UI is driven. The Places shadow stands in for the Geocoder, and the map
 * picker reads its static name, which pick sets before building the map screen. Pushes are checked
 * through backend.pushes() with pushTo, and phone registers the owner's installation so that a
 * push has a target.
 */
package com.selbebex.supersub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.FragmentTabHost;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.selbebex.supersub.adapter.AdapterAllTeams;
import com.selbebex.supersub.ui.crop.CropImage;
import com.selbebex.supersub.utilis.Pref_Const;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

/** Team: my teams, delete/leave, create/edit, search, join, match, share, invite. */
@Config(shadows = TeamTest.Places.class)
public class TeamTest extends AppTest {

	/** The phone's geocoder: every point is in the place last set. */
	@Implements(Geocoder.class)
	public static class Places {
		/**
		 * This is shared by every geocoder lookup until pick sets it again.
		 */
		static String name;

		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			// One English Address is returned with only the locality set, whatever the coordinates
			// and max are.
			Address a = new Address(Locale.ENGLISH);
			a.setLocality(name);
			return Arrays.asList(a);
		}
	}

	/**
	 * Returns the text of the first element with that name that holds no nested markup, or null if
	 * there is none; for example "<team_id>12</team_id>" gives "12".
	 */
	private static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	/** A team made by its owner's phone; returns its id. */
	private String team(String owner, String title, String gender, double lat, double lng) {
		// Action 1014 creates the team with 5 outfield players, 1 goalkeeper and the location
		// "<title> Park"; the share test relies on that location text.
		String xml = post("ws/action", "user_action", "1014", "team_title", title, "captain_name", "Cap",
				"outfiled_count", "5", "goalkeeper_count", "1", "location", title + " Park", "owner_id", owner,
				"latitude", "" + lat, "longitude", "" + lng, "gender", gender);
		return tag(xml, "team_id");
	}

	/** userId joins the team, its owner accepting, as their phones would. */
	private void member(String teamId, String userId) {
		// The user asks to join, and status 2 is the owner's acceptance, which must answer value
		// 1.
		String req = tag(post("ws/team_request?user_id=" + userId + "&team_id=" + teamId), "request_id");
		assertTrue(post("ws/team_request_status?request_id=" + req + "&status=2").contains("<value>1</value>"));
	}

	/** The user logs in on their own phone, which Parse knows by installation "phone-<id>"; returns the id. */
	private String phone(String user) throws Exception {
		String id = idOf(user);
		// Logging in with object_id and device_id ties the user to installation phone-<id>; the
		// installation POST then subscribes it to channel user_id_<id>, which pushTo matches. A
		// 201 response means it was created.
		post("ws/action", "user_action", "1001", "username", user, "password", "secret1", "object_id", "phone-" + id,
				"device_id", "dev-" + id);
		HttpURLConnection c = (HttpURLConnection) new URL(app.getString(R.string.server_url)
				+ "parse/classes/_Installation").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.getOutputStream().write(("{\"installationId\":\"phone-" + id + "\",\"deviceType\":\"android\","
				+ "\"channels\":[\"user_id_" + id + "\"]}").getBytes("UTF-8"));
		assertEquals(201, c.getResponseCode());
		return id;
	}

	private ListView myTeamsTab(MainTabActivity tabs) {
		((FragmentTabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(Pref_Const.TAG_TAB4);
		idleFor(100);
		ListView list = (ListView) tabs.findViewById(R.id.listView_allTeams);
		waitUntil("my teams", () -> list.getAdapter() != null);
		return list;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The map picker the screen opened: a tap dy pixels above the phone's position, then Done. */
	private Intent pick(Activity from, String place, float dy) {
		// This must follow the tap that opened the picker, since it takes the next activity
		// started for result.
		Intent i = shadowOf(from).getNextStartedActivityForResult().intent;
		Places.name = place;
		ActivityLocation map = Robolectric.buildActivity(ActivityLocation.class, i).setup().get();
		MapView v = (MapView) map.findViewById(R.id.map);
		// A tap dy pixels above the map centre moves the picked point north; with dy 200 from 53.8
		// the create test finds a latitude above 54. Longitude is kept because the tap moves only
		// vertically.
		v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f - dy, 0));
		click(map, R.id.btn_done);
		Intent data = shadowOf(map).getResultIntent();
		shadowOf(from).receiveResult(i, shadowOf(map).getResultCode(), data);
		return data;
	}

	/** The Create Team screen's players spinner, once its eight options have loaded. */
	private static Spinner playerOptions(Activity c) {
		Spinner players = (Spinner) c.findViewById(R.id.spr_players);
		// Options load asynchronously, and the spinner counts as ready at 8 entries.
		waitUntil("player options", () -> players.getAdapter() != null && players.getAdapter().getCount() == 8);
		return players;
	}

	private ActivitySearch search(MainTabActivity tabs) {
		myTeamsTab(tabs);
		shadowOf(tabs).clickMenuItem(R.id.action_search_item);
		return next(ActivitySearch.class);
	}

	/** The teams a search shows, once its answer is in. */
	private static AdapterAllTeams results(ActivitySearch s, Runnable go) {
		// The action must install a new adapter instance; if a search reused the old one, the wait
		// would never end.
		ListAdapter before = s.getListAdapter();
		go.run();
		waitUntil("results", () -> s.getListAdapter() != before);
		return (AdapterAllTeams) s.getListAdapter();
	}

	private static void byName(ActivitySearch s, String name) {
		((SearchView) s.findViewById(R.id.searchView1)).setQuery(name, true);
	}

	private static void longPress(ListView list, int position) {
		// The listener is called directly with a null view and with the position as the id.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		idleFor(100);
	}

	private static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idleFor(100);
	}

	/** The push sent to an owner's Android phone. */
	private Map<String, String> pushTo(String ownerId) {
		// Returns the first push to the owner's channel sent for Android, or null if none has been
		// sent yet.
		for (Map<String, String> p : backend.pushes())
			if (p.get("channel").equals("user_id_" + ownerId) && p.get("deviceType").equals("android"))
				return p;
		return null;
	}

	private static byte[] get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void myTeamsTabListsTheTeamsIOwnOrPlayIn() throws Exception {
		gps(53.8, -1.5);
		String me = newUser("Ann", "25", "M", 53.8, -1.5), meId = idOf(me);
		String ownerId = idOf(newUser("Ola", "28", "M", 53.8, -1.5));
		// nanoTime suffixes keep team names distinct from teams left by other tests.
		String mine = "Mine" + System.nanoTime(), theirs = "Theirs" + System.nanoTime();
		team(meId, mine, "M", 53.9, -1.5);
		member(team(ownerId, theirs, "M", 53.8, -1.5), meId);
		// The team Ann neither owns nor plays in must not be listed, so the count is 2.
		team(ownerId, "Other" + System.nanoTime(), "M", 53.8, -1.5);
		MainTabActivity tabs = logIn(me);
		ListView list = myTeamsTab(tabs);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(View.GONE, tabs.findViewById(R.id.tv_no_games).getVisibility());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(mine, ((TextView) row.findViewById(R.id.Teamtitle)).getText().toString());
		// Ann's own team sits 0.1 degree north of the phone's fix.
		assertEquals("7.0 miles from you", ((TextView) row.findViewById(R.id.text_venue)).getText().toString());
		list.performItemClick(null, 1, 1);
		ActivityTeamDetail d = next(ActivityTeamDetail.class);
		assertEquals(theirs, text(d, R.id.teamtitle));
		assertEquals("NEED 4 PLAYERS", text(d, R.id.textPlayers));
		// For a team Ann only plays in there is no edit and no join button, but invite is shown.
		assertEquals(View.GONE, d.findViewById(R.id.img_edit).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.btn_iw_play).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.btn_invite_friends).getVisibility());
	}

	@Test
	public void aReusedRowOfMyTeamsShowsNoDistanceForATeamWithoutAPlace() throws Exception {
		gps(53.8, -1.5);
		String me = newUser("Cy", "25", "M", 53.8, -1.5), meId = idOf(me);
		team(meId, "Near" + System.nanoTime(), "M", 53.9, -1.5);
		// This team has no coordinates, so it has no distance to show.
		post("ws/action", "user_action", "1014", "team_title", "Nowhere", "outfiled_count", "5", "owner_id", meId);
		ListView list = myTeamsTab(logIn(me));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.text_venue).getVisibility());
		// Reusing row 0's view for the team without a place must hide the venue that row 0 showed.
		list.getAdapter().getView(1, row, list); // as a scrolled list reuses it
		assertEquals("Nowhere", ((TextView) row.findViewById(R.id.Teamtitle)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.text_venue).getVisibility());
	}

	@Test
	public void myTeamsAsksForTheGpsWhenItIsOff() throws Exception {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		MainTabActivity tabs = logIn(newUser("Gus", "25", "M", 53.8, -1.5));
		((FragmentTabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(Pref_Const.TAG_TAB4);
		// With both providers off, opening My Teams shows the GPS dialog and never loads a list.
		idleFor(500);
		assertEquals("GPS settings", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertNull(((ListView) tabs.findViewById(R.id.listView_allTeams)).getAdapter());
	}

	@Test
	public void longPressDeletesMyTeamOrLeavesAnother() throws Exception {
		gps(53.8, -1.5);
		String me = newUser("Bo", "25", "M", 53.8, -1.5), meId = idOf(me);
		String ownerId = idOf(newUser("Oz", "28", "M", 53.8, -1.5));
		String mine = team(meId, "Mine" + System.nanoTime(), "M", 53.8, -1.5);
		String theirs = team(ownerId, "Theirs" + System.nanoTime(), "M", 53.8, -1.5);
		String gone = team(ownerId, "Gone" + System.nanoTime(), "M", 53.8, -1.5);
		member(theirs, meId);
		member(gone, meId);
		MainTabActivity tabs = logIn(me);
		ListView list = myTeamsTab(tabs);
		assertEquals(3, list.getAdapter().getCount());
		// The owner deletes "Gone" on the backend, so the long-press on its row gets the "not
		// owner/member" toast.
		post("ws/delete_team?team_id=" + gone + "&user_id=" + ownerId);
		longPress(list, 2);
		assertEquals("Delete", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("Do you really want to delete ?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		answer(AlertDialog.BUTTON_POSITIVE);
		waitForToast("You are not owner/member of this Team");
		longPress(list, 0);
		// Answering No leaves all three rows.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(3, list.getAdapter().getCount());
		longPress(list, 0);
		answer(AlertDialog.BUTTON_POSITIVE);
		waitForToast("Team deleted successfully");
		// The deleted team leaves the screen at once, and the refresh after runServices also drops
		// "Gone", which leaves 1.
		assertEquals(2, list.getAdapter().getCount());
		assertFalse(post("ws/my_teams?user_id=" + meId).contains("<team_id>" + mine + "</team_id>"));
		runServices();
		waitUntil("refreshed list", () -> list.getAdapter().getCount() == 1);
		longPress(list, 0);
		answer(AlertDialog.BUTTON_POSITIVE);
		// Leaving removes Ann's membership, while the team itself stays with its owner.
		waitUntil("left", () -> list.getAdapter().getCount() == 0);
		assertFalse(post("ws/my_teams?user_id=" + meId).contains("<team>"));
		assertTrue(post("ws/my_teams?user_id=" + ownerId).contains("<team_id>" + theirs + "</team_id>"));
	}

	@Test
	public void createTeamFromTheMenuWithABuiltInLogo() throws Exception {
		gps(53.8, -1.5);
		String me = newUser("Cy", "30", "M", 53.8, -1.5);
		MainTabActivity tabs = logIn(me);
		ListView list = myTeamsTab(tabs);
		shadowOf(tabs).clickMenuItem(R.id.action_create_team);
		ActivityCreateTeam c = next(ActivityCreateTeam.class);
		assertEquals("Create Team", text(c, R.id.activitytitle));
		// The caption field is filled with the logged-in user's name.
		assertEquals(me, text(c, R.id.ed_caption_name));
		Spinner players = playerOptions(c);
		String name = "Reds" + System.nanoTime();
		type(c, R.id.ed_team_name, name);
		click(c, R.id.ed_location);
		Intent place = pick(c, "Harrogate", 200);
		assertEquals("Harrogate", text(c, R.id.ed_location));
		cancelPlace(c, R.id.ed_location);
		assertEquals("Harrogate", text(c, R.id.ed_location));
		// Spinner position 6 is stored as outfield_count 6, and the edit test expects a 5-player
		// team at position 5.
		players.setSelection(6);
		click(c, R.id.checkBoxGoalKeeper);
		// img_vp_1 is a built-in logo, uploaded as PNG; bytes 1 to 3 of a PNG's signature read
		// "PNG".
		click(c, R.id.img_vp_1);
		click(c, R.id.btn_add_team);
		waitForToast("Team created successfully");
		assertTrue(c.isFinishing());
		runServices();
		waitUntil("refreshed list", () -> list.getAdapter().getCount() == 1);
		String xml = post("ws/my_teams?user_id=" + userid());
		assertEquals(name, tag(xml, "team_title"));
		assertEquals("6", tag(xml, "outfiled_count"));
		assertEquals("1", tag(xml, "goalkeeper_count"));
		assertEquals("Harrogate", tag(xml, "location"));
		assertTrue(place.getDoubleExtra("lati", 0) > 54);
		assertEquals(place.getDoubleExtra("lati", 0), Double.parseDouble(tag(xml, "tlatitude")), 1e-6);
		assertEquals(-1.5, Double.parseDouble(tag(xml, "tlongitude")), 1e-6);
		byte[] logo = get(tag(xml, "team_logo"));
		assertEquals("PNG", new String(logo, 1, 3, "US-ASCII"));
	}

	@Test
	public void createTeamWhoseLogoFailsToUploadClosesAndTellsIt() throws Exception {
		gps(53.8, -1.5);
		MainTabActivity tabs = logIn(newUser("Gil", "30", "M", 53.8, -1.5));
		myTeamsTab(tabs);
		shadowOf(tabs).clickMenuItem(R.id.action_create_team);
		ActivityCreateTeam c = next(ActivityCreateTeam.class);
		Spinner players = playerOptions(c);
		type(c, R.id.ed_team_name, "Greens" + System.nanoTime());
		click(c, R.id.ed_location);
		pick(c, "Leeds", 0);
		players.setSelection(5);
		click(c, R.id.img_vp_1);
		// The next logo upload gets no answer; the screen still closes, showing "Network Error !".
		backend.answerNext("upload_team_logo", null);
		click(c, R.id.btn_add_team);
		waitForToast("Network Error !");
		assertTrue(c.isFinishing());
	}

	@Test
	public void createTeamNamesWhatIsMissing() throws Exception {
		gps(53.8, -1.5);
		MainTabActivity tabs = logIn(newUser("Di", "30", "M", 53.8, -1.5));
		myTeamsTab(tabs);
		shadowOf(tabs).clickMenuItem(R.id.action_create_team);
		ActivityCreateTeam c = next(ActivityCreateTeam.class);
		Spinner players = playerOptions(c);
		// Each submit names the first missing item in order: name, location, then players, the
		// last flagged on the spinner's selected view.
		click(c, R.id.btn_add_team);
		assertEquals("name required", ((EditText) c.findViewById(R.id.ed_team_name)).getError().toString());
		type(c, R.id.ed_team_name, "Blues" + System.nanoTime());
		click(c, R.id.btn_add_team);
		assertNull(((EditText) c.findViewById(R.id.ed_team_name)).getError());
		assertEquals("location required", ((EditText) c.findViewById(R.id.ed_location)).getError().toString());
		click(c, R.id.ed_location);
		pick(c, "Leeds", 0);
		click(c, R.id.btn_add_team);
		TextView placeholder = (TextView) players.getSelectedView().findViewById(R.id.txt_item);
		assertEquals("players required", placeholder.getError().toString());
		assertFalse(c.isFinishing());
	}

	@Test
	public void createTeamWithoutPlayerOptionsTellsTheNetworkAndFetchesThemAgain() throws Exception {
		gps(53.8, -1.5);
		MainTabActivity tabs = logIn(newUser("Flo", "30", "M", 53.8, -1.5));
		myTeamsTab(tabs);
		// With the network off, no options load, and submitting shows "Network Error !" and keeps
		// the screen open.
		offline(true);
		shadowOf(tabs).clickMenuItem(R.id.action_create_team);
		ActivityCreateTeam c = next(ActivityCreateTeam.class);
		click(c, R.id.btn_add_team);
		assertEquals("Network Error !", toast());
		assertFalse(c.isFinishing());
		offline(false);
		// An empty options reply gives "Server Error", and opening the screen again fetches all 8
		// options anew.
		backend.answerNext("player_options", "<player-options></player-options>");
		shadowOf(tabs).clickMenuItem(R.id.action_create_team);
		next(ActivityCreateTeam.class);
		waitForToast("Server Error");
		shadowOf(tabs).clickMenuItem(R.id.action_create_team);
		playerOptions(next(ActivityCreateTeam.class));
	}

	@Test
	public void editMyTeamKeepsItsPlaceAndTakesACroppedPhoto() throws Exception {
		gps(53.8, -1.5);
		String me = newUser("Ed", "30", "M", 53.8, -1.5), meId = idOf(me);
		team(meId, "Old" + System.nanoTime(), "M", 53.85, -1.45);
		MainTabActivity tabs = logIn(me);
		myTeamsTab(tabs).performItemClick(null, 0, 0);
		ActivityTeamDetail d = next(ActivityTeamDetail.class);
		click(d, R.id.img_edit);
		ActivityCreateTeam c = next(ActivityCreateTeam.class);
		waitUntil("team data", () -> text(c, R.id.ed_team_name).startsWith("Old"));
		assertEquals("Update", text(c, R.id.btn_add_team));
		// The team made with 5 outfield players opens with spinner position 5.
		assertEquals(5, ((Spinner) c.findViewById(R.id.spr_players)).getSelectedItemPosition());
		String name = "New" + System.nanoTime();
		type(c, R.id.ed_team_name, name);
		click(c, R.id.img_teamLogo);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// A 300x200 PNG in the cache folder is returned as the gallery pick, and the crop gives
		// 200x200.
		File photo = new File(app.getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Intent gallery = shadowOf(c).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(c).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent cropping = shadowOf(c).getNextStartedActivityForResult().intent;
		CropImage crop = Robolectric.buildActivity(CropImage.class, cropping).setup().get();
		click(crop, R.id.crop_save);
		shadowOf(c).receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		click(c, R.id.btn_add_team);
		waitForToast("Team updated successfully");
		assertTrue(c.isFinishing());
		// A successful update closes both the edit screen and the team detail behind it.
		assertTrue(d.isFinishing());
		String xml = post("ws/my_teams?user_id=" + meId);
		assertEquals(name, tag(xml, "team_title"));
		// Editing without a new pick keeps the team's stored coordinates.
		assertEquals("53.85", tag(xml, "tlatitude"));
		assertEquals("-1.45", tag(xml, "tlongitude"));
		byte[] logo = get(tag(xml, "team_logo"));
		Bitmap b = BitmapFactory.decodeByteArray(logo, 0, logo.length);
		assertEquals(200, b.getWidth());
		assertEquals(200, b.getHeight());
	}

	@Test
	public void searchTeamsNearAPickedPlaceAndOpenOne() throws Exception {
		gps(51.5, -0.1);
		String me = newUser("Sid", "27", "M", 51.5, -0.1);
		String ownerId = idOf(newUser("Oli", "27", "M", 51.5, -0.1));
		ActivitySearch s = search(logIn(me));
		click(s, R.id.ed_find_loaction);
		double lat = pick(s, "Enfield", 200).getDoubleExtra("lati", 0);
		String there = "There" + System.nanoTime();
		// Only the team 0.02 degree north of the picked place falls inside the 5-mile radius;
		// "Here" at the phone's position does not, so there is 1 result.
		team(ownerId, there, "M", lat + 0.02, -0.1);
		team(ownerId, "Here" + System.nanoTime(), "M", 51.5, -0.1);
		type(s, R.id.ed_radius, "5");
		AdapterAllTeams found = results(s, () -> click(s, R.id.btn_search));
		assertEquals(1, found.getCount());
		assertEquals(there, found.allTeams.get(0).getTeam_title());
		// Position 1 opens the first team, as the list here counts from 1.
		s.getListView().performItemClick(null, 1, 1);
		ActivityTeamDetail d = next(ActivityTeamDetail.class);
		assertEquals(there, text(d, R.id.teamtitle));
		assertEquals("1.0 miles away", text(d, R.id.textDistance));
		assertEquals(View.VISIBLE, d.findViewById(R.id.btn_iw_play).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.arrange_match).getVisibility());
	}

	@Test
	public void searchNeedsPlaceAndRadiusAndFiltersByGenderAndName() throws Exception {
		gps(52.5, -1.9);
		String me = newUser("Tim", "27", "M", 52.5, -1.9);
		String ownerId = idOf(newUser("Oma", "27", "M", 52.5, -1.9));
		String lads = "Lads" + System.nanoTime(), lasses = "Lasses" + System.nanoTime();
		team(ownerId, lads, "M", 52.51, -1.9);
		team(ownerId, lasses, "F", 52.51, -1.9);
		ActivitySearch s = search(logIn(me));
		click(s, R.id.btn_search);
		// Search asks first for a place and then for a radius, each as an error on its field.
		assertEquals("location", ((EditText) s.findViewById(R.id.ed_find_loaction)).getError().toString());
		click(s, R.id.ed_find_loaction);
		pick(s, "Birmingham", 0);
		click(s, R.id.btn_search);
		assertEquals("Radius", ((EditText) s.findViewById(R.id.ed_radius)).getError().toString());
		type(s, R.id.ed_radius, "3");
		assertEquals(lads, results(s, () -> click(s, R.id.btn_search)).allTeams.get(0).getTeam_title());
		// The mode switch changes the search to women's teams.
		click(s, R.id.modeImage_prof);
		AdapterAllTeams women = results(s, () -> click(s, R.id.btn_search));
		assertEquals(1, women.getCount());
		assertEquals(lasses, women.allTeams.get(0).getTeam_title());
		// A lowercase name still finds the team, and an unknown name shows no_result_text.
		AdapterAllTeams named = results(s, () -> byName(s, lads.toLowerCase()));
		assertEquals(1, named.getCount());
		assertEquals(lads, named.allTeams.get(0).getTeam_title());
		assertEquals(View.GONE, s.findViewById(R.id.no_result_text).getVisibility());
		assertEquals(0, results(s, () -> byName(s, "Nobody" + System.nanoTime())).getCount());
		assertEquals(View.VISIBLE, s.findViewById(R.id.no_result_text).getVisibility());
	}

	@Test
	public void askToJoinATeamPushesItsOwner() throws Exception {
		gps(55.9, -3.2);
		String ownerId = phone(newUser("Una", "30", "M", 55.9, -3.2));
		String title = "Join" + System.nanoTime();
		team(ownerId, title, "M", 55.91, -3.2);
		ActivitySearch s = search(logIn(newUser("Joe", "27", "M", 55.9, -3.2)));
		results(s, () -> byName(s, title));
		s.getListView().performItemClick(null, 1, 1);
		ActivityTeamDetail d = next(ActivityTeamDetail.class);
		assertEquals("NEED 5 PLAYERS", text(d, R.id.textPlayers));
		assertEquals("1.0 miles away", text(d, R.id.textDistance));
		click(d, R.id.btn_iw_play);
		waitForToast("Successfully applied..");
		assertTrue(d.isFinishing());
		waitUntil("push", () -> pushTo(ownerId) != null);
		// The push must reach installation phone-<owner> and carry "Request to join team -
		// <title>".
		assertEquals("phone-" + ownerId, pushTo(ownerId).get("reached"));
		assertTrue(pushTo(ownerId).get("data").contains("Request to join team - " + title));
		s.getListView().performItemClick(null, 1, 1);
		ActivityTeamDetail again = next(ActivityTeamDetail.class);
		click(again, R.id.btn_iw_play);
		// A second request is refused and the detail stays open, and so it does when an empty
		// team_request reply gives "Network Error !".
		waitForToast("Already applied..");
		assertFalse(again.isFinishing());
		backend.answerNext("team_request", "<response></response>");
		click(again, R.id.btn_iw_play);
		waitForToast("Network Error !");
		assertFalse(again.isFinishing());
	}

	@Test
	public void arrangeAMatchWithATeamIOwn() throws Exception {
		gps(51.45, -2.6);
		String ownerId = phone(newUser("Vic", "30", "M", 51.45, -2.6));
		String me = newUser("Max", "27", "M", 51.45, -2.6), meId = idOf(me);
		String away = "Away" + System.nanoTime(), home = "Home" + System.nanoTime();
		team(ownerId, away, "M", 51.46, -2.6);
		team(meId, home, "M", 51.45, -2.6);
		member(team(ownerId, "Club" + System.nanoTime(), "M", 51.45, -2.6), meId);
		ActivitySearch s = search(logIn(me));
		results(s, () -> byName(s, away));
		s.getListView().performItemClick(null, 1, 1);
		ActivityTeamDetail d = next(ActivityTeamDetail.class);
		click(d, R.id.arrange_match);
		Intent pick = shadowOf(d).getNextStartedActivityForResult().intent;
		ActivityOurTeams ours = Robolectric.buildActivity(ActivityOurTeams.class, pick).setup().get();
		ListView list = (ListView) ours.findViewById(R.id.listView_yourTeam);
		// Max belongs to two teams but owns only Home, so only one team is offered.
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		shadowOf(d).receiveResult(pick, shadowOf(ours).getResultCode(), shadowOf(ours).getResultIntent());
		waitForToast("Successfully applied..");
		waitUntil("push", () -> pushTo(ownerId) != null);
		assertEquals("phone-" + ownerId, pushTo(ownerId).get("reached"));
		// The match push names the chosen team and the one picked: "Match Request - <away> Vs
		// <home>".
		assertTrue(pushTo(ownerId).get("data").contains("Match Request - " + away + " Vs " + home));
	}

	@Test
	public void arrangeAMatchWithoutATeamOfMine() throws Exception {
		gps(50.8, -0.1);
		String ownerId = idOf(newUser("Wes", "30", "M", 50.8, -0.1));
		String title = "Solo" + System.nanoTime();
		team(ownerId, title, "M", 50.8, -0.1);
		MainTabActivity tabs = logIn(newUser("Ned", "27", "M", 50.8, -0.1));
		assertEquals(0, myTeamsTab(tabs).getAdapter().getCount());
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.tv_no_games).getVisibility());
		ActivitySearch s = search(tabs);
		results(s, () -> byName(s, title));
		s.getListView().performItemClick(null, 1, 1);
		ActivityTeamDetail d = next(ActivityTeamDetail.class);
		click(d, R.id.arrange_match);
		assertEquals("You have no teams", toast());
		// Without a team of his own, Ned gets a toast and no team picker starts.
		assertNull(shadowOf(app).peekNextStartedActivity());
	}

	@Test
	public void ownerSharesHisTeam() throws Exception {
		gps(53.8, -1.5);
		String me = newUser("Pat", "30", "M", 53.8, -1.5);
		String title = "Share" + System.nanoTime();
		team(idOf(me), title, "M", 53.8, -1.5);
		myTeamsTab(logIn(me)).performItemClick(null, 0, 0);
		ActivityTeamDetail d = next(ActivityTeamDetail.class);
		click(d, R.id.btn_share_team);
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps an ACTION_SEND whose text holds "<title>, <title> Park".
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(title + ", " + title + " Park"));
		click(d, R.id.btn_invite_friends);
		next(ActivityInviteFriends.class);
	}

	/** The phone's contacts app: rows inserted through the ContentResolver. */
	public static class Contacts extends ContentProvider {
		final List<Object[]> rows = new ArrayList<Object[]>();

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_URI });
			for (Object[] row : rows)
				c.addRow(row);
			return c;
		}

		public Uri insert(Uri u, ContentValues v) {
			rows.add(new Object[] { v.get(Phone.DISPLAY_NAME), v.get(Phone.NUMBER), null });
			return u;
		}

		public String getType(Uri u) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	private static void tick(ListView list, int row) {
		// getChildAt counts only views laid out on screen, so the list must have been laid out,
		// which is why idleFor comes first.
		list.getChildAt(row).findViewById(R.id.selectUserCheckBox).performClick();
	}

	@Test
	public void inviteFriendsFromThePhonesContacts() throws Exception {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		String[][] people = { { "Anna Bell", "0711" }, { "Bob Stone", "0722" }, { "Joanne Fox", "0733" } };
		for (String[] p : people) {
			ContentValues v = new ContentValues();
			v.put(Phone.DISPLAY_NAME, p[0]);
			v.put(Phone.NUMBER, p[1]);
			app.getContentResolver().insert(Phone.CONTENT_URI, v);
		}
		gps(53.8, -1.5);
		MainTabActivity tabs = logIn(newUser("Ivy", "30", "F", 53.8, -1.5));
		myTeamsTab(tabs);
		shadowOf(tabs).clickMenuItem(R.id.action_create_team);
		click(next(ActivityCreateTeam.class), R.id.btn_invite_friends);
		ActivityInviteFriends inv = next(ActivityInviteFriends.class);
		ListView list = (ListView) inv.findViewById(R.id.listView_invite_friends);
		assertEquals(3, list.getAdapter().getCount());
		click(inv, R.id.btn_invite_send);
		assertEquals("Select at least one friend", toast());
		// "ANN" matches Anna Bell and Joanne Fox regardless of case, giving 2 rows.
		type(inv, R.id.ed_invite_search, "ANN");
		waitUntil("filter", () -> list.getAdapter().getCount() == 2);
		idleFor(100);
		tick(list, 0);
		tick(list, 1);
		assertEquals("2 selected", text(inv, R.id.tv_invite_counter));
		// Unticking Anna leaves only Joanne selected, and that choice must survive clearing the
		// filter.
		tick(list, 0);
		assertEquals("1 selected", text(inv, R.id.tv_invite_counter));
		type(inv, R.id.ed_invite_search, "");
		waitUntil("all", () -> list.getAdapter().getCount() == 3);
		click(inv, R.id.btn_invite_send);
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		// The SMS goes to Joanne's number with the fixed invitation text.
		assertEquals("0733", sms.getDestinationAddress());
		assertEquals(Pref_Const.SEND_MSG, sms.getText());
		assertEquals("Invitation sent", toast());
		assertTrue(inv.isFinishing());
	}
}
