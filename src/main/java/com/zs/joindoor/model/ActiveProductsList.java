/*
 * Pairs a list of ActiveProducts with a Count kept as text, and nothing here checks the count
 * against the list size; the accessors use the name activeProductsList although the field is
 * activeProducts.
 */
package com.zs.joindoor.model;

import java.util.List;

public class ActiveProductsList {
	private String Count;
	private List<ActiveProducts> activeProducts;
	public String getCount() {
		return Count;
	}
	public void setCount(String count) {
		Count = count;
	}
	public List<ActiveProducts> getActiveProductsList() {
		return activeProducts;
	}
	public void setActiveProductsList(List<ActiveProducts> activeProductsList) {
		this.activeProducts = activeProductsList;
	}

	
}
