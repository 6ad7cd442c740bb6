/*
 * Builds request URLs from templates: each static method swaps fixed placeholder tokens, such as
 * test_uid or test_lati, for caller values, one chained pass per token, and returns the new
 * string. Most passes use replaceAll, which reads the token as a regex and the value as a
 * replacement pattern, so a $ or \ in a value is interpreted rather than copied. The few replace
 * passes copy text literally. Tokens are case-sensitive, and each later pass also scans text that
 * earlier passes inserted.
 */
package com.selbebex.supersub.utilis;

import android.util.Log;

public class ContentReplace {

	/**
	 * Logs every value except the password, then fills thirteen tokens. Only _pass goes through
	 * the literal replace. A password p$1 lands as typed, but the same text given as _username
	 * would make replaceAll throw IndexOutOfBoundsException, because $1 names a regex group that
	 * does not exist.
	 */
	public static String replaceRegister(String url, String _fname,
			String _lname, String _age, String _location, String _ph,
			String _email, String _username, String _pass, String objectId,
			String devId, String gender, String lati, String longi) {
		Log.i("sub", "details =======>>>>> " + _fname + ":" + _lname + ":"
				+ _age + ":" + _location + ":" + _ph + ":" + _email + ":"
				+ _username + " : " + objectId + " : " + devId
				+ " : " + gender + " : " + lati + " : " + longi);
		return url.replaceAll("test_fname", _fname)
				.replaceAll("test_lastname", _lname)
				.replaceAll("test_age", _age)
				.replaceAll("test_userlocation", _location)
				.replaceAll("test_ph", _ph)
				.replaceAll("test_email", _email)
				.replaceAll("test_username", _username)
				.replace("test_pass", _pass)
				.replaceAll("test_objid", objectId)
				.replaceAll("test_devId", devId)
				.replaceAll("test_gender", gender)
				.replaceAll("test_userlatittude", lati)
				.replaceAll("test_userlongittude", longi);
	}

	// FOR FB
	public static String replaceRegisterFB(String url, String _fname,
			String _lname, String _age, String _location,
			String _username,
			String objectId, String devId, String gender, String lati,
			String longi, String fbid) {
		// Facebook variant: it has no phone, email or password tokens and adds the test_userfbid
		// token; every pass here is replaceAll.
		return url.replaceAll("test_fname", _fname)
				.replaceAll("test_lastname", _lname)
				.replaceAll("test_age", _age)
				.replaceAll("test_userlocation", _location)
				.replaceAll("test_username", _username)
				.replaceAll("test_objid", objectId)
				.replaceAll("test_devId", devId)
				.replaceAll("test_gender", gender)
				.replaceAll("test_userlatittude", lati)
				.replaceAll("test_userlongittude", longi)
				.replaceAll("test_userfbid", fbid);
	}

	/**
	 * test_user is replaced first and is a prefix of longer tokens, so a template holding
	 * test_userid would lose that prefix as well: with username sam it becomes samid. Only the
	 * password is copied literally.
	 */
	public static String replaceLogin(String url, String username,
			String password, String objectId, String devId) {
		return url.replaceAll("test_user", username)
				.replace("test_pass", password)
				.replaceAll("test_objid", objectId)
				.replaceAll("test_devId", devId);
	}

	public static String replaceLoginFB(String url, String fbid,
			String objectId, String devId) {
		return url.replaceAll("test_fbid", fbid)
				.replaceAll("test_objid", objectId)
				.replaceAll("test_devId", devId);

	}

	/**
	 * Only spaces and newlines are encoded and every other character passes through unchanged. Sat
	 * game, a newline, then 5pm becomes Sat%20game%0A5pm, while & or ? stay as they are.
	 */
	public static String replaceSpace(String description) {
		return description.replaceAll(" ", "%20").replaceAll("\n", "%0A");
	}

	/**
	 * Uses lowercase test_devid, which the register and login methods' test_devId does not match,
	 * so each template has to spell the token the way its own method does.
	 */
	public static String replaceProfff(String url, String userid,
			String instId, String devId, String chnl) {
		return url.replaceAll("test_userid", userid)
				.replaceAll("test_instid", instId)
				.replaceAll("test_devid", devId)
				.replaceAll("test_channel", chnl);

	}

