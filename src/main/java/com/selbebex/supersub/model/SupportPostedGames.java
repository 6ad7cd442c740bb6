/*
 * Holds one posted game. It keeps id, title, description, location id and name, date, time, age,
 * player option id and text, status, added date, user id, name and photo, gender, mGameRqst and
 * mGameRqstCount as strings, plus a distance double. Each of the three constructors fills a
 * different subset of these fields, and the remaining fields can only be filled through setters.
 */
package com.selbebex.supersub.model;

public class SupportPostedGames {

String mGameId;
String mGameTitle;
String mGameDesc;
/**
 * Set only by the third constructor; the first two leave it null.
 */
String mGameLocationid;
	String mGameDate;
String mGameTime;
String mGameAge;
String mGamePlayerOptionid;
String mGameStatus;

String mGameAddedDate;

String mGameUserId;
String mGameLocation;
String mGamePlayerOption;

	/**
	 * Both are set only by the third constructor and kept as strings, so the count needs parsing
	 * before any arithmetic.
	 */
	String mGameRqst;
String mGameRqstCount;

/**
 * No constructor sets these; setmGameUserName and setmGameUserPhoto are the only way to fill them,
 * otherwise they stay null.
 */
String mGameUserName;
String mGameUserPhoto;
	
	/**
	 * Set by the first two constructors; the third leaves it null.
	 */
	String mGameGender;

	/**
	 * Stays 0.0 unless the first constructor or setDistance supplies it.
	 */
	double distance;

	/**
	 * No constructor sets these; they stay null until setPlayeroptions and setGoalkeeper are
	 * called.
	 */
	String playeroptions;
	String goalkeeper;
	String game_member_cnt;

	/**
	 * Fills the thirteen common string fields plus gender and distance; mGameLocationid, mGameRqst
	 * and mGameRqstCount stay null.
	 */
	public SupportPostedGames(String mGameId, String mGameTitle,
				String mGameDesc, String mGameDate, String mGameTime,
				String mGameAge, String mGamePlayerOptionid, String mGameStatus,
				String mGameAddedDate, String mGameUserId, String mGameLocation,
				String mGamePlayerOption, String mGameGender, double distance) {
			super();
			this.mGameId = mGameId;
			this.mGameTitle = mGameTitle;
			this.mGameDesc = mGameDesc;
			this.mGameDate = mGameDate;
			this.mGameTime = mGameTime;
			this.mGameAge = mGameAge;
			this.mGamePlayerOptionid = mGamePlayerOptionid;
			this.mGameStatus = mGameStatus;
			this.mGameAddedDate = mGameAddedDate;
			this.mGameUserId = mGameUserId;
			this.mGameLocation = mGameLocation;
			this.mGamePlayerOption = mGamePlayerOption;
			this.mGameGender = mGameGender;
			this.distance = distance;
		}

	/**
	 * Takes the first constructor's parameters without distance, so distance stays 0.0 until
	 * setDistance is called. Overloads differ by arity and the trailing double, so a call with
	 * thirteen strings picks this one and a call with fifteen picks the third.
	 */
	public SupportPostedGames(String mGameId, String mGameTitle,
			String mGameDesc, String mGameDate, String mGameTime,
			String mGameAge, String mGamePlayerOptionid, String mGameStatus,
			String mGameAddedDate, String mGameUserId, String mGameLocation,
			String mGamePlayerOption, String mGameGender) {
		super();
		this.mGameId = mGameId;
		this.mGameTitle = mGameTitle;
		this.mGameDesc = mGameDesc;
		this.mGameDate = mGameDate;
		this.mGameTime = mGameTime;
		this.mGameAge = mGameAge;
		this.mGamePlayerOptionid = mGamePlayerOptionid;
		this.mGameStatus = mGameStatus;
		this.mGameAddedDate = mGameAddedDate;
		this.mGameUserId = mGameUserId;
		this.mGameLocation = mGameLocation;
		this.mGamePlayerOption = mGamePlayerOption;
		this.mGameGender = mGameGender;
	}

	/**
	 * Takes mGameLocationid between description and date, so its argument order differs from the
	 * other two. It also fills the request fields but leaves mGameGender null and distance 0.0.
	 * With fifteen string parameters, a shifted argument still compiles.
	 */
	public SupportPostedGames(String mGameId, String mGameTitle, String mGameDesc, String mGameLocationid,
			String mGameDate, String mGameTime, String mGameAge,
			String mGamePlayerOptionid, String mGameStatus,
			String mGameAddedDate, String mGameUserId, String mGameLocation,
			String mGamePlayerOption, String mGameRqst, String mGameRqstCount) {
		super();
		this.mGameId = mGameId;
		this.mGameTitle = mGameTitle;
		this.mGameDesc = mGameDesc;
		this.mGameLocationid = mGameLocationid;
		this.mGameDate = mGameDate;
		this.mGameTime = mGameTime;
		this.mGameAge = mGameAge;
		this.mGamePlayerOptionid = mGamePlayerOptionid;
		this.mGameStatus = mGameStatus;
		this.mGameAddedDate = mGameAddedDate;
		this.mGameUserId = mGameUserId;
		this.mGameLocation = mGameLocation;
		this.mGamePlayerOption = mGamePlayerOption;
		this.mGameRqst = mGameRqst;
		this.mGameRqstCount = mGameRqstCount;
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
	/**
	 * Returned as stored; no unit conversion or rounding happens here.
	 */
	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}


	public String getmGameGender() {
		return mGameGender;
	}

	public void setmGameGender(String mGameGender) {
		this.mGameGender = mGameGender;
	}

	public String getmGameRqst() {
		return mGameRqst;
	}
	public void setmGameRqst(String mGameRqst) {
		this.mGameRqst = mGameRqst;
	}
	public String getmGameRqstCount() {
		return mGameRqstCount;
	}
	public void setmGameRqstCount(String mGameRqstCount) {
		this.mGameRqstCount = mGameRqstCount;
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
	public String getmGameAddedDate() {
		return mGameAddedDate;
	}
	public void setmGameAddedDate(String mGameAddedDate) {
		this.mGameAddedDate = mGameAddedDate;
	}
	public String getmGameId() {
		return mGameId;
	}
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
	public String getmGameLocationid() {
		return mGameLocationid;
	}
	public void setmGameLocationid(String mGameLocationid) {
		this.mGameLocationid = mGameLocationid;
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
	public String getmGameAge() {
		return mGameAge;
	}
	public void setmGameAge(String mGameAge) {
		this.mGameAge = mGameAge;
	}
	public String getmGamePlayerOptionid() {
		return mGamePlayerOptionid;
	}
	public void setmGamePlayerOptionid(String mGamePlayerOptionid) {
		this.mGamePlayerOptionid = mGamePlayerOptionid;
	}
	public String getmGameStatus() {
		return mGameStatus;
	}
	public void setmGameStatus(String mGameStatus) {
		this.mGameStatus = mGameStatus;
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
	public String getmGamePlayerOption() {
		return mGamePlayerOption;
	}
	public void setmGamePlayerOption(String mGamePlayerOption) {
		this.mGamePlayerOption = mGamePlayerOption;
	}
	
	
}
