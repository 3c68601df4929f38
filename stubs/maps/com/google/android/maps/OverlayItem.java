/*
 * Stand-in for the Google Maps v1 add-on library (com.google.android.maps), which no package
 * registry serves. A plain map with no tiles: it places overlays and views at their points and
 * passes taps on; only the members this app calls are here.
 */
package com.google.android.maps;

public class OverlayItem {
	private final GeoPoint point;
	private final String sTitle;
	private final String sSnippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		sTitle = title;
		sSnippet = snippet;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return sTitle;
	}

	public String getSnippet() {
		return sSnippet;
	}
}
