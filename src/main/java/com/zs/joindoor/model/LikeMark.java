/*
 * Links an activity ID to its like count, both as strings; ActivityID is public, so callers can
 * also bypass the accessors.
 */
package com.zs.joindoor.model;

public class LikeMark {
	private String CountOfLike;
	public String ActivityID;
	
	public String getActivityID() {
		return ActivityID;
	}
	public void setActivityID(String activityID) {
		ActivityID = activityID;
	}
	public String getCountOfLike() {
		return CountOfLike;
	}
	public void setCountOfLike(String countOfLike) {
		CountOfLike = countOfLike;
	}
	
}
