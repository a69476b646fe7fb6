/*
 * Shows a share sheet that sends a picture and a fixed hint text to Sina Weibo, Tencent Weibo, QQ
 * Zone, email, a WeChat chat or WeChat Moments. For most targets a tap shows a spinner and starts
 * a worker thread for the slow part: loading the picture, or downloading a thumbnail. The worker
 * then posts a TO_* code to the handler, which cancels the spinner on the handler's thread and
 * either opens ShareEditActivity with a bundle or sends a WeChat request. Email skips the thread
 * and opens a chooser at once. The WeChat paths need initWXdata to fill the shared msg field
 * before shareWX or shareFriend reads it.
 */
package com.zs.joindoor.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.zs.joindoor.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Its IWXAPIEventHandler callbacks are empty, so WeChat replies have no effect here.
 */
public class GoQrcodeSharesDialog extends Dialog implements IWXAPIEventHandler {
	private Context context = null;
	/**
	 * 微信分享
	 */
	private IWXAPI api;
	private static final int THUMB_SIZE = 150;
	private int wxSdkVersion;

	/**
	 * Built on a worker thread by initWXdata and read on the handler's thread by shareWX or
	 * shareFriend. The message the worker posts after building it is what orders these two steps.
	 */
	private WXMediaMessage msg;
	/**
	 * Both bm and picture are filled only by initDataBind, and only when a bitmap was found.
	 */
	private Bitmap bm = null;
	private String org;
	private String id;
	private int kind;

	private ProgressDialog pDialog;
	/**
	 * 微信图片（链接）分享和二维码分享所用的
	 */
	private String shareStr = "";
	private GlobalApp globalClass;
	/**分享的图片数据*/
	private byte[] picture = null;
	/** 分享的标题*/
	private String name = "";
	private String description = "";
	public static final String SERVER_SHARE_TEST = "http://app.shop.example/wap";
	public static final String SERVER_SHARE_PRODUCT="http://app.shop.example/wap";

	private String pictureUrl = "";
	/**
	 * Codes for the handler's what field, each one distinct from 0 to 5. Email runs inline, so
	 * TO_EMAIL is never posted.
	 */
	private int TO_XLWB = 0;
	private int TO_TXWB = 1;
	private int TO_WX = 2;
	private int TO_FRIEND = 3;
	private int TO_QZONE = 4;
	private int TO_EMAIL = 5;
	/**
	 * Sent as detailsUrl, only in the QQ Zone bundle.
	 */
	public String SERVER_DOWNLOAD_URL = "http://app.shop.example/install/";
	/**
	 * 分享内容的类型
	 * 
	 */
	public static enum ShareType {
		Goods, Activity, Brand;
	}

	public GoQrcodeSharesDialog(Context context, String name,
			String description, String pictureUrl, int kind, String org,
			String id) {
		super(context);
		// A window feature must be requested before content is set. setContentView runs later in
		// onCreate, so the constructor is early enough.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setCanceledOnTouchOutside(true);
		this.context = context;
		this.description = description;
		this.name = name;
		this.pictureUrl = pictureUrl;
		this.kind = kind;
		this.org = org;
		this.id = id;
		// The cast needs the app's Application class to be GlobalApp; otherwise construction
		// throws ClassCastException.
		globalClass = (GlobalApp) context.getApplicationContext();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gosharesdialog);

		// The app is registered with WeChat once the dialog is shown, before any share button can
		// be tapped.
		api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");

