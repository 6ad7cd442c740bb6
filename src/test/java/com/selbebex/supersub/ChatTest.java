/*
 * Drives the chat screens end to end under Robolectric against the test backend. Each test first
 * builds users, games, bench requests, teams and messages through the ws endpoints with post and
 * ask. It then logs one user in and opens ActivityMessages or ActivityTeamChatList from the inbox
 * with the InboxTest helpers. Assertions read list rows, dialogs, toasts, started services,
 * notifications and recorded pushes. runServices, idleFor and waitUntil settle asynchronous work,
 * and backend.answerNext swaps in one malformed reply to check that a screen survives it. The
 * private helpers open rows, confirm long-presses, upload photos and make players team members.
 */
package com.selbebex.supersub;

import static com.selbebex.supersub.InboxTest.ask;
import static com.selbebex.supersub.InboxTest.deliver;
import static com.selbebex.supersub.InboxTest.fromInbox;
import static com.selbebex.supersub.InboxTest.phoneOf;
import static com.selbebex.supersub.InboxTest.push;
import static com.selbebex.supersub.InboxTest.row;
import static com.selbebex.supersub.InboxTest.shows;
import static com.selbebex.supersub.InboxTest.team;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbebex.supersub.service.LoadAllMessages;
import com.selbebex.supersub.utilis.Pref_Const;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/** Chat: message threads, one-to-one chat, team chats, their members, leaving them. */
public class ChatTest extends AppTest {

	/**
	 * Amy owns a game Tom has joined, and she has accepted Tom's bench request, so two threads
	 * exist. Only the bench thread gets a message, and Tom gets a photo. The list must show the
	 * bench row with that message, imgRight1 and the downloaded photo. Deleting the game thread is
	 * tried twice: an empty delete_message reply must leave both rows, and the confirmed second
	 * try must drop the row and the thread on the server.
	 */
	@Test
	public void threadsShowTheOtherSideAndTheirLastMessageAndALongPressDeletesOne() throws Exception {
		String other = newUser("Tom", "30", "M", 53.8, -1.5), me = newUser("Amy", "27", "F", 53.8, -1.5);
		String oid = idOf(other), myId = idOf(me), title = "Five a side " + System.nanoTime();
		String game = ask(this, "ws/game_request?game_id=" + InboxTest.game(this, myId, title) + "&user_id=" + oid);
		post("ws/game_request_status?request_id=" + game + "&status=2");
		String bench = ask(this, "ws/onbench_request?from_user_id=" + oid + "&to_user_id=" + myId);
		post("ws/onbench_request_status?user_id=" + myId + "&request_id=" + bench + "&status=2");
		post("ws/chat_send?request_id=" + bench + "&user_id=" + oid + "&type=4&message=Free%20on%20Sunday");
		photo(oid);
		ActivityMessages threads = fromInbox(this, logIn(me), R.id.layout_inbox_messages, ActivityMessages.class);
		ListView list = (ListView) threads.findViewById(R.id.list_messages);
		View benchRow = row(list, other + " (ON BENCH)");
		assertTrue(shows(benchRow, "Free on Sunday"));
		assertEquals(View.VISIBLE, benchRow.findViewById(R.id.imgRight1).getVisibility());
		photoShown(benchRow);

		View gameRow = row(list, title);
		photoShown(gameRow); // my last word: still their photo
		int at = list.getPositionForView(gameRow);
		backend.answerNext("delete_message", ""); // a reply that can't be read deletes nothing
		list.getOnItemLongClickListener().onItemLongClick(list, gameRow, at, at);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waiting for the "Deleting...." progress dialog to close ensures the empty reply has been
		// handled before the count is read; otherwise the count would be checked while the request
		// is still in flight.
		waitUntil("the answer", () -> "Deleting....".equals(String.valueOf(shadowOf(ShadowDialog.getLatestDialog()).getTitle()))
				&& !ShadowDialog.getLatestDialog().isShowing());
		// Still two rows: the bench thread and the game thread.
		assertEquals(2, list.getAdapter().getCount());
		list.getOnItemLongClickListener().onItemLongClick(list, gameRow, at, at);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you really want to delete ?", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil("the thread to go", () -> list.getAdapter().getCount() == 1);
		assertFalse(post("ws/messages?user_id=" + myId).contains(title));
	}

