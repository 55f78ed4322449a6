/*
 * Computes the great-circle distance between two coordinates with the haversine formula, on a
 * sphere of radius 6371 km.
 */
package com.elrito.frre.moduloestudiante.geo;

import com.google.android.gms.maps.model.LatLng;

/**
 * Distances on the Earth's surface.
 */
public class GeoLocationsUtils {

	private static final double EARTH_RADIUS_KM = 6371;

	/** The great-circle distance in kilometres (haversine). */
	public static double calculationByDistance(LatLng from, LatLng to) {
		double dLat = Math.toRadians(to.latitude - from.latitude);
		double dLon = Math.toRadians(to.longitude - from.longitude);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(from.latitude)) * Math.cos(Math.toRadians(to.latitude))
				* Math.sin(dLon / 2) * Math.sin(dLon / 2);
		// Example: one degree of latitude apart gives dLat ≈ 0.01745 rad and a ≈ 0.0000761, so the
		// result is about 6371 × 0.01745 ≈ 111.2 km.
		return EARTH_RADIUS_KM * 2 * Math.asin(Math.sqrt(a));
	}

}
