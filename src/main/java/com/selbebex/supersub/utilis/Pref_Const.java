/*
 * Shared keys and codes: SharedPreferences file names, intent and bundle extra keys, XML element
 * names read from server replies, type and alert codes held as Strings, activity request codes,
 * tab indexes and share texts. Fields declared final are compile-time constants. The non-final
 * static Strings, such as KEY_FILTER and the preference names, are read at runtime and cannot
 * serve as switch case labels.
 */
package com.selbebex.supersub.utilis;

public class Pref_Const {

	public static String TAG_SD_URI = "file://";
	public static String TAG_PREFERENCE_NAME = "supersub_pref";
	public static String TAG_PREFERENCE_AGE = "supersub_pref_age";
	public static String TAG_PREFERENCE_L_STA = "supersub_pref_L";
	/**
	 * Age-group codes as ints, 1 for over 16 and 2 for under 16, kept distinct so that a single
	 * stored int tells the two apart.
	 */
	public static final int TAG_OVER16 = 1;
	public static final int TAG_UNDER16 = 2;

	/**
	 * TAG_UNAME and TAG_EMAIL hold the same text as TAG_LOGIN_UNAME and TAG_LOGIN_EMAIL, but they
	 * are separate fields, so editing one leaves the other unchanged.
	 */
	public final static String TAG_UNAME = "user_name";
	public final static String TAG_FNAME = "user_fname";
	public final static String TAG_EMAIL = "user_email";
	public final static String TAG_PASSWORD = "password";

	public static final String TAG_LOGIN = "login";
	public static final String TAG_FB_LOGIN = "fb_login";
	public static final String TAG_FB_REG = "fb_register";

	// constants for login response data
	public static final String TAG_LOGIN_FNAME = "first_name";
	public static final String TAG_LOGIN_LNAME = "last_name";
	public static final String TAG_LOGIN_GENDER = "gender";
	public static final String TAG_LOGIN_LOCATION = "location";
	public static final String TAG_LOGIN_AGE = "user_age";
	public static final String TAG_LOGIN_BIO = "bio";
	public static final String TAG_LOGIN_UNAME = "user_name";
	public static final String TAG_LOGIN_PASS = "user_password";
	public static final String TAG_LOGIN_EMAIL = "user_email";
	public static final String TAG_LOGIN_PH = "user_phone";
	public static final String TAG_LOGIN_STA = "user_status";
	public static final String TAG_LOGIN_REGIONID = "region_id";
	public static final String TAG_LOGIN_ALLREGIONS = "allregions";
	public static final String TAG_LOGIN_UID = "user_id";
	public static final String TAG_LOGIN_UPHOTO = "user_photo";
	public static final String TAG_TITLE_LOGIN = "result";

	/**
	 * Same text as the extra key that TeamRefresh reads through a string literal, so the two must
	 * stay equal for the service to receive its user id.
	 */
	public static final String TAG_UID = "userid";
	public static final String TAG_TITLE = "game";

	public static final String TAG_ALRT = "alert";
	public static final String TAG_AGE = "under_over";
	public static final String TAG_GENDER = "gender";
	public static final String TAG_MALE = "M";
	public static final String TAG_FEMALE = "F";
	public static final String TAG_INC_DEC = "inc_dec";

	public static final String TAG_RECEVR = "selector";
	public static String TAG_PREFERENCE_ACTIVITY = "supersub_pref_activity";
	public static String TAG_PREFERENCE_TEAM = "supersub_pre_game";
	public static String TAG_PREFERENCE_GAME = "supersub_pre_team";
	public static final String TAG_USER_PHOTO = "user_photo";

	public static final String TAG_BUNDLE = "bund";
	/**
	 * Activity request codes 1, 2 and 3 must stay distinct so that a result can be matched to the
	 * request that started it.
	 */
	public static final int REQUEST_CODE_GALLERY = 0x1;
	public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
	public static final int REQUEST_CODE_CROP_IMAGE = 0x3;
	public static final String TAG_PARSE_INSID = "installationId";
	public static final String TAG_PARSE_CHNL = "channels";

	public static final String TAG_PARSE_DEVICE_TYPE = "deviceType";

	public static final String TAG_PARSEID = "parseid";
	public static final String TAG_RQSTID = "rqstid";
	public static final String TAG_PRSE_REG = "user_id_";

	public static String SEND_MSG = "I've just created a team on Super Sub. Come & join!\nhttp://www.teamapp.example/";
	public static final String SEND_FB_INVITE = "I\u2019m playing more football through Super Sub. Come and join me.";

