/*
 * Serializable holder for an installation id, a device id and a user id, all strings. The
 * two-argument constructor leaves userid null; the three-argument one sets all three.
 */
package com.selbebex.supersub.model;

import java.io.Serializable;

public class SupportDevices  implements Serializable{
	private String installationid;
	private String deviceId;
	private String userid;

	

	/**
	 * The objectId argument is stored as the installation id.
	 */
	public SupportDevices(String objectId, String deviceId) {
		super();
		installationid = objectId;
		this.deviceId = deviceId;
	}
	
	
	
	
	public SupportDevices(String installationid, String deviceId, String userid) {
		super();
		this.installationid = installationid;
		this.deviceId = deviceId;
		this.userid = userid;
	}




	public String getUserid() {
		return userid;
	}




	/**
	 * Lets the user id be added after an object was built with the two-argument constructor.
	 */
	public void setUserid(String userid) {
		this.userid = userid;
	}




	public String getInstallationid() {
		return installationid;
	}

	public void setInstallationid(String installationid) {
		this.installationid = installationid;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	
	
	
}
