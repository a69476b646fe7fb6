// Stand-in for the QQ open SDK's com.tencent.tauth.http.Callback (result of an asynchronous call).
package com.tencent.tauth.http;

public interface Callback {
	void onSuccess(Object result);

	void onFail(int ret, String msg);

	void onCancel(int flag);
}
