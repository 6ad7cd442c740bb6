/*
 * Collects the app's shared helpers: the web service addresses, network and location checks, photo
 * files, sharing, device ids and push payloads. The address fields stay null until setServer()
 * fills them in from a single server root. An instance wraps a Context for work that needs one,
 * such as toasts, dialogs, assets and starting other screens, while the static helpers take the
 * Context as an argument. createFile works together with InternalStorageContentProvider so a photo
 * has somewhere to go even without external storage.
 */
package com.selbebex.supersub.utilis;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.parse.ParseInstallation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Utilities {

	/*
	 * The web service. Every address starts with the server that the setting
	 * R.string.server_url names; SuperSub hands it to setServer() when the app
	 * starts. test_... tokens are filled in by ContentReplace; an address that
	 * ends with '=' gets its value appended.
	 */
	public static String parentURL, URL_Login_fb, URL_ForgotPass, URL_Profile,
			URL_REQSTR_DETAIL, URL_UploadImage, URL_PlayerOptions,
			URL_GamesAdded, URL_GameDetail, URL_GameRequest, URL_Change_Status,
			URL_FindGames, URL_MYTeams, URL_DEL_TEAM, URL_upload_team_logo,
			URL_Find_Team, URL_TeamJoinRequest, URL_MatchRequest,
			URL_TeamJoinChangeStatus, URL_MatchRequestStatus, URL_ONBench,
			URL_OnBenchUpdate, URL_ONBench_Search, URL_ONBench_Request,
			URL_ONBench_chnageStatus, URL_All_Requests, URL_declined_Requests,
			URL_AllMessages, URL_DeleteMSg, URL_chatGetAll, URL_chatSend,
			URL_TeamMessages, URL_GetEachTeamMsg, URL_SendTeamMSg,
			URL_DeleteGroup, URL_DelExitGroup, URL_AllRegions;

	/**
	 * Has to run before any address field is read, since all of them are null until then. The
	 * server value is joined as text, so it must end in '/': a server S gives parentURL S +
	 * "ws/action", and URL_MYTeams S + "ws/my_teams?user_id=".
	 */
	public static void setServer(String server) {
		String ws = server + "ws/";
		parentURL = ws + "action";
		URL_Login_fb = ws + "login_fb?fbid=test_fbid&object_id=test_objid&device_id=test_devId";
		// Ends with '=', so the caller appends the e-mail address directly.
		URL_ForgotPass = ws + "forgot_password?email=";
		URL_Profile = ws + "profile?user_id=test_userid&object_id=test_instid&device_id=test_devid&channel=test_channel";
		URL_REQSTR_DETAIL = ws + "user_detail?user_id=";
		URL_UploadImage = ws + "upload_image";
		URL_PlayerOptions = ws + "player_options";
		URL_GamesAdded = ws + "my_games?user_id=";
		URL_GameDetail = ws + "game_detail?game_id=";
		URL_GameRequest = ws + "game_request?game_id=test_gid&user_id=test_uid";
		// Reuses the test_gid and test_uid tokens for the request id and status, so the code that
		// fills this address replaces those two tokens.
		URL_Change_Status = ws + "game_request_status?request_id=test_gid&status=test_uid";
		URL_FindGames = ws + "find_games?location=test_location&age_option=test_option&user_id=test_uid&radius=test_radius&latitude=test_lati&longitude=test_longi&gender=test_gender";
		URL_MYTeams = ws + "my_teams?user_id=";
		// This token is written testid, without an underscore, and the user id is appended after
		// the final '='.
		URL_DEL_TEAM = ws + "delete_team?team_id=testid&user_id=";
		URL_upload_team_logo = ws + "upload_team_logo";
		URL_Find_Team = ws + "find_teams?location=test_location&user_id=test_uid&radius=test_radius&latitude=test_lati&longitude=test_longi&gender=test_gender";
		URL_TeamJoinRequest = ws + "team_request?user_id=test_uid&team_id=test_teamid";
		URL_MatchRequest = ws + "match_request?from_user_id=test_from_uid&to_user_id=test_to_uid&from_team_id=test_from_teamid&to_team_id=test_to_teamid";
		URL_TeamJoinChangeStatus = ws + "team_request_status?request_id=test_reqstid&status=test_status";
		URL_MatchRequestStatus = ws + "match_request_status?user_id=test_uid&request_id=test_reqstid&status=test_status";
		URL_ONBench = ws + "onbench?user_id=";
		URL_OnBenchUpdate = ws + "onbench_update?day=test_day&user_id=test_uid&start_time=test_starttime&end_time=test_endtime&availability=test_availability";
		URL_ONBench_Search = ws + "onbench_search?user_id=test_uid&latitude=test_lati&longitude=test_lngi&radius=test_radius&day=test_day&time=test_time";
		URL_ONBench_Request = ws + "onbench_request?from_user_id=test_fromuid&to_user_id=test_touid";
		URL_ONBench_chnageStatus = ws + "onbench_request_status?user_id=test_uid&request_id=test_reqstid&status=test_status";
		URL_All_Requests = ws + "requests?user_id=";
		URL_declined_Requests = ws + "declined_requests?user_id=";
		URL_AllMessages = ws + "messages?user_id=";
		URL_DeleteMSg = ws + "delete_message?user_id=test_uid&request_id=test_rqstid&type=";
		URL_chatGetAll = ws + "chat?request_id=test_requestid&user_id=test_userid&type=test_type";
		URL_chatSend = ws + "chat_send?request_id=test_requestid&user_id=test_userid&type=test_type&message=test_message";
		URL_TeamMessages = ws + "team_chats?user_id=";
		URL_GetEachTeamMsg = ws + "team_chat?team_id=test_teamid&user_id=test_uid";
		URL_SendTeamMSg = ws + "team_chat_send?team_id=test_teamid&user_id=test_uid&message=test_msg";
		URL_DeleteGroup = ws + "delete_group?owner_id=test_ownerid&team_id=test_teamid";
		URL_DelExitGroup = ws + "exit_group?user_id=test_uid&team_id=test_teamid";
		URL_AllRegions = ws + "regions";
	}

	private Context _context;

	public Utilities(Context context) {
		// The context is kept for the life of this object; dialogs and startActivity below run on
		// it.
		this._context = context;
	}

	public boolean isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) _context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null service or no active network both give false; being connected does not mean the
		// web service answers.
		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				return true;
			}
		}
		return false;
	}

	public void showToastMessage(String message) {
		Toast.makeText(_context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Location is off: offers the system location settings.
	 */
	public void showSettingsAlert() {
		// The dialog is built on the stored context, so this instance has to be made with an
		// Activity for the dialog to show.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(_context);
		alertDialog.setTitle("GPS settings");
		alertDialog.setMessage("GPS is not enabled. Do you want to go to the settings menu?");
		alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Only opens the system location settings; when the user comes back, the caller
				// has to build a new GPSTracker to see the change, because GPSTracker reads the
				// providers once.
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				_context.startActivity(intent);
			}
		});
		alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialog.show();
	}

	public Typeface fontRoboto() {
		// Loads the font from the assets on every call, so callers that style many views should
		// keep the result.
		return Typeface.createFromAsset(_context.getAssets(), "fonts/Roboto-Regular.ttf");
	}

	/**
	 * The file a picked or taken photo goes to before it is cropped. Without external storage it
	 * is the file that InternalStorageContentProvider serves to the camera.
	 */
	public static File createFile(Context context) {
		File dir = null;
		// The external app folder is used only while storage is mounted; getExternalFilesDir can
		// still return null, and that case falls through to the internal folder too.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = context.getExternalFilesDir(null);
		}
		if (dir == null) {
			dir = context.getFilesDir();
		}
		// On the internal path this is the same file that InternalStorageContentProvider opens.
		return new File(dir, InternalStorageContentProvider.TEMP_PHOTO_FILE_NAME);
	}

	/**
	 * Writes the bitmap as a JPEG for upload and returns the file.
	 */
	public File bimapTofile(Bitmap bitmap) throws IOException {
		// The name is fixed, so each call overwrites the previous upload file in the cache folder.
		File f = new File(_context.getCacheDir(), "supersub_upload.jpg");
		f.createNewFile();
		FileOutputStream fos = new FileOutputStream(f);
		// JPEG at quality 90, on a 0 to 100 scale, is written into the stream before flush and
		// close.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
		fos.flush();
		fos.close();
		Log.d("sub", "bitmap written to " + f);
		return f;
	}

	public void shareGame(String title, String location, String date, String time) {
		// The shared text is the fixed first line, then the title, the location, and "D at T" from
		// the date and time; for example, date D and time T end the text with "D at T".
		String text = "Come and play in my game on Super Sub!\n" + title + "\n"
				+ location + "\n" + date + " at " + time;
		share(title, text);
	}

	public void shareTeam(String title, String location) {
		// The title and location share one line, separated by a comma, with the fixed
		// Pref_Const.SEND_MSG text below.
		String text = title + ", " + location + "\n" + Pref_Const.SEND_MSG;
		share(title, text);
	}

	private void share(String subject, String text) {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
		// Wrapping the send intent in a chooser shows the app list each time, not a remembered
		// default.
		_context.startActivity(Intent.createChooser(sharingIntent, "Share via"));
	}

	public static String installationID() {
		// The id of this device's Parse installation, the same record whose channels the push
		// subscriptions live on.
		return ParseInstallation.getCurrentInstallation().getInstallationId();
	}

	public static String secureIdAndroid(Context context) {
		// The platform's ANDROID_ID for this device, as a string.
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	public static void removeAllNotifications(Context context) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels every notification this app has posted, not only those of one kind.
		manager.cancelAll();
	}

	/*
	 * Push payloads. RecivePush reads alert, alert_type, rqstid and msg_type from every push, so
	 * all four are always there.
	 */
	public static JSONObject returnJsonObject(String alert, String alertType, String rqstid) {
		// Plain alerts get msg_type "", so the receiver still finds the key.
		return pushData(alert, alertType, rqstid, "");
	}

	public static JSONObject returnJsonObject_chat(String alert, String alertType,
			String rqstid, String msgType) {
		return pushData(alert, alertType, rqstid, msgType);
	}

	public static JSONObject returnJsonObject_ChangeSta(String alert, String alertType,
			String rqstid, String msgType) {
		return pushData(alert, alertType, rqstid, msgType);
	}

	private static JSONObject pushData(String alert, String alertType, String rqstid,
			String msgType) {
		// With org.json, putting a null value removes the key instead of storing null, so callers
		// have to pass non-null strings for all four keys to be present.
		JSONObject data = new JSONObject();
		try {
			data.put("alert", alert);
			data.put("alert_type", alertType);
			data.put("rqstid", rqstid);
			data.put("msg_type", msgType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}
}
