/*
 * Settings screen that sends taps on five rows either to a sub-screen or to a version check. The
 * version check runs off the main thread: getVersionInfo fetches and parses the server's version
 * record into the shared globalClass.versionInfo, then posts message 0 or 1 to handler. On the
 * main thread, handler closes the progress dialog and either shows a connection error or calls
 * doVersionUpdate to configure an UpdateManager. Each branch of the worker posts one message, so
 * the dialog opened before the thread starts is closed by whichever message arrives.
 */
package com.zs.joindoor.more;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.zs.joindoor.R;
import com.zs.joindoor.common.BaseActivity;
import com.zs.joindoor.common.CacheMgr;
import com.zs.joindoor.common.GlobalApp;
import com.zs.joindoor.common.HWDSAXParser;
import com.zs.joindoor.common.UpdateManager;
import com.zs.joindoor.common.UserTrace;
import com.zs.joindoor.model.ErrorMsgClass;

public class ProgramSetActivity extends BaseActivity {
	private UpdateManager update;
	private static String cacheFolder="/Cache/";
	private Context mContext;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.programeset);
		// Holds the activity itself so the inner listener can start activities through it.
		mContext = this;
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		UserTrace.Record(this, UserTrace.EventType.PageLoad, "App:More:Setting", globalClass.getUDID());
	}
	
	public void initView()
	{
		this.setTopBarTitle("程序设置");
		
		RelativeLayout account_layout = (RelativeLayout)findViewById(R.id.set_account_layout);
		// One listener instance serves all five rows and tells them apart by view id in onClick.
		LayoutListener listen = new LayoutListener();
		account_layout.setOnClickListener(listen);
		
		RelativeLayout cache_layout = (RelativeLayout)findViewById(R.id.set_cache_layout);
		cache_layout.setOnClickListener(listen);
		
		RelativeLayout environment_layout = (RelativeLayout)findViewById(R.id.set_environment_layout);
		environment_layout.setOnClickListener(listen);
		
		RelativeLayout pushmsg_layout = (RelativeLayout)findViewById(R.id.set_pushmsg_layout);
		pushmsg_layout.setOnClickListener(listen);
		
		RelativeLayout version_layout = (RelativeLayout)findViewById(R.id.set_version_layout);
		version_layout.setOnClickListener(listen);
	}
	
	class LayoutListener implements android.view.View.OnClickListener//OnClickListener控件监听事件 
	{
		@Override
		public void onClick(View v) {//view是视图
			Intent in = null;
			// Four rows open a settings sub-activity with an explicit Intent; the version row
			// starts the network check instead.
			switch(v.getId())
			{
			case R.id.set_account_layout://按钮一样的东西
				in = new Intent();
				in.setClass(mContext, SetOpenAcountActivity.class);
				mContext.startActivity(in);
				break;
			case R.id.set_cache_layout://按钮一样的东西
				in = new Intent();
				in.setClass(mContext, SetCacheActivity.class);
				mContext.startActivity(in);
				break;
			case R.id.set_environment_layout://按钮一样的东西
				in = new Intent();
				in.setClass(mContext, SetEnvironmentActivity.class);
				mContext.startActivity(in);
				break;
			case R.id.set_pushmsg_layout://按钮一样的东西
				in = new Intent();
				in.setClass(mContext, SetPushMsgActivity.class);
				mContext.startActivity(in);
				break;
			case R.id.set_version_layout://按钮一样的东西
				getVersionInfo();
				break;
			}
		}
	}
	/**
	 * Runs on the main thread from handler message 1. A mandatory flag forces the update.
	 * Otherwise an update is offered only when the server version differs from the local number,
	 * and an equal number just shows an up-to-date toast. checkUpdate is called in every case once
	 * versionInfo is non-null.
	 */
	private void doVersionUpdate() {
	
		if(globalClass.versionInfo!=null) {
			update = new UpdateManager(this);
			update.setApkUrl(globalClass.versionInfo.getURL());
			update.setTitleMsg("有可用新版本" + globalClass.versionInfo.getNumber() );
			update.setUpdateMsg(globalClass.versionInfo.getNote());
			
			// equalsIgnoreCase means "TRUE" or "True" also forces the update.
			if(globalClass.versionInfo.getMustUpdate().equalsIgnoreCase("true")) {
				update.setNeedFocusUpdate(true);
			} else {
				// This is a string comparison, not a numeric order: any difference counts as an
				// available update, including a server version lower than the local one.
				if(!globalClass.versionInfo.getNumber().equalsIgnoreCase(getVersionNumber(GlobalApp.Version_no))) {
				update.setCanUpdate(true);
				} else {
					showToast(mContext,"您目前已是最新版本，无需更新。" );
				}
			}
			update.checkUpdate();
		}
	}
	
	private void getVersionInfo() {
		showProgressDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The query carries the device id and the local version number derived by
				// getVersionNumber.
				String strURL = globalClass.getAppConfig().getInterFaceAddress()
						+"&format=xml" 
						+"&method=app.version.get"
						+"&vid="+globalClass.getUDID()
						+"&Device=Android"
						+"&OS=Android"
						+"&CurrentVersion="+getVersionNumber(GlobalApp.Version_no);
				String strResultString = globalClass.readStringFromurl(strURL,0,ProgramSetActivity.this);
				CacheMgr.DoExpireCache(ProgramSetActivity.this,strURL);
				if (strResultString != null) {
					HWDSAXParser hwdsaxParser = new HWDSAXParser();
					ErrorMsgClass ErrorMsg = hwdsaxParser.getErrorObject(strResultString);
					
					// Only result code "0" together with a successfully parsed version record
					// yields message 1. A null response, any other code or a null parse result all
					// yield message 0.
					if ("0".equals(ErrorMsg.getResultCode())) {
						globalClass.versionInfo = hwdsaxParser.parseVersionInfo(strResultString);
						if(globalClass.versionInfo!=null)
						{
							handler.sendEmptyMessage(1);
						} else {
							handler.sendEmptyMessage(0);
						}
						
					}else {
						handler.sendEmptyMessage(0);
					}
				}else {
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}
	/**
	 * Takes the text between the first "V" and the first space, so "V2.3.1 release" gives "2.3.1".
	 * With no "V" the start becomes 0. A space must follow the V, or substring throws.
	 */
	private String getVersionNumber(String strVersionNumber) {
		String strResult = "";
		int startPos = strVersionNumber.indexOf("V");
		int endPos = strVersionNumber.indexOf(" ");
		strResult = strVersionNumber.substring(startPos + 1, endPos);
		return strResult;
	}
	

	/**
	 * Built with the no-argument constructor while the activity is constructed, so it is bound to
	 * the main thread's looper. This lets the worker thread hand its result back for UI work.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
	

			case 0:
			{
				stopProgressDialog();
				showToast(ProgramSetActivity.this, "服务器连接异常，请稍候重试。");
				break;
			}
			
			case 1:
			{
				stopProgressDialog();
				doVersionUpdate();
				break;
			}
			
				
			default:
				break;
			}
				
		}
	};
}
