// Stand-in for the Facebook SDK 3.x Session (the real SDK is not available here).
// Login signs in the person named by the system property "facebook.user" =
// "id,first_name,last_name,gender,birthday", read when the login is asked for;
// without it the login fails (CLOSED_LOGIN_FAILED). Callbacks come later on the main thread.
// A sign-in also starts PictureServer, which answers for that person's Facebook picture.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settles each login in one task posted to the main looper, with no login screen or access token,
 * unlike the Facebook SDK, whose login goes through Facebook's own login dialog or app.
 */
public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		/**
		 * Ignores the permissions, where the SDK asks the person for them at login.
		 */
		public OpenRequest setPermissions(List<String> permissions) {
			return this;
		}

		/**
		 * Ignores the behavior, where the SDK uses it to choose how the login is shown.
		 */
		public OpenRequest setLoginBehavior(SessionLoginBehavior behavior) {
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	private static Session activeSession;
	// callbacks of UiLifecycleHelper: they follow whichever session is active
	static final List<StatusCallback> followers = new ArrayList<StatusCallback>();

	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state = SessionState.CREATED;
	GraphUser user;

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity);
		setActiveSession(session);
		session.openForRead(new OpenRequest(activity).setCallback(callback));
		return session;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public void openForRead(OpenRequest request) {
		if (request != null && request.callback != null && !callbacks.contains(request.callback)) {
			callbacks.add(request.callback);
		}
		final GraphUser found = userFromSetting();
		state = SessionState.OPENING;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (state != SessionState.OPENING) {
					return;
				}
				if (found != null) {
					PictureServer.start();
					user = found;
					state = SessionState.OPENED;
					Log.d("sub", "facebook stand-in: opened for " + found.getId());
					notifyState(state, null);
				} else {
					state = SessionState.CLOSED_LOGIN_FAILED;
					Log.d("sub", "facebook stand-in: login failed, facebook.user not set");
					notifyState(state, new Exception("Log in attempt failed."));
				}
			}
		});
	}

	/**
	 * Always returns false and ignores the result, while the SDK's Session uses a login activity's
	 * result to finish the pending login.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void closeAndClearTokenInformation() {
		user = null;
		state = SessionState.CLOSED;
		final List<StatusCallback> all = listeners();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (StatusCallback c : all) {
					c.call(Session.this, SessionState.CLOSED, null);
				}
			}
		});
	}

	private List<StatusCallback> listeners() {
		List<StatusCallback> all = new ArrayList<StatusCallback>(callbacks);
		if (this == activeSession) {
			for (StatusCallback c : followers) {
				if (!all.contains(c)) {
					all.add(c);
				}
			}
		}
		return all;
	}

	private void notifyState(SessionState st, Exception exception) {
		for (StatusCallback c : listeners()) {
			c.call(this, st, exception);
		}
	}

	private static GraphUser userFromSetting() {
		String setting = System.getProperty("facebook.user");
		if (setting == null || setting.trim().length() == 0) {
			return null;
		}
		String[] names = { "id", "first_name", "last_name", "gender", "birthday" };
		String[] parts = setting.split(",", -1);
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i < names.length; i++) {
				if (i < parts.length && parts[i].trim().length() > 0) { // Facebook leaves out what isn't shared
					json.put(names[i], parts[i].trim());
				}
			}
		} catch (JSONException e) {
			return null;
		}
		return new GraphUser(json);
	}
}
