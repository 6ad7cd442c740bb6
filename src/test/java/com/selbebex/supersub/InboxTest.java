package com.selbebex.supersub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout.Status;
import com.selbebex.supersub.ui.swiperemove.SwipeLayout;
import com.selbebex.supersub.utilis.BaseActivity;
import com.selbebex.supersub.utilis.Pref_Const;

import java.io.File;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Inbox: the inbox, pending requests, answering them, declined requests, pushes. */
public class InboxTest extends AppTest {

	@Test
	public void aRequestPushShowsTheBadgeAndTheInboxLeadsToTheRequest() throws Exception {
		String other = newUser("Ola", "24", "M", 53.8, -1.5), me = newUser("Ina", "25", "F", 53.8, -1.5);
		// The time makes the title unique, so a row left on the same backend by another test can't
		// match.
		String title = "Kickabout " + System.nanoTime();
		// Runs before logIn(me), because askToJoin clears this phone's preferences when it is
		// done.
		String json = askToJoin(this, other, game(this, idOf(me), title));
		MainTabActivity tabs = logIn(me);
		deliver(app, json);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		// The badge is taken as the second child beside the chat icon, so this depends on that
		// layout order.
		View badge = ((ViewGroup) tabs.findViewById(R.id.img_chat).getParent()).getChildAt(1);
		assertEquals(View.VISIBLE, badge.getVisibility());

		click(tabs, R.id.img_chat);
		// The inbox is built from the intent the tab really started, then created, started and
		// resumed.
		ActivityController<ActivityInbox> inbox = started(this, ActivityInbox.class);
		assertEquals(View.GONE, badge.getVisibility());
		assertFalse(BaseActivity.getpreference_inbox_game("isIconOn", app));
		assertTrue(BaseActivity.getpreference4Activity("inboxActivity", app));
		assertEquals(View.VISIBLE, inbox.get().findViewById(R.id.dot_inbox_requests).getVisibility());
		click(inbox.get(), R.id.layout_inbox_requests);
		ActivityRequest1 requests = next(ActivityRequest1.class);
		row((ListView) requests.findViewById(R.id.listView_notification), "Request to join game - " + title);
		inbox.pause().resume(); // back from the requests, which are seen
		assertEquals(View.INVISIBLE, inbox.get().findViewById(R.id.dot_inbox_requests).getVisibility());
		deliver(app, json); // the inbox is open: its dot lights, not the badge
		assertEquals(View.VISIBLE, inbox.get().findViewById(R.id.dot_inbox_requests).getVisibility());
		assertFalse(BaseActivity.getpreference_inbox_game("isIconOn", app));
		click(inbox.get(), R.id.layout_inbox_messages);
		next(ActivityMessages.class);
		click(inbox.get(), R.id.layout_inbox_chats);
		next(ActivityTeamChatList.class);
		// Pausing the inbox is what turns the inboxActivity preference off.
		inbox.pause();
		assertFalse(BaseActivity.getpreference4Activity("inboxActivity", app));

		// a tap on the notification closes the lists and opens the inbox at the requests
		Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		// The tap is played by sending the notification's saved intent as a broadcast. The wait
		// lets the receiver and the screens it opens run.
		app.sendBroadcast(open);
		idleFor(100);
		assertTrue(requests.isFinishing());
		next(ActivityInbox.class);
		next(ActivityRequest1.class);
	}

