// Stand-in for the Baidu map SDK's com.baidu.mapapi.MapController (moves and zooms a MapView).
package com.baidu.mapapi;

public class MapController {
	private static final int MIN_ZOOM = 3;
	private static final int MAX_ZOOM = 18;

	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mMapView.setMapCenter(point);
	}

	/** Sets the zoom level, kept within 3..18, and returns the level set. */
	public int setZoom(int zoomLevel) {
		int level = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
		mMapView.setZoomLevel(level);
		return level;
	}
}
