/*
 * Stand-in for the Google Maps v1 add-on library (com.google.android.maps), which no package
 * registry serves. A plain map with no tiles: it places overlays and views at their points and
 * passes taps on; only the members this app calls are here.
 */
package com.google.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
		mapView.requestLayout();
	}

	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		mapView.nLatSpanE6 = Math.max(latSpanE6, 1);
		mapView.nLonSpanE6 = Math.max(lonSpanE6, 1);
		mapView.requestLayout();
	}
}