	/**
	 * Shares every token with replaceEditGame except the first: here the user id fills test_id,
	 * and there the game id fills test_gameid. Only desc is copied literally.
	 */
	public static String replacePostGame(String url, String userid,
			String _name, String location, String ageid, String desc,
			String player_option_id, String date, String time, String lati,
			String longi, String gender, String needgoalKeeper) {
		return url.replaceAll("test_id", userid)
				.replaceAll("test_title", _name).replace("test_desc", desc)
				.replaceAll("test_date", date).replaceAll("test_time", time)
				.replaceAll("test_age_option", ageid)
				.replaceAll("test_location", location)
				.replaceAll("test_player_option", player_option_id)
				.replaceAll("test_lati", lati).replaceAll("test_longi", longi)
				.replaceAll("test_gender", gender)
				.replaceAll("test_goalkeeper", needgoalKeeper);

	}

	public static String replaceEditGame(String url, String gameid,
			String _name, String location, String ageid, String desc,
			String player_option_id, String date, String time, String lati,
			String longi, String gender, String needgoalKeeper) {
		return url.replaceAll("test_gameid", gameid)
				.replaceAll("test_title", _name).replace("test_desc", desc)
				.replaceAll("test_date", date).replaceAll("test_time", time)
				.replaceAll("test_age_option", ageid)
				.replaceAll("test_location", location)
				.replaceAll("test_player_option", player_option_id)
				.replaceAll("test_lati", lati).replaceAll("test_longi", longi)
				.replaceAll("test_gender", gender)
				.replaceAll("test_goalkeeper", needgoalKeeper);

	}

	public static String replaceSearch(String url, String location,
			String ageOption, String mUserid, String radius, String lati,
			String longi, String gender) {
		return url.replaceAll("test_location", location)
				.replaceAll("test_option", ageOption)
				.replaceAll("test_uid", mUserid)
				.replaceAll("test_radius", radius).replaceAll("test_lati", lati)
				.replaceAll("test_longi", longi)
				.replaceAll("test_gender", gender);

	}

	/**
	 * _regionid, not a place name, fills test_location. bio and password are copied literally. The
	 * coordinates go into the spellings test_lattitide and test_longittude, which no other method
	 * here uses.
	 */
	public static String replaceProf(String url, String _fname, String _lname,
			String _age, String _regionid, String bio, String username,
			String password, String email, String userPh2, String lati,
			String longi) {
		return url.replaceAll("test_first", _fname)
				.replaceAll("test_last", _lname).replaceAll("test_age", _age)
				.replaceAll("test_location", _regionid)
				.replace("test_bio", bio).replace("test_pass", password)
				.replaceAll("test_email", email).replaceAll("test_ph", userPh2)
				.replaceAll("test_lattitide", lati)
				.replaceAll("test_longittude", longi);
	}

	public static String replaceRequestgame(String url, String gameid, String uid) {
		return url.replaceAll("test_gid", gameid).replaceAll("test_uid", uid);
	}

	/**
	 * Differs from replaceRequestMatch only by letter case, which Java treats as a separate name.
	 * Its three substitutions are the same as those of replaceOnbenchRequestState.
	 */
	public static String replaceRequestMAtch(String url, String userid,
			String requestid, String status) {
		return url.replaceAll("test_uid", userid)
				.replaceAll("test_reqstid", requestid)
				.replaceAll("test_status", status);
	}

	/**
	 * msg is copied literally, so chat text may hold $ or \, while the ids and the type still go
	 * through replaceAll.
	 */
	public static String replaceRequestChatSend(String url, String reqstid,
			String userid, String type, String msg) {
		return url.replaceAll("test_requestid", reqstid)
				.replaceAll("test_userid", userid)
				.replaceAll("test_type", type)
				.replace("test_message", msg);
	}

	public static String replaceRequestChatRecive(String url, String reqstid,
			String userid, String type) {
		return url.replaceAll("test_requestid", reqstid)
				.replaceAll("test_userid", userid)
				.replaceAll("test_type", type);
	}

