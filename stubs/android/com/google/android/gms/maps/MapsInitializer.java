// Stand-in for Google Maps' MapsInitializer (the real Maps SDK is not available here).
package com.google.android.gms.maps;

import android.content.Context;

public class MapsInitializer {

	public static int initialize(Context context) {
		return 0;
	}
}
