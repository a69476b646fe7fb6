// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI (the app's handle on WeChat).
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	/** Registers the app id with WeChat; false when WeChat is not installed. */
	boolean registerApp(String appId);

	/** The API level of the installed WeChat, 0 when WeChat is not installed. */
	int getWXAppSupportAPI();

	/** Hands the request to WeChat; false when it cannot be sent. */
	boolean sendReq(BaseReq req);
}
