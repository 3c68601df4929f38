/*
 * Stand-in for the Google Maps v1 add-on library (com.google.android.maps), which no package
 * registry serves. A plain map with no tiles: it places overlays and views at their points and
 * passes taps on; only the members this app calls are here.
 */
package com.google.android.maps;

public class GeoPoint {
	private final int nLatitudeE6;
	private final int nLongitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		nLatitudeE6 = latitudeE6;
		nLongitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return nLatitudeE6;
	}

	public int getLongitudeE6() {
		return nLongitudeE6;
	}
}