		// The spinner is built before the listeners that show it are attached. initControl must
		// run before initEventBind, because the listeners go on the views it finds.
		initDialog();
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initControl();
		initEventBind();
	}

	public void initDialog() {
		pDialog = new ProgressDialog(context);
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setTitle("提示");
		pDialog.setMessage(context.getResources().getString(R.string.load_tip));
		// Being cancelable, the spinner can be closed by the user while a worker thread is still
		// running; the handler later cancels it again.
		pDialog.setCancelable(true);
	}

	private RelativeLayout rlGoShoaresTitle;
	private LinearLayout llGoShoaresXLwb;
	private LinearLayout llGoShoaresQQkj;
	private LinearLayout llGoShoaresTXwb;
	private LinearLayout llGoShoaresEmail;
	private LinearLayout llGoShoaresQQwx;
	private LinearLayout llGoShoaresQQfriend;

	private void initControl() {
		rlGoShoaresTitle = (RelativeLayout) findViewById(R.id.rl_go_shoares_title);
		llGoShoaresXLwb = (LinearLayout) findViewById(R.id.ll_go_shoares_xlwb);
		llGoShoaresQQkj = (LinearLayout) findViewById(R.id.ll_go_shoares_qzone);
		llGoShoaresTXwb = (LinearLayout) findViewById(R.id.ll_go_shoares_txwb);
		llGoShoaresEmail = (LinearLayout) findViewById(R.id.ll_go_shoares_email);
		llGoShoaresQQwx = (LinearLayout) findViewById(R.id.ll_go_shoares_wx);
		llGoShoaresQQfriend = (LinearLayout) findViewById(R.id.ll_go_shoares_friend);

		llGoShoaresXLwb.setTag("新浪微博");
		llGoShoaresQQkj.setTag("QQ空间");
		llGoShoaresTXwb.setTag("腾讯微博");
		llGoShoaresEmail.setTag("邮件");

		// 透明度
		rlGoShoaresTitle.getBackground().setAlpha(180);
	}

	private void initEventBind() {
		llGoShoaresXLwb.setOnClickListener(onBtnClick);
		llGoShoaresQQkj.setOnClickListener(onBtnClick);
		llGoShoaresTXwb.setOnClickListener(onBtnClick);
		llGoShoaresEmail.setOnClickListener(onBtnClick);
		llGoShoaresQQwx.setOnClickListener(onBtnClick);
		llGoShoaresQQfriend.setOnClickListener(onBtnClick);
		llGoShoaresXLwb.setOnTouchListener(onTouch);
		llGoShoaresQQkj.setOnTouchListener(onTouch);
		llGoShoaresTXwb.setOnTouchListener(onTouch);
		llGoShoaresEmail.setOnTouchListener(onTouch);
		llGoShoaresQQwx.setOnTouchListener(onTouch);
		llGoShoaresQQfriend.setOnTouchListener(onTouch);
	}

	private void initDataBind() {
		BitmapDrawable bd;
		// Runs on the worker thread started by onBtnClick. When the cache returns null, the
		// bundled drawable is used instead; both casts assume a BitmapDrawable.
		Drawable firstDrawable = CacheMgr.getDrawableFromURL(pictureUrl,
				context);
		if (firstDrawable != null) {
			bd = (BitmapDrawable) firstDrawable;
		} else {
			bd = (BitmapDrawable) context.getResources().getDrawable(
					R.drawable.test_dm_page1);
		}

		bm = bd.getBitmap();
		
		if (bm != null) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value of 100 has no effect on the bytes.
			bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
			picture = stream.toByteArray();
		}
		
	}

	/**
	 * 截断内容的长度，使其符合要求
	 */
	public String cutString(String header, String tail, String content) {
		// Budget is 120 characters minus header and tail. With a 10-char header and 10-char tail
		// the budget is 100, and any content of 97 or more characters becomes its first 95 plus
		// "..." (98 characters). If header and tail together pass 115 characters, the substring
		// index is negative and this throws.
		int contentLength = 120 - header.length() - tail.length();
		if (content.length() >= contentLength - 3) {
			return content.substring(0, contentLength - 5) + "...";
		} else {
			return content;
		}

	}

	private View.OnTouchListener onTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returns false, so the click listener still fires after the touch. The pressed color
			// is set on each touch and is not reset here.
			v.setBackgroundColor(context.getResources().getColor(
					R.color.actionitempressed));
			return false;
		}
	};

	private View.OnClickListener onBtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Five of the six cases show the spinner and leave the rest to a background thread
			// plus the handler. Email is the only case that finishes here.
			switch (v.getId()) {
			case R.id.ll_go_shoares_xlwb: // 分享到新浪微博
				// 开启滚动
				if (null != pDialog) {
					pDialog.show();
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						initDataBind();
						handler.sendEmptyMessage(TO_XLWB);
					}
				}).start();
				break;
			case R.id.ll_go_shoares_qzone: // 分享到QQ空间
				// 开启滚动
				if (null != pDialog) {
					pDialog.show();
				}

				new Thread(new Runnable() {
					@Override
					public void run() {
						initDataBind();
						handler.sendEmptyMessage(TO_QZONE);
					}
				}).start();
				break;
			case R.id.ll_go_shoares_txwb: // 分享到腾讯微博
				// 开启滚动
				if (null != pDialog) {
					pDialog.show();
				}

				new Thread(new Runnable() {
					@Override
					public void run() {
						initDataBind();
						handler.sendEmptyMessage(TO_TXWB);
					}
				}).start();

				break;
			case R.id.ll_go_shoares_email: // 通过邮件分享
				// The chooser is started with startActivityForResult on context cast to Activity,
				// so the dialog must be built with an Activity context.
				final Intent it = new Intent(android.content.Intent.ACTION_SEND);
				it.setType("plain/text");
				it.putExtra(android.content.Intent.EXTRA_EMAIL, ""); // 收件人
				it.putExtra(android.content.Intent.EXTRA_SUBJECT, "优品汇分享");

				shareStr = context.getResources().getString(R.string.qrcode_hint);

				it.putExtra(android.content.Intent.EXTRA_TEXT, shareStr);
				((Activity) context).startActivityForResult(
						Intent.createChooser(it, "请选择邮件类应用"),
						ACTIVITY_REQUEST_CODE_EMAIL);
				break;
			case R.id.ll_go_shoares_wx: // 分享给微信好友（会话）
				
				// 开启滚动
				if (null != pDialog) {
					pDialog.show();
				}
				// A value of 0 is taken to mean WeChat is absent. dialog() then cancels the
				// spinner shown above, and break still reaches the dismiss at the end.
				wxSdkVersion = api.getWXAppSupportAPI();
				if (wxSdkVersion == 0) {
					dialog();
					break;
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						initWXdata();
						handler.sendEmptyMessage(TO_WX);
					}
				}).start();

				break;
			case R.id.ll_go_shoares_friend: // 分享到微信朋友圈
				if (null != pDialog) {
					pDialog.show();
				}

				wxSdkVersion = api.getWXAppSupportAPI();
				if (wxSdkVersion == 0) {
					dialog();
					break;
				}
				// 朋友圈需要较新的微信版本
				if (wxSdkVersion < 553779201) {
					// Below the threshold this returns instead of breaking, which skips the
					// dismiss at the end of onClick, so the sheet stays open.
					Toast.makeText(context, "微信版本过低，请更新", 3000).show();
					return;
				}

				
				new Thread(new Runnable() {
					@Override
					public void run() {
						initWXdata();
						handler.sendEmptyMessage(TO_FRIEND);
					}
				}).start();

				break;

			}
			// Runs right after the worker starts, so the thread and handler outlive the sheet.
			// They use the host context, not this dialog's views.
			GoQrcodeSharesDialog.this.dismiss();
		}
	};

	public interface ProcessGoShoaresInterface {
		public void refreshShopping();
	}

	public void initWXdata() {
		// 初始化一个 WXWebpageObject对象
		
		WXWebpageObject webpg = new WXWebpageObject();
		// The shared link is fixed; pictureUrl supplies only the thumbnail.
		webpg.webpageUrl = "http://www.shop.example/app/app_mobile.html";
		// 用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
		msg = new WXMediaMessage(webpg);

		Bitmap thumbBmp;
		Bitmap bitmap = null;
		URL fileUrl = null;
		try {
			fileUrl = new URL(pictureUrl);
			if (fileUrl != null) {
				// A blocking download, so this must run off the UI thread. A malformed URL or an
				// I/O failure leaves bitmap null, and the message is then sent without thumbnail
				// data.
				bitmap = BitmapFactory.decodeStream(fileUrl.openStream());
			}
		} catch (MalformedURLException e1) {
			e1.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		}
		if (null == bitmap) {
			msg.thumbData = null;
		} else {
			thumbBmp = ShareUtil.imageZoom(bitmap, 4);
			msg.thumbData = ShareUtil.bmpToByteArray(thumbBmp, true);
		}

	}

	/**
	 * 分享给微信好友（会话）
	 * 
	 */
	public void shareWX(final String titleStr, final String descrStr) {
		// Requires initWXdata to have built msg first. req.scene is left at the SDK default,
		// unlike shareFriend, which sets the timeline scene.
		msg.title = titleStr;
		msg.description = descrStr;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// For example, "appdata" plus 12345 gives "appdata12345", a tag that differs for each
		// request.
		req.transaction = buildTransaction("appdata");
		req.message = msg;
		api.sendReq(req);
	}

	/**
	 * 构造微信图片消息
	 * 
	 */
	public void initFrienddata() {
		WXImageObject imgObj = new WXImageObject();
		// The image is given by URL; the thumbnail below is built the same way as in initWXdata.
		imgObj.imageUrl = pictureUrl;

		// 用WXImageObject 对象初始化一个WXMediaMessage 对象
		msg = new WXMediaMessage();
		try {
			msg.mediaObject = imgObj;
		} catch (Exception e) {
			e.printStackTrace();
		}

		Bitmap thumbBmp;
		Bitmap bitmap = null;
		URL fileUrl = null;
		try {
			fileUrl = new URL(pictureUrl);
			if (fileUrl != null) {
				bitmap = BitmapFactory.decodeStream(fileUrl.openStream());
			}
		} catch (MalformedURLException e1) {
			e1.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		}
		if (null == bitmap) {
			msg.thumbData = null;
		} else {
			thumbBmp = ShareUtil.imageZoom(bitmap, 4);
			msg.thumbData = ShareUtil.bmpToByteArray(thumbBmp, true);
		}

	}

	/**
	 * 分享到微信朋友圈
	 * 
	 * @param title
	 */
	public void shareFriend(String title) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		msg.title = title;
		// Overwrites only the title, so the description that initWXdata left in msg is kept.
		req.transaction = buildTransaction("img");
		req.message = msg;
		// 朋友圈
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
	}

	@Override
	public void onReq(BaseReq arg0) {

	}

	@Override
	public void onResp(BaseResp arg0) {
	}

	// 未安装手机微信提示下载
	protected void dialog() {
		// Clears the spinner that the WeChat cases show before checking the version.
		if (null != pDialog) {
			pDialog.cancel();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("是否下载微信？");

		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent it = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://weixin.qq.com/"));
				// Names an explicit browser component; where that package is absent, any browser opens it.
				it.setClassName("com.android.browser",
						"com.android.browser.BrowserActivity");
				try {
					context.startActivity(it);
				} catch (ActivityNotFoundException e) {
					it.setComponent(null);
					context.startActivity(it);
				}
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 微信分享所调用的方法
	 * 
	 * @param type
	 * @return
	 */
	private String buildTransaction(final String type) {
		// A null type yields only the millisecond count, such as "12345"; "img" with the same time
		// gives "img12345".
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * The email chooser passes this code back to the host Activity's onActivityResult.
	 */
	private static final int ACTIVITY_REQUEST_CODE_EMAIL = 110;
	/**
	 * A Handler made with no arguments binds to the looper of the thread that builds the dialog.
	 * That must be the main thread, because every branch starts activities or calls the WeChat
	 * API.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// The three branches that open ShareEditActivity differ only in target and title, plus
			// the detailsUrl that QQ Zone adds.
			if (msg.what == TO_XLWB) {
				if (null != pDialog) {
					pDialog.cancel();
				}
				shareStr = context.getResources().getString(R.string.qrcode_hint);

				Intent intent = new Intent(context, ShareEditActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("target", "sina");
				bundle.putString("title", "分享到新浪微博");
				bundle.putString("picUrl", pictureUrl);
				bundle.putString("content", shareStr);
				intent.putExtras(bundle);
				context.startActivity(intent);
			} else if (msg.what == TO_TXWB) {
				if (null != pDialog) {
					pDialog.cancel();
				}

				shareStr = context.getResources().getString(R.string.qrcode_hint);

				Intent intent = new Intent(context, ShareEditActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("target", "tencent");
				bundle.putString("title", "分享到腾讯微博");
				bundle.putString("picUrl", pictureUrl);
				bundle.putString("content", shareStr);
				intent.putExtras(bundle);
				context.startActivity(intent);

			} else if (msg.what == TO_QZONE) {
				if (null != pDialog) {
					pDialog.cancel();
				}
				
				shareStr = context.getResources().getString(R.string.qrcode_hint);

				Intent intent = new Intent(context, ShareEditActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("target", "QQ");
				bundle.putString("title", "分享到QQ空间");
				bundle.putString("picUrl", pictureUrl);
				bundle.putString("content", shareStr);
				bundle.putString("detailsUrl", SERVER_DOWNLOAD_URL);
				intent.putExtras(bundle);
				context.startActivity(intent);
			} else if (msg.what == TO_WX) {
				if (null != pDialog) {
					pDialog.cancel();
				}
				
				shareStr = context.getResources().getString(R.string.qrcode_hint);

				// The title is a fixed string; the description field passed to the constructor is
				// not used here.
				shareWX("优品汇", shareStr);
			} else if (msg.what == TO_FRIEND) {
				if (null != pDialog) {
					pDialog.cancel();
				}
				shareStr = context.getResources().getString(R.string.qrcode_hint);
				// The hint text becomes the Moments title.
				shareFriend(shareStr);
			}
		}
	};
}
