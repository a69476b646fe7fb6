/*
 * Holds one longitude and latitude pair as doubles. The constructor sets both to 0.0, which is
 * also Java's default, so an unset location reads as 0,0.
 */
package com.zs.joindoor.model;

public class BaiduLoaction {
	private double Longitute;
	private double Latitude;
	
	public BaiduLoaction(){
		this.Longitute=0.0;
		this.Latitude=0.0;
	}
	
	public double getLongitute() {
		return Longitute;
	}
	public void setLongitute(double longitute) {
		Longitute = longitute;
	}
	public double getLatitude() {
		return Latitude;
	}
	public void setLatitude(double latitude) {
		Latitude = latitude;
	}
	
}
