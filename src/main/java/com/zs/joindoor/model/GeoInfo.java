/*
 * Carries a visitor's location as text, one String field per part from coordinates down to postal
 * code, filled through setters before it is sent; no value is checked or converted here.
 */
package com.zs.joindoor.model;

/**
 * The visitor's position as sent with visitor.Geo.update.
 */
public class GeoInfo {
	private String vid;
	/**
	 * Latitude and longitude are stored exactly as set, so a caller that needs numbers must parse
	 * them, and a null or malformed value passes through unchanged.
	 */
	private String latitude;
	private String longitude;
	private String country;
	private String province;
	private String city;
	private String district;
	private String address;
	private String posCode;

	public void setVid(String vid) {
		this.vid = vid;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPosCode() {
		return posCode;
	}

	public void setPosCode(String posCode) {
		this.posCode = posCode;
	}
}
