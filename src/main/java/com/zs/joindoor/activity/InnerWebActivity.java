/*
 * Opens a web page, whose address comes from the launching intent, in a built-in WebView under a
 * fixed title, with a loading toast.
 */
package com.zs.joindoor.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.zs.joindoor.R;
import com.zs.joindoor.common.BaseActivity;

public class InnerWebActivity extends BaseActivity {
	private WebView mWebView;
	private TextView titleView;
	private String url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inner_web);
		initView();
		initData();
	}
	
	private void initView(){
		Toast.makeText(mContext, "正在加载中...", Toast.LENGTH_SHORT).show();
		titleView = (TextView) findViewById(R.id.top_middletext);
		titleView.setText("更多描述");
		titleView.setVisibility(View.VISIBLE);
		mWebView = (WebView) findViewById(R.id.inner_web);
		url = getIntent().getStringExtra("web_url");
	}
	
	private void initData(){
		// JavaScript is turned on before the first load, so scripts run on that page too.
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Loads each clicked link in this same WebView and returns true, so navigation stays
		// inside the activity.
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		mWebView.loadUrl(url);
	}
	
}
