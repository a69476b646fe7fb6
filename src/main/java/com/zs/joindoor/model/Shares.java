/*
 * Holds one sharing account's stored token, open id, type code and three free extension strings,
 * all set and read field by field without checks.
 */
package com.zs.joindoor.model;

/**
 * The stored login of one sharing account; sharesType tells which.
 */
public class Shares {
	/**
	 * key and sharesType are ints, so they read 0 until set; a sharesType of zero cannot be told
	 * apart from one never set.
	 */
	private int key;
	private String accessToken;
	private String openId;
	private int sharesType;
	private String extend1;
	private String extend2;
	private String extend3;

	public void setKey(int key) {
		this.key = key;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public int getSharesType() {
		return sharesType;
	}

	public void setSharesType(int sharesType) {
		this.sharesType = sharesType;
	}

	public String getExtend1() {
		return extend1;
	}

	public void setExtend1(String extend1) {
		this.extend1 = extend1;
	}

	public String getExtend2() {
		return extend2;
	}

	public void setExtend2(String extend2) {
		this.extend2 = extend2;
	}

	public String getExtend3() {
		return extend3;
	}

	public void setExtend3(String extend3) {
		this.extend3 = extend3;
	}
}