	/**
	 * captionname fills test_captionname and playeroption fills test_count.
	 */
	public static String replaceCreateTeam(String url, String teamname,
			String captionname, String location, String playeroption,
			String lati, String longi, String ownerid, String gender,
			String goalKeeper) {
		return url.replaceAll("test_title", teamname)
				.replaceAll("test_captionname", captionname)
				.replaceAll("test_count", playeroption)
				.replaceAll("test_location", location)
				.replaceAll("test_lati", lati).replaceAll("test_longi", longi)
				.replaceAll("test_ownerid", ownerid)
				.replaceAll("test_gender", gender)
				.replaceAll("test_goalkeeper", goalKeeper);

	}

	/**
	 * Coordinates use test_latti and test_longii, not the test_lati and test_longi of the search
	 * methods.
	 */
	public static String replaceGetAllTeam(String url, String lati,
			String longi, String radius) {
		return url.replaceAll("test_latti", lati)
				.replaceAll("test_longii", longi)
				.replaceAll("test_radius", radius);

	}

	public static String replaceRequestMatch(String url, String fromid,
			String toid, String fromTeamId, String toTeamId) {
		return url.replaceAll("test_from_uid", fromid)
				.replaceAll("test_to_uid", toid)
				.replaceAll("test_from_teamid", fromTeamId)
				.replaceAll("test_to_teamid", toTeamId);
	}

	public static String replaceSearchTeam(String url, String location,
			String mUserid, String radius, String lati, String longi,
			String gender) {
		return url.replaceAll("test_location", location)
				.replaceAll("test_uid", mUserid)
				.replaceAll("test_radius", radius).replaceAll("test_lati", lati)
				.replaceAll("test_longi", longi)
				.replaceAll("test_gender", gender);
	}

	public static String replaceOnbench(String url, String day, String mUserid,
			String fromtime, String totime, String status) {
		return url.replaceAll("test_day", day).replaceAll("test_uid", mUserid)
				.replaceAll("test_starttime", fromtime)
				.replaceAll("test_endtime", totime)
				.replaceAll("test_availability", status);
	}

	/**
	 * Longitude goes into test_lngi here, not the test_longi used elsewhere.
	 */
	public static String replaceOnbenchSearch(String url, String mUserid,
			String lati, String longi, String radius, String day, String time) {
		return url.replaceAll("test_day", day)
				.replaceAll("test_radius", radius)
				.replaceAll("test_uid", mUserid).replaceAll("test_lati", lati)
				.replaceAll("test_lngi", longi).replaceAll("test_time", time);
	}

	public static String replaceOnbenchRequest(String url, String fromUserid,
			String toUserid) {
		return url.replaceAll("test_fromuid", fromUserid).replaceAll(
				"test_touid", toUserid);
	}

	public static String replaceOnbenchRequestState(String url, String userid,
			String requestid, String status) {
		return url.replaceAll("test_uid", userid)
				.replaceAll("test_reqstid", requestid)
				.replaceAll("test_status", status);
	}

	public static String replaceTeamRequest(String url, String userid,
			String teamid) {
		return url.replaceAll("test_uid", userid).replaceAll("test_teamid",
				teamid);
	}

	public static String replaceTeamRequestStatusChange(String url,
			String requestid, String status) {
		return url.replaceAll("test_reqstid", requestid).replaceAll(
				"test_status", status);

	}

	/**
	 * The message is literal; the team id and user id pass through replaceAll.
	 */
	public static String replaceGroupChat(String url, String teamid,
			String uid, String msg) {
		return url.replaceAll("test_teamid", teamid).replaceAll("test_uid", uid)
				.replace("test_msg", msg);
	}

	public static String replaceGroupChatEachTeamMsg(String url, String teamid,
			String uid) {
		return url.replaceAll("test_teamid", teamid).replaceAll("test_uid", uid);
	}

	/**
	 * searchWord goes through replaceAll, so typed text ending in a backslash makes it throw
	 * IllegalArgumentException, and $ followed by a digit throws IndexOutOfBoundsException.
	 */
	public static String replaceQuickSearch(String url, String searchWord) {
		return url.replaceAll("test_word", searchWord);
	}

	public static String replaceQuickSearchTeam(String url, String searchWord,
			String latti, String longi) {
		return url.replaceAll("test_word", searchWord)
				.replaceAll("test_lati", latti).replaceAll("test_longi", longi);
	}

	/**
	 * The token is testid, without the underscore that the other methods' tokens have.
	 */
	public static String replaceDelGame(String url, String id) {
		return url.replaceAll("testid", id);
	}
}
