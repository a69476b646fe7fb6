/*
 * Shows the member's card page in a WebView, building its URL from the current member's username
 * and access token plus the device UDID. init runs from onCreate and either loads the page behind
 * a progress dialog or, when either credential is missing, stops the dialog and shows an error
 * toast. MyWebViewClient closes the dialog when loading finishes and hides the view on a load
 * error.
 */
package com.zs.joindoor.more;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zs.joindoor.R;
import com.zs.joindoor.common.BaseActivity;
import com.zs.joindoor.common.GlobalApp;
import com.zs.joindoor.common.UserTrace;

/**
 * 会员卡
 */
public class MyMembershipCardActivity extends BaseActivity {

	WebView webview;
	private String userName;
	private String access_Token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_in_map);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 添加统计
		UserTrace.Record(MyMembershipCardActivity.this, UserTrace.EventType.PageLoad,
				"App:Member:Card", globalClass.getUDID());

	}

	/**
	 * Without a member (GlobalApp.member null) the error toast is shown.
	 */
	protected void init() {
		setTopBarTitle("绑定会员卡");
		if (GlobalApp.member != null) {
			userName = GlobalApp.member.getUsername();
			access_Token = GlobalApp.member.getAccess_Token();
		}
		String nameAndToken = "";
		if ((userName != null) && (userName.length() > 0)
				&& (access_Token != null) && (access_Token.length() > 0)) {
			nameAndToken = userName + "&Access_Token=" + access_Token;
		}
		String url = globalClass.getAppConfig().getMember_CardUrl() + "Username=" + nameAndToken + "&vid=" + globalClass.getUDID();

		// The logged URL has any access_token or accesstoken value, matched in any case, replaced
		// by ***.
		Log.i("mapUrl", url.replaceAll("(?i)(access_?token=)[^&]*", "$1***"));

		showProgressDialog();
		// The separator "&Access_Token=" is 14 characters, so the length exceeds 14 only when both
		// parts were non-empty; for example "ab&Access_Token=xy" is 18, while the empty default is
		// 0.
		if (nameAndToken.length() > 14) {
			webview = (WebView) findViewById(R.id.webview);
			webview.getSettings().setJavaScriptEnabled(true);
			// 在当前WebView中加载页面
			webview.setWebViewClient(new MyWebViewClient());

			// 加载需要显示的网页
			webview.loadUrl(url);
			webview.requestFocus();
		} else {
			stopProgressDialog();
			showToast(MyMembershipCardActivity.this, "无效用户名或身份证。");
		}
	}

	/**
	 * Parses a decimal coordinate, multiplies it by one million and truncates toward zero, e.g.
	 * "31.5" gives 31500000; a non-numeric string throws NumberFormatException.
	 */
	public static int convertLatOrLon(String positionValue) {
		return (int) (Double.parseDouble(positionValue) * 1e6);
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {

			super.onPageFinished(view, url);
			// Closes the progress dialog that init opened before loading.
			stopProgressDialog();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {

			super.onReceivedError(view, errorCode, description, failingUrl);
			Toast.makeText(MyMembershipCardActivity.this, "网页加载失败。", 2).show();
			webview.setVisibility(View.INVISIBLE);
		}
	}

}
