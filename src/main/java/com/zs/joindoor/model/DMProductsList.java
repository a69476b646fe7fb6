/*
 * Pairs a list of DMProducts with a Count kept as text; the count is neither derived from nor
 * checked against the list.
 */
package com.zs.joindoor.model;

import java.util.List;

public class DMProductsList {
	private String Count;
	private List<DMProducts> dmProductsList;
	public String getCount() {
		return Count;
	}
	public void setCount(String count) {
		Count = count;
	}
	public List<DMProducts> getDmProductsList() {
		return dmProductsList;
	}
	public void setDmProductsList(List<DMProducts> dmProductsList) {
		this.dmProductsList = dmProductsList;
	}
	

}
