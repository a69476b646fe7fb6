/*
 * Holds a like count and a like flag, both as strings that this class neither parses nor checks.
 */
package com.zs.joindoor.model;

public class IsLike {
	private String CountOfLike;
	private String isLike;
	public String getCountOfLike() {
		return CountOfLike;
	}
	public void setCountOfLike(String countOfLike) {
		CountOfLike = countOfLike;
	}
	public String getIsLike() {
		return isLike;
	}
	public void setIsLike(String isLike) {
		this.isLike = isLike;
	}
	
}
