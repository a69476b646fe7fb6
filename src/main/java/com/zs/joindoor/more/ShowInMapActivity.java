/*
 * Shows a location on a map. The longitude and latitude come as doubles in the launching intent,
 * are joined into a Baidu Maps query URL and loaded in a WebView with JavaScript enabled. A
 * progress dialog is shown first. MyWebViewClient closes it when the page finishes, and on a load
 * error it shows a toast and hides the WebView. convertLatOrLon is a standalone helper that no
 * other method here uses.
 */
package com.zs.joindoor.more;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.zs.joindoor.R;
import com.zs.joindoor.common.BaseActivity;

public class ShowInMapActivity extends BaseActivity {

	/**
     * 声明类成员变量：</br> 经度和纬度
     */
    private String longitude, latitude;
    private TextView tv_title;
 
    WebView webview;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.show_in_map);
		init();
	}
	
	/**
     * 初始化控件
     */
    protected void init() {
    	setTopBarTitle("地理位置");
    	
        // getDouble returns 0.0 when the key is missing, so the string is then "0.0" rather than
        // null.
        longitude = ((Double)getIntent().getExtras().getDouble("longitude")).toString();
        latitude = ((Double)getIntent().getExtras().getDouble("latitude")).toString();
        /**
         * 百度地图webview访问的网址
         * 该网址作用：根据经纬度获取一张地图
         */
        String lonAndLat = "";
        if(longitude!=null&&longitude.length()>0&& latitude!=null && latitude.length()>0){
        	// Latitude comes first, so latitude 31.2 and longitude 121.5 give "31.2,121.5".
        	lonAndLat = latitude + "," + longitude;
        }
        String mapUrl = "http://maps.baidu.com/?q=" + lonAndLat;
        Log.i("mapUrl", mapUrl);
        showProgressDialog();
        if(lonAndLat.length()>0){
	        webview = (WebView) findViewById(R.id.webview);
	        
	        webview.getSettings().setJavaScriptEnabled(true);
	        webview.setWebViewClient(new MyWebViewClient());
	        webview.loadUrl(mapUrl);
	        webview.requestFocus();  
        }else{
        	stopProgressDialog();
        	showToast(this, "无效的位置信息。");
        }
    }
	
	//经度或纬度转换为Int类型的数值
	public static int convertLatOrLon(String str) {
		// Scales degrees to millionths and truncates toward zero, so "31.5" gives 31500000. A
		// non-numeric string throws NumberFormatException and null throws NullPointerException.
		return (int) (Double.parseDouble(str) * 1000000);
	}
	
	private class MyWebViewClient extends WebViewClient{
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			stopProgressDialog();
		}
		
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Toast.makeText(ShowInMapActivity.this, "网页加载失败。", 2).show();
			// The failed page is hidden so only the toast remains as feedback.
			webview.setVisibility(View.INVISIBLE);
		}
	}
	
}
