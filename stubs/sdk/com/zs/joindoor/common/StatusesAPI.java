// Stand-in for the Sina Weibo SDK's statuses API (com.weibo.sdk.android.api.StatusesAPI), placed where
// ShareEditActivity's unqualified use resolves it. The request goes through AsyncWeiboRunner, whose
// stand-in answers it without contacting any host.
package com.zs.joindoor.common;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.AsyncWeiboRunner;
import com.weibo.sdk.android.net.RequestListener;

public class StatusesAPI {
	private static final String UPLOAD_URL = "https://api.weibo.com/2/statuses/upload.json";

	private Oauth2AccessToken mAccessToken;

	public StatusesAPI(Oauth2AccessToken accessToken) {
		mAccessToken = accessToken;
	}

	/**
	 * Posts content with the picture file at file, at lat/lon; listener.onComplete gets the new status
	 * as JSON, or onError a WeiboException whose message is the JSON error (error_code 20019 for a
	 * repeated text).
	 */
	public void upload(String content, String file, String lat, String lon, RequestListener listener) {
		WeiboParameters params = new WeiboParameters();
		params.add("status", content);
		params.add("pic", file);
		params.add("lat", lat);
		params.add("long", lon);
		params.add("access_token", mAccessToken.getToken());
		AsyncWeiboRunner.request(UPLOAD_URL, params, "POST", listener);
	}
}