	/**
	 * The thread list is opened while offline. Once the network is back, a LoadAllMessages run
	 * with the user id must fill the list that is already open, and the lookup of the bench row is
	 * the check.
	 */
	@Test
	public void threadsOpenedOfflineShowTheThreadsLoadedLater() throws Exception {
		String other = newUser("Ivy", "30", "F", 53.8, -1.5), me = newUser("Jo", "27", "F", 53.8, -1.5);
		String bench = ask(this, "ws/onbench_request?from_user_id=" + idOf(other) + "&to_user_id=" + idOf(me));
		post("ws/onbench_request_status?user_id=" + idOf(me) + "&request_id=" + bench + "&status=2");
		MainTabActivity tabs = logIn(me);
		offline(true);
		ActivityMessages threads = fromInbox(this, tabs, R.id.layout_inbox_messages, ActivityMessages.class);
		offline(false);
		app.startService(new Intent(app, LoadAllMessages.class).putExtra("userid", userid())); // as leaving a chat does
		runServices();
		row((ListView) threads.findViewById(R.id.list_messages), other + " (ON BENCH)");
	}

	/**
	 * Kim owns a game Sam has joined, she has accepted Sam's bench request, and Sam has written on
	 * both threads. The game chat opens from its row. A blank message sends nothing, while a real
	 * one clears the box, shows in the chat, reaches Sam's messages and yields a push for Sam's
	 * id. Sam's reply, delivered as a push while the chat is open, must show there without a
	 * notification. The thread list must then show it and redraw a recycled row correctly.
	 */
	@Test
	public void aChatLoadsAndASentMessageReachesTheOtherSideWithItsPush() throws Exception {
		String other = newUser("Sam", "30", "M", 53.8, -1.5), me = newUser("Kim", "27", "F", 53.8, -1.5);
		String oid = phoneOf(this, other), title = "Evening game " + System.nanoTime();
		String game = ask(this, "ws/game_request?game_id=" + InboxTest.game(this, idOf(me), title) + "&user_id=" + oid);
		post("ws/game_request_status?request_id=" + game + "&status=2");
		post("ws/chat_send?request_id=" + game + "&user_id=" + oid + "&type=1&message=Are%20we%20on");
		String bench = ask(this, "ws/onbench_request?from_user_id=" + oid + "&to_user_id=" + idOf(me));
		post("ws/onbench_request_status?user_id=" + idOf(me) + "&request_id=" + bench + "&status=2");
		post("ws/chat_send?request_id=" + bench + "&user_id=" + oid + "&type=4&message=Free%20on%20Sunday");
		ActivityMessages threads = fromInbox(this, logIn(me), R.id.layout_inbox_messages, ActivityMessages.class);
		ListView list = (ListView) threads.findViewById(R.id.list_messages);
		ActivityChat chat = open(list, title, ActivityChat.class);
		assertEquals(title, ((TextView) chat.findViewById(R.id.messageName)).getText().toString());
		ListView lines = (ListView) chat.findViewById(R.id.listChatMsgs);
		row(lines, "Are we on");

		// Three spaces only: no send service may be started.
		type(chat, R.id.chatBox, "   ");
		click(chat, R.id.btnSend);
		assertNull(shadowOf(app).peekNextStartedService());
		type(chat, R.id.chatBox, "Yes at six");
		click(chat, R.id.btnSend);
		// The box is emptied as soon as send is tapped, before any service runs.
		assertEquals("", ((TextView) chat.findViewById(R.id.chatBox)).getText().toString());
		runServices();
		row(lines, "Yes at six");
		Map<String, String> push = push(oid, "alert", "Message from " + me, "alert_type", Pref_Const.KEY_ALRT_TYPE_MSG);
		assertTrue(post("ws/messages?user_id=" + oid).contains("Yes at six"));
		sendAfterABrokenReply(chat, "chat_send", lines, "Costs $5 each");

		// the other side answers, and their phone sends the same push: the open chat shows it, silently
		post("ws/chat_send?request_id=" + game + "&user_id=" + oid + "&type=1&message=Great");
		// The payload of Kim's own push, with the names swapped so that it reads as sent by Sam.
		deliver(app, push.get("data").replace(me, other));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		runServices();
		row(lines, "Great");
		chat.onBackPressed();
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(chat); // the thread is read
		runServices();
		// After the pause the list reloads, and the game thread's row carries Sam's reply under
		// the game title.
		assertTrue(shows(row(list, "Great"), title));
		// the row of the unread bench thread, reused for the read one as a scrolled list does
		View benchRow = row(list, "Free on Sunday");
		assertEquals(View.VISIBLE, benchRow.findViewById(R.id.imgRight1).getVisibility());
		// getView is handed the bench row as convertView for the game thread's position. The
		// assertions that follow pass only if the adapter rewrites the text and hides imgRight1 on
		// a reused view instead of keeping what it showed before.
		list.getAdapter().getView(list.getPositionForView(row(list, "Great")), benchRow, list);
		assertTrue(shows(benchRow, "Great"));
		assertEquals(View.GONE, benchRow.findViewById(R.id.imgRight1).getVisibility());
	}

