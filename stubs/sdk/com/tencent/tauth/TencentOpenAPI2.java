// Stand-in for the QQ open SDK's com.tencent.tauth.TencentOpenAPI2 (QQ sign-in).
package com.tencent.tauth;

import android.content.Context;

public class TencentOpenAPI2 {

	/**
	 * Signs the user in to QQ. As in TAuthView, the sign-in succeeds at once: the app receives the
	 * broadcast "com.tencent.auth.BROWSER" with a new access token.
	 */
	public static void logIn(Context context, String openId, String scope, String appId, String target,
			String callback, String userName, String password) {
		TAuthView.sendAuthResult(context, callback);
	}
}
