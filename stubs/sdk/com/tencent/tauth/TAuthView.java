// Stand-in for the QQ open SDK's com.tencent.tauth.TAuthView, the activity where the user signs in
// to QQ. No page is shown and no host is contacted: the sign-in succeeds at once with an access token
// made up for this call, announced by the broadcast "com.tencent.auth.BROWSER" as the real one is.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.security.SecureRandom;
import java.util.Locale;

public class TAuthView extends Activity {
	private static final String AUTH_BROADCAST = "com.tencent.auth.BROWSER";
	private static final String EXPIRES_IN = "7776000";

	private static final SecureRandom sRandom = new SecureRandom();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sendAuthResult(this, getIntent().getStringExtra("callback"));
		finish();
	}

	/** Issues a new token and broadcasts it to the app (extras raw, access_token, expires_in). */
	static void sendAuthResult(Context context, String callback) {
		String token = String.format(Locale.US, "%016X%016X", sRandom.nextLong(), sRandom.nextLong());

		Intent intent = new Intent(AUTH_BROADCAST);
		intent.setPackage(context.getPackageName());
		intent.putExtra("raw", callback + "#access_token=" + token + "&expires_in=" + EXPIRES_IN);
		intent.putExtra("access_token", token);
		intent.putExtra("expires_in", EXPIRES_IN);
		context.sendBroadcast(intent);
	}
}
