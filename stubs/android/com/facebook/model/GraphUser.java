// Stand-in for the Facebook SDK 3.x GraphUser (the real SDK is not available here):
// the signed-in person's fields held in a JSONObject.
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser {
	private final JSONObject json;

	public GraphUser(JSONObject json) {
		this.json = json;
	}

	public String getId() {
		return (String) json.opt("id");
	}

	public String getFirstName() {
		return (String) json.opt("first_name");
	}

	public String getLastName() {
		return (String) json.opt("last_name");
	}

	public String getBirthday() {
		return (String) json.opt("birthday");
	}

	public Object getProperty(String name) {
		return json.opt(name);
	}

	public JSONObject getInnerJSONObject() {
		return json;
	}
}
