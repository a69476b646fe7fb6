/*
 * Holds one gift's catalog entry as plain String fields that a reply parser fills through setters
 * and screens read through getters; nothing here validates or converts a value. Since the class is
 * Serializable and every instance field is a String, a whole gift can travel between screens
 * inside an Intent or Bundle.
 */
package com.zs.joindoor.model;

import java.io.Serializable;

/**
 * One gift that points can buy. pic is the image URL. StoreId "1" means a store must be chosen
 * before the exchange. name stays null until set.
 */
public class GiftModel implements Serializable {
	/**
	 * Keep this fixed so earlier serialized copies can still be read.
	 */
	private static final long serialVersionUID = 1L;
	private String giftId;
	private String name;
	private String description;
	/**
	 * The point cost is text, so compare it only after parsing: as strings "100" sorts before
	 * "20", while as integers it is the larger.
	 */
	private String point;
	private String pic;
	private String categoryId;
	private String categoryName;
	private String storeId;
	private String storeName;
	private String mark;
	private String marketValue;
	private String units;
	/**
	 * The count is text as received; parse it before comparing it with zero or with another count.
	 */
	private String availableCount;
	/**
	 * Both validity times are kept as received text; nothing here checks their format or that the
	 * begin time comes before the end time.
	 */
	private String validBeginTime;
	private String validEndTime;

	public String getGiftId() {
		return giftId;
	}

	public void setGiftId(String giftId) {
		this.giftId = giftId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getMarketValue() {
		return marketValue;
	}

	public void setMarketValue(String marketValue) {
		this.marketValue = marketValue;
	}

	public String getUnits() {
		return units;
	}

	public void setUnits(String units) {
		this.units = units;
	}

	public String getAvailableCount() {
		return availableCount;
	}

	public void setAvailableCount(String availableCount) {
		this.availableCount = availableCount;
	}

	public String getValidBeginTime() {
		return validBeginTime;
	}

	public void setValidBeginTime(String validBeginTime) {
		this.validBeginTime = validBeginTime;
	}

	public String getValidEndTime() {
		return validEndTime;
	}

	public void setValidEndTime(String validEndTime) {
		this.validEndTime = validEndTime;
	}
}
