/*
 * Describes a product for serialization: its ID, name, merchant, current and original price, like
 * count and like flag as strings, plus an ordered list of JoinPicture images. JoinPicture is also
 * Serializable, so the whole object graph can be written.
 */
package com.zs.joindoor.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MemProduct implements Serializable {
	private static final long serialVersionUID = 1L;
	private String ID;
	private String name;
	private String org; // 商户名称
	private String currPrice; // 价格
	private String originalPrice; // 原价
	private String CountOfLike;
	private String IsLike;
	private ArrayList<JoinPicture> picList;

	/**
	 * Starting with an empty list lets addPic work without an earlier setPicList call.
	 */
	public MemProduct() {
		picList = new ArrayList<JoinPicture>();
	}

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

	public String getOrg() {
		return org;
	}

	public void setOrg(String org) {
		this.org = org;
	}

	public String getCurrPrice() {
		return currPrice;
	}

	public void setCurrPrice(String currPrice) {
		this.currPrice = currPrice;
	}

	public String getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(String originalPrice) {
		this.originalPrice = originalPrice;
	}

	public String getCountOfLike() {
		return CountOfLike;
	}

	public void setCountOfLike(String countOfLike) {
		CountOfLike = countOfLike;
	}

	public String getIsLike() {
		return IsLike;
	}

	public void setIsLike(String isLike) {
		IsLike = isLike;
	}

	/**
	 * Returns the live list, so changes the caller makes affect this product.
	 */
	public ArrayList<JoinPicture> getPicList() {
		return picList;
	}

	/**
	 * Replaces the list reference; passing null makes later addPic calls throw
	 * NullPointerException.
	 */
	public void setPicList(ArrayList<JoinPicture> picList) {
		this.picList = picList;
	}

	public void addPic(JoinPicture pic) {
		picList.add(pic);
	}
}
