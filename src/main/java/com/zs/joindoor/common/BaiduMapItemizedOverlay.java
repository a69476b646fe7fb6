/*
 * Places markers on a map for stores or fixed points and labels each marker with its title. Each
 * constructor fills GeoList and then calls populate(), after which the map library reads items
 * through size() and createItem(). draw() paints a gray box and bold text under each titled
 * marker. The marker whose coordinates equal longitudeE6/latitudeE6 gets orange text; only the
 * five-argument constructor sets those fields, and they stay 0 otherwise. onTap shows a toast with
 * the item's title and snippet, or the single title given to the coordinate constructor.
 */
package com.zs.joindoor.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;
import com.zs.joindoor.R;
import com.zs.joindoor.model.Store;

import java.util.ArrayList;
import java.util.List;

public class BaiduMapItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	/**
	 * Index i here is item i for createItem, getItem and onTap, so the list must not change after
	 * populate().
	 */
	private List<OverlayItem> GeoList = new ArrayList<OverlayItem>(); // 存放overlay items
	private Context mContext;
	private String title;
	private int cfrOrange;
	private int cfrGray;
	@SuppressWarnings("unused")
	private boolean isHighlighted = false;
	/**
	 * Integer microdegrees of the item to highlight, compared exactly in draw.
	 */
	private int longitudeE6;
	private int latitudeE6;
	
	/**
	 * Three fixed coordinates used only by the two-argument constructor.
	 */
	private double mLat1 = 39.90923;
	private double mLon1 = 116.397428;
	private double mLat2 = 39.9022;
	private double mLon2 = 116.3922;
	private double mLat3 = 39.917723;
	private double mLon3 = 116.3722;
	
	public BaiduMapItemizedOverlay(Drawable marker, Context context) {
		// boundCenterBottom anchors the marker's bottom centre on the point.
		super(boundCenterBottom(marker));
		mContext = context;
		
		// GeoPoint takes latitude first, in integer microdegrees; the cast truncates, so 39.90923
		// becomes 39909230.
		GeoPoint p1 = new GeoPoint((int) (mLat1 * 1E6), (int) (mLon1 * 1E6));
		GeoPoint p2 = new GeoPoint((int) (mLat2 * 1E6), (int) (mLon2 * 1E6));
		GeoPoint p3 = new GeoPoint((int) (mLat3 * 1E6), (int) (mLon3 * 1E6));
		GeoList.add(new OverlayItem(p1, "P1", "point1"));
		GeoList.add(new OverlayItem(p2, "P2", "point2"));
		GeoList.add(new OverlayItem(p3, "P3", "point3"));

		populate();
	}

	public BaiduMapItemizedOverlay(Drawable marker, Context context, double longitude, double latitude, String title) {
		super(boundCenterBottom(marker));
		mContext = context;
		this.title = title;
		try {
			// The parameters arrive longitude first, but GeoPoint is given latitude first.
			GeoPoint gpt = new GeoPoint((int)(latitude*1E6),(int)(longitude*1E6));

			GeoList.add(new OverlayItem(gpt, title, title));

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		populate();
	}

	/**
	 * Coordinates are stored as strings. If parsing fails or a value is null, the store is skipped
	 * and the overlay stays empty, but populate() still runs.
	 */
	public BaiduMapItemizedOverlay(Drawable marker, Context context, Store storeInfo) {
		super(boundCenterBottom(marker));
		mContext = context;

		if(storeInfo != null) {
			try {
				double lon = Double.parseDouble(storeInfo.getLongitude());
				double lat = Double.parseDouble(storeInfo.getLatitude());
				GeoPoint gpt = new GeoPoint((int)(lat*1E6),(int)(lon*1E6));

				GeoList.add(new OverlayItem(gpt, storeInfo.getName(), storeInfo.getAddress()));

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		populate();
	}

	public BaiduMapItemizedOverlay(Drawable marker, Context context, List<Store> loactionList) {
		super(boundCenterBottom(marker));
		mContext = context;

		try {
			Store currStore;
			// The inner try skips one bad store and keeps the rest. The outer try catches a null
			// list, which leaves the overlay empty.
			for(int i=0;i<loactionList.size();i++)
			{
				try {
					currStore = loactionList.get(i);
					if(currStore != null) {
						double lon = Double.parseDouble(currStore.getLongitude());
						double lat = Double.parseDouble(currStore.getLatitude());
						GeoPoint gpt = new GeoPoint((int)(lat*1E6),(int)(lon*1E6));
						GeoList.add(new OverlayItem(gpt, currStore.getName(), currStore.getAddress()));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		populate();
	}
	
	/**
	 * The highlight coordinates must be produced with the same lat*1E6 truncation as below, or the
	 * exact comparison in draw will not match.
	 */
	public BaiduMapItemizedOverlay(Drawable marker, Context context, List<Store> loactionList, int longitudeE6, int latitudeE6) {
		super(boundCenterBottom(marker));
		mContext = context;
		this.longitudeE6 = longitudeE6;
		this.latitudeE6 = latitudeE6;

		try {
			Store currStore;
			for(int i=0;i<loactionList.size();i++)
			{
				try {
					currStore = loactionList.get(i);
					if(currStore != null) {
						double lon = Double.parseDouble(currStore.getLongitude());
						double lat = Double.parseDouble(currStore.getLatitude());
						GeoPoint gpt = new GeoPoint((int)(lat*1E6),(int)(lon*1E6));
						GeoList.add(new OverlayItem(gpt, currStore.getName(), currStore.getAddress()));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return GeoList.get(i);
	}

	@Override
	public int size() {
		return GeoList.size();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		// The colors are looked up again on every draw pass.
		Resources resource = mContext.getResources();
		cfrOrange = resource.getColor(R.color.orange);
		cfrGray = resource.getColor(R.color.gray);
		// 在地图上画标题string
		Projection projection = mapView.getProjection();
		// Iterates backwards, so earlier items' labels are painted last and end up on top.
		for (int index = size() - 1; index >= 0; index--) { // 遍历GeoList
			OverlayItem overLayItem = getItem(index); // 得到给定索引的item

			String overLayItemTitle = overLayItem.getTitle();
			int overLayItemTitleLength;
			if(overLayItemTitle != null && !overLayItemTitle.equals(""))
    			overLayItemTitleLength = overLayItemTitle.length();
			else
				overLayItemTitleLength = 0;
    		
    		if(overLayItemTitleLength>0)
    		{
    			int crLon = overLayItem.getPoint().getLongitudeE6();
    			int crLat = overLayItem.getPoint().getLatitudeE6();
    			// 把经纬度变为本地坐标
    			Point point = projection.toPixels(overLayItem.getPoint(), null);
    			// 用来画每个itme的标题
    			Paint paintText = new Paint();
    			if(crLon==longitudeE6 && crLat==latitudeE6)
    				paintText.setColor(cfrOrange);
    			else
    				paintText.setColor(Color.BLACK);
    			paintText.setTextSize(20);//字体大小
    			paintText.setFakeBoldText(true);//字体是否为粗体
    			paintText.setAntiAlias(true);//去锯齿
    			
    			Paint paintBottom = new Paint();
    			paintBottom.setColor(Color.LTGRAY);
    			///需要处理中文的长度
    			float sizeX = overLayItemTitleLength*paintText.getTextSize();
    	    	float sizeY = paintText.getTextSize();
    	    	
    	    	float pointX = point.x - sizeX/2;//居中
    	    	// The baseline sits one text size below the marker point. The box spans from 20
    	    	// pixels above the baseline to 5 pixels below it.
    	    	float pointY = point.y + sizeY ;
    	    	
    	    	float fleft = pointX;
    	    	float ftop = pointY+5;
    	    	float fright = pointX + sizeX;
    	    	float fbottom = pointY - paintText.getTextSize();
    	    	
	    		canvas.drawRect(fleft, ftop, fright, fbottom, paintBottom);
	    		
	    		//drawText的起始坐标是字体的最左侧，不是矩形的最左侧
	    		canvas.save();
	    		canvas.drawText(overLayItemTitle, pointX, pointY, paintText);
    		}
    	}	
	}

	@Override
	protected boolean onTap(int i) {
		// Produces "title\nsnippet".
		String strTap = String.format("%1$s\n%2$s", GeoList.get(i).getTitle(), GeoList.get(i).getSnippet());
		if(title != null && !title.equals(""))
			strTap = title;
		
		Toast.makeText(mContext, strTap, Toast.LENGTH_SHORT).show();
		// Returning true consumes the tap.
		return true;
	}
}
