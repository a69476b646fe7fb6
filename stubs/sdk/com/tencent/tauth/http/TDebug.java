// Stand-in for the QQ open SDK's com.tencent.tauth.http.TDebug (debug messages shown to the developer).
package com.tencent.tauth.http;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class TDebug {
	private static final String TAG = "TDebug";

	/** Logs msg and shows it as a toast; call it on the UI thread. */
	public static void msg(String msg, Context context) {
		Log.i(TAG, String.valueOf(msg));
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