	/**
	 * Ben owns eleven teams: ten with no messages, and one named by the title alone that has a
	 * message. The row with the message shows its team and a usercount container with one child.
	 * Scrolling to the end must really scroll the list, with the first visible row past 0. The
	 * click on the last visible child then checks that a position far from the top opens the chat
	 * of the team that row names, read from the "bund" extra of the started ActivityGroupChat.
	 */
	@Test
	public void teamChatsListTheirTeamsAndARowOfTheScrolledListOpensItsChat() throws Exception {
		String me = newUser("Ben", "30", "M", 53.8, -1.5), myId = idOf(me), title = "Club " + System.nanoTime();
		for (int i = 0; i < 10; i++) {
			team(this, myId, title + " " + i);
		}
		post("ws/team_chat_send?team_id=" + team(this, myId, title) + "&user_id=" + myId + "&message=Training%20at%207");
		ActivityTeamChatList chats = fromInbox(this, logIn(me), R.id.layout_inbox_chats, ActivityTeamChatList.class);
		ListView list = (ListView) chats.findViewById(R.id.list_messages);
		View first = row(list, "Training at 7");
		assertTrue(shows(first, title));
		assertEquals(1, ((ViewGroup) first.findViewById(R.id.usercount)).getChildCount());

		// setSelection only requests the scroll; layout happens later, hence the wait on
		// getLastVisiblePosition.
		list.setSelection(list.getCount() - 1);
		waitUntil("the end of the list", () -> list.getLastVisiblePosition() == list.getCount() - 1);
		assertTrue(list.getFirstVisiblePosition() > 0);
		View last = list.getChildAt(list.getChildCount() - 1);
		String team = ((TextView) last.findViewById(R.id.msgHeading)).getText().toString();
		list.performItemClick(last, list.getCount() - 1, 0);
		assertEquals(team, next(ActivityGroupChat.class).getIntent().getBundleExtra("bund").getString("title"));
	}

