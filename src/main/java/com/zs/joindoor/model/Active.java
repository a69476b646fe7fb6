package com.zs.joindoor.model;

import java.util.ArrayList;

/**
 * One promotion activity, from a list entry or the activity detail reply. Status is "ongoing",
 * "end" or "Ready"; url is the activity's own link, separate from its pictures.
 */
public class Active {
	private String id;
	private String count;
	private String type;
	private String status;
	private String title;
	private String org;
	private String startTime;
	private String endTime;
	private String effectiveTime;
	private String descript;
	private String countOfPro;
	private String countOfLike;
	private String isLike;
	private String url;
	private JoinAudio audio;
	private JoinVideo video;
	private ArrayList<JoinPicture> picList;

	/**
	 * Starts with an empty list, so addPic works at once and getPicList is never null.
	 */
	public Active() {
		picList = new ArrayList<JoinPicture>();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getOrg() {
		return org;
	}

	public void setOrg(String org) {
		this.org = org;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getEffectiveTime() {
		return effectiveTime;
	}

	public void setEffectiveTime(String effectiveTime) {
		this.effectiveTime = effectiveTime;
	}

	public String getDescript() {
		return descript;
	}

	public void setDescript(String descript) {
		this.descript = descript;
	}

	public void setCountOfPro(String countOfPro) {
		this.countOfPro = countOfPro;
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

	public void addPic(JoinPicture pic) {
		picList.add(pic);
	}
}
