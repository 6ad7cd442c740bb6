/*
 * Holds one user's account and profile data as strings: status, id, first and last name, username,
 * email, location name, picture, bio, age, password, phone, gender and bench availability. It also
 * keeps an int age-group mode and latitude and longitude doubles. Two constructors take the same
 * fifteen values in the same order, the longer one adding coordinates; the rest are plain getters
 * and setters.
 */
package com.selbebex.supersub.model;

/**
 * Unlike AllRegions and SupportFindGames, this class does not implement Serializable.
 */
public class SupportLogin {
	
	/**
	 * Default to 0.0 when the shorter constructor is used.
	 */
	private double lati;
	private double longi;
	
		
	private String _userStatus;
	
	private String _userID;
	private String _fName;
	private String _lName;
	private String _userName;
	private String _email;
	private String _locationName;
	
	private String _userpic;
	
	private String _bio;
	
	/**
	 * Age is kept as a string, separate from the integer mode.
	 */
	private String _age;
	

	private String _gender;


	private String _passsword;


	private String _userPh;
	
	
	/**
	 * Held as a string, not a boolean; its allowed values are not checked here.
	 */
	private String benchAvailable; 


	/** The age group: Pref_Const.TAG_OVER16 or TAG_UNDER16. */
	private int _modeValue;


	
	public String getBenchAvailable() {
		return benchAvailable;
	}

	public double getLati() {
		return lati;
	}

	public double getLongi() {
		return longi;
	}

	public void setLati(double lati) {
		this.lati = lati;
	}

	public void setLongi(double longi) {
		this.longi = longi;
	}

	public void setBenchAvailable(String benchAvailable) {
		this.benchAvailable = benchAvailable;
	}

	/**
	 * Parameter order differs from field order: password and phone follow age, then come the int
	 * mode, gender and bench availability. Since most parameters are strings, misordered arguments
	 * still compile.
	 */
	public SupportLogin(String _userStatus, String _userID, String _fName,
			String _lName, String _userName, String _email,
			String _locationName, String _userpic, String _bio, String _age,
			String _passsword,
			String _userPh,
			int _modeValue, String _gender, 
			String benchAvailable) {
		super();
		this._userStatus = _userStatus;
		this._userID = _userID;
		this._fName = _fName;
		this._lName = _lName;
		this._userName = _userName;
		this._email = _email;
		this._locationName = _locationName;
		this._userpic = _userpic;
		this._bio = _bio;
		this._age = _age;
		this._passsword=_passsword;
		this._userPh=_userPh;
		this._modeValue=_modeValue;
		this._gender=_gender;

		this.benchAvailable = benchAvailable;
	}
	
	
	
	/**
	 * Takes the same fifteen leading parameters as the other constructor, then lati and longi in
	 * that order; e.g. (..., 53.3, -6.2) sets lati to 53.3.
	 */
	public SupportLogin(String _userStatus, String _userID, String _fName,
			String _lName, String _userName, String _email,
			String _locationName, String _userpic, String _bio, String _age,
			String _passsword,
			String _userPh,
			int _modeValue, String _gender, 
			String benchAvailable, double lati, double longi) {
		super();
		this._userStatus = _userStatus;
		this._userID = _userID;
		this._fName = _fName;
		this._lName = _lName;
		this._userName = _userName;
		this._email = _email;
		this._locationName = _locationName;
		this._userpic = _userpic;
		this._bio = _bio;
		this._age = _age;
		this._passsword=_passsword;
		this._userPh=_userPh;
		this._modeValue=_modeValue;
		this._gender=_gender;

		this.benchAvailable = benchAvailable;
		
		this.lati = lati;
		this.longi = longi;
	}

	public String get_gender() {
		return _gender;
	}


	/**
	 * Setters overwrite without validation, so null or empty values are stored as given.
	 */
	public void set_gender(String _gender) {
		this._gender = _gender;
	}


	public String get_passsword() {
		return _passsword;
	}


	public void set_passsword(String _passsword) {
		this._passsword = _passsword;
	}


	public String get_userPh() {
		return _userPh;
	}


	public void set_userPh(String _userPh) {
		this._userPh = _userPh;
	}


	public int get_modeValue() {
		return _modeValue;
	}


	/**
	 * The mode is not range-checked, so any int is accepted.
	 */
	public void set_modeValue(int _modeValue) {
		this._modeValue = _modeValue;
	}


	public String get_age() {
		return _age;
	}


	public void set_age(String _age) {
		this._age = _age;
	}


	public String get_userpic() {
		return _userpic;
	}


	public void set_userpic(String _userpic) {
		this._userpic = _userpic;
	}


	public String get_bio() {
		return _bio;
	}


	public void set_bio(String _bio) {
		this._bio = _bio;
	}


	public String get_userStatus() {
		return _userStatus;
	}


	public void set_userStatus(String _userStatus) {
		this._userStatus = _userStatus;
	}


	public String get_userID() {
		return _userID;
	}


	public void set_userID(String _userID) {
		this._userID = _userID;
	}


	public String get_fName() {
		return _fName;
	}


	public void set_fName(String _fName) {
		this._fName = _fName;
	}


	public String get_lName() {
		return _lName;
	}


	public void set_lName(String _lName) {
		this._lName = _lName;
	}


	public String get_userName() {
		return _userName;
	}


	public void set_userName(String _userName) {
		this._userName = _userName;
	}


	public String get_email() {
		return _email;
	}


	public void set_email(String _email) {
		this._email = _email;
	}


	public String get_locationName() {
		return _locationName;
	}


	public void set_locationName(String _locationName) {
		this._locationName = _locationName;
	}
	
	
	
}