	/**
	 * Max owns Rovers with Lee as a member, and he is a member of Lee's Lions. Lee's later message
	 * on Lions puts that chat above Rovers. Max's message in Rovers must show, reach the server
	 * and push to Lee with the chat alert type and the team id. Lee's answer, delivered as that
	 * push, shows in the open chat. Leaving the chat marks Rovers read and moves it to the top,
	 * while Lions keeps imgRight1. A final message under Max's own id makes the row show the user
	 * drawable instead of Lee's photo.
	 */
	@Test
	public void aTeamMessageLoadsAndReachesTheMembersWithItsPush() throws Exception {
		String other = newUser("Lee", "30", "M", 53.8, -1.5), me = newUser("Max", "27", "M", 53.8, -1.5);
		String oid = phoneOf(this, other), title = "Rovers " + System.nanoTime();
		// member returns the team id it was given, so the team is created and joined in one
		// expression.
		String team = member(oid, team(this, idOf(me), title));
		post("ws/team_chat_send?team_id=" + team + "&user_id=" + oid + "&message=Kit%20is%20red");
		String lions = member(idOf(me), team(this, oid, "Lions " + System.nanoTime()));
		post("ws/team_chat_send?team_id=" + lions + "&user_id=" + oid + "&message=Kick%20off%20at%203"); // listed first
		photo(oid);
		ActivityTeamChatList chats = fromInbox(this, logIn(me), R.id.layout_inbox_chats, ActivityTeamChatList.class);
		ListView list = (ListView) chats.findViewById(R.id.list_messages);
		ActivityGroupChat chat = open(list, title, ActivityGroupChat.class);
		ListView lines = (ListView) chat.findViewById(R.id.listChatMsgs);
		row(lines, "Kit is red");

		type(chat, R.id.chatBox, "Bring water");
		click(chat, R.id.btnSend);
		runServices();
		row(lines, "Bring water");
		// The push is matched by its alert type and by rqstid holding this team's id.
		Map<String, String> push = push(oid, "alert_type", Pref_Const.KEY_ALRT_TYPE_CHAT, "rqstid", team);
		assertTrue(post("ws/team_chat?team_id=" + team + "&user_id=" + oid).contains("Bring water"));
		sendAfterABrokenReply(chat, "team_chat_send", lines, "Subs $5 each");

		post("ws/team_chat_send?team_id=" + team + "&user_id=" + oid + "&message=On%20my%20way");
		// The payload is delivered as captured, without the name swap used in the one-to-one chat.
		deliver(app, push.get("data"));
		runServices();
		row(lines, "On my way");
		chat.onBackPressed();
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(chat); // the chat is read
		runServices();
		assertTrue(shows(row(list, "On my way"), title));
		// now first, on the row that showed the unread chat of the Lions
		assertEquals(View.GONE, row(list, "On my way").findViewById(R.id.imgRight1).getVisibility());
		assertEquals(View.VISIBLE, row(list, "Kick off at 3").findViewById(R.id.imgRight1).getVisibility());
		photoShown(row(list, "On my way"));

		// my word, from my other phone, is the last one now: their photo goes from the row
		post("ws/team_chat_send?team_id=" + team + "&user_id=" + userid() + "&message=See%20you%20there");
		// Opening and leaving the chat is what makes the list reload here.
		open(list, title, ActivityGroupChat.class).onBackPressed();
		runServices();
		ImageView photo = (ImageView) row(list, "See you there").findViewById(R.id.imageSender);
		// The sender image must be built from the R.drawable.user resource, not from a downloaded
		// bitmap.
		assertEquals(R.drawable.user, shadowOf(((BitmapDrawable) photo.getDrawable()).getBitmap()).getCreatedFromResId());
	}

	/**
	 * Ann owns Owls and Joe joins it. Tapping the parent of the chat's name header opens
	 * ActivityGroupChatInfo. That screen lists Joe as "You", names Ann as creator, and opens
	 * ActivityRequesterDetails from Ann's row with her id as "uid".
	 */
	@Test
	public void theMembersShowTheOwnerAndOpenAPlayersProfile() throws Exception {
		String other = newUser("Ann", "30", "F", 53.8, -1.5), me = newUser("Joe", "27", "M", 53.8, -1.5);
		String oid = idOf(other), title = "Owls " + System.nanoTime();
		member(idOf(me), team(this, oid, title));
		ActivityTeamChatList chats = fromInbox(this, logIn(me), R.id.layout_inbox_chats, ActivityTeamChatList.class);
		ActivityGroupChat chat = open((ListView) chats.findViewById(R.id.list_messages), title, ActivityGroupChat.class);
		((View) chat.findViewById(R.id.messageName).getParent()).performClick();
		ActivityGroupChatInfo info = next(ActivityGroupChatInfo.class);
		ListView members = (ListView) info.findViewById(R.id.listOtherMembors);
		row(members, "You");
		assertEquals("Created by " + other, ((TextView) info.findViewById(R.id.cretedBy)).getText().toString());
		assertEquals(oid, open(members, other, ActivityRequesterDetails.class).getIntent().getStringExtra("uid"));
	}