	/**
	 * Type codes: game 1, team 2, match 3, on-bench 4. TAG_ACCEPT and TAG_DECLINE reuse 2 and 3,
	 * so a bare value means nothing without the field it came from.
	 */
	public static final String TAG_ONBENCH_TYPE = "4";
	public static final String TAG_TEAM_TYPE = "2";
	public static final String TAG_MATCH_TYPE = "3";
	public static final String TAG_GAME_TYPE = "1";
	public static final String TAG_ACCEPT = "2";
	public static final String TAG_DECLINE = "3";
	/**
	 * Held as a String, the type that ContentReplace's radius parameters take.
	 */
	public static final String TAG_RADIUS = "100";
	public static final int TAG_REQST = 7;

	public static final String TAG_MSG_TYPE = "msg_type";
	/**
	 * Alert codes as Strings, grouped by hundreds: 100 to 103 are default, request, accept and
	 * decline, 201 is message and 301 is chat. Compare them with equals, not ==.
	 */
	public static final String KEY_DEFAULT_ALERT = "100";
	public static final String KEY_ALRT_TYPE_RQST = "101";
	public static final String KEY_ALRT_TYPE_ACEPT = "102";
	public static final String KEY_ALRT_TYPE_DECLINE = "103";

	public static final String KEY_ALRT_TYPE_MSG = "201";
	public static final String KEY_ALRT_TYPE_CHAT = "301";

	public static final String TAG_ALRT_TYPE = "alert_type";

	public static final String KEY_ALRT_ONBENCH = "Super Sub Request";

	public static final String KEY_ALRT_MATCH = "Match Request - ";

	public static final String KEY_ALRT_TEAM = "Request to join team - ";
	public static final String KEY_ALRT_GAME = "Request to join game - ";

	public static final String KEY_INBX_MSG = "msg_inbx";
	public static final String KEY_INBX_CHT = "chat";
	public static final String KEY_INBX_RQ = "request";

	/**
	 * Distinct ints 400 and 401, apart from the request codes 1 to 3 above.
	 */
	public static final int KEY_RECEVER_CNT = 400;
	public static final int KEY_FINS_ACTIVITY = 401;
	/**
	 * Non-final prefix. TeamRefresh appends .ACTION_REFRSH_TEAM to it when broadcasting, so
	 * changing it changes that action for every receiver built from the same field.
	 */
	public static String KEY_FILTER = "com.selbebex.supersub";

	public static String TAG_PREFERENCE_INBX_GME = "supersub_inbox_game";
	public static String TAG_PREFERENCE_INBX_TEAM = "supersub_inbox_team";
	public static String TAG_PREFERENCE_INBX_TEAMJOIN = "supersub_inbox_team_join";
	public static String TAG_PREFERENCE_INBX_ONBENCH = "supersub_inbox_onbench";

	/**
	 * Zero-based tab indexes, 0 through 4.
	 */
	public static final int TAG_TAB1 = 0;
	public static final int TAG_TAB2 = 1;
	public static final int TAG_TAB3 = 2;
	public static final int TAG_TAB4 = 3;
	public static final int TAG_TAB5 = 4;
	public static final String TAG_DONT_SHW_TUT = "show_tut";

	/***************** GAME VARIABLES ********************/
	public static final String TAG_G_TITLE = "game_title";
	/**
	 * Several game keys share text with login keys: TAG_G_USERID and TAG_LOGIN_UID are both
	 * user_id, and TAG_G_USER_PHOTO matches TAG_USER_PHOTO and TAG_LOGIN_UPHOTO.
	 */
	public static final String TAG_G_DATE = "game_date";
	public static final String TAG_G_KTIME = "kick_off_time";
	public static final String TAG_G_DESC = "game_desc";
	public static final String TAG_G_ADDEDDATE = "game_added_date";
	public static final String TAG_G_STATUS = "game_status";
	public static final String TAG_G_LOCATIONID = "location_id";
	public static final String TAG_G_LOCATION = "location";
	public static final String TAG_G_USERID = "user_id";
	public static final String TAG_G_USER = "username";
	public static final String TAG_G_USER_PHOTO = "user_photo";
	public static final String TAG_G_AGE = "game_age_option";
	public static final String TAG_G_PLAYER_OPTIONID = "players_option_id";
	public static final String TAG_G_PLAYER_OPTION = "player_option";
	public static final String TAG_G_GMEAPPLICATION = "game_application";
	public static final String TAG_G_RQST_COUNT = "game_application_cnt";
	public static final String TAG_GID = "game_id";
	public static final String TAG_GAMEID = "gameid";
}
