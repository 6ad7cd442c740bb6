// Stand-in for the Facebook SDK 3.x SessionLoginBehavior (the real SDK is not available here).
package com.facebook;

public enum SessionLoginBehavior {
	SSO_WITH_FALLBACK
}
