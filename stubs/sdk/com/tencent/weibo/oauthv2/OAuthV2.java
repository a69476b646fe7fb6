// Stand-in for the Tencent Weibo SDK's com.tencent.weibo.oauthv2.OAuthV2 (OAuth 2 credentials of the
// app and, once authorised, of the user).
package com.tencent.weibo.oauthv2;

import java.io.Serializable;

public class OAuthV2 implements Serializable {
	private static final long serialVersionUID = 1L;

	private String redirectUri;
	private String clientId;
	private String clientSecret;
	private String accessToken;
	private String openid;
	private String expiresIn;
	/** 0 once the user has authorised the app; 1 before. */
	private int status = 1;

	public OAuthV2(String redirectUri) {
		this.redirectUri = redirectUri;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public void setExpiresIn(String expiresIn) {
		this.expiresIn = expiresIn;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
