// Stand-in for the Baidu map SDK's com.baidu.mapapi.ItemizedOverlay (a layer of tappable markers).
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply size() and createItem(int) and call populate() once their items are ready.
 * Every item is drawn with the marker given to the constructor, anchored by its bounds at the item's
 * pixel; a tap inside a marker's bounds calls onTap(index).
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private Drawable mDefaultMarker;
	private List<Item> mItems = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		mDefaultMarker = defaultMarker;
	}

	/** Sets the marker's bounds so that its bottom centre lies on the item's point. */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int width = marker.getIntrinsicWidth();
		int height = marker.getIntrinsicHeight();
		marker.setBounds(-width / 2, -height, width - width / 2, 0);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Reads the items from createItem(0 .. size()-1). */
	protected final void populate() {
		List<Item> items = new ArrayList<Item>();
		int count = size();
		for (int i = 0; i < count; i++)
			items.add(createItem(i));
		mItems = items;
	}

	public final Item getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow)
			return;
		Projection projection = mapView.getProjection();
		Point point = new Point();
		// From the last item to the first, so the first item ends up on top.
		for (int i = mItems.size() - 1; i >= 0; i--) {
			projection.toPixels(mItems.get(i).getPoint(), point);
			canvas.save();
			canvas.translate(point.x, point.y);
			mDefaultMarker.draw(canvas);
			canvas.restore();
		}
	}

	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public boolean onTap(GeoPoint tapped, MapView mapView) {
		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(tapped, null);
		Point point = new Point();
		Rect bounds = mDefaultMarker.getBounds();
		// The topmost marker (lowest index) wins.
		for (int i = 0; i < mItems.size(); i++) {
			projection.toPixels(mItems.get(i).getPoint(), point);
			if (bounds.contains(tap.x - point.x, tap.y - point.y))
				return onTap(i);
		}
		return false;
	}
}
