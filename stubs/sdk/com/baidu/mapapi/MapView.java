// Stand-in for the Baidu map SDK's com.baidu.mapapi.MapView. No map tiles are rendered: the view paints
// a plain background and draws its overlays over it through a linear Projection.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the centre and zoom that its MapController sets, redrawing on each change, and draws every
 * overlay in a shadow pass, then a normal pass. A press released within touch slop is a tap,
 * offered to overlays top-down; a drag does not move the map.
 */
public class MapView extends View {
	private static final int BACKGROUND = Color.rgb(0xF2, 0xEF, 0xE9);

	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController(this);
	private final Projection mProjection = new Projection(this);
	private GeoPoint mCenter = new GeoPoint(0, 0);
	private int mZoomLevel = 12;
	private float mDownX, mDownY;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** The overlays drawn over the map, the last one on top. */
	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public MapController getController() {
		return mController;
	}

	public Projection getProjection() {
		return mProjection;
	}

	public GeoPoint getMapCenter() {
		return mCenter;
	}

	public int getZoomLevel() {
		return mZoomLevel;
	}

	void setMapCenter(GeoPoint center) {
		mCenter = center;
		invalidate();
	}

	void setZoomLevel(int zoomLevel) {
		mZoomLevel = zoomLevel;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(BACKGROUND);
		for (Overlay overlay : new ArrayList<Overlay>(mOverlays))
			overlay.draw(canvas, this, true);
		for (Overlay overlay : new ArrayList<Overlay>(mOverlays))
			overlay.draw(canvas, this, false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(event.getX() - mDownX) <= slop && Math.abs(event.getY() - mDownY) <= slop) {
				GeoPoint point = mProjection.fromPixels((int) event.getX(), (int) event.getY());
				// The topmost overlay is asked first.
				for (int i = mOverlays.size() - 1; i >= 0; i--) {
					if (mOverlays.get(i).onTap(point, this))
						break;
				}
				performClick();
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
