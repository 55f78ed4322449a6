package com.google.android.gms.maps;

import android.content.Context;

/**
 * Stand-in for Google Maps' MapsInitializer: nothing to initialize; answers success (0).
 */
public final class MapsInitializer {

	public static int initialize(Context context) {
		return 0;
	}

}
