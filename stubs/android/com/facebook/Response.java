// Stand-in for the Facebook SDK 3.x Response (the real SDK is not available here).
package com.facebook;

public class Response {
	private final Exception error;

	Response(Exception error) {
		this.error = error;
	}

	public Exception getError() {
		return error;
	}
}
