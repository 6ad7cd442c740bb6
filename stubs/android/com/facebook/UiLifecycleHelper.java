// Stand-in for the Facebook SDK 3.x UiLifecycleHelper (the real SDK is not available here):
// keeps an active Session and forwards its state changes to the given callback while resumed.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class UiLifecycleHelper {
	private final Activity activity;
	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
		if (Session.getActiveSession() == null) {
			Session.setActiveSession(new Session(activity));
		}
	}

	public void onResume() {
		if (callback != null && !Session.followers.contains(callback)) {
			Session.followers.add(callback);
		}
	}

	public void onPause() {
		Session.followers.remove(callback);
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		Session.followers.remove(callback);
	}
}
