/*
 * Loads the configured license page into a WebView, titled from the intent's title extra.
 */
package com.zs.joindoor.more;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zs.joindoor.R;
import com.zs.joindoor.common.BaseActivity;

/**
 * 显示注册条款（服务协议）页面，标题由参数title传入。
 */
public class ShowLicenseActivity extends BaseActivity {
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_in_map);
		init();
	}

	protected void init() {
		setTopBarTitle(getIntent().getStringExtra("title"));
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link clicks inside this WebView instead of handing them to
		// an external browser.
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(globalClass.getAppConfig().getRegist_LincenseUrl());
	}
}
