package com.zs.joindoor.model;

import java.util.ArrayList;

/**
 * One product of an activity. name stays null until set, which the handler uses to keep the
 * first name only. Enabled "N" means the product is withdrawn.
 */
public class ActiveProducts {
	private String id;
	private String name;
	private String originalPrice;
	private String currPrice;
	private String countOfLike;
	private String isLike;
	private String enabled;
	private ArrayList<JoinPicture> picList;

	/**
	 * Starts with an empty list, so addPic works at once and getPicList is never null.
	 */
	public ActiveProducts() {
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

	public String getEnabled() {
		return enabled;
	}

	public void setEnabled(String enabled) {
		this.enabled = enabled;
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
