/*
 * Holds process-wide state and helpers. onCreate runs once per process, before any activity or
 * service. It loads the environment config, creates the database helper, map manager and exception
 * handler, starts UDID sync, copies push settings from the apns_token preferences into static
 * fields and starts the push service. Static fields such as member and Current_EnV are shared by
 * all code in the process; the instance keeps the config, tab refresh times and the current
 * location listener. The network helpers block the calling thread and return null on failure.
 */
package com.zs.joindoor.common;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.LocationListener;
import com.zs.joindoor.common.db.DataBaseHelper;
import com.zs.joindoor.model.AppConfigInfo;
import com.zs.joindoor.model.Member;
import com.zs.joindoor.model.VersionInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.OpenUDID.OpenUDID_manager;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 全局应用：当前会员、服务器环境配置、设备串码、数据库、百度定位，以及同步的取数/提交方法。
 */
public class GlobalApp extends Application {
	//当前登录会员，null 表示未登录
	public static Member member = null;
	/**
	 * Filled by GetVersionNo; null until it has run.
	 */
	public static String Version_no;
	//当前服务器环境：Dev、TestNew、Demo、PROD
	public static String Current_EnV = "Dev";
	//收到推送时是否在通知栏提示
	public static boolean IsXMPPHint = true;
	public static int NoReadMsgCount = 0;
	public static float OnTouchDownX;
	public static float OnTouchDownY;
	//详情页修改过的喜欢数，元素为 productId、likesNum
	public static ArrayList<HashMap<String, String>> productLikesNum = new ArrayList<HashMap<String, String>>();

	//各标签页上次自动加载的时间，0 表示下次进入时重新加载
	public long lastAccessTime_HD = 0;
	public long lastAccessTime_HB = 0;
	public long lastAccessTime_JBJ = 0;
	public long lastAccessTime_HYZX = 0;

	public DataBaseHelper dbHelp;
	public VersionInfo versionInfo;
	public BMapManager mBMapMan;
	public HandlerException handlerException;

	private AppConfigInfo appConfig;
	private LocationListener mLocationListener;

	@Override
	public void onCreate() {
		super.onCreate();
		Preferences.init(this);
		// Chosen by Current_EnV, so the environment in effect at startup decides which config is
		// loaded; changeEnviorment reloads it later.
		appConfig = AppConfigManager.getAppConfigByEnviorment(this, Current_EnV);
		dbHelp = new DataBaseHelper();
		mBMapMan = new BMapManager(this);
		//创建即成为默认的异常处理器
		handlerException = new HandlerException();
		OpenUDID_manager.sync(this);

		//推送设置（SetPushMsgActivity 保存）
		SharedPreferences apns_tokenfile = getSharedPreferences("apns_token", MODE_PRIVATE);
		// Each current value serves as the default, so keys never saved leave the built-in
		// settings unchanged.
		IsXMPPHint = apns_tokenfile.getBoolean("XMPP_Accept", IsXMPPHint);
		ParamersSetting.xmpp_startTime = apns_tokenfile.getInt("XMPP_Start", ParamersSetting.xmpp_startTime);
		ParamersSetting.xmpp_duration = apns_tokenfile.getInt("XMPP_Duration", ParamersSetting.xmpp_duration);

		//启动推送接收服务
		startService(new Intent(this, NotifyReceiverService.class));
	}

	public AppConfigInfo getAppConfig() {
		return appConfig;
	}

	/**
	 * 切换服务器环境并重新读取该环境的配置
	 */
	public void changeEnviorment(String enviorment) {
		Current_EnV = enviorment;
		appConfig = AppConfigManager.getAppConfigByEnviorment(this, enviorment);
	}

	/**
	 * 设备串码（OpenUDID），作为 vid 及推送登录密码
	 */
	public String getUDID() {
		// Syncs again if the startup sync has not completed, before reading the id.
		if (!OpenUDID_manager.isInitialized()) {
			OpenUDID_manager.sync(this);
		}
		return OpenUDID_manager.getOpenUDID();
	}

	/**
	 * 版本名称，如 "V1.0 release"
	 */
	public String GetVersionNo(Context context) {
		try {
			// Also stored in the static field; if the package lookup fails, the previously stored
			// value, at first null, is returned.
			Version_no = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return Version_no;
	}

	/**
	 * 同步 GET（经缓存），返回 UTF-8 文本，失败返回 null
	 */
	public String readStringFromurl(String url, int expireSecond, Context context) {
		// Only spaces are escaped, e.g. "a b" becomes "a%20b"; other characters pass unchanged.
		InputStream in = CacheMgr.GetResource(url.replaceAll(" ", "%20"), expireSecond, context);
		if (in == null) {
			return null;
		}
		try {
			byte[] indata = CacheMgr.InputStream2Byte(in);
			in.close();
			return new String(indata, 0, indata.length, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 同步 POST，仅在状态 200 时返回内容，否则返回 null
	 */
	@SuppressWarnings("deprecation")
	public String postStringToUr(String url, List<NameValuePair> params) {
		HttpPost httpPost = new HttpPost(url.replaceAll(" ", "%20"));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
			// Both connecting and waiting for data give up after 10 seconds.
			defaultHttpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			defaultHttpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
			HttpResponse httpResponse = defaultHttpClient.execute(httpPost);
			// Any other status falls through to null, as does any IOException from encoding or the
			// request.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				return EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 保存会员登录状态，MoreActivity 注销时清除
	 */
	public void SaveMemberStatus() {
		Preferences.setGlobalUserInfo(member);
		SharedPreferences apns_tokenfile = getSharedPreferences("apns_token", MODE_PRIVATE);
		// With no member, empty strings overwrite the stored mobile and id, which is how logout
		// clears them; commit writes synchronously.
		apns_tokenfile.edit().putString("Mem_mobile", member == null ? "" : member.getMobile())
				.putString("Mem_id", member == null ? "" : member.getId()).commit();
	}

	/**
	 * 清除各标签页的刷新时间，下次进入时重新加载
	 */
	public void clearRefreshTime() {
		lastAccessTime_HD = 0;
		lastAccessTime_HB = 0;
		lastAccessTime_JBJ = 0;
		lastAccessTime_HYZX = 0;
	}

	/**
	 * 开始百度定位，stopLocation 结束
	 */
	public void doLocation(LocationListener listener) {
		// Kept so stopLocation removes the same listener.
		mLocationListener = listener;
		mBMapMan.getLocationManager().requestLocationUpdates(listener);
		mBMapMan.start();
	}

	public void stopLocation() {
		// Only the listener is removed; the map manager started by doLocation keeps running.
		mBMapMan.getLocationManager().removeUpdates(mLocationListener);
		mLocationListener = null;
	}

	/**
	 * 退出程序
	 */
	public void exitPro() {
		stopService(new Intent(this, NotifyReceiverService.class));
		// The service stop is requested before the process is killed; nothing after this line
		// runs.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
