/*
 * Tests the game screens under Robolectric against the test backend: finding games near a
 * position, viewing a game and asking to play, posting, editing and sharing a game, and the
 * posted-games tab. game() creates games on the server by posting the action form directly, while
 * users come from AppStart or from newUser and logIn. Screens are reached through the
 * MainTabActivity tabs or built directly with Robolectric.buildActivity and a "bund" bundle.
 * PlaceNames replaces Geocoder so that a map pick yields a locality the assertions can predict.
 * backend.answerNext injects one bad reply in the tests of failure paths.
 */
package com.selbebex.supersub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selbebex.supersub.host.AppStart;
import com.selbebex.supersub.utilis.BaseActivity;
import com.selbebex.supersub.utilis.Pref_Const;
import com.selbebex.supersub.utilis.Utilities;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Game: find games, view one and ask to play, post and edit, my posted games, share. */
@Config(shadows = { GameTest.PlaceNames.class })
public class GameTest extends AppTest {

	/** The map picker names a place by its latitude: "Town 20". */
	@Implements(Geocoder.class)
	public static class PlaceNames {
		/**
		 * Ignores the longitude and max, and returns one Address whose locality is the rounded
		 * latitude: -32.0 gives "Town -32" and 20.0 gives "Town 20", the values checked after
		 * pickPlace.
		 */
		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			Address a = new Address(Locale.ENGLISH);
			a.setLocality("Town " + Math.round(lat));
			return Collections.singletonList(a);
		}
	}

	/** The FindGames tab lists the games near me for my gender; a row opens the game. */
	@Test
	public void findGamesNearMe() throws Exception {
		// Both games sit 0.05 degrees north and east of the GPS position, and only the female game
		// matches Fay.
		String poster = AppStart.register(app, "Gus", "M");
		game(poster, "Ladies Five", "F", "1", 40.05, 10.05, "5", "0");
		game(poster, "Lads Five", "M", "1", 40.05, 10.05, "5", "0");
		gps(40.0, 10.0);
		MainTabActivity tabs = logIn(newUser("Fay", "23", "F", 40.0, 10.0));
		tab(tabs, Pref_Const.TAG_TAB2);
		ListView list = (ListView) tabs.findViewById(R.id.listView_findgames);
		waitUntil("games found", () -> list.getCount() == 1);
		assertEquals("Ladies Five", rowText(list, 0, R.id.text_heading));
		// "Oak Park" is the location every game() posts. The distance follows from the gps
		// position and the game's coordinates.
		assertEquals("Oak Park, 4.0 miles from you", rowText(list, 0, R.id.text_venue));
		assertEquals("Female", rowText(list, 0, R.id.text_gender));
		shadowOf(list).performItemClick(0);
		ActivityGameDetail detail = next(ActivityGameDetail.class);
		waitUntil("detail", () -> text(detail, R.id.gametitle).equals("Ladies Five"));
	}

	/** The chosen gender, my age group and the radius filter; a picked place moves the search. */
	@Test
	public void findGamesFiltersAndPickedPlace() throws Exception {
		String poster = AppStart.register(app, "Hal", "M");
		// Near and Under sixteens share a spot 0.3 degrees east of the GPS position, and Far is
		// two degrees south. Flo is female and all three are men's games, so the first search is
		// empty.
		game(poster, "Near", "M", "1", -30.0, 20.3, "5", "0");
		game(poster, "Under sixteens", "M", "2", -30.0, 20.3, "5", "0");
		game(poster, "Far", "M", "1", -32.0, 20.0, "5", "0");
		gps(-30.0, 20.0);
		MainTabActivity tabs = logIn(newUser("Flo", "23", "F", -30.0, 20.0));
		tab(tabs, Pref_Const.TAG_TAB2);
		ListView list = (ListView) tabs.findViewById(R.id.listView_findgames);
		TextView none = (TextView) tabs.findViewById(R.id.tv_no_find_games);
		waitUntil("empty result", () -> none.getVisibility() == View.VISIBLE);
		assertEquals(0, list.getCount());

		click(tabs, R.id.radio_find_games_m);
		offline(true);
		// Offline, the search only shows a toast.
		click(tabs, R.id.btn_find_games_search);
		assertEquals("Please check your connectivity", toast());
		offline(false);
		click(tabs, R.id.btn_find_games_search);
		// Choosing men finds only Near: Under sixteens differs from it only in its age option, and
		// Far only in its place.
		waitUntil("men's game", () -> list.getCount() == 1);
		assertEquals("Near", rowText(list, 0, R.id.text_heading));
		assertEquals(View.GONE, none.getVisibility());

		gps(-32.0, 20.0); // the map opens here
		pickPlace(tabs, R.id.ed_find_games_location, R.id.btn_done);
		assertEquals("Town -32", text(tabs, R.id.ed_find_games_location));
		// Far is now near the picked place, so it alone is expected on the first row.
		click(tabs, R.id.btn_find_games_search);
		waitUntil("game near the picked place", () -> list.getCount() == 1 && rowText(list, 0, R.id.text_heading).equals("Far"));
	}

	/** From a found game, ask to play; the poster's phone gets the request push. */
	@Test
	public void askToPlayPushesThePoster() throws Exception {
		// Pat posts a game from the same emulated phone that Ray then uses, so the push check can
		// require Pat's installation id as the device reached.
		gps(0.0, 60.0);
		logIn(newUser("Pat", "30", "M", 0.0, 60.0));
		String poster = userid();
		String phone = Utilities.installationID();
		game(poster, "Pat's Game", "M", "1", 0.1, 60.0, "5", "0");
		BaseActivity.setpreference_login("login", false, app); // the player signs in next; Pat's installation keeps his channel
		MainTabActivity tabs = logIn(newUser("Ray", "27", "M", 0.0, 60.0));
		tab(tabs, Pref_Const.TAG_TAB2);
		ListView list = (ListView) tabs.findViewById(R.id.listView_findgames);
		waitUntil("game found", () -> list.getCount() == 1);
		shadowOf(list).performItemClick(0);
		ActivityGameDetail detail = next(ActivityGameDetail.class);
		waitUntil("places left", () -> text(detail, R.id.textPlayers).equals("NEED 5 PLAYERS"));
		click(detail, R.id.btn_iw_play);
		waitForToast("Successfully applied..");
		// The push must go to Pat's per-user channel and to Android devices, reach Pat's
		// installation, and carry the game title and the request alert type.
		waitUntil("push to the poster", () -> backend.pushes().stream().anyMatch(p -> p.get("channel").equals("user_id_" + poster)
				&& p.get("deviceType").equals("android") && p.get("reached").equals(phone)
				&& p.get("data").contains("Request to join game - Pat's Game") && p.get("data").contains(Pref_Const.KEY_ALRT_TYPE_RQST)));
	}

	/** Places left count accepted players, the goalkeeper note, a second request, the owner's view. */
	@Test
	public void gameDetailPlacesAndSecondRequest() throws Exception {
		// The game has players option 6 and one keeper. Jo's request is accepted and Kit's stays
		// pending, so places left are 6 − 1 = 5; a pending request does not count.
		String poster = AppStart.register(app, "Ian", "M");
		String id = game(poster, "Keeper wanted", "M", "1", 10.0, -40.0, "6", "1");
		String first = AppStart.register(app, "Jo", "M");
		String req = value(post("ws/game_request?game_id=" + id + "&user_id=" + first), "request_id");
		post("ws/game_request_status?request_id=" + req + "&status=2");
		post("ws/game_request?game_id=" + id + "&user_id=" + AppStart.register(app, "Kit", "M"));
		AppStart.signIn(app, AppStart.register(app, "Lu", "M"));
		ActivityGameDetail detail = detail(id, false);
		waitUntil("places left", () -> text(detail, R.id.textPlayers).equals("NEED 5 PLAYERS"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.textGoalKeeper).getVisibility());
		// Lu is not the owner, so the edit control is hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.img_edit).getVisibility());
		offline(true);
		click(detail, R.id.btn_iw_play);
		assertEquals("Check your connectivity", toast());
		offline(false);
		click(detail, R.id.btn_iw_play);
		waitForToast("Successfully applied..");
		// A second tap by the same user gets the already-applied toast.
		click(detail, R.id.btn_iw_play);
		waitForToast("Already applied..");

		AppStart.signIn(app, poster);
		// isEdit true builds the owner's view: asking to play is hidden and sharing is offered.
		ActivityGameDetail own = detail(id, true);
		waitUntil("own game", () -> text(own, R.id.gametitle).equals("Keeper wanted"));
		assertEquals(View.GONE, own.findViewById(R.id.btn_iw_play).getVisibility());
		assertEquals(View.VISIBLE, own.findViewById(R.id.btn_share_game).getVisibility());
	}

	/** A game that could not be read offers nothing to ask for, share or edit; a request with no answer failed. */
	@Test
	public void gameDetailFailedAnswers() throws Exception {
		// The first detail reply is a real game_detail with its latitude value cut out, and the
		// screen must then answer a play tap with an error toast. The second view reads the game
		// normally, but its game_request reply is empty. Finally, the owner's view opened offline
		// must start no activity from share or edit.
		String poster = AppStart.register(app, "Vic", "M");
		String id = game(poster, "Lost game", "M", "1", 10.0, -40.0, "6", "0");
		AppStart.signIn(app, AppStart.register(app, "Wim", "M"));
		// The regex keeps the opening tag and removes only the text after it, up to the next tag.
		backend.answerNext("game_detail", post("ws/game_detail?game_id=" + id).replaceAll("<latitude>[^<]*", "<latitude>"));
		ActivityGameDetail detail = detail(id, false);
		waitUntil("detail answered", () -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		click(detail, R.id.btn_iw_play);
		assertEquals("Network Error !", toast());

		ActivityGameDetail read = detail(id, false);
		waitUntil("detail", () -> text(read, R.id.gametitle).equals("Lost game"));
		backend.answerNext("game_request", "<response></response>");
		click(read, R.id.btn_iw_play);
		// Two toasts in all: the first detail's error and this one.
		waitUntil("request answered", () -> ShadowToast.shownToastCount() == 2);
		assertEquals("Network Error !", toast());

		AppStart.signIn(app, poster);
		offline(true);
		ActivityGameDetail own = detail(id, true);
		click(own, R.id.btn_share_game);
		click(own, R.id.img_edit);
		// getNextStartedActivity would hold the share chooser or the edit form had either started.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** Post a game from the PostedGames tab, then edit it from its detail screen. */
	@Test
	public void postAGameAndEditIt() throws Exception {
		// Poe's phone is at 20,30, so a map pick there is named "Town 20". The form is filled
		// through its widgets and posted, then opened from the PostedGames tab and edited. The
		// edit must keep the date and players option and finish both screens.
		gps(20.0, 30.0);
		MainTabActivity tabs = logIn(newUser("Poe", "24", "M", 20.0, 30.0));
		tab(tabs, Pref_Const.TAG_TAB3);
		click(tabs, R.id.btn_add_game);
		ActivityAddGame add = next(ActivityAddGame.class);
		Spinner players = (Spinner) add.findViewById(R.id.spr_options);
		waitUntil("player options", () -> players.getCount() > 1);
		click(add, R.id.modeImage);
		type(add, R.id.game_name, "Sunday Kickabout");
		pickPlace(add, R.id.game_location, R.id.btn_done);
		type(add, R.id.game_descrp, "Bring boots");
		// Position 7 of the players spinner shows later as "NEED 7 PLAYERS" and as the edit form's
		// selection.
		players.setSelection(7);
		click(add, R.id.checkBoxGoalKeeper);
		pickDateAndTime(add);
		assertEquals("09/05/2031", text(add, R.id.game_date));
		assertEquals("19:05", text(add, R.id.game_time));
		click(add, R.id.btn_submit_game);
		waitForToast("Game posted successfully");
		// The posted-games list reloads through a service, which is run here.
		runServices();
		ListView list = (ListView) tabs.findViewById(R.id.listView_postedgames);
		waitUntil("my game listed", () -> list.getCount() == 1 && rowText(list, 0, R.id.text_heading).equals("Sunday Kickabout"));
		assertEquals("Town 20", rowText(list, 0, R.id.text_venue));

		shadowOf(list).performItemClick(0);
		ActivityGameDetail detail = next(ActivityGameDetail.class);
		waitUntil("detail", () -> text(detail, R.id.gametitle).equals("Sunday Kickabout"));
		assertEquals("09/05/2031", text(detail, R.id.text_date));
		assertEquals("NEED 7 PLAYERS", text(detail, R.id.textPlayers));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.textGoalKeeper).getVisibility());
		// Checked after the modeImage tap on the form, although Poe registered as male.
		assertTrue(text(detail, R.id.textCreaterName).endsWith("(F)"));
		click(detail, R.id.img_edit);
		ActivityAddGame edit = next(ActivityAddGame.class);
		assertEquals("09/05/2031", text(edit, R.id.game_date));
		assertEquals(7, ((Spinner) edit.findViewById(R.id.spr_options)).getSelectedItemPosition());
		type(edit, R.id.game_name, "Monday Kickabout");
		click(edit, R.id.btn_submit_game);
		waitForToast("Game updated successfully");
		// Saving an edit finishes the form and the detail screen under it, leaving the tabs on
		// top.
		assertTrue(edit.isFinishing() && detail.isFinishing());
		runServices();
		waitUntil("edited game listed", () -> rowText(list, 0, R.id.text_heading).equals("Monday Kickabout"));
		// The date survives an edit that changed only the name.
		assertEquals("09/05/2031", rowText(list, 0, R.id.text_date));
	}

	/** Each missing field stops post and share in turn; a valid form shares without posting. */
	@Test
	public void addGameValidationAndShare() throws Exception {
		// The form is built directly, not from the tabs. Each submit or share shows the error of
		// the first empty field, in order: name, location, description, players, date, time. Share
		// checks the same fields as submit. A complete form shares text that starts with the name
		// and location, and posts nothing.
		String me = AppStart.register(app, "Max", "M");
		AppStart.signIn(app, me);
		Bundle b = new Bundle();
		b.putBoolean("isEdit", false);
		b.putString("userid", me);
		ActivityAddGame add = Robolectric.buildActivity(ActivityAddGame.class,
				new Intent(app, ActivityAddGame.class).putExtra("bund", b)).setup().get();
		Spinner players = (Spinner) add.findViewById(R.id.spr_options);
		waitUntil("player options", () -> players.getCount() > 1);
		click(add, R.id.btn_submit_game);
		assertEquals("Game Name", error(add, R.id.game_name));
		type(add, R.id.game_name, "Evening game");
		click(add, R.id.btn_share_facebook);
		assertEquals("Game Location", error(add, R.id.game_location));
		type(add, R.id.game_location, "Elm Field");
		click(add, R.id.btn_submit_game);
		assertEquals("Discription", error(add, R.id.game_descrp));
		type(add, R.id.game_descrp, "Friendly");
		click(add, R.id.btn_submit_game);
		// The spinner's error is set on the txt_item view of its selected row, not on the spinner
		// itself.
		assertEquals("please select", ((TextView) players.getSelectedView().findViewById(R.id.txt_item)).getError().toString());
		players.setSelection(4);
		// Idling lets the selection reach the form before the next submit.
		idleFor(10);
		click(add, R.id.btn_submit_game);
		assertEquals("Game Date", error(add, R.id.game_date));
		click(add, R.id.game_date);
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleFor(10);
		click(add, R.id.btn_share_facebook);
		assertEquals("Game Time", error(add, R.id.game_time));
		// The share that stopped on the time started no chooser.
		assertNull(shadowOf(app).getNextStartedActivity());
		type(add, R.id.game_time, "20:30");
		click(add, R.id.btn_share_facebook);
		assertTrue(shared().contains("Evening game\nElm Field\n"));
		assertFalse(post("ws/my_games?user_id=" + me).contains("<game>"));
		gps(20.0, 30.0);
		pickPlace(add, R.id.game_location, R.id.btn_cancel); // a cancelled map leaves the field as it was
		assertEquals("Elm Field", text(add, R.id.game_location));
		assertTrue(add.findViewById(R.id.game_location).isEnabled());
	}

	/** No player options (offline, or none in the answer) send nothing and the next form fetches them; a post with no answer keeps the form. */
	@Test
	public void addGameFailedAnswers() throws Exception {
		// Offline, the form gets no player options and submit only shows a toast. An options reply
		// with no options gives "Server Error". The third form fetches its options normally, with
		// date and time typed instead of picked. An empty action reply must then toast and keep
		// the form open.
		String me = AppStart.register(app, "Ada", "F");
		AppStart.signIn(app, me);
		offline(true);
		click(addGame(me), R.id.btn_submit_game);
		assertEquals("Network Error !", toast());
		offline(false);
		backend.answerNext("player_options", "<player-options></player-options>");
		addGame(me);
		waitForToast("Server Error");
		ActivityAddGame add = addGame(me);
		Spinner players = (Spinner) add.findViewById(R.id.spr_options);
		waitUntil("player options", () -> players.getCount() > 1);
		type(add, R.id.game_name, "Late game");
		type(add, R.id.game_location, "Elm Field");
		type(add, R.id.game_descrp, "Friendly");
		players.setSelection(4);
		idleFor(10);
		type(add, R.id.game_date, "09/05/2031");
		type(add, R.id.game_time, "20:30");
		backend.answerNext("action", "<response></response>");
		click(add, R.id.btn_submit_game);
		waitForToast("Network Error !");
		assertFalse(add.isFinishing());
	}

	/** My games with a badge for their pending requests; a row opens the game for editing. */
	@Test
	public void myPostedGamesWithRequestBadges() throws Exception {
		// Ned posts two games and Ola asks to join one. The list shows Quiet game first and Asked
		// game second, and only the second has a badge, with a pending count of 1. Opening it from
		// the list gives the owner's detail, with edit shown.
		MainTabActivity tabs = logIn(newUser("Ned", "35", "M", 53.8, -1.5));
		String me = userid();
		String asked = game(me, "Asked game", "M", "1", 53.8, -1.5, "5", "0");
		game(me, "Quiet game", "M", "1", 53.8, -1.5, "5", "0");
		post("ws/game_request?game_id=" + asked + "&user_id=" + AppStart.register(app, "Ola", "M"));
		tab(tabs, Pref_Const.TAG_TAB3);
		runServices();
		ListView list = (ListView) tabs.findViewById(R.id.listView_postedgames);
		waitUntil("my games", () -> list.getCount() == 2 && rowText(list, 1, R.id.text_heading).equals("Asked game"));
		assertEquals("Quiet game", rowText(list, 0, R.id.text_heading));
		assertEquals(View.GONE, badge(list, 0).getVisibility());
		assertEquals(View.VISIBLE, badge(list, 1).getVisibility());
		assertEquals("1", badge(list, 1).getText().toString());
		shadowOf(list).performItemClick(1);
		ActivityGameDetail detail = next(ActivityGameDetail.class);
		waitUntil("own game", () -> text(detail, R.id.gametitle).equals("Asked game"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.img_edit).getVisibility());
	}

	/** A request push (alert type 101) opens the tabs on my posted games. */
	@Test
	public void requestAlertOpensPostedGames() throws Exception {
		// Opened with alert_type KEY_ALRT_TYPE_RQST in its "bund" bundle, MainTabActivity must
		// start on tab3 and list the game once its loading service runs.
		String me = AppStart.register(app, "Oz", "M");
		AppStart.signIn(app, me);
		game(me, "Pushed game", "M", "1", 53.8, -1.5, "5", "0");
		Bundle b = new Bundle();
		b.putString("userid", me);
		b.putString("alert_type", Pref_Const.KEY_ALRT_TYPE_RQST);
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class,
				new Intent(app, MainTabActivity.class).putExtra("bund", b)).setup().get();
		assertEquals("tab3", ((FragmentTabHost) tabs.findViewById(android.R.id.tabhost)).getCurrentTabTag());
		runServices();
		ListView list = (ListView) tabs.findViewById(R.id.listView_postedgames);
		waitUntil("my game", () -> list.getCount() == 1 && rowText(list, 0, R.id.text_heading).equals("Pushed game"));
	}

	/** The owner shares a game from its detail screen. */
	@Test
	public void shareMyGame() throws Exception {
		// The share text joins a fixed invitation, the title, the location, and the date and time;
		// the date goes from "2031-06-01" as posted to "01-06-2031".
		MainTabActivity tabs = logIn(newUser("Una", "29", "F", 53.8, -1.5));
		game(userid(), "Shared game", "F", "1", 53.8, -1.5, "5", "0");
		tab(tabs, Pref_Const.TAG_TAB3);
		runServices();
		ListView list = (ListView) tabs.findViewById(R.id.listView_postedgames);
		waitUntil("my game", () -> list.getCount() == 1 && rowText(list, 0, R.id.text_heading).equals("Shared game"));
		shadowOf(list).performItemClick(0);
		ActivityGameDetail detail = next(ActivityGameDetail.class);
		waitUntil("detail", () -> text(detail, R.id.gametitle).equals("Shared game"));
		click(detail, R.id.btn_share_game);
		assertEquals("Come and play in my game on Super Sub!\nShared game\nOak Park\n01-06-2031 at 18:30", shared());
	}

	/** A game posted by its owner's phone (1007); returns the game id. */
	private String game(String user, String title, String gender, String age, double lat, double lng,
			String players, String keeper) {
		// Every game is at Oak Park on 2031-06-01 at 18:30 with a fixed description; only the
		// given fields vary. value then pulls game_id from the XML reply and fails the test if it
		// is absent.
		return value(post("ws/action", "user_action", "1007", "user_id", user, "game_title", title,
				"game_desc", "Casual", "game_date", "2031-06-01", "kick_off_time", "18:30", "game_age_option", age,
				"location", "Oak Park", "players_option_id", players, "latitude", String.valueOf(lat),
				"longitude", String.valueOf(lng), "gender", gender, "goal_keeper_count", keeper), "game_id");
	}

	// Finds the first <tag>text</tag> pair whose text holds no "<". For
	// "<r><game_id>42</game_id></r>" and "game_id" it returns "42", and "<game_id></game_id>"
	// gives "". On no match the assertion fails with the whole reply as its message.
	private static String value(String xml, String tag) {
		Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(xml);
		assertTrue(xml, m.find());
		return m.group(1);
	}

	// setup runs the form through create, start and resume, so its player options request has
	// begun when this returns.
	private ActivityAddGame addGame(String me) {
		Bundle b = new Bundle();
		b.putBoolean("isEdit", false);
		b.putString("userid", me);
		return Robolectric.buildActivity(ActivityAddGame.class, new Intent(app, ActivityAddGame.class).putExtra("bund", b)).setup().get();
	}

	// isEdit true selects the owner's view of the game.
	private ActivityGameDetail detail(String id, boolean mine) {
		Bundle b = new Bundle();
		b.putBoolean("isEdit", mine);
		b.putString("gameid", id);
		return Robolectric.buildActivity(ActivityGameDetail.class,
				new Intent(app, ActivityGameDetail.class).putExtra("bund", b)).setup().get();
	}

	/** The text the app handed to the share chooser. */
	private String shared() {
		// Takes the next started activity off the queue. It must be a chooser wrapping an
		// ACTION_SEND, whose text is returned.
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	private void pickDateAndTime(Activity add) {
		click(add, R.id.game_date);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based: 4 is May, shown as 09/05/2031.
		date.updateDate(2031, 4, 9);
		date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		click(add, R.id.game_time);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(19, 5);
		time.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static String rowText(ListView list, int row, int id) {
		// getChildAt counts visible child views, not adapter positions, so row matches a position
		// only while the list is scrolled to its top.
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	private static TextView badge(ListView list, int row) {
		// The badge is the second child of the parent of the asd view.
		return (TextView) ((ViewGroup) list.getChildAt(row).findViewById(R.id.asd).getParent()).getChildAt(1);
	}

	private static String error(Activity a, int id) {
		CharSequence e = ((TextView) a.findViewById(id)).getError();
		// null when the field shows no error.
		return e == null ? null : e.toString();
	}

	private static void tab(MainTabActivity tabs, int n) {
		((FragmentTabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(n);
		// Idling lets the new tab's fragment attach before the caller looks for its views.
		idleFor(100);
	}

	/** Taps the location field, taps the map on ActivityLocation, Done or Cancel, and hands the result back. */
	private void pickPlace(Activity from, int field, int button) {
		// Tapping the field records a request for ActivityLocation with a result but does not run
		// it, so the map screen is built here from that intent. Its map is tapped and Done or
		// Cancel pressed. receiveResult then hands its result code and intent to the calling
		// screen.
		click(from, field);
		ShadowActivity s = shadowOf(from);
		Intent started = s.getNextStartedActivityForResult().intent;
		ActivityLocation map = Robolectric.buildActivity(ActivityLocation.class, started).setup().get();
		click(map, R.id.map);
		click(map, button);
		s.receiveResult(started, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
