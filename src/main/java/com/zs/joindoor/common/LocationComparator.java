package com.zs.joindoor.common;

import com.zs.joindoor.model.Store;

import java.util.Comparator;

public class LocationComparator implements Comparator<Store>{	
	private static double PI = 3.1415926535897932384626433832795;
	private double currLongitude;
	private double currLatitude;
	
	public LocationComparator(double longitude, double latitude){		
		this.currLongitude = longitude;
		this.currLatitude = latitude;
	}
	
	@Override
	public int compare(Store s1, Store s2) {
		double d1 = Double.MAX_VALUE;
		double d2 = Double.MAX_VALUE;
		
		// A parse failure leaves the affected distance at Double.MAX_VALUE, so that store sorts
		// after every store with a position. Each store is parsed on its own.
		try{
			double lon1 = Double.parseDouble(s1.getLongitude());
			double lat1 = Double.parseDouble(s1.getLatitude());
			
			d1 = lantitudeLongitudeDist(lon1, lat1, currLongitude,currLatitude);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		try{
			double lon2 = Double.parseDouble(s2.getLongitude());
			double lat2 = Double.parseDouble(s2.getLatitude());
			
			d2 = lantitudeLongitudeDist(lon2, lat2, currLongitude, currLatitude);			
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		
		
		if (d1<d2){
			return -1;
		}
		else if( d1>d2){
			return 1;
		}
		else{
			return 0;
		}
	}
	
	/**
	 * 计算两个经纬度之间的距离（地球半径6378.137千米）
	 */
	public static double lantitudeLongitudeDist(double lon1, double lat1,
			double lon2, double lat2) {

		// The radius is in metres, so the returned distance is in metres.
		double er = 6378137;
		// lat to radians
		double radlat1 = (PI * lat1 / 180);
		double radlat2 = (PI * lat2 / 180);
		// long to radians
		double radlong1 = (PI * lon1 / 180);
		double radlong2 = (PI * lon2 / 180);
		// Latitudes become angles from the north pole: 30° N becomes 60° and 30° S becomes 120°.
		if (radlat1 < 0)
			radlat1 = (PI / 2) + Math.abs(radlat1);// south
		else
			radlat1 = (PI / 2) - Math.abs(radlat1);// north
		if (radlong1 < 0)
			radlong1 = (PI * 2) - Math.abs(radlong1);// west

		// get the spherical coordinates - then convert to cartesian coordinates
		// for distance
		if (radlat2 < 0)
			radlat2 = (PI / 2) + Math.abs(radlat2);// south
		else
			radlat2 = (PI / 2) - Math.abs(radlat2);// north
		if (radlong2 < 0)
			radlong2 = (PI * 2) - Math.abs(radlong2);// west

		double x1 = er * Math.cos(radlong1) * Math.sin(radlat1); // 从地理坐标转化到空间坐标（X,Y,Z）

 		double y1 = er * Math.sin(radlong1) * Math.sin(radlat1);
		double z1 = er * Math.cos(radlat1);

		double x2 = er * Math.cos(radlong2) * Math.sin(radlat2);
		double y2 = er * Math.sin(radlong2) * Math.sin(radlat2);
		double z2 = er * Math.cos(radlat2);

		double d = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2)
				+ (z1 - z2) * (z1 - z2));

		// theta is the angle between the 2 vectors (spherical coordinates) -
		// multiplied by the radius it gives the arc length
		double theta = Math.acos((er * er + er * er - d * d) / (2 * er * er));
		double dist = theta * er;

		return dist;
	}

}
