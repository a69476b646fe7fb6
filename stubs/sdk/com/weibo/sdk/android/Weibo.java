// Stand-in for the Sina Weibo SDK's com.weibo.sdk.android.Weibo (authorisation through Sina's web page).
// No page is shown and no host is contacted: authorisation succeeds at once with an access token and a
// user id made up for this call.
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.Locale;

public class Weibo {
	private static final String EXPIRES_IN = "604800";

	private static Weibo sInstance;
	private static final SecureRandom sRandom = new SecureRandom();

	/** The app key, redirect URL and scope would shape Sina's page, which is not shown here. */
	public static synchronized Weibo getInstance(String appKey, String redirectUrl, String scope) {
		if (sInstance == null)
			sInstance = new Weibo();
		return sInstance;
	}

	/**
	 * Authorises the app. The listener's onComplete runs on
	 * the main thread with access_token, expires_in and uid, as when the user confirms Sina's page.
	 */
	public void anthorize(Context context, final WeiboAuthListener listener) {
		final Bundle values = new Bundle();
		values.putString("access_token", String.format(Locale.US, "2.00%016x%016x", sRandom.nextLong(), sRandom.nextLong()));
		values.putString("expires_in", EXPIRES_IN);
		values.putString("uid", Long.toString(1000000000L + (sRandom.nextLong() >>> 1) % 9000000000L));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}
}
