// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.SendMessageToWX (share to a chat or to
// Moments).
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class SendMessageToWX {

	public static class Req extends BaseReq {
		/** scene for Moments; the default 0 is a chat. */
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;

		@Override
		boolean checkArgs() {
			return message != null && message.checkArgs();
		}

		@Override
		void toBundle(Bundle bundle) {
			super.toBundle(bundle);
			bundle.putInt("scene", scene);
			message.toBundle(bundle);
		}
	}
}
