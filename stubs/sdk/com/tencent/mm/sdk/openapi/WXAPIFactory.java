// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory. No WeChat is installed on
// this host, so the API it makes reports level 0 and sends nothing; with a WeChat package present it
// hands requests to that package's launcher activity.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class WXAPIFactory {
	private static final String WECHAT_PACKAGE = "com.tencent.mm";

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApi(context, appId);
	}

	private static class WXApi implements IWXAPI {
		private final Context mContext;
		private String mAppId;
		private boolean mRegistered = false;

		WXApi(Context context, String appId) {
			mContext = context;
			mAppId = appId;
		}

		private PackageInfo wechat() {
			try {
				return mContext.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
			} catch (PackageManager.NameNotFoundException e) {
				return null;
			}
		}

		@Override
		public boolean registerApp(String appId) {
			if (wechat() == null)
				return false;
			mAppId = appId;
			mRegistered = true;
			return true;
		}

		@Override
		public int getWXAppSupportAPI() {
			PackageInfo info = wechat();
			return info == null ? 0 : info.versionCode;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!mRegistered || req == null || !req.checkArgs())
				return false;
			Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(WECHAT_PACKAGE);
			if (intent == null)
				return false;
			Bundle extras = new Bundle();
			extras.putString("appId", mAppId);
			req.toBundle(extras);
			intent.putExtras(extras);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
			return true;
		}
	}
}
