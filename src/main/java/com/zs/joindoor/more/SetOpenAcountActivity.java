/*
 * Lets the user bind or unbind share accounts. Sina Weibo is bound through the Weibo SDK's
 * authorize call, whose result comes back through a handler message; Tencent Weibo is bound
 * through an OAuthV2 web view started for a result. Bound state lives in the static
 * Constant.sinaAccessToken and Constant.oTencentWeibo_Auth, and setAuthorizeShow shows each
 * service's bind or remove button according to whether that field is null. setAuthorizeShow runs
 * on each resume and after each successful bind, and every call also swaps in a fresh
 * AsAuthReceiver. That receiver turns a broadcast access token into an openid and saves both as a
 * Shares row; onDestroy unregisters the last receiver.
 */
package com.zs.joindoor.more;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;

import com.tencent.tauth.TAuthView;
import com.tencent.tauth.TencentOpenAPI;
import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.http.TDebug;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.webview.OAuthV2AuthorizeWebView;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.zs.joindoor.R;
import com.zs.joindoor.common.BaseActivity;
import com.zs.joindoor.common.Constant;
import com.zs.joindoor.common.db.DataBaseHelper;
import com.zs.joindoor.model.Shares;

/**
 * 分享账户授权
 *
 */
public class SetOpenAcountActivity extends BaseActivity {

