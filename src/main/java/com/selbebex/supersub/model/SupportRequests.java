/*
 * Holds one inbox request. It is built either all at once by the full constructor or field by
 * field through setters after the empty constructor. A request built the second way keeps
 * howManyPushes null, since no setter exists for it. toTeamId and status can be set but not read
 * back here.
 */
package com.selbebex.supersub.model;

import java.util.ArrayList;

/**
 * One request of the inbox (game, team join, match or bench). The full constructor is used for
 * open requests; declined ones are filled through the setters and have no device list.
 */
public class SupportRequests {

	private String request_id, commonId, fromid, requestedDate, title, requestType, username,
			userphoto, toTeamId, toTeamTitle, status;
	/**
	 * Null for objects made by the empty constructor, so a caller of getHowManyPushes must handle
	 * null.
	 */
	private ArrayList<SupportDevices> howManyPushes;

	/**
	 * Leaves every field null until its setter is called. A field that is not set stays null when
	 * read.
	 */
	public SupportRequests() {
	}

	/**
	 * status is not a parameter, so it stays null unless setStatus is called later.
	 */
	public SupportRequests(String request_id, String commonId, String fromid,
			String requestedDate, String title, String requestType,
			String username, String userphoto, String toTeamId,
			String toTeamTitle, ArrayList<SupportDevices> howManyPushes) {
		this.request_id = request_id;
		this.commonId = commonId;
		this.fromid = fromid;
		this.requestedDate = requestedDate;
		this.title = title;
		this.requestType = requestType;
		this.username = username;
		this.userphoto = userphoto;
		this.toTeamId = toTeamId;
		this.toTeamTitle = toTeamTitle;
		this.howManyPushes = howManyPushes;
	}

	/**
	 * For a request built through setters, this is null until setRequest_id is called.
	 */
	public String getRequest_id() {
		return request_id;
	}

	public void setRequest_id(String request_id) {
		this.request_id = request_id;
	}

	public String getCommonId() {
		return commonId;
	}

	public void setCommonId(String commonId) {
		this.commonId = commonId;
	}

	public String getFromid() {
		return fromid;
	}

	public void setFromid(String fromid) {
		this.fromid = fromid;
	}

	public String getRequestedDate() {
		return requestedDate;
	}

	public void setRequestedDate(String requestedDate) {
		this.requestedDate = requestedDate;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRequestType() {
		return requestType;
	}

	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserphoto() {
		return userphoto;
	}

	public void setUserphoto(String userphoto) {
		this.userphoto = userphoto;
	}

	public void setToTeamId(String toTeamId) {
		this.toTeamId = toTeamId;
	}

	public String getToTeamTitle() {
		return toTeamTitle;
	}

	public void setToTeamTitle(String toTeamTitle) {
		this.toTeamTitle = toTeamTitle;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public ArrayList<SupportDevices> getHowManyPushes() {
		return howManyPushes;
	}
}
