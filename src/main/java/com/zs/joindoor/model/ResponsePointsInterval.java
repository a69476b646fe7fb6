/*
 * Wraps the gift filter's list of points ranges; the list is null until setIntervals runs and is
 * held by reference.
 */
package com.zs.joindoor.model;

import java.util.List;

public class ResponsePointsInterval {
	private List<Interval> intervals;

	public List<Interval> getIntervals() {
		return intervals;
	}

	public void setIntervals(List<Interval> intervals) {
		this.intervals = intervals;
	}
}
