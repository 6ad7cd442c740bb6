/*
 * Robolectric tests of the bench feature. Each test first seeds players and their bench days by
 * posting straight to the web service. It then drives the app's screens with clicks, time pickers
 * and dialogs, and waits on the main looper until a toast, a text or a new list adapter shows the
 * result. search and pickTime put the tab, spinner and picker steps in one place. The static
 * backend from AppTest can also script one empty reply or report which push notifications reached
 * which phone.
 */
package com.selbebex.supersub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.location.LocationManager;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selbebex.supersub.adapter.AdapterOnBenchSearch;
import com.selbebex.supersub.host.AppStart;
import com.selbebex.supersub.utilis.BaseActivity;
import com.selbebex.supersub.utilis.Pref_Const;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Bench: set and remove the weekly availability, find substitutes, ask one to play. */
public class BenchTest extends AppTest {

	/**
	 * The cast throws if the id belongs to a view that is not a TextView, and the lookup fails if
	 * no view has that id.
	 */
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Looking up through the decor view finds ids anywhere in the window, including views inside
	 * the tab fragments of MainTabActivity.
	 */
	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * String.valueOf turns a missing error into the text "null", so assertions compare plain
	 * strings instead of failing on null.
	 */
	static String error(EditText e) {
		return String.valueOf(e.getError());
	}

	/**
	 * All parameters go in the query string, unencoded, and no form fields are sent. Availability
	 * "1" puts the player on the bench for that day; the search test posts "0" after "1" and
	 * expects that player to be gone.
	 */
	void bench(String id, String day, String from, String to, String on) {
		post("ws/onbench_update?day=" + day + "&user_id=" + id + "&start_time=" + from + "&end_time=" + to
				+ "&availability=" + on);
	}

	/** Taps the field and sets the time in the picker that comes up (or cancels it: hour -1). */
	static void pickTime(EditText field, int hour, int minute) {
		// The click only opens the picker dialog; the idle that follows lets it appear before
		// ShadowDialog reads it.
		field.performClick();
		idleFor(10);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Math.max keeps a cancel request of hour -1 valid for updateTime: the picker is set to
		// 0:minute and then the negative button throws that choice away.
		picker.updateTime(Math.max(hour, 0), minute);
		picker.getButton(hour < 0 ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE).performClick();
		idleFor(10);
	}

