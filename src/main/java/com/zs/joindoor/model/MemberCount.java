/*
 * Holds a product count and an act count as strings in a Serializable object; no parsing or range
 * checks happen here.
 */
package com.zs.joindoor.model;

import java.io.Serializable;

public class MemberCount implements Serializable {
	private String countOfProduct;
	private String countOfAct;

	public String getCountOfProduct() {
		return countOfProduct;
	}

	public void setCountOfProduct(String countOfProduct) {
		this.countOfProduct = countOfProduct;
	}

	public String getCountOfAct() {
		return countOfAct;
	}

	public void setCountOfAct(String countOfAct) {
		this.countOfAct = countOfAct;
	}

}