	@Test
	public void pendingRequestsShowEachKindWithItsTitleAndRequester() throws Exception {
		String other = newUser("Rob", "30", "M", 53.8, -1.5), me = newUser("Mia", "27", "F", 53.8, -1.5);
		String[] titles = fourRequests(this, idOf(other), idOf(me));
		ActivityRequest1 requests = fromInbox(this, logIn(me), R.id.layout_inbox_requests, ActivityRequest1.class);
		ListView list = (ListView) requests.findViewById(R.id.listView_notification);
		// The match heading has no space after the dash, unlike the others. row() matches by
		// containment, so each heading must be written as the list shows it.
		String[] headings = { "Request to join game - " + titles[0], "Request to join team - " + titles[1],
				"Match Request -" + titles[2] + " Vs " + titles[1], "Super Sub Request" };
		for (String h : headings) {
			assertEquals(other, ((TextView) row(list, h).findViewById(R.id.textRequester)).getText().toString());
		}
		// The empty-list text stays hidden while the list has rows.
		assertEquals(View.GONE, requests.findViewById(R.id.noReult).getVisibility());
		row(list, headings[3]).findViewById(R.id.imgRequested).performClick();
		assertEquals(idOf(other), next(ActivityRequesterDetails.class).getIntent().getStringExtra("uid"));
	}

	@Test
	public void acceptingOrDecliningEachKindAnswersTheRequester() throws Exception {
		String other = newUser("Ray", "30", "M", 53.8, -1.5), me = newUser("Eve", "27", "F", 53.8, -1.5);
		// The requester logs in here first and the phone is then handed on, so pushes sent to them
		// count as reaching this phone.
		String oid = phoneOf(this, other);
		ask(this, "ws/onbench_request?from_user_id=" + idOf(me) + "&to_user_id=" + oid); // so the match request's id is not 3, its kind
		String[] titles = fourRequests(this, oid, idOf(me));
		click(logIn(me), R.id.img_chat);
		ActivityController<ActivityInbox> inbox = started(this, ActivityInbox.class);
		click(inbox.pause().get(), R.id.layout_inbox_requests);
		ActivityRequest1 requests = next(ActivityRequest1.class);
		ListView list = (ListView) requests.findViewById(R.id.listView_notification);

		// The last number is the rows left once this answer removes its row: four, then three,
		// two, one, none.
		answer(list, "Request to join game - ", R.id.btn_accept, 3);
		// The services the answer started run here, so the thread, chat and pushes get made.
		runServices();
		// Kept so its data can be delivered to this phone at the end.
		Map<String, String> game = push(oid, "alert_type", Pref_Const.KEY_ALRT_TYPE_MSG, "msg_type", Pref_Const.TAG_GAME_TYPE);
		assertEquals("android", game.get("deviceType"));
		waitUntil("the game thread", () -> post("ws/messages?user_id=" + oid).contains("hi, welcome to the game !"));

		answer(list, "Request to join team - ", R.id.btn_accept, 2);
		runServices();
		Map<String, String> team = push(oid, "alert_type", Pref_Const.KEY_ALRT_TYPE_CHAT);
		assertTrue(post("ws/my_teams?user_id=" + oid).contains(titles[1]));
		waitUntil("the team chat", () -> post("ws/team_chats?user_id=" + oid).contains(other + " is added to the team"));

		answer(list, "Match Request -", R.id.btn_decline, 1);
		push(oid, "alert", "Request Declined", "alert_type", Pref_Const.KEY_ALRT_TYPE_DECLINE, "msg_type", Pref_Const.TAG_MATCH_TYPE);
		// userid() is the user logged in here, me, whose declined list must name the match.
		assertTrue(post("ws/declined_requests?user_id=" + userid()).contains(titles[2]));

		answer(list, "Super Sub Request", R.id.btn_accept, 0);
		runServices();
		push(oid, "alert_type", Pref_Const.KEY_ALRT_TYPE_MSG, "msg_type", Pref_Const.TAG_ONBENCH_TYPE);
		waitUntil("the bench thread", () -> post("ws/messages?user_id=" + oid).contains("Hi, Thank you for choosing me"));
		// With every request answered, the empty-list text shows.
		assertEquals(View.VISIBLE, requests.findViewById(R.id.noReult).getVisibility());

		// the requester was logged in on this phone too: their pushes arrive here, the inbox marks them
		inbox.resume();
		deliver(app, game.get("data"));
		deliver(app, team.get("data"));
		assertEquals(View.VISIBLE, inbox.get().findViewById(R.id.dot_inbox_messages).getVisibility());
		assertEquals(View.VISIBLE, inbox.get().findViewById(R.id.dot_inbox_chats).getVisibility());
	}

