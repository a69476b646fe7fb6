// Stand-in for the Baidu map SDK's com.baidu.mapapi.Projection (map coordinates <-> view pixels).
package com.baidu.mapapi;

import android.graphics.Point;

/**
 * A plain linear projection: the map centre sits at the view centre, and one degree spans
 * 256 * 2^zoom / 360 pixels on both axes (north is up).
 */
public class Projection {
	private final MapView mMapView;

	Projection(MapView mapView) {
		mMapView = mapView;
	}

	private double pixelsPerE6() {
		return 256.0 * Math.pow(2, mMapView.getZoomLevel()) / 360E6;
	}

	/** Fills out (or a new Point when out is null) with the pixel of point and returns it. */
	public Point toPixels(GeoPoint point, Point out) {
		if (out == null)
			out = new Point();
		GeoPoint center = mMapView.getMapCenter();
		double scale = pixelsPerE6();
		out.x = (int) Math.round(mMapView.getWidth() / 2.0
				+ (point.getLongitudeE6() - center.getLongitudeE6()) * scale);
		out.y = (int) Math.round(mMapView.getHeight() / 2.0
				- (point.getLatitudeE6() - center.getLatitudeE6()) * scale);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		GeoPoint center = mMapView.getMapCenter();
		double scale = pixelsPerE6();
		int lonE6 = (int) Math.round(center.getLongitudeE6() + (x - mMapView.getWidth() / 2.0) / scale);
		int latE6 = (int) Math.round(center.getLatitudeE6() - (y - mMapView.getHeight() / 2.0) / scale);
		return new GeoPoint(latE6, lonE6);
	}
}
