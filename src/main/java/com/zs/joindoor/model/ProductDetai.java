/*
 * Holds one product's full detail: scalar fields as Strings, optional audio and video objects, and
 * an ordered picture list. It is filled through setters and addPic and read through getters.
 */
package com.zs.joindoor.model;

import java.util.ArrayList;

/**
 * One product with its detail text, pictures and optional audio and video.
 */
public class ProductDetai {
	private String id;
	private String name;
	private String org;
	private String originalPrice;
	private String currPrice;
	private String effectiveTime;
	private String description;
	private String countOfLike;
	private String isLike;
	private String url;
	/**
	 * audio and video start as null and stay null unless set, unlike picList, so readers must
	 * check them before use.
	 */
	private JoinAudio audio;
	private JoinVideo video;
	private ArrayList<JoinPicture> picList;

	/**
	 * Starts with an empty list, so addPic works at once and getPicList is never null.
	 */
	public ProductDetai() {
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

	public String getOrg() {
		return org;
	}

	public void setOrg(String org) {
		this.org = org;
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

	public String getEffectiveTime() {
		return effectiveTime;
	}

	public void setEffectiveTime(String effectiveTime) {
		this.effectiveTime = effectiveTime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public JoinAudio getAudio() {
		return audio;
	}

	/**
	 * Stores the reference given, so later changes to that JoinAudio show through this object;
	 * passing null clears it.
	 */
	public void setAudio(JoinAudio audio) {
		this.audio = audio;
	}

	public JoinVideo getVideo() {
		return video;
	}

	public void setVideo(JoinVideo video) {
		this.video = video;
	}

	/**
	 * Returns the held list itself, so a caller's changes alter this object.
	 */
	public ArrayList<JoinPicture> getPicList() {
		return picList;
	}

	/**
	 * Appends in call order; duplicates and nulls are kept, as ArrayList allows both.
	 */
	public void addPic(JoinPicture pic) {
		picList.add(pic);
	}
}
