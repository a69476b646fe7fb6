// Stand-in for the QQ open SDK's com.tencent.tauth.TencentOpenAPI (QQ open API calls). No host is
// contacted: the OpenId is worked out from the access token.
package com.tencent.tauth;

import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.http.Callback;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TencentOpenAPI {
	private static final int RET_INVALID_TOKEN = 100016;

	/**
	 * Looks up the user's OpenId for accessToken on a worker thread: callback.onSuccess gets an OpenId,
	 * or onFail is called when there is no token.
	 */
	public static void openid(final String accessToken, final Callback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (accessToken == null || accessToken.length() == 0) {
					callback.onFail(RET_INVALID_TOKEN, "access token is invalid");
					return;
				}
				callback.onSuccess(new OpenId(openIdOf(accessToken)));
			}
		}).start();
	}

	/** The same token always gives the same OpenId: 32 upper-case hex digits of its MD5. */
	private static String openIdOf(String accessToken) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(accessToken.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
				sb.append(String.format("%02X", b & 0xff));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
