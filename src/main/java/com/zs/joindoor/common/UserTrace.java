/*
 * Sends each user event to a tracking server as an HTTP GET on its own background thread. Record
 * is the entry point: it fills the static visitor id, screen size, user agent and shared
 * HttpClient on first use, builds the URL with getRequestUrl, and then starts the request. Each
 * init method only assigns its field while that field is null, so the values from the first
 * successful call are reused by every later call. A failed or non-200 request sets httpClient to
 * null, and the next Record call then builds a new client through initHttpClient.
 */
package com.zs.joindoor.common;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.util.EntityUtils;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 用户行为记录
 */
public class UserTrace {
	private static final String TAG = "UserTrace";	
	public static String userAgent = null;;
	
	private static String displayMetrics = null;
	private static String vid = null;
	
	private static String requestUrl;
	private static HttpClient httpClient;

	public enum EventType {
		PageLoad,		// 页面
		ButtonClick,	// 点击
		AppLaunch,		// 启动
		Other;			// 其他类型，数据直接添加到事件字符串后面
	}

	/** 禁止外部实例化 */
	private UserTrace() {
	}
	
	/**
	 * The query string carries the visitor id, the charset marker, the screen size, the network
	 * type, the event text with its type prefix, and the timestamp. A null event makes URLEncoder
	 * throw, and Record then catches the exception without sending anything.
	 */
	private static String getRequestUrl(Context context, EventType type, String event) throws UnsupportedEncodingException {
		String timestamp="";
		// If formatting or encoding fails, the timestamp stays empty and the URL ends in "&t=".
		try{
			// The HH field is the 24-hour hour, so 13:05:09 stays 13:05:09. URL-encoding
			// turns the literal % into %25.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd%HH:mm:ss");  
			Date date = new Date();		
			timestamp=URLEncoder.encode(sdf.format(date),"utf-8");
		}catch (Exception e) {
			e.printStackTrace();
		}	
		// 事件类型
		String et = "";
		// Other, and also a null type, adds no prefix, so the encoded event text stands alone in
		// the events value.
		if(type == EventType.PageLoad)
			et = "appScreenView;";
		else if(type == EventType.ButtonClick)
			et = "appScreenTap;";
		else if(type == EventType.AppLaunch)
			et = "appLaunch";
		else if(type == EventType.Other)
			et = "";
		
		// The application object must be a GlobalApp, or the cast throws and Record sends nothing.
		String address = ((GlobalApp)context.getApplicationContext()).getAppConfig().getUserTraceAddress();
		// The timestamp, vid and event text are URL-encoded; resolution and network type are
		// concatenated as given, and a null vid becomes the text "null".
		String url = address
				 + "?vid=" + URLEncoder.encode(String.valueOf(vid), "utf-8")
				 + "&ce=UTF-8"
				 + "&s=" + displayMetrics
				 + "&ct=" + getNetworkType(context)
				 + "&events=" + et + URLEncoder.encode(event, "utf-8")
				 + "&t=" + timestamp;
		Log.i(TAG, "url->" + url);
		return url;
	}		
	
