package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' Marker: a marker added to the map, as its options gave it.
 */
public final class Marker {

	private final MarkerOptions options;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public String getTitle() {
		return options.title;
	}

	public String getSnippet() {
		return options.snippet;
	}

}
