/*
 * Map overlay holding a fixed GeoPoint and a Paint; its draw method is empty, so it paints nothing
 * when added.
 */
package com.zs.joindoor.common;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;

public class BaiduMapOverlay extends Overlay {
	GeoPoint geoPoint = new GeoPoint(39915000,116404000);
	Paint paint = new Paint();
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}