	/**
	 * 设备网络类型
	 * 
	 * @param context
	 * @return
	 */
	public static String getNetworkType(Context context) {
		// When no network reports CONNECTED, or the lookup throws, the result is the default,
		// lowercased to "3g".
		String type = "3G";
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo[] nets = connectivity.getAllNetworkInfo();
				if (nets != null) {
					// If several networks are connected, the last one in the array wins; for
					// example, a type name of "WIFI" is returned as "wifi".
					for (int i = 0; i < nets.length; i++) {
						if (nets[i].getState() == NetworkInfo.State.CONNECTED) {
							type = nets[i].getTypeName();
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return type.toLowerCase();
	}
	
	/**
	 * 初始化visitor id
	 * @param loginName
	 */
	private static void initVid(String loginName) {
		// Only the first non-null loginName is kept, and later calls with another name do not
		// change vid.
		if(vid == null)
			vid = loginName;
	}
	
	/**
	 * 获取设备分辨率信息
	 * @param context
	 */
	public static void initDisplayMetrics(Context context) {
		// The context must be an Activity, since the cast below throws for any other Context; the
		// result is, for example, "720x1280".
		if(displayMetrics == null) {
	        DisplayMetrics dm = new DisplayMetrics();
	        
	        ((Activity)(context)).getWindowManager().getDefaultDisplay().getMetrics(dm);
	        
	        displayMetrics = dm.widthPixels + "x" + dm.heightPixels;
		}

	}	
	
	/**
	 * 获取useAgent
	 * @param context
	 */
	public static void initUserAgent(Context context) {
		if(userAgent == null) {
	        // A WebView is built once only to read its default user agent string, which then gets
	        // "/<app name>/<Version_no>" appended.
	        WebView webView = new WebView(context);
	        userAgent = webView.getSettings().getUserAgentString() + "/"
	        		+ ((GlobalApp)context.getApplicationContext()).getAppConfig().getAppName() + "/"
	        		+ GlobalApp.Version_no;
		}
	}    

	/**
	 * 记录用户行为
	 * 
	 * @param context  	上下文
	 * @param type 		事件类型
	 * @param event 	事件内容
	 * @param loginName 登陆帐号
	 */
	public static void Record(final Context context, final EventType type, String event, String loginName) {
		// Every failure while preparing the request is caught and printed, so Record never throws
		// to its caller.
		try {
			initVid(loginName);
			initDisplayMetrics(context);
			initUserAgent(context);
			initHttpClient();
			requestUrl = getRequestUrl(context, type, event);
			// 每个请求线程使用本次调用生成的地址
			final String url = requestUrl;
			
			// Each call starts a separate thread, so requests may finish in any order.
			new Thread() {
				public void run() {
					setName("AppMobileTrace");
					try {			
						HttpGet get = new HttpGet(url);						
						get.addHeader("User-Agent", userAgent);						
						// httpClient is read when the thread runs, not when Record was called.
						HttpResponse response = httpClient.execute(get);
						// Reading the reply returns its connection to the pool.
						EntityUtils.consume(response.getEntity());
						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							Log.i(TAG, "HttpStatus->用户行为请求成功");
						} else {
							Log.i(TAG, "HttpStatus->用户行为请求失败");
							// Dropping the client makes the next Record call build a fresh one
							// with a new connection pool.
							httpClient = null;
						}
				    } catch (Exception e) {
				    	Log.i(TAG, "HttpStatus->用户行为请求失败");
				    	httpClient = null;
				    	e.printStackTrace();
				    }	
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**初始化httpClient*/
	public static synchronized void initHttpClient(){
		// The method is synchronized, so Record calls racing here create only one client.
		if(httpClient == null) {
			HttpParams params = new BasicHttpParams();
	        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	        HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
	        HttpProtocolParams.setUseExpectContinue(params, true);
	        // Waiting for a pooled connection is capped at 3000 ms; the pool allows 800
	        // connections in total and 400 per route.
	        ConnManagerParams.setTimeout(params, 3000);
	        ConnManagerParams.setMaxTotalConnections(params, 800);
			
	        ConnPerRouteBean connPerRoute = new ConnPerRouteBean(400);			
			ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
			
	        // Connecting and waiting for data are each capped at 4000 ms, after which execute
	        // throws and the request counts as failed.
	        HttpConnectionParams.setConnectionTimeout(params, 4000);
	        HttpConnectionParams.setSoTimeout(params, 4000);
	        // 设置我们的HttpClient支持HTTP和HTTPS两种模式
	        SchemeRegistry schReg = new SchemeRegistry();
	        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	        schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
	        // 使用线程安全的连接管理来创建HttpClient
	        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
	        httpClient = new DefaultHttpClient(conMgr, params);
		}
	}


}
