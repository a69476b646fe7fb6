/*
 * Password-reset screen that shows a web page in a WebView. init builds the reset URL from the
 * logged-in member's username and access token plus the device id. It loads the page only when
 * both credentials are present; otherwise it closes the progress dialog and shows a toast.
 * MyWebViewClient closes the dialog when the page finishes and hides the WebView on a load error.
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

public class PwdReSetActivity extends BaseActivity {
	WebView webview;
	private String userName,access_Token;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_in_map);
		init();
	}
	protected void init(){
		setTopBarTitle("密码重置");
		if (GlobalApp.member != null) {
			userName= GlobalApp.member.getUsername();
			access_Token=GlobalApp.member.getAccess_Token();	
		}
		String postParam = "";
		if(userName!=null && userName.length()>0 && access_Token != null && access_Token.length()>0){
			postParam = userName + "&Access_Token="+access_Token;
		}
		String mapUrl = globalClass.getAppConfig().getModify_PwdUrl()+"Username="+postParam+"&vid="+globalClass.getUDID();
		// The regex masks the value after "access_token=" or "accesstoken=", in any case, before
		// the URL is logged.
		Log.i("mapUrl", mapUrl.replaceAll("(?i)(access_?token=)[^&]*", "$1***"));
		showProgressDialog();
		// "&Access_Token=" alone is 14 characters, so this passes only when postParam was filled,
		// that is, when both username and token were non-empty.
		if(postParam.length()>14){
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new MyWebViewClient());
		webview.loadUrl(mapUrl);
		webview.requestFocus();
		}else{			
			stopProgressDialog();
			showToast(this, "无效用户名或身份证。");
		}
	}
	private class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
			stopProgressDialog();
			
		}
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Toast.makeText(PwdReSetActivity.this, "网页加载失败。",2).show();
			webview.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Scales a decimal-degree string to an int in millionths, truncating toward zero; for example
	 * "1.5" gives 1500000. A non-numeric string throws NumberFormatException.
	 */
	public static int convertLatOrLon(String latOrLon) {
        return (int) (Double.parseDouble(latOrLon) * 1E6);
    }
	
}
