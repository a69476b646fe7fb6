/*
 * Reads a source tag and a serialized store list from the intent, builds one marker overlay for
 * the stores, then centers and zooms the map. With the centered source the passed coordinates
 * become both the highlighted point and the center at zoom 15; otherwise the first marker, if
 * there is one, becomes the center at zoom 12.
 */
package com.zs.joindoor.more;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.zs.joindoor.R;
import com.zs.joindoor.common.BaiduMapItemizedOverlay;
import com.zs.joindoor.common.BaseActivity;
import com.zs.joindoor.common.Constant;
import com.zs.joindoor.model.Store;

import java.util.List;

/**
 * 在百度地图上标出门店。ParamSource为"ListStoreBringCenter"时以传入的经纬度为中心并以橙色标出该门店，
 * 为"ListStore"时以第一个门店为中心。
 */
public class BaiduMapViewActivity extends BaseActivity {
	private MapView mMapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baidumapview);
		init();
	}

	@SuppressWarnings("unchecked")
	protected void init() {
		setTopBarTitle("门店地图");
		mMapView = (MapView) findViewById(R.id.bmapsView);
		Bundle be = getIntent().getExtras();
		String paramSource = be.getString(Constant.PARAM_SOURCE);
		List<Store> storeList = (List<Store>) be.getSerializable(Constant.PARAM_STORE_LIST);
		Drawable marker = getResources().getDrawable(R.drawable.iconmarka);
		BaiduMapItemizedOverlay overlay;
		GeoPoint center = null;
		if ("ListStoreBringCenter".equals(paramSource)) {
			// Degrees become integer micro-degrees: 121.5 gives 121500000, and the cast drops any
			// fraction left after scaling.
			int longitudeE6 = (int) (be.getDouble(Constant.EXTRA_LONGITUDE) * 1E6);
			int latitudeE6 = (int) (be.getDouble(Constant.EXTRA_LATITUDE) * 1E6);
			overlay = new BaiduMapItemizedOverlay(marker, this, storeList, longitudeE6, latitudeE6);
			// GeoPoint takes latitude first, the reverse of the overlay constructor's argument
			// order.
			center = new GeoPoint(latitudeE6, longitudeE6);
			mMapView.getController().setZoom(15);
		} else {
			overlay = new BaiduMapItemizedOverlay(marker, this, storeList);
			// An empty overlay leaves center null, so setCenter is skipped and the map keeps its
			// default center.
			if (overlay.size() > 0) {
				center = overlay.getItem(0).getPoint();
			}
			mMapView.getController().setZoom(12);
		}
		mMapView.getOverlays().add(overlay);
		if (center != null) {
			mMapView.getController().setCenter(center);
		}
	}
}