	/**
	 * Ned is a member of Ivy's team and the owner of his own. A confirmed long-press on Ivy's team
	 * leaves it: the row goes, the team chat gets a "left the team" line, my_teams drops the team,
	 * and Ivy gets a chat push for it. On his own team, an empty delete_group reply keeps the row,
	 * and a second try deletes the group.
	 */
	@Test
	public void aLongPressLeavesAMembersTeamChatOrDeletesTheOwnersGroup() throws Exception {
		String other = newUser("Ivy", "30", "F", 53.8, -1.5), me = newUser("Ned", "27", "M", 53.8, -1.5);
		String oid = phoneOf(this, other), myId = idOf(me), n = " " + System.nanoTime();
		String theirs = member(myId, team(this, oid, "Theirs" + n)), mine = team(this, myId, "Mine" + n);
		ActivityTeamChatList chats = fromInbox(this, logIn(me), R.id.layout_inbox_chats, ActivityTeamChatList.class);
		ListView list = (ListView) chats.findViewById(R.id.list_messages);

		longPressYes(list, "Theirs" + n);
		// runServices lets any service the leave started finish before the count is awaited.
		runServices();
		waitUntil("the team to go", () -> list.getAdapter().getCount() == 1);
		assertTrue(post("ws/team_chat?team_id=" + theirs + "&user_id=" + oid).contains("left the team"));
		assertFalse(post("ws/my_teams?user_id=" + myId).contains("Theirs" + n));
		push(oid, "alert_type", Pref_Const.KEY_ALRT_TYPE_CHAT, "rqstid", theirs);

		backend.answerNext("delete_group", "<response></response>");
		longPressYes(list, "Mine" + n);
		// The progress dialog closing means the empty reply has been handled; the row count means
		// something only after that.
		waitUntil("the reply", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
				&& !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, list.getAdapter().getCount());
		longPressYes(list, "Mine" + n);
		waitUntil("the group to go", () -> list.getAdapter().getCount() == 0);
		// The trailing "<" makes the id match whole: for id 12, "<team_id>12<" is not found in
		// "<team_id>123</team_id>".
		assertFalse(post("ws/my_teams?user_id=" + myId).contains("<team_id>" + mine + "<"));
	}

	/**
	 * Fay belongs to Gus's team. With the chat open, Gus deletes the group on the server, and
	 * Fay's next send must hide the messages and show the owner-deleted notice. With no active
	 * network, a confirmed long-press must toast "Network Error" and keep the row.
	 */
	@Test
	public void aDeletedGroupOrNoNetworkIsToldToTheUser() throws Exception {
		String other = newUser("Gus", "30", "M", 53.8, -1.5), me = newUser("Fay", "27", "F", 53.8, -1.5);
		String oid = idOf(other), title = "Gone " + System.nanoTime();
		String team = member(idOf(me), team(this, oid, title));
		ActivityTeamChatList chats = fromInbox(this, logIn(me), R.id.layout_inbox_chats, ActivityTeamChatList.class);
		ListView list = (ListView) chats.findViewById(R.id.list_messages);
		ActivityGroupChat chat = open(list, title, ActivityGroupChat.class);
		post("ws/delete_group?owner_id=" + oid + "&team_id=" + team);
		type(chat, R.id.chatBox, "Anyone");
		click(chat, R.id.btnSend);
		runServices();
		TextView gone = (TextView) chat.findViewById(R.id.no_msg);
		waitUntil("the notice", () -> gone.getVisibility() == View.VISIBLE);
		assertEquals("Group deleted by team owner ! Sorry", gone.getText().toString());
		assertEquals(View.GONE, chat.findViewById(R.id.listChatMsgs).getVisibility());

		// No active network is set through the ConnectivityManager shadow, so the app's network
		// check fails before any request.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		longPressYes(list, title);
		assertEquals("Network Error", toast());
		assertEquals(1, list.getAdapter().getCount());
	}

