/*
 * Screen that lets the user edit a text and share it with an image to one of three targets named
 * by the "target" extra: sina, tencent or QQ. Each share tap takes a target-specific path that
 * first looks for a stored token in Constant and, if there is none, runs that service's
 * authorization, whose result leads back into the share step. Worker threads and SDK callbacks
 * report through handler messages: 100 and 101 for results, 200 to retry Sina after login, 300 and
 * 400 for the Tencent and QQ Zone responses, and 500 and 600 for progress dialogs. isProcessing
 * holds off repeated taps until a path reports back.
 */
package com.zs.joindoor.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.tauth.TencentOpenAPI;
import com.tencent.tauth.TencentOpenAPI2;
import com.tencent.tauth.bean.OpenId;
import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.webview.OAuthV2AuthorizeWebView;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.AsyncWeiboRunner;
import com.weibo.sdk.android.net.RequestListener;
import com.zs.joindoor.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ShareEditActivity extends BaseActivity {

	private ImageView imageView;
	private EditText shareEdit;
	private TextView tvCommentLength ;
	private Button btn_share;
	private Weibo SinaWeibo;
	private String content,picUrl,target,detailsUrl;
	private AuthReceiver receiver;
	private Context mContext;
	/**
	 * Set by each share tap and cleared by the failure, cancel and result branches of the share
	 * paths; while true, taps only show the wait toast.
	 */
	private boolean isProcessing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_edit);
        mContext = this;
        initView();
    }

    /**
     * A successful login stores the uid and token in static Constant fields so later shares reuse
     * them, then posts message 200, which calls doShareSina again; that second call finds a valid
     * session and uploads. Each failure callback only clears isProcessing.
     */
    private void doSinaAuth() {

		SinaWeibo = Weibo.getInstance(
				"YOUR_SINA_APP_KEY",                         // 应用的APP_KEY
        		"http://sns.whalecloud.com/sina2/callback",  // 应用的回调页  
        		"email,direct_messages_read,direct_messages_write," +
        		"friendships_groups_read,friendships_groups_write," +
        		"statuses_to_me_read,invitation_write");
		SinaWeibo.anthorize(this, new WeiboAuthListener() {
			@Override
			public void onWeiboException(WeiboException arg0) {
				isProcessing = false;
			}

			@Override
			public void onError(WeiboDialogError arg0) {
				isProcessing = false;
			}

			@Override
			public void onComplete(Bundle arg0) {
				String token = arg0.getString("access_token");
				String expires_in = arg0.getString("expires_in");
				Constant.sinaUid = arg0.getString("uid");
				Constant.sinaAccessToken = new Oauth2AccessToken(token,
						expires_in);
				handler.obtainMessage(200).sendToTarget();
			}

			@Override
			public void onCancel() {
				isProcessing = false;
			}
		});
	}

    private void doShareSina(){
    	// Without a valid stored token this starts authorization instead, so the upload happens on
    	// the second call, the one triggered by message 200.
    	if (target.equalsIgnoreCase("sina")) {
			if (Constant.sinaAccessToken != null && Constant.sinaAccessToken.isSessionValid()) {
				// The upload is given the .jpg path, so the cached .body file for picUrl is first
				// copied to that name; copyfile returns without copying if the source is absent.
				String picPath = getFilesDir().getAbsolutePath()+CacheMgr.cacheFolder+CacheMgr.shortUrl(picUrl)+".body";
				String toPath = getFilesDir().getAbsolutePath()+CacheMgr.cacheFolder+CacheMgr.shortUrl(picUrl)+".jpg";
				 File fromFile = new File(picPath);
				 File toFile = new File(toPath);				 
				 copyfile(fromFile, toFile, true);				 
				StatusesAPI statuse = new StatusesAPI(Constant.sinaAccessToken);
				statuse.upload(content, toPath, "0.0", "0.0", new RequestListener(){

					@Override
					public void onIOException(IOException arg0) {
						Log.e("sina weibo", "分享 " + arg0.toString());
						handler.obtainMessage(101,arg0.toString()).sendToTarget();
					}

					@Override
					public void onError(WeiboException arg0) {
						Log.e("sina weibo", "分享 " + arg0.toString());
						String error = arg0.getMessage();
						int errCode = arg0.getStatusCode();
						// The exception message is parsed as JSON to read error_code. Code 20019
						// shows the duplicate-content message, any other code a generic failure,
						// and an unparsable message also a generic failure.
						JSONTokener jsonParser = new JSONTokener(arg0.getMessage());
						try{
							JSONObject errObj = new JSONObject(jsonParser);
							errCode = errObj.getInt("error_code");
							if(errCode == 20019){
								handler.obtainMessage(101,"分享失败，分享内容不能重复！").sendToTarget();
							}else{	
								handler.obtainMessage(101,"分享失败!").sendToTarget();
							}
						}catch(JSONException e1){
							handler.obtainMessage(101,"分享失败！").sendToTarget();
							e1.printStackTrace();
						}
					}

					@Override
					public void onComplete(String arg0) {
						Log.e("sina weibo", "sian 微博 分享成功" + arg0);
						// Message 100 shows the success toast and closes the screen.
						handler.obtainMessage(100).sendToTarget();
					}

					@Override
					public void onComplete4binary(
							ByteArrayOutputStream arg0) {
					}
				});;
			} else {
				doSinaAuth();
			}
		}
    }

	private void doOAuthTencent() {

		// With a stored OAuthV2 object the progress dialog (600) is shown and the upload runs at
		// once on a worker thread. Otherwise a new object is built from the Constant client
		// settings and passed to the authorization web view, whose result arrives in
		// onActivityResult under request code 2.
		if (Constant.oTencentWeibo_Auth != null) {
			handler.obtainMessage(600).sendToTarget();
			new Thread(new Runnable() {
				@Override
				public void run() {
					doShareTencent();
				}        		
        	}).start();			 
		} else {
			Constant.oTencentWeibo_Auth = new OAuthV2(Constant.redirectUri);
			Constant.oTencentWeibo_Auth.setClientId(Constant.clientId);
			Constant.oTencentWeibo_Auth.setClientSecret(Constant.clientSecret);

			// 启动一个webview来执行登录
			Intent intent = new Intent(this, OAuthV2AuthorizeWebView.class);
			intent.putExtra("oauth", Constant.oTencentWeibo_Auth);
			startActivityForResult(intent, 2);
		}		
	}

	/**
	 * Runs on a worker thread, so results go back through the handler: the raw response string as
	 * message 300, any exception as message 101. The connection is shut down after either outcome.
	 */
	private void doShareTencent() {
		String response;
		TAPI tAPI = new TAPI("2.a");
		try {
			
			String picPath = getFilesDir().getAbsolutePath()+CacheMgr.cacheFolder+CacheMgr.shortUrl(picUrl)+".body";
			String toPath = getFilesDir().getAbsolutePath()+CacheMgr.cacheFolder+CacheMgr.shortUrl(picUrl)+".jpg";
			 File fromFile = new File(picPath);
			 File toFile = new File(toPath);				 
			 copyfile(fromFile, toFile, true); 
			response = tAPI.addPic(
					Constant.oTencentWeibo_Auth, "json",
					content, "127.0.0.1", toPath);
			
			handler.obtainMessage(300,response).sendToTarget();

		} catch (Exception e) {
			e.printStackTrace();
			handler.obtainMessage(101, "腾讯微博分享失败！").sendToTarget();
		}
		tAPI.shutdownConnection();
	}	
	
	
	
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			int selectionStart = shareEdit.getSelectionStart();
			int selectionEnd = shareEdit.getSelectionEnd();
			// Caps the text at 200 characters by deleting the overflow just before the cursor.
			// With 205 characters and the cursor at 150, tempSelection is 150 - (205 - 200) = 145,
			// so characters 145 to 150 are removed and the cursor goes back to 145. setText runs
			// this watcher again, which then finds 200 characters and only updates the counter.
			if (shareEdit.getText().toString().length() > 200) {
				int tempSelection = selectionStart - (s.length() - 200);
				s.delete(tempSelection, selectionEnd);
				shareEdit.setText(s);
				shareEdit.setSelection(tempSelection);
			}			
			// Shows the current length against the limit, for example 42/200.
			tvCommentLength.setText(new StringBuilder().append(
					shareEdit.getText().toString().length()).append("/200")
					.toString());
		}
	};
	
    public void initView() {
    	shareEdit = (EditText) findViewById(R.id.shareedit_edit);
    	tvCommentLength = (TextView)findViewById(R.id.shareedit_length);
		shareEdit.addTextChangedListener(textWatcher);
		
		// target, picUrl, content and detailsUrl are kept in fields for the share paths; getExtras
		// returns null when the intent has no extras, which would throw here.
		Bundle bundle = getIntent().getExtras();
		target = bundle.getString("target");
		String title = bundle.getString("title");
		picUrl = bundle.getString("picUrl");
    	content = bundle.getString("content");
    	detailsUrl = bundle.getString("detailsUrl");
    	// The starting text goes through clipStr with 195 before the watcher's 200-character limit
    	// applies.
    	shareEdit.setText(clipStr(content,195));
    	
        imageView = (ImageView) findViewById(R.id.shareedit_iv);
        // The image is fetched off the UI thread, and only setImageDrawable is sent back through
        // runOnUiThread, since views must be updated on the UI thread.
        new Thread(new Runnable() {
			@Override
			public void run() {
				final Drawable drawable = CacheMgr.getDrawableFromURL(picUrl,
						mContext);
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						imageView.setImageDrawable(drawable);
					}
				});
			}
		}).start();
		setTopBarTitle(title);
		btn_share = (Button) findViewById(R.id.new_top_right_btn);
		btn_share.setVisibility(View.VISIBLE);
		btn_share.setText(" 分享 ");
		btn_share.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!isProcessing){
					// content is refreshed from the edit box so every share path sends the edited
					// text rather than the original extra.
					content = shareEdit.getText().toString();
					if (target.equalsIgnoreCase("sina")) {
						doShareSina();
					} else if (target.equalsIgnoreCase("tencent")) {
						doOAuthTencent();
					} else if (target.equalsIgnoreCase("QQ")) {
						// The QQ path registers the receiver before logging in, because the login
						// result arrives as a com.tencent.auth.BROWSER broadcast handled by
						// AuthReceiver.
						registerIntentReceivers();
						doOAuthQQ();
					}
					isProcessing = true;
				}else{
					showToast("操作正在处理，请稍候。。。");
				}
			}
		});
    }
    
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and can show toasts, touch dialogs and finish the screen for the worker threads and SDK
     * callbacks that post to it.
     */
    Handler handler = new Handler() {
    	@Override
        public void handleMessage(Message msg) {
        	super.handleMessage(msg);
        	JSONObject errObj;
        	switch (msg.what) {
			case 100:
				isProcessing = false;
				showToast("新浪微博分享成功！");
				finish();
				break;
			case 101:
				stopProgressDialog();
				isProcessing = false;
				showToast((String)msg.obj);
				break;
			case 200:
				doShareSina();
				break;
			case 300:
			    stopProgressDialog();
				try {
					 // The Tencent response carries errcode, where 0 means success and any other
					 // value means failure. The screen closes after case 300 in every outcome,
					 // including a parse failure.
					 errObj = new JSONObject((String)msg.obj);
					 if (errObj.has("errcode")){
					    if(errObj.getInt("errcode") == 0){
						  showToast("腾讯微博分享成功！");
					    }else{
						  showToast("腾讯微博分享失败！");
					    }
					    isProcessing = false;
					 }						
				    } catch (JSONException e) {
					  e.printStackTrace();
					  finish();
				}
				finish();
				break;
			case 400:
				stopProgressDialog();
				try {
					// Same handling for QQ Zone with ret 0 as success; the screen closes after
					// case 400 in every outcome.
					JSONObject QQzoneResult = new JSONObject((String)msg.obj);
				    if (QQzoneResult.has("ret")){
			           if(QQzoneResult.getInt("ret") == 0){
				         showToast("QQ空间分享成功！");
			           }else{
			        	 showToast("QQ空间分享失败！");
			           }
				       isProcessing = false;
				     }						
				} catch (JSONException e) {
					e.printStackTrace();
					finish();
				}
				finish();
				break;
			case 500:
				showProgressDialog("正在分享数据至QQ空间...", "提示");
				break;
			case 600:
				showProgressDialog("正在上传数据至腾讯微博。。。", "提示");
				break;
			default:
				break;
        	}
        	
        }
    };


	/* QQ登录 */

	private void doOAuthQQ() {
		// Starts the QQ login; its result comes back as the broadcast caught by AuthReceiver, not
		// as a return value.
		TencentOpenAPI2.logIn(globalClass.getApplicationContext(), Constant.QQOpenId,
				Constant.scope, Constant.QQAppid, "_self",
				"auth://tauth.qq.com/", null, null);
	}

	/**
	 * Posts the share to the QQ Zone add_share endpoint with the stored access token, the openid
	 * resolved by AuthReceiver, the edited content, the details URL and the image URL. A response
	 * goes to the handler as message 400 and an error as message 101.
	 */
	private void doShareQQZone(final String openID) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String url = "https://graph.qq.com/share/add_share";
				WeiboParameters params = new WeiboParameters();
				params.add("access_token", Constant.QQAccess_token);
				params.add("oauth_consumer_key", Constant.QQAppid);
				params.add("openid", openID);
				params.add("title", "示例商城");
				params.add("url", detailsUrl);
				params.add("comment", content);
				params.add("images", picUrl);
				try {
					AsyncWeiboRunner.request(url, params, "POST",
							new RequestListener() {

								@Override
								public void onIOException(IOException arg0) {
									handler.obtainMessage(101, "QQ空间分享失败！").sendToTarget();
								}

								@Override
								public void onError(WeiboException arg0) {
									Log.e("QQZone", arg0.toString());
									handler.obtainMessage(101, "QQ空间分享失败！").sendToTarget();
								}

								@Override
								public void onComplete(String arg0) {
									Log.e("QQZone", arg0);
									handler.obtainMessage(400, arg0).sendToTarget();
								}

								@Override
								public void onComplete4binary(
										ByteArrayOutputStream arg0) {
								}
							});
				} catch (Exception e) {
				}
			}
		}).start();
	}

	private void registerIntentReceivers() {
		if (receiver != null) { // registered by an earlier tap, which had failed
			return;
		}
		// The stored receiver is the one onDestroy later unregisters.
		receiver = new AuthReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.tencent.auth.BROWSER");
		registerAppReceiver(receiver, intentFilter);
	}

	/**
	 * With an access_token in the broadcast it stores the token, resolves the openid, shows the
	 * progress dialog (500) and starts doShareQQZone. A broadcast without a token, or a failed or
	 * cancelled openid lookup, only clears isProcessing.
	 */
	public class AuthReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			String raw = bundle.getString("raw");
			String access_token = bundle.getString("access_token");
			String expires_in = bundle.getString("expires_in");
			String error = bundle.getString("error");
			String error_description = bundle.getString("error_description");

			if (access_token != null) {
				Constant.QQAccess_token = access_token;
				TencentOpenAPI.openid(access_token,
						new com.tencent.tauth.http.Callback() {

							@Override
							public void onSuccess(Object obj) {
								handler.obtainMessage(500).sendToTarget();
								doShareQQZone(((OpenId) obj).getOpenId());
							}

							@Override
							public void onFail(int arg0, String arg1) {
								isProcessing = false;
							}

							@Override
							public void onCancel(int arg0) {
								isProcessing = false;
							}
						});
			} else {
				isProcessing = false;
			}
		}

	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only request code 2, from the Tencent authorization web view, is handled. Result code 2
    	// with status 0 on the returned OAuthV2 starts the upload the same way doOAuthTencent does
    	// for a stored object. Result code 2 with another status only clears isProcessing. Any
    	// other result code drops the stored object, so the next tap authorizes again.
    	switch(requestCode){
    	  case 2:
    		if (resultCode == 2) { // 登录授权成功返回
    			Constant.oTencentWeibo_Auth = (OAuthV2)data.getExtras().getSerializable("oauth");
    			// 这里是登录返回，获取access_token的信息
    			if (Constant.oTencentWeibo_Auth.getStatus() == 0){                    		
    				handler.obtainMessage(600).sendToTarget();
    				new Thread(new Runnable() {
    					@Override
    					public void run() {
    						doShareTencent();
    					}        		
    	        	}).start();
    		   } else {
    			   isProcessing = false;
    		   }
    		} else { // 登录授权失败
    			Constant.oTencentWeibo_Auth = null;
    			isProcessing = false;
    	    }    		 
    	}
    }
    
    @Override
    public void onDestroy(){
    	// A receiver exists only if the QQ path was used on this screen.
    	if(receiver != null)
    	   unregisterReceiver(receiver);
		super.onDestroy();
    }
    
    @Override
	public void onResume(){
		super.onResume();
    }    
	/**
	 * Copies in 1024-byte chunks. It returns without copying when the source is missing, is not a
	 * regular file or cannot be read, creates the destination folder if needed, and deletes an
	 * existing destination first when rewrite is true.
	 */
	public static void copyfile(File fromFile, File toFile, Boolean rewrite ) {
        if(!fromFile.exists()){
            return;
        }
        if(!fromFile.isFile()){
            return;
        }
        if(!fromFile.canRead()){
            return;
        }
        if(!toFile.getParentFile().exists()){
        	toFile.getParentFile().mkdirs();
        }
        if(toFile.exists() && rewrite){
            toFile.delete();
        }
         
        try {
            java.io.FileInputStream fosfrom = new java.io.FileInputStream(fromFile);
            java.io.FileOutputStream fosto = new FileOutputStream(toFile);             
            byte bt[] = new byte[1024];
            int c;
            // read returns -1 at end of stream, which ends the loop.
            while ((c = fosfrom.read(bt)) > 0) {
                fosto.write(bt, 0, c);
            }
            fosfrom.close();
            fosto.close();
             
        } catch (Exception ex) {
             
        }
    }
}
