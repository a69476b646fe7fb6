// Stand-in for the Sina Weibo SDK's com.weibo.sdk.android.WeiboException (an error answer of the
// service; the message is the service's JSON error body).
package com.weibo.sdk.android;

public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;

	private int statusCode = -1;

	public WeiboException(String message, int statusCode) {
		super(message);
		this.statusCode = statusCode;
	}

	/** The HTTP status of the answer. */
	public int getStatusCode() {
		return statusCode;
	}
}
