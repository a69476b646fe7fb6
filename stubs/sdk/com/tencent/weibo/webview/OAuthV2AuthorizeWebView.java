// Stand-in for the Tencent Weibo SDK's com.tencent.weibo.webview.OAuthV2AuthorizeWebView, the activity
// where the user authorises the app. No page is shown and no host is contacted: the OAuthV2 passed in
// extra "oauth" is authorised at once with a token made up for this call and returned with result
// code 2 in extra "oauth".
package com.tencent.weibo.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.weibo.oauthv2.OAuthV2;

import java.security.SecureRandom;
import java.util.Locale;

public class OAuthV2AuthorizeWebView extends Activity {
	private static final int RESULT_CODE = 2;
	private static final String EXPIRES_IN = "604800";

	private static final SecureRandom sRandom = new SecureRandom();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OAuthV2 oAuth = (OAuthV2) getIntent().getSerializableExtra("oauth");
		oAuth.setAccessToken(String.format(Locale.US, "%016x%016x", sRandom.nextLong(), sRandom.nextLong()));
		oAuth.setOpenid(String.format(Locale.US, "%016X%016X", sRandom.nextLong(), sRandom.nextLong()));
		oAuth.setExpiresIn(EXPIRES_IN);
		oAuth.setStatus(0);

		Intent data = new Intent();
		data.putExtra("oauth", oAuth);
		setResult(RESULT_CODE, data);
		finish();
	}
}
