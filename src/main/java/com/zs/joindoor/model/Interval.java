/*
 * Describes one points range by its label and its bounds, all as text that is stored and returned
 * unchanged.
 */
package com.zs.joindoor.model;

/**
 * One points range of the gift filter; intervalValues is its label.
 */
public class Interval {
	private String id;
	private String intervalValues;
	/**
	 * The bounds are strings, so a caller must parse them before testing whether a point value
	 * falls between them.
	 */
	private String minValue;
	private String maxValue;

	public void setId(String id) {
		this.id = id;
	}

	public String getIntervalValues() {
		return intervalValues;
	}

	public void setIntervalValues(String intervalValues) {
		this.intervalValues = intervalValues;
	}

	public String getMinValue() {
		return minValue;
	}

	public void setMinValue(String minValue) {
		this.minValue = minValue;
	}

	public String getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(String maxValue) {
		this.maxValue = maxValue;
	}
}
