/*
 * Pairs a list of SPProducts with a Count kept as text; the count is neither derived from nor
 * checked against the list.
 */
package com.zs.joindoor.model;

import java.util.List;

public class SPProductsList {
	private String Count;
	private List<SPProducts> spProductsList;
	public String getCount() {
		return Count;
	}
	public void setCount(String count) {
		Count = count;
	}
	public List<SPProducts> getSpProductsList() {
		return spProductsList;
	}
	public void setSpProductsList(List<SPProducts> spProductsList) {
		this.spProductsList = spProductsList;
	}
	
	

}
