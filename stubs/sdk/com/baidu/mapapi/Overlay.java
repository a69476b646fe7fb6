// Stand-in for the Baidu map SDK's com.baidu.mapapi.Overlay (a layer a MapView draws over its map).
package com.baidu.mapapi;

import android.graphics.Canvas;

/**
 * MapView draws each overlay twice per frame, first with shadow true, then false, and offers taps
 * to the overlays from the top one down.
 */
public abstract class Overlay {

	public abstract void draw(Canvas canvas, MapView mapView, boolean shadow);

	/** Returns true when the tap is handled, so overlays below do not see it. */
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
