/*
 * Pairs a list of MemProduct items with a Count kept as text; nothing here ties the count to the
 * list size.
 */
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

	public void setProductList(List<MemProduct> list) {
		this.productList = list;
	}

}