	/**
	 * Each service has a bind and a remove button; the code keeps one of them visible and the
	 * other gone.
	 */
	private Button btn_applicationsetting_xlwb_bind,btn_applicationsetting_xlwb_remove,
	 btn_applicationsetting_txwb_bind,btn_applicationsetting_txwb_remove,
	 btn_applicationsetting_rrw_bind,btn_applicationsetting_rrw_remove;
		
	
	/**
	 * Assigned afresh on every Sina bind click.
	 */
	private Weibo SinaWeibo; //新浪微博授权信息
	private Context mContext = null;
    /**
     * 腾讯微博授权
     */
    public String mAccessToken,mOpenId;
    /**
     * Dialog id shared by showDialog, dismissDialog and onCreateDialog.
     */
    public static final int PROGRESS = 0;//定义一弹出旋转进度条
    /**
     * Passed as the scope extra by auth(), together with CALLBACK.
     */
    private final String scope = "add_share";
	private DataBaseHelper dbHelper;
	private final static String CALLBACK ="auth://auth.qq.com";
	public String mAppid="222222";
    /**
     * The receiver that is currently registered; it is null until the first setAuthorizeShow.
     */
    private AsAuthReceiver receiver;

    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_openaccount);
		mContext = this;
		initView();
		initEventBind();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the buttons on every return. onActivityResult runs before onResume, so a
		// Tencent result has already been applied here.
		setAuthorizeShow();
	}
	
	
	public void initView(){
		setTopBarTitle("授权设置");
		btn_applicationsetting_xlwb_bind = (Button) findViewById(R.id.openaccount_xlwb_bind);
		btn_applicationsetting_xlwb_remove = (Button) findViewById(R.id.openaccount_xlwb_remove);
		btn_applicationsetting_txwb_bind = (Button) findViewById(R.id.openaccount_txwb_bind);
		btn_applicationsetting_txwb_remove = (Button) findViewById(R.id.openaccount_txwb_remove);
		btn_applicationsetting_rrw_bind = (Button) findViewById(R.id.openaccount_rrw_bind);
		btn_applicationsetting_rrw_remove = (Button) findViewById(R.id.openaccount_rrw_remove);
	}
	 
	private void initEventBind() {
		btn_applicationsetting_xlwb_bind.setOnClickListener(onBtnClick);
		btn_applicationsetting_xlwb_remove.setOnClickListener(onBtnClick);
		btn_applicationsetting_txwb_bind.setOnClickListener(onBtnClick);
		btn_applicationsetting_txwb_remove.setOnClickListener(onBtnClick);
		btn_applicationsetting_rrw_bind.setOnClickListener(onBtnClick);
		btn_applicationsetting_rrw_remove.setOnClickListener(onBtnClick);
	}
	
	/**
	 * 初始化微博授权信息显示
	 */
	private void setAuthorizeShow() {
		// 新浪微博
		if (Constant.sinaAccessToken != null) {
			// A non-null token is the only test for bound; the token's expiry is not checked here.
			btn_applicationsetting_xlwb_bind.setVisibility(View.GONE);
			btn_applicationsetting_xlwb_remove.setVisibility(View.VISIBLE);
		} else {
			btn_applicationsetting_xlwb_bind.setVisibility(View.VISIBLE);
			btn_applicationsetting_xlwb_remove.setVisibility(View.GONE);
		}
		// 腾讯微博
		if (Constant.oTencentWeibo_Auth != null) {
			btn_applicationsetting_txwb_bind.setVisibility(View.GONE);
			btn_applicationsetting_txwb_remove.setVisibility(View.VISIBLE);
		} else {
			btn_applicationsetting_txwb_bind.setVisibility(View.VISIBLE);
			btn_applicationsetting_txwb_remove.setVisibility(View.GONE);
		}
		
		// 注册广播接收
		registerIntentReceivers();
	}
	
	/**
	 * Built as a field on the thread that creates the activity, so handleMessage runs there. Only
	 * what 200, the Sina success sent from onComplete, is acted on.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 新浪微博授权成功
			case 200:
				setAuthorizeShow();
				showToast("新浪微博授权成功！");
				break;
			}
		}
	};

	/**
	 *     新浪微博授权
	 */
	private void doSinaAuth() {
		// App Key, Redirect URL, Scope
		SinaWeibo = Weibo.getInstance("YOUR_SINA_APP_KEY", "http://sns.whalecloud.com/sina2/callback", "email,direct_messages_read,direct_messages_write,"
				+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
				+ "invitation_write");
		
		// The error, exception and cancel callbacks are empty, so a failed attempt leaves
		// sinaAccessToken unchanged and the buttons as they were.
		SinaWeibo.anthorize(this, new WeiboAuthListener() {	

			@Override
			public void onWeiboException(WeiboException e) {
				
			}

			@Override
			public void onError(WeiboDialogError e) {
			}

			@Override
			public void onComplete(Bundle values) {
				// Token and expiry arrive as strings in the returned bundle; they are wrapped in
				// an Oauth2AccessToken and stored statically along with the uid.
				String accessToken = values.getString("access_token");
				String expires_in = values.getString("expires_in");
				Constant.sinaUid = values.getString("uid");
				Constant.sinaAccessToken = new Oauth2AccessToken(accessToken, expires_in);
				// Posts code 200 so that the button refresh and the toast run through the handler.
				handler.obtainMessage(200).sendToTarget();
			}

			@Override
			public void onCancel() {
			}

		});
	}
	
	/**
	 * 腾讯微博授权
	 */
	private void doOAuthTencent() {
		// The auth object is stored before launch. onActivityResult replaces it with the returned
		// one or sets it back to null, so an abandoned attempt does not leave the service shown as
		// bound.
		Constant.oTencentWeibo_Auth = new OAuthV2(Constant.redirectUri);
		Constant.oTencentWeibo_Auth.setClientId(Constant.clientId);
		Constant.oTencentWeibo_Auth.setClientSecret(Constant.clientSecret);
		
		Intent intent = new Intent(this,OAuthV2AuthorizeWebView.class);
		intent.putExtra("oauth", Constant.oTencentWeibo_Auth);
		// Request code 2 is the one onActivityResult matches.
		startActivityForResult(intent, 2);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		case 2:
			// Only resultCode 2 together with a returned status of 0 counts as bound; a back-press
			// (RESULT_CANCELED, 0) or a status of 1 both set the field to null.
			if(resultCode == 2) {
				Constant.oTencentWeibo_Auth = (OAuthV2)data.getExtras().getSerializable("oauth");
				if(Constant.oTencentWeibo_Auth.getStatus() == 0){
					setAuthorizeShow();
					showToast("腾讯微博授权成功！");
				} else {
					Constant.oTencentWeibo_Auth = null;
				}
			} else {
				Constant.oTencentWeibo_Auth = null;
			}
			break;
		}
	}
	
	// 授权显示
	private final View.OnClickListener onBtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			// 新浪微博授权
			case R.id.openaccount_xlwb_bind:
				doSinaAuth();
				break;
			// 新浪微博取消授权
			case R.id.openaccount_xlwb_remove:
				// Unbinding only nulls the static token and then clears every cookie in the app's
				// WebView store, so the next login page starts without the earlier session.
				Constant.sinaAccessToken= null;
				
				/* 删除cookie */
				CookieSyncManager.createInstance(getApplicationContext());
				CookieSyncManager.getInstance().startSync();
				CookieManager.getInstance().removeAllCookie();

				// Sets the buttons directly instead of calling setAuthorizeShow, which would also
				// re-register the receiver.
				btn_applicationsetting_xlwb_bind.setVisibility(View.VISIBLE);
				btn_applicationsetting_xlwb_remove.setVisibility(View.GONE);
				break;
			// 腾讯微博授权
			case R.id.openaccount_txwb_bind:
				doOAuthTencent();
				break;
			// 腾讯微博取消授权
			case R.id.openaccount_txwb_remove:
				// Same steps as the Sina removal; clearing all cookies here also drops any Sina
				// web session.
				Constant.oTencentWeibo_Auth = null;
				
				/* 删除cookie */
				CookieSyncManager.createInstance(getApplicationContext());
				CookieSyncManager.getInstance().startSync();
				CookieManager.getInstance().removeAllCookie();

				btn_applicationsetting_txwb_bind.setVisibility(View.VISIBLE);
				btn_applicationsetting_txwb_remove.setVisibility(View.GONE);
				break;
			}
		}
	};
	
	
    
	private void auth(String appid,String target){
        // Starts TAuthView with the app id, scope, target and callback as extras; AsAuthReceiver
        // handles intents with the action com.tencent.auth.BROWSER.
        Intent intent = new Intent(mContext,TAuthView.class);
        intent.putExtra("client_id", appid);
        intent.putExtra("scope", scope);
        intent.putExtra("target", target);
        intent.putExtra("callback",CALLBACK);
        startActivity(intent);
	}
	
    public class AsAuthReceiver extends BroadcastReceiver {

        private static final String TAG = "AuthReceiver";
        @Override
        public void onReceive(Context ctx, Intent data) {
            // Token and error are checked independently, so a broadcast that carries both shows
            // the progress dialog and also the failure toast.
            Bundle exts = data.getExtras();
            String raw = exts.getString("raw");
            String access_token = exts.getString("access_token");
            String expires_in = exts.getString("expires_in");
            String error_ret = exts.getString("error");
            String error_des = exts.getString("error_description");
            Log.i(TAG,String.format("expires_in:%s",expires_in));
            if(access_token!=null){
            	mAccessToken = access_token;
            	// The progress dialog stays up until the openid callback dismisses it on success
            	// or failure; onCancel does not dismiss it.
            	showDialog(PROGRESS);//显示进度条
            //获取openId
            	TencentOpenAPI.openid(access_token,new com.tencent.tauth.http.Callback(){
                    @Override
                    public void onSuccess(final Object obj) {
                        // The openid callback switches to the UI thread before it touches the
                        // dialog and the database.
                        SetOpenAcountActivity.this.runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                dismissDialog(PROGRESS);
                                mOpenId = ((OpenId)obj).getOpenId();

                                Shares shares = new Shares();
                                shares.setAccessToken(mAccessToken);
                                shares.setOpenId(mOpenId);
                                shares.setExtend1("");
                                shares.setExtend2("");
                                shares.setExtend3("");
                                // The helper is opened for this one save and closed right after
                                // it; the three extend fields are stored as empty strings.
                                globalClass.dbHelp.open(mContext);
                                globalClass.dbHelp.saveShares(shares);
                                globalClass.dbHelp.close();
                                
                            }
                        });
                    }

                    @Override
                    public void onFail(final int ret,final String msg) {
                        SetOpenAcountActivity.this.runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                dismissDialog(PROGRESS);
                                TDebug.msg(msg, getApplicationContext());
                            }
                        });
                    }

                    @Override
                    public void onCancel(int flag) {
                        
                    }
                    
                });
            }
            if(error_ret!=null){
                showToast("获取access token失败"+"\n错误码: "
                        +error_ret+"\n错误信息: "+error_des);
            }
        }
    }
    
    //注册广播接收
    private void registerIntentReceivers(){
        // 先注销上一次注册的接收器，避免重复注册
        if(receiver!=null){
            // Unregisters the previous receiver first, since setAuthorizeShow runs on every resume
            // and would otherwise stack receivers.
            unregisterReceiver(receiver);
        }
        receiver = new AsAuthReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tencent.auth.BROWSER");
        registerAppReceiver(receiver, filter);
    }
    
    //注销广播接收
    private void unregisterIntentReceivers(){
        unregisterReceiver(receiver);
    }
    
    @Override
    protected Dialog onCreateDialog(int id){
        // Any id other than PROGRESS returns null.
        Dialog dialog=null;
        switch (id) {
        case PROGRESS:
            dialog=new ProgressDialog(SetOpenAcountActivity.this);
            ((ProgressDialog)dialog).setMessage("请求中,请稍等...");
            break;
        default:
            break;
        }
        return dialog;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because receiver is still null if setAuthorizeShow never ran.
        if(receiver!=null){
            unregisterIntentReceivers();
        }
    }
    
}
