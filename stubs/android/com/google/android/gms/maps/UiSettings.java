package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' UiSettings.
 */
public final class UiSettings {

	public void setMyLocationButtonEnabled(boolean enabled) {
	}

}