	@Test
	public void aRequestAnsweredElsewhereStaysAndPushesNothing() throws Exception {
		String other = newUser("Kit", "30", "M", 53.8, -1.5), me = newUser("Liv", "27", "F", 53.8, -1.5);
		String oid = idOf(other);
		String title = "Taken " + System.nanoTime();
		String id = ask(this, "ws/game_request?game_id=" + game(this, idOf(me), title) + "&user_id=" + oid);
		ActivityRequest1 requests = fromInbox(this, logIn(me), R.id.layout_inbox_requests, ActivityRequest1.class);
		ListView list = (ListView) requests.findViewById(R.id.listView_notification);
		View r = row(list, title);
		post("ws/game_request_status?request_id=" + id + "&status=2"); // from my other phone
		// Counted after the status change, so only a push from the decline would raise it.
		int pushes = backend.pushes().size();
		r.findViewById(R.id.btn_decline).performClick();
		// The answer is over once the "Updating" dialog has been shown and dismissed.
		waitUntil("the answer", () -> "Updating".equals(String.valueOf(shadowOf(ShadowDialog.getLatestDialog()).getTitle()))
				&& !ShadowDialog.getLatestDialog().isShowing());
		assertFalse("Updated".equals(toast()));
		// A request already answered elsewhere stays in the list.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(pushes, backend.pushes().size());

		backend.answerNext("game_request_status", "<response></response>"); // a reply without its result
		r.findViewById(R.id.btn_decline).performClick();
		waitForToast("NewWork error");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void declinedRequestsListAndSwipeToDelete() throws Exception {
		String other = newUser("Dan", "30", "M", 53.8, -1.5), me = newUser("Zoe", "27", "F", 53.8, -1.5);
		String oid = idOf(other), myId = idOf(me);
		String game = ask(this, "ws/game_request?game_id=" + game(this, myId, "Declined " + System.nanoTime()) + "&user_id=" + oid);
		String team = ask(this, "ws/team_request?user_id=" + oid + "&team_id=" + team(this, myId, "No FC " + System.nanoTime()));
		post("ws/game_request_status?request_id=" + game + "&status=3");
		post("ws/team_request_status?request_id=" + team + "&status=3");
		ActivityRequest1 requests = fromInbox(this, logIn(me), R.id.layout_inbox_requests, ActivityRequest1.class);
		click(requests, R.id.btnDeclined);
		ActivityDeclinedRequests declined = next(ActivityDeclinedRequests.class);
		ListView list = (ListView) declined.findViewById(R.id.listDeclinedRequests);
		View gameRow = row(list, "Super Sub Game request to " + other + " was declined");
		View teamRow = row(list, "Super Sub Team request to " + other + " was declined");

		swipeOpen((SwipeLayout) gameRow);
		gameRow.findViewById(R.id.deleteItem).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to delete ?", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs the close animation so the row's status settles.
		frames(list);
		assertEquals(Status.Close, ((SwipeLayout) gameRow).getOpenStatus());

		// the game's row, reused for the team's request as a scrolled list does, deletes the team's
		list.getAdapter().getView(list.getPositionForView(teamRow), gameRow, list);
		swipeOpen((SwipeLayout) gameRow);
		gameRow.findViewById(R.id.deleteItem).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil("the row to go", () -> list.getAdapter().getCount() == 1);
		String left = post("ws/declined_requests?user_id=" + myId);
		// Only the team's request is gone: the reused row deleted what it showed last, not what it
		// was first made for.
		assertTrue(left.contains("<request_id>" + game + "<"));
		assertFalse(left.contains("<request_id>" + team + "<"));
	}

	// ------------------------------------------------------------ steps shared with ChatTest

	static String tag(String xml, String name) {
		// The text of the first element with this name, up to the next closing tag. An empty
		// element gives "". Without one the test fails, showing the whole reply.
		Matcher m = Pattern.compile("<" + name + ">([^<]*)</").matcher(xml);
		assertTrue(xml, m.find());
		return m.group(1);
	}

	/**
	 * Returns the id the backend gives the new game.
	 */
	static String game(AppTest t, String owner, String title) {
		return tag(t.post("ws/action", "user_action", "1007", "user_id", owner, "game_title", title,
				"players_option_id", "3", "location", "Leeds", "latitude", "53.8", "longitude", "-1.5"), "game_id");
	}

	static String team(AppTest t, String owner, String title) {
		return tag(t.post("ws/action", "user_action", "1014", "owner_id", owner, "team_title", title,
				"outfiled_count", "5", "location", "Leeds", "latitude", "53.8", "longitude", "-1.5"), "team_id");
	}

	/**
	 * Posts a request path and returns the id of the request it makes.
	 */
	static String ask(AppTest t, String path) {
		return tag(t.post(path), "request_id");
	}

	/** A game, team, match and bench request from other to me; returns the titles of my game and team, and theirs. */
	static String[] fourRequests(AppTest t, String other, String me) {
		// One timestamp for all three titles, so they belong together and differ from any other
		// run's.
		long n = System.nanoTime();
		String[] titles = { "Sunday Game " + n, "My Team " + n, "Their Team " + n };
		// My team is made first, because the team request and the match request both name it.
		String team = team(t, me, titles[1]);
		ask(t, "ws/game_request?game_id=" + game(t, me, titles[0]) + "&user_id=" + other);
		ask(t, "ws/team_request?user_id=" + other + "&team_id=" + team);
		ask(t, "ws/match_request?from_user_id=" + other + "&to_user_id=" + me + "&from_team_id="
				+ team(t, other, titles[2]) + "&to_team_id=" + team);
		ask(t, "ws/onbench_request?from_user_id=" + other + "&to_user_id=" + me);
		return titles;
	}

	/** The user logs in on this phone, which is then handed on: new preferences and device id. */
	static String phoneOf(AppTest t, String user) throws Exception {
		// Read after the login and before handOn clears the preferences.
		t.logIn(user);
		String id = t.userid();
		handOn(t);
		return id;
	}

	static void handOn(AppTest t) {
		// Every preferences file on disk is emptied with commit, so the clearing is written before
		// the next login reads it.
		File prefs = new File(t.app.getDataDir(), "shared_prefs");
		for (String f : prefs.list()) {
			t.app.getSharedPreferences(f.replace(".xml", ""), Context.MODE_PRIVATE).edit().clear().commit();
		}
		// A new device id each time, so the next login comes from a device other than the last
		// one's.
		Settings.Secure.putString(t.app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-" + System.nanoTime());
	}

	/** On their phone, the other player asks to join the game from its screen; returns the push data. */
	static String askToJoin(AppTest t, String other, String game) throws Exception {
		t.logIn(other);
		Bundle b = new Bundle();
		b.putString("gameid", game);
		ActivityGameDetail detail = Robolectric.buildActivity(ActivityGameDetail.class,
				new Intent(t.app, ActivityGameDetail.class).putExtra("bund", b)).setup().get();
		// The button is tapped only once the game has loaded and its title shows.
		waitUntil("the game", () -> ((TextView) detail.findViewById(R.id.gametitle)).length() > 0);
		click(detail, R.id.btn_iw_play);
		waitForToast("Successfully applied..");
		waitUntil("the push", () -> last(game) != null);
		handOn(t);
		return last(game);
	}

	private static String last(String game) {
		for (Map<String, String> p : backend.pushes()) {
			// The JSON is matched as text, so the two keys must stand next to each other, in this
			// order, with no spaces. The first match in the list is returned.
			if (p.get("data").contains("\"alert_type\":\"101\",\"rqstid\":\"" + game + "\"")) {
				return p.get("data");
			}
		}
		return null;
	}

	/** The push to the user's channel that reached their phone, its data having these keys and values. */
	static Map<String, String> push(String uid, String... data) {
		// A one-slot array, as the lambda can't assign a local.
		Map<String, String>[] found = new Map[1];
		waitUntil("the push", () -> {
			for (Map<String, String> p : backend.pushes()) {
				// Only a push to the user's own channel that some device received counts.
				boolean has = p.get("channel").equals("user_id_" + uid) && !p.get("reached").isEmpty();
				// data holds key and value pairs, and each must appear as "key":"value". An odd
				// count throws.
				for (int i = 0; i < data.length; i += 2) {
					has &= p.get("data").contains("\"" + data[i] + "\":\"" + data[i + 1] + "\"");
				}
				// When several pushes match, the last one in the list is kept.
				found[0] = has ? p : found[0];
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** A push arriving on this phone, as Parse hands it to the app. */
	static void deliver(Application app, String json) {
		app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("com.parse.Data", json));
		// Gives the receiver time to run before the test looks.
		idleFor(100);
	}

	static <T extends Activity> ActivityController<T> started(AppTest t, Class<T> type) {
		// Fails unless the next activity started is of this type. Its own intent is reused, so the
		// extras arrive as sent.
		Intent i = shadowOf(t.app).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(type, i).setup();
	}

	static <T extends Activity> T fromInbox(AppTest t, MainTabActivity tabs, int section, Class<T> type) {
		click(tabs, R.id.img_chat);
		click(t.next(ActivityInbox.class), section);
		return t.next(type);
	}

	/** The list row that shows the text, once it is there; scrolls down to it, or back to the top. */
	static View row(ListView list, String text) {
		View[] found = new View[1];
		waitUntil(text, () -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				if (shows(list.getChildAt(i), text)) {
					found[0] = list.getChildAt(i);
					return true;
				}
			}
			// If the last row isn't shown, scroll to it, otherwise go back to the top. With 10
			// rows and 0 to 4 shown, the next pass shows from 4 on. Once 9 shows, it starts again
			// from 0, so rows added later are still found.
			int last = list.getLastVisiblePosition();
			list.setSelection(last < list.getCount() - 1 ? last : 0);
			return false;
		});
		return found[0];
	}

	static boolean shows(View v, String text) {
		if (v instanceof TextView) {
			// A text view matches when its text contains the given text, so a heading finds any
			// row that contains it.
			return ((TextView) v).getText().toString().contains(text);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private void answer(ListView list, String heading, int button, int left) {
		row(list, heading).findViewById(button).performClick();
		// Waits until the list is down to left rows.
		waitUntil("the answer", () -> list.getAdapter().getCount() == left);
	}

	/** Draws the screen for a while, so that its animations run. */
	private static void frames(View v) {
		// The view must be laid out, because createBitmap rejects a width or height of zero.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		// 40 frames 16 ms apart, about 640 ms of animation.
		for (int i = 0; i < 40; i++) {
			idleFor(16);
			v.draw(new Canvas(b));
		}
	}

	/** Drags the row from right to left, as a finger does. */
	private static void swipeOpen(SwipeLayout row) {
		long t = SystemClock.uptimeMillis();
		int y = row.getHeight() / 2, w = row.getWidth();
		// Starts 5 px inside the right edge, moves left 20 px every 10 ms and lets go at the
		// middle. For a 400 px row: down at 395, moves at 380, 360 … 220, up at 200.
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 5, y, 0));
		for (int x = w - 20; x > w / 2; x -= 20) {
			row.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, w / 2, y, 0));
		// Gives the row time to settle open before its status is read.
		idleFor(500);
		assertEquals(Status.Open, row.getOpenStatus());
	}
}
