/*
 * Pairs a list of Active items with a Count kept as text, which nothing here checks against the
 * list size.
 */
package com.zs.joindoor.model;

import java.util.List;

public class ActiveList {
	private String Count;
	private List<Active> activeList;
	public String getCount() {
		return Count;
	}
	public void setCount(String count) {
		Count = count;
	}
	public List<Active> getActiveList() {
		return activeList;
	}
	public void setActiveList(List<Active> list) {
		this.activeList = list;
	}

	
}
