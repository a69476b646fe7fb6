// Stand-in for the Sina Weibo SDK's com.weibo.sdk.android.WeiboDialogError (the authorisation page
// failed to load).
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {
	private static final long serialVersionUID = 1L;

	public WeiboDialogError(String message) {
		super(message);
	}
}
