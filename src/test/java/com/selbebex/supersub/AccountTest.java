package com.selbebex.supersub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selbebex.supersub.utilis.BaseActivity;

import org.junit.Test;

/** Account jobs: log in, Facebook, register, forgot password, deep link, settings. */
public class AccountTest extends AppTest {

	@Test
	public void logInReachesTheTabsAndSubscribesTheChannel() throws Exception {
		String user = newUser("Lia", "22", "F", 53.8, -1.5);
		MainTabActivity tabs = logIn(user);
		assertTrue(BaseActivity.getpreference_login("login", app));
		String id = userid();
		waitUntil("channel", () -> backend.installations().toString().contains("user_id_" + id));
		assertEquals("tab1", ((android.support.v4.app.FragmentTabHost) tabs.findViewById(android.R.id.tabhost)).getCurrentTabTag());
	}
}
