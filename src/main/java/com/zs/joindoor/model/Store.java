/*
 * Holds one store's data as Strings filled by setters. It is Serializable, so a list of stores can
 * travel in a Bundle; BaiduMapViewActivity reads such a list back with getSerializable and hands
 * it to the map overlay.
 */
package com.zs.joindoor.model;

import java.io.Serializable;

/**
 * One store. Status "Enable" means it can be chosen. longitude and latitude are text that
 * callers parse as doubles.
 */
public class Store implements Serializable {
	/**
	 * Keep this fixed so earlier serialized copies can still be read.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The field is upper-case, so its accessors are getID and setID rather than getId and setId,
	 * and the setter assigns its parameter iD without this.
	 */
	private String ID;
	private String name;
	private String status;
	private String province;
	private String city;
	private String district;
	private String address;
	private String tel;
	private String posCode;
	/**
	 * Coordinates stay text; parsing either as a double throws NumberFormatException on malformed
	 * text and NullPointerException on null.
	 */
	private String longitude;
	private String latitude;

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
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

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setPosCode(String posCode) {
		this.posCode = posCode;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
}
