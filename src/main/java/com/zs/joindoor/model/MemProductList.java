package com.zs.joindoor.model;

import java.util.List;

public class MemProductList {

	private String Count;
	private List<MemProduct> productList;

	public String getCount() {
		return Count;
	}

	public void setCount(String count) {
		Count = count;
	}

	public List<MemProduct> getProductList() {
		return productList;
	}

	/**
	 * The setter for productList is named setActiveList, not setProductList.
	 */
	public void setActiveList(List<MemProduct> list) {
		this.productList = list;
	}

}
