/*
 * Holds editable profile data: first and last name, age, region name and id, an int mode, email,
 * bio, username, password and photo, plus a list of AllRegions. A no-argument constructor leaves
 * every field null or 0, and the full constructor sets all twelve at once. The rest are plain
 * getters and setters.
 */
package com.selbebex.supersub.model;

import java.util.ArrayList;

public class SupportProfile {

	private String _fname;
	private String _lname;
	private String _age;
	
	/**
	 * Region is kept both as a display name and as an int id; nothing here keeps the two
	 * consistent, so update both together.
	 */
	private String _region;
	private int _mode;
	private String email;
	
	private String _bio;
	private int _regionid;

	

	
	private String username;
	private String password;
	private String userPhoto;
	
	
	private ArrayList<AllRegions> allregions;

	

	/**
	 * Leaves the strings and the list null and the ints 0, so callers must set fields before
	 * reading them.
	 */
	public SupportProfile() {
	}
	
	
	
	public SupportProfile(String _fname, String _lname, String _age,
			String _region, int _mode, String userPhoto,
			String _bio, int _regionid, String username, String password, String email,
			ArrayList<AllRegions> allregions) {
		super();
		this._fname = _fname;
		this._lname = _lname;
		this._age = _age;
		this._region = _region;
		this._mode = _mode;
		this.userPhoto = userPhoto;
		this._bio = _bio;
		this._regionid = _regionid;
		this.username = username;
		this.password = password;
		this.email = email;
		
		// Stores the caller's list reference, so later changes to that list show through
		// getAllregions.
		this.allregions = allregions;
	}
	public int get_regionid() {
		return _regionid;
	}

	public void set_regionid(int _regionid) {
		this._regionid = _regionid;
	}

	public ArrayList<AllRegions> getAllregions() {
		return allregions;
	}

	public void setAllregions(ArrayList<AllRegions> allregions) {
		this.allregions = allregions;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	public String get_bio() {
		return _bio;
	}

	public void set_bio(String _bio) {
		this._bio = _bio;
	}

	public String get_fname() {
		return _fname;
	}

	public void set_fname(String _fname) {
		this._fname = _fname;
	}

	public String get_lname() {
		return _lname;
	}

	public void set_lname(String _lname) {
		this._lname = _lname;
	}

	public String get_age() {
		return _age;
	}

	public void set_age(String _age) {
		this._age = _age;
	}

	public String get_region() {
		return _region;
	}

	public void set_region(String _region) {
		this._region = _region;
	}

	public int get_mode() {
		return _mode;
	}

	public void set_mode(int _mode) {
		this._mode = _mode;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
	
	
	
	
	
}
