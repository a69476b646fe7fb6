/*
 * Holds one reverse geocoding reply as plain strings set field by field; no value is parsed or
 * checked here, so every field stays null until its setter runs.
 */
package com.zs.joindoor.model;

/**
 * A reverse geocoder result. status "OK" means the rest is valid.
 */
public class BaiduGeoInfo {
	private String status;
	/**
	 * Coordinates are kept as text, so a caller that needs numbers must parse them itself.
	 */
	private String lat;
	private String lng;
	private String formatted_address;
	private String business;
	private String streetNumber;
	private String street;
	private String district;
	private String city;
	private String province;
	private String cityCode;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getFormatted_address() {
		return formatted_address;
	}

	public void setFormatted_address(String formatted_address) {
		this.formatted_address = formatted_address;
	}

	public void setBusiness(String business) {
		this.business = business;
	}

	public void setStreetNumber(String streetNumber) {
		this.streetNumber = streetNumber;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
}
