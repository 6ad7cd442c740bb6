package com.selbebex.supersub.model;

import android.net.Uri;

/**
 * One phone contact on the invite screen: the id is the phone number shown under the name, the
 * uri is the contact photo.
 */
public class InviteFriend {

	private String name, id;
	private Uri uri;
	/**
	 * Starts false; the only field that changes after construction.
	 */
	private boolean selected;

	/**
	 * id is stored as given, with no formatting of the number.
	 */
	public InviteFriend(String name, String id, Uri uri) {
		this.name = name;
		this.id = id;
		this.uri = uri;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

	public Uri getUri() {
		return uri;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
