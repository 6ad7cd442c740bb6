// Stand-in for the Facebook SDK 3.x Request (the real SDK is not available here):
// the "me" request answers, on the main thread, with the user the open Session signed in.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final GraphUserCallback callback;

	private Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback == null) {
					return;
				}
				if (session != null && session.isOpened() && session.user != null) {
					callback.onCompleted(session.user, new Response(null));
				} else {
					callback.onCompleted(null, new Response(new Exception("Session is not open")));
				}
			}
		});
	}
}
