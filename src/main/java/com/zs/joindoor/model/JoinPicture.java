/*
 * Holds a picture URL, plus a width and a height taken from a WxH size string.
 */
package com.zs.joindoor.model;

import java.io.Serializable;

public class JoinPicture implements Serializable {
	private String Url;
	private String size_w;
	private String size_h;

	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		Url = url;
	}

	public String getSize_w() {
		return size_w;
	}

	public void setSize_w(String w) {
		// Keeps the text before the first lowercase x, so 640x480 gives 640; if there is no x,
		// substring(0, -1) throws.
		int x = w.indexOf("x");
		size_w = w.substring(0, x);
	}

	public String getSize_h() {
		return size_h;
	}

	public void setSize_h(String h) {
		// Keeps the text after the first x, so 640x480 gives 480; if there is no x, the whole
		// string is kept.
		int x = h.indexOf("x");
		size_h = h.substring(x + 1);
	}

}