	/** On the OnBench tab: searches a day (0 = Sunday) at a time, returns the rows. */
	AdapterOnBenchSearch search(MainTabActivity tabs, int day, int hour, int minute) {
		((FragmentTabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(Pref_Const.TAG_TAB5);
		// The tab's fragment has to attach before its spinner, time field and list can be found.
		idleFor(10);
		ListView list = (ListView) tabs.findViewById(R.id.listView_onbench);
		// The adapter object is kept so the wait below can see when the search installs a new one.
		// If a search reused the same adapter, the wait would time out after 20 seconds.
		Object before = list.getAdapter();
		((Spinner) tabs.findViewById(R.id.spinner_bench_day)).setSelection(day);
		pickTime((EditText) tabs.findViewById(R.id.ed_bench_time), hour, minute);
		click(tabs, R.id.btn_bench_search);
		waitUntil("bench search", () -> list.getAdapter() != before);
		return (AdapterOnBenchSearch) list.getAdapter();
	}

	/**
	 * Linear scan over searchhResult, bounded by the adapter's count. It returns -1 when the user
	 * is absent, and callers pass that index straight to getView.
	 */
	static int row(AdapterOnBenchSearch rows, String userId) {
		for (int i = 0; i < rows.getCount(); i++)
			if (rows.searchhResult.get(i).getUser_id().equals(userId))
				return i;
		return -1;
	}

	/**
	 * Signs in with the server's id for the user, so launch skips the login screen and the
	 * tutorial and opens the tabs directly.
	 */
	MainTabActivity signedIn(String user) throws Exception {
		AppStart.signIn(app, idOf(user));
		return (MainTabActivity) AppStart.launch(app);
	}

	@Test
	public void benchDaySetShownAndRemoved() throws Exception {
		MainTabActivity tabs = logIn(newUser("Cal", "27", "M", 53.8, -1.5));
		// The button label changes only once the profile has loaded, so it is used as the ready
		// signal.
		waitUntil("profile", () -> "Sit on the bench".equals(text(tabs, R.id.btn_submit_onbench)));
		click(tabs, R.id.btn_submit_onbench);
		ActivityOnBench bench = next(ActivityOnBench.class);
		click(bench, R.id.mon);
		AlertDialog day = ShadowAlertDialog.getLatestAlertDialog();
		pickTime((EditText) day.findViewById(R.id.onBenchFromTime), 18, 0);
		pickTime((EditText) day.findViewById(R.id.onBenchToTime), 20, 5);
		day.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("You are on the bench on MONDAY from 18:00 to 20:05");
		assertFalse(day.isShowing());
		// Runs whatever services the save started, so the screen can show the new day; the loop
		// ends once none is queued.
		runServices();
		waitUntil("day shown", () -> text(bench, R.id.textRestTimeMon).equals("from 18:00 to 20:05"));
		assertEquals(View.VISIBLE, bench.findViewById(R.id.btn_status_mon).getVisibility());
		// Going back, running services and waiting for the label "On the bench" checks that the
		// profile noticed the change.
		bench.onBackPressed();
		runServices();
		waitUntil("profile on bench", () -> "On the bench".equals(text(tabs, R.id.btn_submit_onbench)));

		click(tabs, R.id.btn_submit_onbench);
		ActivityOnBench again = next(ActivityOnBench.class);
		waitUntil("day loaded", () -> text(again, R.id.textRestTimeMon).equals("from 18:00 to 20:05"));
		click(again, R.id.btn_status_mon);
		waitForToast("Removed from the bench on MONDAY");
		runServices();
		// "not Scheduled yet" is what the day shows once it is removed.
		waitUntil("day removed", () -> text(again, R.id.textRestTimeMon).equals("not Scheduled yet"));
		assertEquals(View.GONE, again.findViewById(R.id.btn_status_mon).getVisibility());
		again.onBackPressed();
		runServices();
		waitUntil("profile off bench", () -> "Sit on the bench".equals(text(tabs, R.id.btn_submit_onbench)));
	}

	@Test
	public void benchTimesAreChecked() throws Exception {
		AppStart.signIn(app, idOf(newUser("Dee", "33", "F", 53.8, -1.5)));
		ActivityOnBench bench = Robolectric.buildActivity(ActivityOnBench.class).setup().get();
		click(bench, R.id.tue);
		AlertDialog day = ShadowAlertDialog.getLatestAlertDialog();
		EditText from = (EditText) day.findViewById(R.id.onBenchFromTime);
		EditText to = (EditText) day.findViewById(R.id.onBenchToTime);
		View ok = day.getButton(AlertDialog.BUTTON_POSITIVE);
		ok.performClick();
		// The checks run in order: an empty From gives "Time", then an empty To gives "Time".
		// 17:45 is earlier than 18:30, so it gives "Invalid time". 18:35 is only 5 minutes later,
		// so it gives "set minimum 10 min". 18:40 is exactly 10 minutes later and passes.
		assertEquals("Time", error(from));
		pickTime(from, 18, 30);
		ok.performClick();
		assertEquals("Time", error(to));
		pickTime(to, 17, 45);
		ok.performClick();
		assertEquals("Invalid time", error(to));
		pickTime(to, 18, 35);
		ok.performClick();
		assertEquals("set minimum 10 min", error(to));
		pickTime(to, -1, 0); // picker cancelled: the time shown still counts
		ok.performClick();
		assertEquals("set minimum 10 min", error(to));
		// While a field has an error, OK leaves the dialog open.
		assertTrue(day.isShowing());
		pickTime(to, 18, 40);
		ok.performClick();
		waitForToast("You are on the bench on TUESDAY from 18:30 to 18:40");
		assertFalse(day.isShowing());
	}

	/** A turned phone closes the open time picker; an update with no answer failed. */
	@Test
	public void benchPickerTurnedAndUpdateUnanswered() throws Exception {
		AppStart.signIn(app, idOf(newUser("Eva", "31", "F", 53.8, -1.5)));
		// The controller is kept so that the activity can be recreated as it would be on a
		// rotation.
		ActivityController<ActivityOnBench> c = Robolectric.buildActivity(ActivityOnBench.class).setup();
		click(c.get(), R.id.wed);
		// This opens the picker and leaves it open, so that the recreate happens while the picker
		// is on screen.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.onBenchFromTime).performClick();
		idleFor(10);
		ActivityOnBench bench = c.recreate().get();
		idleFor(10);
		// After recreation, no fragment is left under the tag "timePicker".
		assertNull(bench.getSupportFragmentManager().findFragmentByTag("timePicker"));
		click(bench, R.id.wed);
		AlertDialog day = ShadowAlertDialog.getLatestAlertDialog();
		pickTime((EditText) day.findViewById(R.id.onBenchFromTime), 18, 0);
		pickTime((EditText) day.findViewById(R.id.onBenchToTime), 19, 0);
		// The backend answers the next onbench_update with an empty response, which the app
		// reports as "Network Error".
		backend.answerNext("onbench_update", "<response></response>");
		day.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("Network Error");
	}

	@Test
	public void benchSearchFindsAPlayerAndShowsTheirWeek() throws Exception {
		String wren = idOf(newUser("Wren", "24", "F", 51.46, -2.59));
		post("ws/action", "user_action", "1005", "user_id", wren, "bio", "Box to box");
		bench(wren, "WEDNESDAY", "18:00", "21:00", "1");
		bench(wren, "SATURDAY", "9:00", "12:00", "1");
		// The GPS fix is set before login, so the search uses it; Wren is 0.01 degrees away in
		// both latitude and longitude.
		gps(51.45, -2.58);
		MainTabActivity tabs = logIn(newUser("Max", "30", "M", 51.45, -2.58));
		AdapterOnBenchSearch rows = search(tabs, 3, 19, 30);
		ListView list = (ListView) tabs.findViewById(R.id.listView_onbench);
		int i = row(rows, wren);
		View v = rows.getView(i, null, list);
		assertEquals("Wren", text(v, R.id.benchName));
		assertEquals("WEDNESDAY", text(v, R.id.benchDay));
		assertEquals("from 18:00 to 21:00", text(v, R.id.bench_time));
		assertEquals(View.GONE, tabs.findViewById(R.id.tv_no_players).getVisibility());
		list.performItemClick(v, i, i);
		ActivityOnbenchDetail detail = next(ActivityOnbenchDetail.class);
		assertEquals("Wren", text(detail, R.id.tv_user_name));
		assertEquals("Box to box", text(detail, R.id.tv_user_bio));
		assertEquals("F", text(detail, R.id.tv_user_gender));
		// "Leeds" comes from newUser, which registers every player with that location, whatever
		// coordinates it is given.
		assertEquals("Leeds, 1.0 miles from you.", text(detail, R.id.tv_user_location));
		ListView days = (ListView) detail.findViewById(R.id.listDays);
		// Both of Wren's days are listed, with Wednesday at index 0 and Saturday at index 1.
		waitUntil("days", () -> days.getAdapter().getCount() == 2);
		View sat = days.getAdapter().getView(1, null, days);
		assertEquals("SATURDAY", text(sat, R.id.text_bench_day));
		assertEquals("from 9:00 to 12:00", text(sat, R.id.text_bench_hours));
	}

	@Test
	public void benchSearchKeepsToPlayersFreeThenAndNearby() throws Exception {
		// Next is about 0.07 degrees north of Brighton, Far is in Leeds, and Off is benched and
		// then taken off. Ivy, the searcher, is benched too; the expected results leave her out
		// along with Far and Off.
		String near = idOf(newUser("Near", "24", "M", 50.83, -0.14)); // Brighton
		String next = idOf(newUser("Next", "24", "M", 50.90, -0.14));
		String far = idOf(newUser("Far", "24", "M", 53.8, -1.5));
		String off = idOf(newUser("Off", "24", "M", 50.83, -0.14));
		String me = newUser("Ivy", "29", "F", 50.83, -0.14);
		bench(next, "THURSDAY", "17:00", "22:00", "1");
		bench(near, "THURSDAY", "18:00", "20:00", "1");
		bench(far, "THURSDAY", "17:00", "22:00", "1");
		bench(off, "THURSDAY", "17:00", "22:00", "1");
		bench(off, "THURSDAY", "17:00", "22:00", "0");
		bench(idOf(me), "THURSDAY", "17:00", "22:00", "1");
		// With both location providers off, a search with a valid time opens the "GPS settings"
		// dialog instead of searching.
		shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		MainTabActivity tabs = signedIn(me);
		((FragmentTabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(Pref_Const.TAG_TAB5);
		idleFor(10);
		((EditText) tabs.findViewById(R.id.ed_bench_time)).setText("");
		click(tabs, R.id.btn_bench_search);
		assertEquals("Time", error((EditText) tabs.findViewById(R.id.ed_bench_time)));
		((EditText) tabs.findViewById(R.id.ed_bench_time)).setText("19:00");
		click(tabs, R.id.btn_bench_search);
		assertEquals("GPS settings", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		gps(50.83, -0.14);
		AdapterOnBenchSearch rows = search(tabs, 4, 19, 0);
		// Thursday at 19:00 matches Near (18:00 to 20:00) and Next (17:00 to 22:00), and Near
		// comes first.
		assertEquals(2, rows.getCount());
		assertEquals(near, rows.searchhResult.get(0).getUser_id());
		assertEquals(next, rows.searchhResult.get(1).getUser_id());
		// 21:00 is after Near's 20:00 end, so only Next remains.
		rows = search(tabs, 4, 21, 0);
		assertEquals(1, rows.getCount());
		assertEquals(next, rows.searchhResult.get(0).getUser_id());
		// Nobody is benched on Friday, so the list is empty and the no-players text shows.
		rows = search(tabs, 5, 19, 0);
		assertEquals(0, rows.getCount());
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.tv_no_players).getVisibility());
	}

	@Test
	public void askingASubstituteReachesTheirRequestsAndPhone() throws Exception {
		String flo = newUser("Flo", "26", "F", 52.2, 0.12); // Cambridge
		String floId = idOf(flo);
		bench(floId, "FRIDAY", "10:00", "14:00", "1");
		// Logging in on Flo's phone registers an installation whose channels include user_id_
		// followed by her id; its installationId is used later to find pushes sent to her.
		logIn(flo); // the player's phone
		String floPhone = (String) backend.installations().stream()
				.filter(o -> ((java.util.List<?>) o.get("channels")).contains("user_id_" + floId)).findFirst().get()
				.get("installationId");

		// Clearing the login flag and setting a new ANDROID_ID makes the rest of the test act as a
		// second phone.
		BaseActivity.setpreference_login("login", false, app); // another phone
		android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "android-asker");
		gps(52.21, 0.13);
		String gus = newUser("Gus", "31", "M", 52.21, 0.13);
		MainTabActivity tabs = logIn(gus);
		AdapterOnBenchSearch rows = search(tabs, 5, 11, 0);
		int i = row(rows, floId);
		View v = rows.getView(i, null, (ListView) tabs.findViewById(R.id.listView_onbench));
		v.findViewById(R.id.onBnchChat).performClick();
		waitForToast("Successfully applied..");
		// The request shows up in Flo's requests with Gus's user id as from_id.
		assertTrue(post("ws/requests?user_id=" + floId).contains("<from_id>" + userid() + "</from_id>"));
		waitUntil("push", () -> pushTo(floPhone) != null);
		Map<String, String> push = pushTo(floPhone);
		assertEquals(floPhone, push.get("reached"));
		assertTrue(push.get("data"), push.get("data").matches(".*\"alert\":\"Super Sub Request\".*")
				&& push.get("data").contains("\"alert_type\":\"101\"")
				&& push.get("data").contains("\"rqstid\":\"" + rows.searchhResult.get(i).getBench_id() + "\""));
		// A second request for the same bench slot gets "Already applied..".
		v.findViewById(R.id.onBnchChat).performClick();
		waitForToast("Already applied..");
		// With an empty reply to onbench_request, the app shows "Network Error !" and still closes
		// its progress dialog.
		backend.answerNext("onbench_request", "<response></response>"); // a reply without its result
		v.findViewById(R.id.onBnchChat).performClick();
		waitForToast("Network Error !");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Returns the first push sent to that installation, or null; waitUntil polls this until the
	 * push arrives.
	 */
	static Map<String, String> pushTo(String installation) {
		for (Map<String, String> p : backend.pushes())
			if (installation.equals(p.get("installationId")))
				return p;
		return null;
	}
}
