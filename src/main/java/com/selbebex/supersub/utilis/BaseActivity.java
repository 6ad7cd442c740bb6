/*
 * Keeps the app's small persistent state in several private SharedPreferences files, one per
 * group: user details, login flags, age band, which screen is in front, open chat ids, team and
 * on-bench values, and inbox marks. Each getter and setter pair only picks the file and forwards
 * to one of four private helpers that read or write a String or a boolean; the age pair works on
 * an int directly. Nothing is cached, so a value written from one component is read back by any
 * other through the same key and file.
 */
package com.selbebex.supersub.utilis;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Base of the app's screens. The preference helpers are static because adapters, services and
 * receivers use them too; each group of values has its own preferences file.
 */
public class BaseActivity extends FragmentActivity {

	/** Set up by SuperSub when the app starts. */
	public static ImageLoader imageLoader;

	/**
	 * These two file names are local to this class, while every other group's file name comes from
	 * Pref_Const; the on-bench and team-join string values live only in these files.
	 */
	private static final String PREF_ONBENCH = "supersub_pref_onbench";
	private static final String PREF_TEAMJOIN = "supersub_pref_teamjoin";

	/**
	 * Null or empty input is rejected before the pattern runs, so the matcher never sees null;
	 * anything else must match the platform's e-mail pattern in full, so "bo.mail.test", with no
	 * '@', fails.
	 */
	public static boolean isValidEmail(CharSequence target) {
		return !TextUtils.isEmpty(target)
				&& Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	public static void debugThrowable(Throwable t) {
		// Passing the throwable as the third argument makes Log append its stack trace; the tag
		// "sub" is the same one the other helpers log under.
		Log.d("sub", "error: " + t, t);
	}

	public static void debugResponse(String response) {
		Log.d("sub", "response: " + response);
	}

	/**
	 * A missing key reads as "", so a caller cannot tell a value that was never set from one saved
	 * as empty.
	 */
	private static String readString(String file, String key, Context context) {
		SharedPreferences pref = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		return pref.getString(key, "");
	}

	private static void saveString(String file, String key, String value, Context context) {
		SharedPreferences.Editor edit = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
		edit.putString(key, value);
		// commit() writes to disk on the calling thread before returning; its boolean result is
		// not checked.
		edit.commit();
	}

	private static boolean readBoolean(String file, String key, Context context) {
		SharedPreferences pref = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		// A missing key reads as false, so every flag and mark starts off until it is set to true.
		return pref.getBoolean(key, false);
	}

	private static void saveBoolean(String file, String key, boolean value, Context context) {
		SharedPreferences.Editor edit = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
		edit.putBoolean(key, value);
		edit.commit();
	}

	// user details: userid, user_name, user_email, user_fname, user_photo, gender, ...
	public static String getpreference(String key, Context context) {
		return readString(Pref_Const.TAG_PREFERENCE_NAME, key, context);
	}

	public static void setpreference(String key, String value, Context context) {
		saveString(Pref_Const.TAG_PREFERENCE_NAME, key, value, context);
	}

	// login, fb_login, show_tut
	public static boolean getpreference_login(String key, Context context) {
		return readBoolean(Pref_Const.TAG_PREFERENCE_L_STA, key, context);
	}

	public static void setpreference_login(String key, boolean value, Context context) {
		saveBoolean(Pref_Const.TAG_PREFERENCE_L_STA, key, value, context);
	}

	// under_over: Pref_Const.TAG_OVER16 or TAG_UNDER16, 0 before the first login
	public static int getpreferenceAge(String key, Context context) {
		// Unlike the other groups this one stores an int, read with 0 as the default.
		return context.getSharedPreferences(Pref_Const.TAG_PREFERENCE_AGE,
				Context.MODE_PRIVATE).getInt(key, 0);
	}

	public static void setpreferenceAge(String key, int value, Context context) {
		SharedPreferences.Editor edit = context.getSharedPreferences(
				Pref_Const.TAG_PREFERENCE_AGE, Context.MODE_PRIVATE).edit();
		edit.putInt(key, value);
		// Written with commit(), like the String and boolean helpers.
		edit.commit();
	}

	// which screen is in front (onpush, chatactivity, msgactivity, inboxActivity, ...)
	public static boolean getpreference4Activity(String key, Context context) {
		// The flag for a screen stays true until that screen sets it back to false; nothing here
		// clears it.
		return readBoolean(Pref_Const.TAG_PREFERENCE_ACTIVITY, key, context);
	}

	public static void setpreference4Activity(String key, boolean value, Context context) {
		saveBoolean(Pref_Const.TAG_PREFERENCE_ACTIVITY, key, value, context);
	}

	// the request id of the chat that is open, per request kind
	public static String getpreference_game(String key, Context context) {
		return readString(Pref_Const.TAG_PREFERENCE_GAME, key, context);
	}

	public static void setpreference_game(String key, String value, Context context) {
		saveString(Pref_Const.TAG_PREFERENCE_GAME, key, value, context);
	}

	public static String getpreference_team(String key, Context context) {
		return readString(Pref_Const.TAG_PREFERENCE_TEAM, key, context);
	}

	public static void setpreference_team(String key, String value, Context context) {
		saveString(Pref_Const.TAG_PREFERENCE_TEAM, key, value, context);
	}

	public static String getpreference_onbench(String key, Context context) {
		// Read from the local PREF_ONBENCH file, not a Pref_Const one.
		return readString(PREF_ONBENCH, key, context);
	}

	public static void setpreference_onbench(String key, String value, Context context) {
		saveString(PREF_ONBENCH, key, value, context);
	}

	public static String getpreference_teamjoin(String key, Context context) {
		// Read from the local PREF_TEAMJOIN file; the boolean team-join inbox marks below use a
		// different, Pref_Const file.
		return readString(PREF_TEAMJOIN, key, context);
	}

	public static void setpreference_teamjoin(String key, String value, Context context) {
		saveString(PREF_TEAMJOIN, key, value, context);
	}

	// inbox marks: isIconOn, isIconRemoved, request, msg_inbx, chat and one per request id
	public static boolean getpreference_inbox_game(String key, Context context) {
		// The four inbox groups share key names such as the request id, but each group has its own
		// file, so the same key in the game and team groups is two separate marks.
		return readBoolean(Pref_Const.TAG_PREFERENCE_INBX_GME, key, context);
	}

	public static void setpreference_inbox_game(String key, boolean value, Context context) {
		saveBoolean(Pref_Const.TAG_PREFERENCE_INBX_GME, key, value, context);
	}

	public static boolean getpreference_inbox_team(String key, Context context) {
		return readBoolean(Pref_Const.TAG_PREFERENCE_INBX_TEAM, key, context);
	}

	public static void setpreference_inbox_team(String key, boolean value, Context context) {
		saveBoolean(Pref_Const.TAG_PREFERENCE_INBX_TEAM, key, value, context);
	}

	public static boolean getpreference_inbox_teamJoin(String key, Context context) {
		return readBoolean(Pref_Const.TAG_PREFERENCE_INBX_TEAMJOIN, key, context);
	}

	public static void setpreference_inbox_teamJoin(String key, boolean value, Context context) {
		saveBoolean(Pref_Const.TAG_PREFERENCE_INBX_TEAMJOIN, key, value, context);
	}

	public static boolean getpreference_inbox_onbench(String key, Context context) {
		return readBoolean(Pref_Const.TAG_PREFERENCE_INBX_ONBENCH, key, context);
	}

	public static void setpreference_inbox_onbench(String key, boolean value, Context context) {
		saveBoolean(Pref_Const.TAG_PREFERENCE_INBX_ONBENCH, key, value, context);
	}
}
