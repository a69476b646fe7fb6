// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXImageObject (a shared image).
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class WXImageObject implements WXMediaMessage.IMediaObject {
	public String imageUrl;

	@Override
	public boolean checkArgs() {
		return imageUrl != null && imageUrl.length() > 0;
	}

	@Override
	public void toBundle(Bundle bundle) {
		bundle.putString("imageUrl", imageUrl);
	}
}
