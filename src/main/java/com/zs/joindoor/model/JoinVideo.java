package com.zs.joindoor.model;

/**
 * A video of an activity or product. A name marks the video as present.
 */
public class JoinVideo {
	private String url;
	private String name;
	private String time;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
