// Stand-in for the Sina Weibo SDK's com.weibo.sdk.android.WeiboAuthListener (outcome of authorisation).
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {
	/** values holds access_token, expires_in (seconds, as a string) and uid. */
	void onComplete(Bundle values);

	void onWeiboException(WeiboException e);

	void onError(WeiboDialogError e);

	void onCancel();
}
