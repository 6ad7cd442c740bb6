package com.selbebex.supersub.model;

import java.io.Serializable;

/**
 * What the Facebook login gives about the user; handed to ActivityRegister as the "fbdata" extra.
 */
public class FacebookDatas implements Serializable {

	/**
	 * dob is stored and serialized with the other fields but has no getter.
	 */
	private String fbid, f_name, l_name, gender, dob;

	/**
	 * Values are stored as passed, null included.
	 */
	public FacebookDatas(String fbid, String f_name, String l_name,
			String gender, String dob) {
		this.fbid = fbid;
		this.f_name = f_name;
		this.l_name = l_name;
		this.gender = gender;
		this.dob = dob;
	}

	public String getFbid() {
		return fbid;
	}

	public String getF_name() {
		return f_name;
	}

	public String getL_name() {
		return l_name;
	}

	public String getGender() {
		return gender;
	}
}
