// Stand-in for the Sina Weibo SDK's com.weibo.sdk.android.Oauth2AccessToken (a user's access token).
package com.weibo.sdk.android;

public class Oauth2AccessToken {
	private String mToken;
	/** When the token expires, in ms since the epoch; 0 if unknown. */
	private long mExpiresTime;

	/** expiresIn: seconds from now, as the authorisation answer gives it. */
	public Oauth2AccessToken(String token, String expiresIn) {
		mToken = token;
		if (expiresIn != null && expiresIn.length() > 0 && !expiresIn.equals("0"))
			mExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public String getToken() {
		return mToken;
	}

	/** A token is usable while it is set and not yet expired. */
	public boolean isSessionValid() {
		return mToken != null && mToken.length() > 0
				&& (mExpiresTime == 0 || System.currentTimeMillis() < mExpiresTime);
	}
}
