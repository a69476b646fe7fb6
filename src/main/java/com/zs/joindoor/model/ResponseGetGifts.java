package com.zs.joindoor.model;

import java.util.ArrayList;

public class ResponseGetGifts {
	/**
	 * Unlike the other list wrappers, count is an int, and it is not tied to gifts.size().
	 */
	private int count;
	private ArrayList<GiftModel> gifts;
	/**
	 * @return the count
	 */
	public int getCount() {
		return count;
	}
	/**
	 * @param count the count to set
	 */
	public void setCount(int count) {
		this.count = count;
	}
	/**
	 * @return the gifts
	 */
	public ArrayList<GiftModel> getGifts() {
		return gifts;
	}
	/**
	 * @param gifts the gifts to set
	 */
	public void setGifts(ArrayList<GiftModel> gifts) {
		this.gifts = gifts;
	}


}
