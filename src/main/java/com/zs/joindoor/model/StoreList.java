/*
 * Pairs a count, kept as text, with a list of Store objects; each is set on its own and neither
 * updates the other.
 */
package com.zs.joindoor.model;

import java.util.ArrayList;

public class StoreList {
	private String count;
	/**
	 * Null until setStoreList is called, since no constructor creates it.
	 */
	private ArrayList<Store> storeList;

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public ArrayList<Store> getStoreList() {
		return storeList;
	}

	public void setStoreList(ArrayList<Store> storeList) {
		this.storeList = storeList;
	}
}
