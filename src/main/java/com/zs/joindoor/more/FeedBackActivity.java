/*
 * Opens the feedback web page in a WebView for the logged-in member, passing the user name and
 * device id as query parameters. init shows a progress dialog before loading. MyWebViewClient
 * stops the dialog when the page finishes, and on a load error it shows a toast and hides the
 * WebView. Without a member name no page is loaded, and a failure toast is shown instead.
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

public class FeedBackActivity  extends BaseActivity {
	WebView webview ;

	private  String userName;
	private  String access_Token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_in_map);
		init();
	}

	@Override
    protected void onResume() {
		super.onResume();
        UserTrace.Record(this,UserTrace.EventType.PageLoad, "App:More:Feedback",globalClass.getUDID());
    }


	protected void init(){
		setTopBarTitle("意见反馈");

		// A missing member or an empty name leaves userNameCode empty, which skips the page load
		// below.
		userName = GlobalApp.member == null ? null : GlobalApp.member.getUsername();
		String userNameCode="";
		if(userName!=null && userName.length()>0)
			userNameCode = userName;

		// For user name u the query part is "Username=u&vid=" followed by the device UDID,
		// appended directly to the configured base URL.
		String url =globalClass.getAppConfig().getFeedBackUrl()+"Username="+userNameCode+"&vid="+globalClass.getUDID();
		Log.i("mapUrl", url);

		showProgressDialog();
		
		if(userNameCode.length()>0){

			webview = (WebView) findViewById(R.id.webview);
			webview.getSettings().setJavaScriptEnabled(true);
			webview.setWebViewClient(new MyWebViewClient());
			webview.loadUrl(url);

			webview.requestFocus();

		}
		else{
			stopProgressDialog();
			showToast(this, "反馈失败。");
		}
	}

	/**
	 * Scales a decimal coordinate string by one million and truncates toward zero, so "120.5"
	 * gives 120500000; a non-numeric string throws NumberFormatException.
	 */
	public static int convertLatOrLon(String val) {
        return (int) (Double.parseDouble(val) * 1E6);
    }

     //Web视图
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
	      Toast.makeText(FeedBackActivity.this, "网页加载失败。" ,
	      2).show();
	     webview.setVisibility(View.INVISIBLE);
	     }
	}
}
