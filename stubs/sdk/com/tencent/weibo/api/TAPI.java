// Stand-in for the Tencent Weibo SDK's com.tencent.weibo.api.TAPI (posting to Tencent Weibo). No host is
// contacted: a post is checked here and answered with the JSON the service returns (errcode 0 = posted).
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv2.OAuthV2;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public class TAPI {
	private static final int MAX_TEXT_LENGTH = 200;
	private static final AtomicLong sNextId = new AtomicLong(System.currentTimeMillis());

	private final String mOAuthVersion;
	private boolean mShutdown = false;

	public TAPI(String oAuthVersion) {
		mOAuthVersion = oAuthVersion;
	}

	/**
	 * Posts content with the picture at picpath. Returns the service's JSON answer: ret/errcode 0 and the
	 * new post's id, or a non-zero errcode with msg when the user has not authorised the app, the text
	 * is empty or too long, or the picture is missing.
	 */
	public String addPic(OAuthV2 oAuth, String format, String content, String clientip, String picpath)
			throws Exception {
		if (mShutdown)
			throw new IOException("connection shut down");
		if (oAuth == null || oAuth.getStatus() != 0 || oAuth.getAccessToken() == null)
			return answer(3, 1, "unauthorized (OAuth " + mOAuthVersion + ")", null);
		if (content == null || content.length() == 0)
			return answer(1, 2, "empty content", null);
		if (content.length() > MAX_TEXT_LENGTH)
			return answer(1, 3, "content too long", null);
		if (picpath == null || !new File(picpath).isFile())
			return answer(1, 4, "picture not found", null);

		JSONObject data = new JSONObject();
		data.put("id", Long.toString(sNextId.incrementAndGet()));
		data.put("time", System.currentTimeMillis() / 1000);
		return answer(0, 0, "ok", data);
	}

	public void shutdownConnection() {
		mShutdown = true;
	}

	private static String answer(int ret, int errcode, String msg, JSONObject data) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("ret", ret);
		json.put("errcode", errcode);
		json.put("msg", msg);
		if (data != null)
			json.put("data", data);
		return json.toString();
	}
}