	/** A send whose reply has no value shows nothing; then a message with a dollar sign goes as typed. */
	private void sendAfterABrokenReply(Activity chat, String ws, ListView lines, String text) throws Exception {
		// answerNext affects only the next call to that endpoint, so "Lost" meets the empty reply
		// and the following send reaches the real backend.
		backend.answerNext(ws, "<response></response>");
		type(chat, R.id.chatBox, "Lost");
		click(chat, R.id.btnSend);
		runServices();
		Thread.sleep(300); // the reply arrives meanwhile
		// Idling runs the main looper so the empty reply is handled before the next message is
		// typed.
		idleFor(10);
		type(chat, R.id.chatBox, text);
		click(chat, R.id.btnSend);
		runServices();
		// The row is found only if the dollar sign survived sending and reloading unchanged.
		row(lines, text);
	}

	/** The other player joins the team, as its owner accepts on their phone; returns the team id. */
	private String member(String player, String team) {
		// ask posts the join request and returns its request id. Setting status 2 on that id makes
		// the player a member, as the tests that later find the team in the player's lists rely
		// on.
		post("ws/team_request_status?request_id=" + ask(this, "ws/team_request?user_id=" + player + "&team_id=" + team) + "&status=2");
		return team;
	}

	/** The player's photo, uploaded as their phone does it. */
	private void photo(String uid) throws Exception {
		// The multipart/form-data body is written by hand with boundary b0: each part opens with
		// "--b0", and the body ends with "--b0--". The file is the app's own user.png read from
		// the source tree, so the path assumes the project directory is the working directory.
		HttpURLConnection c = (HttpURLConnection) new URL(app.getString(R.string.server_url) + "ws/upload_image").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
		String part = "--b0\r\nContent-Disposition: form-data; name=";
		try (OutputStream o = c.getOutputStream()) {
			o.write((part + "\"user_id\"\r\n\r\n" + uid + "\r\n" + part + "\"userfile\"; filename=\"p.png\"\r\n\r\n").getBytes());
			o.write(Files.readAllBytes(Paths.get("src/main/res/drawable/user.png")));
			o.write("\r\n--b0--\r\n".getBytes());
		}
		// Reading the response forces the request to be sent and completed before the test goes
		// on.
		c.getInputStream().close();
	}

	/** The row's picture becomes a photo from the server, not the stand-in. */
	private static void photoShown(View row) {
		// The uploaded file is the same image as R.drawable.user, so its pixels cannot tell the
		// two apart. Robolectric reports -1 as the resource id of a bitmap not decoded from a
		// resource, and that marks one decoded from downloaded bytes.
		ImageView v = (ImageView) row.findViewById(R.id.imageSender);
		waitUntil("the photo", () -> v.getDrawable() instanceof BitmapDrawable
				&& shadowOf(((BitmapDrawable) v.getDrawable()).getBitmap()).getCreatedFromResId() == -1);
	}

	/**
	 * The row's position is passed as both position and id. next returns the screen the click
	 * started, typed as requested.
	 */
	private <T extends Activity> T open(ListView list, String text, Class<T> screen) {
		View r = row(list, text);
		int at = list.getPositionForView(r);
		list.performItemClick(r, at, at);
		return next(screen);
	}

	/**
	 * The long-click listener is called directly, and then Yes is tapped on the newest alert
	 * dialog. Only 100 ms of idling follow, so callers must wait for network results or run
	 * services themselves.
	 */
	private static void longPressYes(ListView list, String text) {
		View r = row(list, text);
		int at = list.getPositionForView(r);
		list.getOnItemLongClickListener().onItemLongClick(list, r, at, at);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleFor(100);
	}
}
