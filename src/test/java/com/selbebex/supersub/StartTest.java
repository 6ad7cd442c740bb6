/*
 * Robolectric tests of the launcher start, where AppStart.launch returns the activity the splash
 * hands on to. Logged out, that activity is ActivityLogin. Signed in, it is the tab host with five
 * tabs on tab1, whose profile loads the registered first name. Back on the tabs asks for
 * confirmation before finishing.
 */
package com.selbebex.supersub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.FragmentTabHost;
import android.widget.TextView;

import com.selbebex.supersub.host.AppStart;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app's start from the launcher: the splash hands on to login or to the tabs. */
public class StartTest extends AppTest {

	@Test
	public void loggedOutStartShowsLogin() throws Exception {
		Activity shown = AppStart.launch(app);
		assertTrue(shown instanceof ActivityLogin);
	}

	@Test
	public void signedInStartShowsTheProfileTab() throws Exception {
		String id = AppStart.register(app, "Kim", "F");
		AppStart.signIn(app, id);
		Activity shown = AppStart.launch(app);
		FragmentTabHost tabs = (FragmentTabHost) shown.findViewById(android.R.id.tabhost);
		assertEquals(5, tabs.getTabWidget().getTabCount());
		assertEquals("tab1", tabs.getCurrentTabTag());
		waitUntil("profile", () -> ((TextView) shown.findViewById(R.id.ed_prof_firstname)).getText().toString().equals("Kim"));
	}

	@Test
	public void backOnTheTabsAsksBeforeExiting() throws Exception {
		AppStart.signIn(app, AppStart.register(app, "Ned", "M"));
		Activity tabs = AppStart.launch(app);
		// The first back is answered No, and the tabs stay open; the second is answered Yes, and
		// they finish.
		tabs.onBackPressed();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Do you want to exit?", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idleFor(10);
		assertFalse(tabs.isFinishing());
		tabs.onBackPressed();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleFor(10);
		assertTrue(tabs.isFinishing());
	}
}
