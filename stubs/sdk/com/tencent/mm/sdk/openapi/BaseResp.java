// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.BaseResp (WeChat's answer to a request).
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
	/** 0 when the request succeeded. */
	public int errCode;
	public String errStr;
	/** The transaction of the request answered. */
	public String transaction;
}
