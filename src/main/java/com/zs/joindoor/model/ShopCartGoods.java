/*
 * Describes one shopping cart entry: a row id, the goods name and ID, the time it was added, a
 * status and a selection flag. CreateTime uses java.sql.Date, the JDBC date type, rather than
 * java.util.Date.
 */
package com.zs.joindoor.model;

import java.sql.Date;

public class ShopCartGoods {
	private int Id;
	private String GoodsName;
	private Date CreateTime;//加入商品时间
	private String GoodsId;//商品ID
	/**
	 * No status values are defined here; as an int it defaults to 0 until set.
	 */
	private int Status;
	private int SelectStatus;//0未选，1选

	public int getId() {
		return Id;
	}
	public void setId(int id) {
		Id = id;
	}
	public String getGoodsName() {
		return GoodsName;
	}
	public void setGoodsName(String goodsName) {
		GoodsName = goodsName;
	}
	public Date getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(Date createTime) {
		CreateTime = createTime;
	}
	public String getGoodsId() {
		return GoodsId;
	}
	public void setGoodsId(String goodsId) {
		GoodsId = goodsId;
	}
	public int getStatus() {
		return Status;
	}
	public void setStatus(int status) {
		Status = status;
	}
	public int getSelectStatus() {
		return SelectStatus;
	}
	public void setSelectStatus(int selectStatus) {
		SelectStatus = selectStatus;
	}
	
}
