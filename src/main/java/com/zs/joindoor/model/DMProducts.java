package com.zs.joindoor.model;

import java.util.ArrayList;

/**
 * One product of the DM poster list. type is "New" or "Sale"; name stays null until set.
 */
public class DMProducts {
	private String id;
	private String name;
	private String org;
	private String type;
	private String originalPrice;
	private String currPrice;
	private String countOfLike;
	private String isLike;
	private ArrayList<JoinPicture> picList;

	/**
	 * Starts with an empty list, so addPic works at once and getPicList is never null.
	 */
	public DMProducts() {
		picList = new ArrayList<JoinPicture>();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOrg(String org) {
		this.org = org;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setOriginalPrice(String originalPrice) {
		this.originalPrice = originalPrice;
	}

	public String getCurrPrice() {
		return currPrice;
	}

	public void setCurrPrice(String currPrice) {
		this.currPrice = currPrice;
	}

	public String getCountOfLike() {
		return countOfLike;
	}

	public void setCountOfLike(String countOfLike) {
		this.countOfLike = countOfLike;
	}

	public void setIsLike(String isLike) {
		this.isLike = isLike;
	}

	/**
	 * Returns the held list itself, so a caller's changes alter this object.
	 */
	public ArrayList<JoinPicture> getPicList() {
		return picList;
	}

	public void addPic(JoinPicture pic) {
		picList.add(pic);
	}
}
