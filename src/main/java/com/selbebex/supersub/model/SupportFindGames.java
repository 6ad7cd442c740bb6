/*
 * Serializable value holder for one game. It keeps id, title, description, date, time, user id,
 * location text, user name, photo, gender, player options, goalkeeper and member count as strings,
 * plus latitude and longitude as doubles. The two constructors differ only in whether coordinates
 * are given; everything else is plain getters and setters.
 */
package com.selbebex.supersub.model;

import java.io.Serializable;

/**
 * Every field is a String or a double, so default Java serialization handles each one without
 * extra code.
 */
public class SupportFindGames implements Serializable {
	String mGameId;
	String mGameTitle;
	String mGameDesc;
	String mGameDate;
	String mGameTime;
	String mGameUserId;
	String mGameLocation;
	String mGameUserName;
	/**
	 * The shorter constructor leaves both at 0.0, so a 0.0 pair may mean no coordinates were
	 * given.
	 */
	double longitude;
	double latitude;

	String mGameUserPhoto;
	String mGameGender;

	String playeroptions;
	String goalkeeper;
	/**
	 * The member count is kept as a string, so any arithmetic needs parsing first.
	 */
	String game_member_cnt;
	
	/**
	 * Takes thirteen string parameters in a fixed order; because they share a type, swapping two
	 * arguments still compiles, so keep call sites in this order.
	 */
	public SupportFindGames(String mGameId, String mGameTitle,
			String mGameDesc, String mGameDate, String mGameTime,
			String mGameUserId, String mGameLocation, String mGameUserName,
			String mGameUserPhoto, String mGameGender, String playeroptions, String goalkeeper, String game_member_cnt) {
		super();
		this.mGameId = mGameId;
		this.mGameTitle = mGameTitle;
		this.mGameDesc = mGameDesc;
		this.mGameDate = mGameDate;
		this.mGameTime = mGameTime;
		this.mGameUserId = mGameUserId;
		this.mGameLocation = mGameLocation;
		this.mGameUserName = mGameUserName;
		this.mGameUserPhoto = mGameUserPhoto;
		this.mGameGender = mGameGender;
		this.playeroptions = playeroptions;
		this.goalkeeper = goalkeeper;
		this.game_member_cnt = game_member_cnt;
	}

	/**
	 * Takes the same thirteen strings, then latitude before longitude even though the fields are
	 * declared longitude first; e.g. passing (..., 51.5, -0.1) sets latitude 51.5.
	 */
	public SupportFindGames(String mGameId, String mGameTitle,
							String mGameDesc, String mGameDate, String mGameTime,
							String mGameUserId, String mGameLocation, String mGameUserName,
							String mGameUserPhoto, String mGameGender, String playeroptions, String goalkeeper, String game_member_cnt,double latitude, double longitude) {
		super();
		this.mGameId = mGameId;
		this.mGameTitle = mGameTitle;
		this.mGameDesc = mGameDesc;
		this.mGameDate = mGameDate;
		this.mGameTime = mGameTime;
		this.mGameUserId = mGameUserId;
		this.mGameLocation = mGameLocation;
		this.mGameUserName = mGameUserName;
		this.mGameUserPhoto = mGameUserPhoto;
		this.mGameGender = mGameGender;
		this.playeroptions = playeroptions;
		this.goalkeeper = goalkeeper;
		this.game_member_cnt = game_member_cnt;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getmGameId() {
		return mGameId;
	}

	/**
	 * Setters overwrite one field each with no checks, so null or empty values are stored as
	 * given.
	 */
	public void setmGameId(String mGameId) {
		this.mGameId = mGameId;
	}

	public String getmGameTitle() {
		return mGameTitle;
	}

	public void setmGameTitle(String mGameTitle) {
		this.mGameTitle = mGameTitle;
	}

	public String getmGameDesc() {
		return mGameDesc;
	}

	public void setmGameDesc(String mGameDesc) {
		this.mGameDesc = mGameDesc;
	}

	public String getmGameDate() {
		return mGameDate;
	}

	public void setmGameDate(String mGameDate) {
		this.mGameDate = mGameDate;
	}

	public String getmGameTime() {
		return mGameTime;
	}

	public void setmGameTime(String mGameTime) {
		this.mGameTime = mGameTime;
	}

	public String getmGameUserId() {
		return mGameUserId;
	}

	public void setmGameUserId(String mGameUserId) {
		this.mGameUserId = mGameUserId;
	}

	public String getmGameLocation() {
		return mGameLocation;
	}

	public void setmGameLocation(String mGameLocation) {
		this.mGameLocation = mGameLocation;
	}

	public String getmGameUserName() {
		return mGameUserName;
	}

	public void setmGameUserName(String mGameUserName) {
		this.mGameUserName = mGameUserName;
	}

	public String getmGameUserPhoto() {
		return mGameUserPhoto;
	}

	public void setmGameUserPhoto(String mGameUserPhoto) {
		this.mGameUserPhoto = mGameUserPhoto;
	}

	public String getmGameGender() {
		return mGameGender;
	}

	public void setmGameGender(String mGameGender) {
		this.mGameGender = mGameGender;
	}

	public String getPlayeroptions() {
		return playeroptions;
	}

	public void setPlayeroptions(String playeroptions) {
		this.playeroptions = playeroptions;
	}

	public String getGoalkeeper() {
		return goalkeeper;
	}

	public void setGoalkeeper(String goalkeeper) {
		this.goalkeeper = goalkeeper;
	}

	public String getGame_member_cnt() {
		return game_member_cnt;
	}

	public void setGame_member_cnt(String game_member_cnt) {
		this.game_member_cnt = game_member_cnt;
	}
}
