/*
 * Builds a URL for one of four web pages, chosen by the intent action, and shows it in a WebView
 * with JavaScript enabled. The URL carries the logged-in member's username, access token and
 * device id as query parameters. init runs from onCreate, and judgeUserAndToken fills urlParams
 * for the password-reset and member-card pages, while the feedback and exchange branches build
 * urlParams themselves. The progress dialog opened before loading is closed by MyWebViewClient
 * when the page finishes, or earlier by branches that stop it.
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
import com.zs.joindoor.common.Constant;
import com.zs.joindoor.common.GlobalApp;
import com.zs.joindoor.common.UserTrace;

public class WebViewActivity extends BaseActivity {
	private WebView webview;
	/**
	 * Stays "" unless a member with an id other than "-1" is present, and the branches test for ""
	 * to decide whether to add the username.
	 */
	private String userName="";
	private String access_Token;
	/**
	 * Query fragment filled by judgeUserAndToken or by the feedback and exchange branches; it
	 * stays "" when there is no user, so the URL then carries only vid.
	 */
	private String urlParams="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_in_map);
		init();
	}
	protected void init() {
		if(GlobalApp.member != null && GlobalApp.member.getId() != null && !GlobalApp.member.getId().equalsIgnoreCase("-1")){
			userName = GlobalApp.member.getUsername();
			access_Token=GlobalApp.member.getAccess_Token();
		}
		showProgressDialog();
		String action = getIntent().getAction();
		String url = "";
		// The server address is the URL only when the action matches none of the four constants
		// below.
		url = globalClass.getAppConfig().getRestfulServerIP();
		if(action.equals(Constant.LINK_WEBVIEW_PWDRESET)){
			setTopBarTitle("密码重置");
			judgeUserAndToken();
			// Example: for user "bob" with token "t1", urlParams is "bob&Access_Token=t1", so the
			// URL ends "Username=bob&Access_Token=t1&vid=<udid>"; without a token urlParams stays
			// "" and the URL ends "Username=&vid=<udid>".
			url=globalClass.getAppConfig().getModify_PwdUrl()+"Username="+urlParams+"&vid="+globalClass.getUDID();
		}
		if(action.equals(Constant.LINK_WEBVIEW_MEMBERSHIPCARD)){
			setTopBarTitle("会员卡详情");
			UserTrace.Record(this, UserTrace.EventType.PageLoad, "App:Member:Card", globalClass.getUDID());
			judgeUserAndToken();
			url=globalClass.getAppConfig().getMember_CardUrl()+"Username="+urlParams+"&vid="+globalClass.getUDID();
		}
		if(action.equals(Constant.LINK_WEBVIEW_FEEDBACK)){
			setTopBarTitle("反馈");
			UserTrace.Record(this, UserTrace.EventType.PageLoad, "App:More:Feedback", globalClass.getUDID());
			if(!userName.equals("")){
				urlParams="Username="+userName;
			}
			// Feedback and exchange close the dialog before loading, not waiting for
			// onPageFinished.
			stopProgressDialog();
			url=globalClass.getAppConfig().getFeedBackUrl()+urlParams
					+"&vid="+globalClass.getUDID();
		}
		if(action.equals(Constant.LINK_WEBVIEW_EXCHANGE)){
			setTopBarTitle("兑换记录");
			if(!userName.equals("")){
				urlParams="Username="+userName;
			}
			stopProgressDialog();
			// The token is read straight from the global member, not from access_Token, and
			// becomes "" when there is no member.
			url=globalClass.getAppConfig().getExchangeUrl()+urlParams
					+"&vid="+globalClass.getUDID()+"&accessToken="+(GlobalApp.member == null ? "" : GlobalApp.member.getAccess_Token());
		}
		// 日志中隐藏访问令牌
		String logUrl = url == null ? null : url.replaceAll("(?i)(access_?token=)[^&]*", "$1***");
		Log.i("mapUrl", logUrl);
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new MyWebViewClient());
		Log.i("url", "url:" + logUrl);
		webview.loadUrl(url);
		webview.requestFocus();// 获取焦点
	}
	/**
	 * Does nothing when the username is empty; with a name but no token it closes the dialog and
	 * shows a toast, leaving urlParams unchanged.
	 */
	private void judgeUserAndToken(){
		if(userName != null && userName.length() > 0){
			if (access_Token != null && access_Token.length() > 0) {
				urlParams=userName+"&Access_Token="+access_Token;
			}else{//无效access_Token
				stopProgressDialog();
				showToast(this, "无效用户名或身份证。");
			}
		}
	}
	 /**
	  * Scales a decimal degree string to integer millionths, truncated toward zero: "31.5" gives
	  * 31500000; Double.parseDouble throws on null or non-numeric input.
	  */
	 public static int convertLatOrLon( String d ) {
		    return (int) ( Double.parseDouble( d ) * 1E6 );
		  }
	private class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			stopProgressDialog();
		}
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
				Toast.makeText(WebViewActivity.this, "网页加载失败。",
						2).show();
				// After a load error the WebView is hidden, and nothing in this class shows it
				// again.
				webview.setVisibility(View.INVISIBLE);
		}
	}

}
