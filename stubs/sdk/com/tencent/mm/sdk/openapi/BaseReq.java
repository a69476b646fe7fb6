// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.BaseReq (a request handed to WeChat).
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public abstract class BaseReq {
	/** Chosen by the caller; WeChat returns it in the matching response. */
	public String transaction;

	/** Whether the request carries what WeChat needs. */
	abstract boolean checkArgs();

	/** Writes the request into the extras handed to WeChat. */
	void toBundle(Bundle bundle) {
		bundle.putString("transaction", transaction);
	}
}
