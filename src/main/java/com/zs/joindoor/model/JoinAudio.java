package com.zs.joindoor.model;

/**
 * An audio clip of an activity or product. A name marks the clip as present.
 */
public class JoinAudio {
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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
