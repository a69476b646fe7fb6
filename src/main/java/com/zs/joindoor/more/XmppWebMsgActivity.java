/*
 * Shows a pushed message, passed as a serialized XMPPMessage in the intent extras, by loading its
 * URL in a WebView with home, back, forward and refresh buttons, or shows a no-data image when
 * there is no message or URL. onCreate finds the controls, reads the extra and calls dataShow.
 * onResume calls dataShow again only on resumes after the first, using isOnCreate to skip the one
 * that follows onCreate. On each resume with a message id whose read flag is not "2", it posts a
 * status update and, on success, stores "2" in the local database. XmppWebViewClient sets
 * back/forward visibility after each page and switches to the no-data view on errors.
 */
package com.zs.joindoor.more;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zs.joindoor.R;
import com.zs.joindoor.common.BaseActivity;
import com.zs.joindoor.common.GlobalApp;
import com.zs.joindoor.common.NetTools;
import com.zs.joindoor.common.UserTrace;
import com.zs.joindoor.model.XMPPMessage;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class XmppWebMsgActivity extends BaseActivity {
	
	private WebView wv_xmppwebmsg = null;
	
	private LinearLayout ll_xmppwebmsg_bottom_layout = null;
	private ImageView iv_xmppwebmsg_nodata = null;
	private ImageView iv_xmppwebmsg_home = null;
	private ImageView iv_xmppwebmsg_back = null;
	private ImageView iv_xmppwebmsg_forward = null;
	private ImageView iv_xmppwebmsg_refresh = null;
	
	private Context mContext;
	
	/**
	 * The message's start URL, reset by every dataShow and reloaded by the home button.
	 */
	private String url = "";
	
	@SuppressWarnings("unused")
	private int cslBlack;

	/** 判断页面是否刚执行OnCreate，否则在onResume中调dataShow()来更新界面显示 */
	private boolean isOnCreate=false;
	/**
	 * Null when the intent carries no extras or no "XmppMsg" key; cleared again in onDestroy.
	 */
	private XMPPMessage xmppMsg =null;
	
	private Intent intent = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xmpp_web_msg);
		isOnCreate=true;
		initControl();
		initBindData();
		initEvent();
	}

	/**
	 * @category 初始化控件
	 */
	private void initControl() {
		// Kept for the network callback and onBackPressed, which run inside anonymous classes.
		mContext = this;
		cslBlack = getResources().getColor(R.color.black);
		
		wv_xmppwebmsg=(WebView) findViewById(R.id.wv_xmppwebmsg);
		ll_xmppwebmsg_bottom_layout = (LinearLayout) findViewById(R.id.ll_xmppwebmsg_bottom_layout);
		iv_xmppwebmsg_nodata = (ImageView) findViewById(R.id.iv_xmppwebmsg_nodata);
		iv_xmppwebmsg_home = (ImageView) findViewById(R.id.iv_xmppwebmsg_home);
		iv_xmppwebmsg_back = (ImageView) findViewById(R.id.iv_xmppwebmsg_back);
		iv_xmppwebmsg_forward = (ImageView) findViewById(R.id.iv_xmppwebmsg_forward);
		iv_xmppwebmsg_refresh = (ImageView) findViewById(R.id.iv_xmppwebmsg_refresh);
		
	}

	/**
	 * 初始化数据
	 */
	private void initBindData() {
		intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// A missing "XmppMsg" key leaves xmppMsg null, which dataShow treats as no data.
				if (!bundle.isEmpty()) {
					xmppMsg=(XMPPMessage) bundle.getSerializable("XmppMsg");
				}
			}
		}
		
		dataShow();
	}

	/**
	 * 事件处理
	 */
	private void initEvent() {
		iv_xmppwebmsg_home.setOnClickListener(onClick);
		iv_xmppwebmsg_back.setOnClickListener(onClick);
		iv_xmppwebmsg_forward.setOnClickListener(onClick);
		iv_xmppwebmsg_refresh.setOnClickListener(onClick);
	}

	private void dataShow(){
		// In the no-data branches the dialog is stopped at once; otherwise XmppWebViewClient stops
		// it when the page finishes or fails.
		showProgressDialog();
		String title = "消   息";
		url = "";
		if(xmppMsg == null){
			wv_xmppwebmsg.setVisibility(View.GONE);
			iv_xmppwebmsg_nodata.setVisibility(View.VISIBLE);
			
			iv_xmppwebmsg_home.setEnabled(false);
			iv_xmppwebmsg_back.setEnabled(false);
			iv_xmppwebmsg_forward.setEnabled(false);
			iv_xmppwebmsg_refresh.setEnabled(false);
			
			ll_xmppwebmsg_bottom_layout.setVisibility(View.GONE);
			
			stopProgressDialog();
			
		}else{
			title = xmppMsg.getTitle();
			url = xmppMsg.getUrl();
			
			if(url!=null &&!url.equals("")) {
				wv_xmppwebmsg.setVisibility(View.VISIBLE);
				iv_xmppwebmsg_nodata.setVisibility(View.GONE);
				
				iv_xmppwebmsg_home.setEnabled(true);
				iv_xmppwebmsg_back.setEnabled(true);
				iv_xmppwebmsg_forward.setEnabled(true);
				iv_xmppwebmsg_refresh.setEnabled(true);
				
				ll_xmppwebmsg_bottom_layout.setVisibility(View.VISIBLE);
				// Back and forward stay hidden until the first page finishes, when
				// XmppWebViewClient decides from the WebView history.
				iv_xmppwebmsg_back.setVisibility(View.GONE);
				iv_xmppwebmsg_forward.setVisibility(View.GONE);
			}else{
				wv_xmppwebmsg.setVisibility(View.GONE);
				iv_xmppwebmsg_nodata.setVisibility(View.VISIBLE);
				
				iv_xmppwebmsg_home.setEnabled(false);
				iv_xmppwebmsg_back.setEnabled(false);
				iv_xmppwebmsg_forward.setEnabled(false);
				iv_xmppwebmsg_refresh.setEnabled(false);
				
				ll_xmppwebmsg_bottom_layout.setVisibility(View.GONE);
				
				stopProgressDialog();
			}
		}
		setTopBarTitle(title);
		
		// Runs on every branch, so the no-data branches also call loadUrl, with "" or null, on the
		// hidden WebView.
		wv_xmppwebmsg.getSettings().setJavaScriptEnabled(true);
		wv_xmppwebmsg.setWebViewClient(new XmppWebViewClient());
		wv_xmppwebmsg.loadUrl(url);
		wv_xmppwebmsg.requestFocus();// 获取焦点
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// onCreate already called dataShow, so only later resumes, such as returning from another
		// screen, redraw from xmppMsg.
		if (!isOnCreate) {
			dataShow();
		}
		isOnCreate=false;
		if (xmppMsg != null) {
			if (xmppMsg.getMsgID() != null && xmppMsg.getMsgID().length() > 0) {
				UserTrace.Record(this, UserTrace.EventType.PageLoad, "App:WebMsg:" + xmppMsg.getMsgID(), globalClass.getUDID());
				// "2" marks the message as read, so the request is skipped once the local state
				// says read.
				if(!xmppMsg.getRead().equalsIgnoreCase("2")){
					NetTools netTool = new NetTools();
					netTool.setOnRequestResult(new NetTools.OnRequestResult() {
							
						@Override
						public void onTimeOut(int requestcode) {
								
						}
							
						@Override
						public void onSuccess(int requestcode, String respondStr) {
							// The database is opened, updated and closed per success; onTimeOut
							// and onError leave the state as it was, so the next resume sends the
							// request again.
							globalClass.dbHelp.open(mContext);
							globalClass.dbHelp.changeMsgReadState(xmppMsg, "2");
							globalClass.dbHelp.close();
						}
							
						@Override
						public void onError(int requestcode, int code, String errStr) {
								
						}
					});
					try{
						// Example:
						// "<interface>&format=xml&method=MyMsg.status.update&MsgStatus=Open&vid=<udid>&Username=<name>&MsgIDs=<id>";
						// params is empty, so every value travels in the query string, and
						// Username is added only for a member whose id is not "-1".
						String url = globalClass.getAppConfig().getInterFaceAddress() + "&format=xml" +
							"&method=MyMsg.status.update"+
							"&MsgStatus="+"Open"
							+"&vid="+globalClass.getUDID();
						if(GlobalApp.member!=null
							&& GlobalApp.member.getId() != null
							&& !GlobalApp.member.getId().equalsIgnoreCase("-1")){
							url += "&Username="+GlobalApp.member.getUsername();
						}
						url = url+"&MsgIDs="+ xmppMsg.getMsgID();
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						// Request code 100 is passed to the callbacks, which here do not check it;
						// any exception while building or sending is dropped, leaving the read
						// state unchanged.
						netTool.postToUrl(100, url, params);
					}catch (Exception e){
						
					}
				}
			}
		}
		
		super.onResume();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Back opens MyMessageActivity and finishes this screen instead of returning to whichever
		// screen was below.
		Intent intent = new Intent();
		intent.setClass(mContext, MyMessageActivity.class);
		mContext.startActivity(intent);
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Closes the dialog in case a page is still loading when the screen is destroyed.
		stopProgressDialog();
		xmppMsg =null;
		super.onDestroy();
	}

	private class XmppWebViewClient extends WebViewClient {
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The buttons follow the WebView history after each finished page, so they appear only
			// when there is somewhere to go.
			if(wv_xmppwebmsg.canGoBack()){
				iv_xmppwebmsg_back.setVisibility(View.VISIBLE);
			}else{
				iv_xmppwebmsg_back.setVisibility(View.GONE);
			}
			if(wv_xmppwebmsg.canGoForward()){
				iv_xmppwebmsg_forward.setVisibility(View.VISIBLE);
			}else{
				iv_xmppwebmsg_forward.setVisibility(View.GONE);
			}
			// The bottom bar is shown after every finished page.
			ll_xmppwebmsg_bottom_layout.setVisibility(View.VISIBLE);
			
			stopProgressDialog();
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			stopProgressDialog();
			showToast("网页加载失败。");
			// After an error every button stays disabled until a later resume runs dataShow again.
			wv_xmppwebmsg.setVisibility(View.GONE);
			iv_xmppwebmsg_nodata.setVisibility(View.VISIBLE);
			
			iv_xmppwebmsg_home.setEnabled(false);
			iv_xmppwebmsg_back.setEnabled(false);
			iv_xmppwebmsg_forward.setEnabled(false);
			iv_xmppwebmsg_refresh.setEnabled(false);
			
			ll_xmppwebmsg_bottom_layout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 事件处理
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_xmppwebmsg_home:
				showProgressDialog();
				// Reloads the message's start URL and clears the back/forward history.
				wv_xmppwebmsg.loadUrl(url);
				wv_xmppwebmsg.clearHistory();
				break;
			case R.id.iv_xmppwebmsg_back:
				if(wv_xmppwebmsg.canGoBack()){
					showProgressDialog();
					wv_xmppwebmsg.goBack();
					// When there is no history to go back to, the button hides itself instead.
					v.setVisibility(View.VISIBLE);
				}else{
					v.setVisibility(View.GONE);
				}
				break;
			case R.id.iv_xmppwebmsg_forward:
				if(wv_xmppwebmsg.canGoForward()){
					showProgressDialog();
					wv_xmppwebmsg.goForward();
					v.setVisibility(View.VISIBLE);
				}else{
					v.setVisibility(View.GONE);
				}
				break;
			case R.id.iv_xmppwebmsg_refresh:
				showProgressDialog();
				wv_xmppwebmsg.reload();
				break;
			default:
				break;
			}
		}
	};
	
}
