// Stand-in for the QQ open SDK's com.tencent.tauth.bean.OpenId (the user's id for one app).
package com.tencent.tauth.bean;

public class OpenId {
	private String mOpenId;

	public OpenId(String openId) {
		mOpenId = openId;
	}

	public String getOpenId() {
		return mOpenId;
	}
}
