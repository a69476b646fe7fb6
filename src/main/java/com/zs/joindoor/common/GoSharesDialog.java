/*
 * Shows a dialog of share targets for a goods or activity item and sends the item's name,
 * description, picture and link to the chosen target. A click shows the progress spinner, then a
 * worker thread prepares image data (initDataBind or initWXdata) and posts a TO_* code to handler.
 * The handler hides the spinner, records a UserTrace event, and then either opens
 * ShareEditActivity with composed text or sends a request through the WeChat SDK. Email builds a
 * send intent straight away. The fields msg, shareStr, bm and picture are shared between the
 * worker threads and the handler, and initWXdata must fill msg before shareWX or shareFriend reads
 * it.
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

public class GoSharesDialog extends Dialog implements IWXAPIEventHandler {

	public static final String SERVER_SHARE_TEST = "http://shop.example/wap";

	public static final String SERVER_SHARE_PRODUCT = "http://shop.example/wap";

	public enum ShareType {
		Goods, Activity, Brand
	};

	private RelativeLayout rlGoShoaresTitle;
	private LinearLayout llGoShoaresXLwb;
	private LinearLayout llGoShoaresQQkj;
	private LinearLayout llGoShoaresTXwb;
	private LinearLayout llGoShoaresEmail;

	private LinearLayout llGoShoaresQQwx;
	private LinearLayout llGoShoaresQQfriend;

	/**
	 * Holds the value from getWXAppSupportAPI, re-read on each WeChat click; zero leads to the
	 * download prompt instead of sharing.
	 */
	private int wxSdkVersion;
	private IWXAPI api;
	/**
	 * Built by initWXdata or initFrienddata on a worker thread, then completed and sent by shareWX
	 * or shareFriend on the handler's thread.
	 */
	private WXMediaMessage msg;

	public interface ProcessGoShoaresInterface {
		void refreshShopping();
	}

	private String id;
	private int kind;// 0:goods 1:active
	private String org;// 来源对象

	private Context context = null;
	private ProgressDialog pDialog;

	private static final int THUMB_SIZE = 150;

	/**
	 * Written by initDataBind on a worker thread.
	 */
	private Bitmap bm = null;
	private String shareStr = "";
	/**
	 * PNG bytes of bm, set only when a bitmap was obtained; otherwise it keeps its previous value.
	 */
	private byte[] picture = null;
	private String name = "";
	private String description = "";
	private String pictureUrl = "";

	/**
	 * Message codes posted to handler after background preparation; each must stay distinct
	 * because handler tells the targets apart by comparing msg.what against these values.
	 */
	private int TO_XLWB = 0;
	private int TO_TXWB = 1;
	private int TO_WX = 2;
	private int TO_FRIEND = 3;
	private int TO_QZONE = 4;
	private int TO_EMAIL = 5;

	private GlobalApp globalClass;
	public String SERVER_DOWNLOAD_URL = "http://shop.example/install/";

	/**
	 * The application context must be a GlobalApp, or the cast below throws ClassCastException.
	 * The Android rule requires requestWindowFeature to run before any content is set, so it
	 * cannot move into onCreate after setContentView.
	 */
	public GoSharesDialog(Context context, String name, String description,
			String pictureUrl, int kindIndex, String orgStr, String id) {
		super(context);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setCanceledOnTouchOutside(true);
		this.context = context;
		this.description = description;
		this.name = name;
		this.pictureUrl = pictureUrl;
		this.kind = kindIndex;
		this.org = orgStr;
		this.id = id;

		globalClass = (GlobalApp) context.getApplicationContext();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.gosharesdialog);

		// The api must exist before initEventBind wires the clicks, because the WeChat cases call
		// getWXAppSupportAPI on it.
		api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", false);
		api.registerApp("YOUR_WX_APP_ID");

		// The spinner is created before the listeners are bound; every click case still checks
		// pDialog for null.
		initDialog();

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initControl();
		initEventBind();
	}

	public void initDialog() {
		pDialog = new ProgressDialog(context);
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setTitle("提示");
		pDialog.setMessage(context.getResources().getString(R.string.load_tip));
		pDialog.setCancelable(true);
	}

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

		// Alpha runs from 0 to 255, so 180 leaves the title background partly transparent.
		rlGoShoaresTitle.getBackground().setAlpha(180);
	}

	// 获取分享数据
	private void initDataBind() {
		// Runs on a worker thread and may block on loading pictureUrl. When CacheMgr returns null,
		// the bundled drawable is used instead. The cast requires a BitmapDrawable, so any other
		// drawable type throws ClassCastException.
		Drawable d = null;
		d = CacheMgr.getDrawableFromURL(pictureUrl, this.context);
		if (d == null) {
			d = this.context.getResources().getDrawable(R.drawable.test_dm_page1);
		}
		BitmapDrawable bd = (BitmapDrawable) d;
		bm = bd.getBitmap();
		if (bm != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// For PNG the quality argument is ignored because the format is lossless.
			bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
			picture = baos.toByteArray();
		}
	}

	/**
	 * Trims str so that head plus str plus end fits 120 characters. For example, with a
	 * 10-character head and a 10-character end, maxLength is 100. A 97-character str is cut to 95
	 * characters plus "...", giving 98 characters. A str of 96 characters or fewer is returned
	 * unchanged.
	 */
	public String cutString(String head, String end, String str) {
		int maxLength = 120 - head.length() - end.length();
		if (str.length() >= maxLength - 3) {
			str = str.substring(0, maxLength - 5) + "...";
		}
		return str;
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

	private View.OnTouchListener onTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only tints the pressed item. Returning false lets the click listener still receive
			// the event.
			v.setBackgroundColor(GoSharesDialog.this.context.getResources().getColor(
					R.color.actionitempressed));

			return false;
		}
	};

	private View.OnClickListener onBtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The image-based targets load data off the UI thread and finish in handler. The email
			// case runs inline. Breaking out of the switch, including the early breaks after
			// dialog(), reaches the dismiss at the end.
			switch (v.getId()) {
			case R.id.ll_go_shoares_xlwb:
				if (pDialog != null) {
					pDialog.show();
				}

				// initDataBind must finish before the message is sent, because handler runs once
				// the message arrives.
				new Thread(new Runnable() {
					public void run() {
						initDataBind();
						handler.sendEmptyMessage(TO_XLWB);
					}
				}).start();

				break;

			case R.id.ll_go_shoares_qzone:
				if (pDialog != null) {
					pDialog.show();
				}
				new Thread(new Runnable() {
					public void run() {
						initDataBind();
						handler.sendEmptyMessage(TO_QZONE);
					}
				}).start();
				break;

			case R.id.ll_go_shoares_txwb:
				if (pDialog != null) {
					pDialog.show();
				}
				new Thread(new Runnable() {
					public void run() {
						initDataBind();
						handler.sendEmptyMessage(TO_TXWB);
					}
				}).start();

				break;

			case R.id.ll_go_shoares_email:
				// The url stays empty when kind is neither 0 nor 1, and the text is then sent
				// without a mobile link.
				Intent data = new Intent(Intent.ACTION_SEND);
				data.setType("plain/text");
				data.putExtra(Intent.EXTRA_EMAIL, "");
				data.putExtra(Intent.EXTRA_SUBJECT, "惠购分享");

				String url = "";
				if (GoSharesDialog.this.kind == 0) {
					UserTrace.Record(context, UserTrace.EventType.ButtonClick,
							"App:Product:Share:Email",
							globalClass.getUDID());
					url = globalClass.getAppConfig().getProduct_shareUrl()
							+ GoSharesDialog.this.id;
				} else if (GoSharesDialog.this.kind == 1) {
					UserTrace.Record(context, UserTrace.EventType.ButtonClick,
							"App:Activity:Share:Email",
							globalClass.getUDID());
					url = globalClass.getAppConfig().getActive_shareUrl()
							+ GoSharesDialog.this.id;
				}

				shareStr = "亲，\n我在惠购发现了一个好东西，又实在又实惠！\n手机浏览入口： "
						+ url + "\n电脑浏览入口：http://shop.example/ \n你也赶快来惠购寻宝吧！";

				data.putExtra(Intent.EXTRA_TEXT, shareStr);
				((Activity) context).startActivityForResult(
						Intent.createChooser(data, "请选择邮件类应用"), 110);
				break;

			case R.id.ll_go_shoares_wx:
				if (pDialog != null) {
					pDialog.show();
				}

				// Zero sends control to the download prompt. dialog() cancels the spinner that was
				// just shown, and the break skips the worker thread.
				wxSdkVersion = api.getWXAppSupportAPI();
				if (wxSdkVersion == 0) {
					dialog();
					break;
				}

				new Thread(new Runnable() {
					public void run() {
						initWXdata();
						handler.sendEmptyMessage(TO_WX);
					}
				}).start();
				break;

			case R.id.ll_go_shoares_friend:
				if (pDialog != null) {
					pDialog.show();
				}

				wxSdkVersion = api.getWXAppSupportAPI();
				if (wxSdkVersion == 0) {
					dialog();
					break;
				}
				// The return here leaves onClick before the dismiss, so the share dialog stays
				// open.
				if (wxSdkVersion < TIMELINE_SUPPORTED_VERSION) {
					Toast.makeText(context, "微信版本过低，请更新", 3000)
							.show();
					return;
				}

				// initWXdata fills msg with a webpage object before handler passes it to
				// shareFriend.
				new Thread(new Runnable() {
					public void run() {
						initWXdata();
						handler.sendEmptyMessage(TO_FRIEND);
					}
				}).start();

				break;
			default:
				break;
			}

			// Dismissing right away is fine for the background cases because handler and the
			// pending messages outlive the dialog window.
			GoSharesDialog.this.dismiss();
		}
	};

	/**
	 * Created as a field on the thread that builds the dialog, so handleMessage runs on that
	 * thread's Looper. That is what allows it to start activities and cancel pDialog after the
	 * worker threads post.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == TO_XLWB) {
				if (pDialog != null) {
					pDialog.cancel();
				}
				String str = "";
				String detailsUrl = "";
				String sourceStr = "";
				// Worked example: with kind 0 and id "42", detailsUrl is the product share URL
				// followed by "42". The text becomes the tag, the bracketed name, the link, and
				// then sourceStr with SERVER_DOWNLOAD_URL.
				if (GoSharesDialog.this.kind == 0) {
					UserTrace.Record(context, UserTrace.EventType.ButtonClick,
							"App:Product:Share:Sina",
							globalClass.getUDID());
					detailsUrl = globalClass.getAppConfig()
							.getProduct_shareUrl() + GoSharesDialog.this.id;
					str = "#惠购新优惠#[" + name + "]，走起！ " + detailsUrl + " ";
				} else if (GoSharesDialog.this.kind == 1) {
					UserTrace.Record(context, UserTrace.EventType.ButtonClick,
							"App:Activity:Share:Sina",
							globalClass.getUDID());
					detailsUrl = globalClass.getAppConfig()
							.getActive_shareUrl() + GoSharesDialog.this.id;
					str = "#惠购新活动#[" + name + "]，速速来围观！  " + detailsUrl
							+ " ";
				}
				sourceStr = " ，分享来源: @惠购超市  下载地址："
						+ SERVER_DOWNLOAD_URL;

				shareStr = str + sourceStr;
				Intent intent = new Intent(context, ShareEditActivity.class);
				Bundle bundle = new Bundle();
				// ShareEditActivity reads the extras "target", "title", "picUrl" and "content";
				// the target string picks the destination there.
				bundle.putString("target", "sina");
				bundle.putString("title", "分享到新浪微博");
				bundle.putString("picUrl", pictureUrl);
				bundle.putString("content", shareStr);
				intent.putExtras(bundle);
				context.startActivity(intent);

			} else if (msg.what == TO_TXWB) {
				if (pDialog != null) {
					pDialog.cancel();
				}
				String str = "";
				String detailsUrl = "";
				String sourceStr = "";
				if (GoSharesDialog.this.kind == 0) {
					UserTrace.Record(context, UserTrace.EventType.ButtonClick,
							"App:Product:Share:QQ",
							globalClass.getUDID());
					detailsUrl = globalClass.getAppConfig()
							.getProduct_shareUrl() + GoSharesDialog.this.id;
					str = "#惠购新优惠#[" + name + "]，走起！ " + detailsUrl + " ";
				} else if (GoSharesDialog.this.kind == 1) {
					UserTrace.Record(context, UserTrace.EventType.ButtonClick,
							"App:Activity:Share:QQ",
							globalClass.getUDID());
					detailsUrl = globalClass.getAppConfig()
							.getActive_shareUrl() + GoSharesDialog.this.id;
					str = "#惠购新活动#[" + name + "]，速速来围观！  " + detailsUrl
							+ " ";
				}
				sourceStr = " ，分享来源: @惠购超市  下载地址："
						+ SERVER_DOWNLOAD_URL;

				shareStr = str + sourceStr;
				Intent intent = new Intent(context, ShareEditActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("target", "tencent");
				bundle.putString("title", "分享到腾讯微博");
				bundle.putString("picUrl", pictureUrl);
				bundle.putString("content", shareStr);
				intent.putExtras(bundle);
				context.startActivity(intent);

			} else if (msg.what == TO_QZONE) {
				if (pDialog != null) {
					pDialog.cancel();
				}
				String str = "";
				String detailsUrl = "";
				String sourceStr = "";
				if (GoSharesDialog.this.kind == 0) {
					UserTrace.Record(context, UserTrace.EventType.ButtonClick,
							"App:Product:Share:QQZone",
							globalClass.getUDID());
					detailsUrl = globalClass.getAppConfig()
							.getProduct_shareUrl() + GoSharesDialog.this.id;
					str = "#惠购新优惠#[" + name + "]，走起！ " + detailsUrl + " ";
				} else if (GoSharesDialog.this.kind == 1) {
					UserTrace.Record(context, UserTrace.EventType.ButtonClick,
							"App:Activity:Share:QQZone",
							globalClass.getUDID());
					detailsUrl = globalClass.getAppConfig()
							.getActive_shareUrl() + GoSharesDialog.this.id;
					str = "#惠购新活动#[" + name + "]，速速来围观！  " + detailsUrl
							+ " ";
				}
				sourceStr = " ，分享来源: @惠购超市  下载地址："
						+ SERVER_DOWNLOAD_URL;

				shareStr = str + sourceStr;
				Intent intent = new Intent(context, ShareEditActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("target", "QQ");
				bundle.putString("title", "分享到QQ空间");
				bundle.putString("picUrl", pictureUrl);
				bundle.putString("content", shareStr);
				// Only the QQ target also gets the bare detailsUrl as a separate extra.
				bundle.putString("detailsUrl", detailsUrl);
				intent.putExtras(bundle);
				context.startActivity(intent);

			} else if (msg.what == TO_WX) {
				if (pDialog != null) {
					pDialog.cancel();
				}

				String str = "";
				if (GoSharesDialog.this.kind == 0) {
					UserTrace.Record(context, UserTrace.EventType.ButtonClick,
							"App:Product:Share:Weixin",
							globalClass.getUDID());
					// Both kinds produce the same text, name in 【】 followed by description; only
					// the traced event name differs.
					str = "【" + name
							+ "】"
							+ description
							+ "";
				} else if (GoSharesDialog.this.kind == 1) {
					UserTrace.Record(context, UserTrace.EventType.ButtonClick,
							"App:Activity:Share:Weixin",
							globalClass.getUDID());
					str = "【" + name
							+ "】"
							+ description
							+ "";
				}
				shareStr = str;

				shareWX("惠购", shareStr);
			} else if (msg.what == TO_FRIEND) {
				if (pDialog != null) {
					pDialog.cancel();
				}

				String str = "";
				if (GoSharesDialog.this.kind == 0) {
					UserTrace.Record(context, UserTrace.EventType.ButtonClick,
							"App:Product:Share:Weixin_Friends",
							globalClass.getUDID());
					str = "【"
							+ name
							+ "】"
							+ description
							+ "";
				} else if (GoSharesDialog.this.kind == 1) {
					UserTrace.Record(context, UserTrace.EventType.ButtonClick,
							"App:Activity:Share:Weixin_Friends",
							globalClass.getUDID());
					str = "【"
							+ name
							+ "】"
							+ description
							+ "";
				}

				// The composed text becomes the message title in shareFriend, and the description
				// is left as initWXdata set it.
				shareFriend(str);
			}
		}
	};

	// 微信朋友圈
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	/**
	 * Runs on a worker thread because it opens a network stream. The link is the share URL for the
	 * kind plus id, and stays unset when kind is neither 0 nor 1.
	 */
	public void initWXdata() {
		WXWebpageObject webpage = new WXWebpageObject();
		if (this.kind == 0) {
			webpage.webpageUrl = globalClass.getAppConfig()
					.getProduct_shareUrl() + this.id;
		} else if (this.kind == 1) {
			webpage.webpageUrl = globalClass.getAppConfig()
					.getActive_shareUrl() + this.id;
		}

		msg = new WXMediaMessage(webpage);

		URL url;
		Bitmap bmp = null;
		// A malformed URL or a failed download only logs the error. bmp then stays null and the
		// message is sent with no thumbnail.
		try {
			url = new URL(pictureUrl);
			if (url != null) {
				bmp = BitmapFactory.decodeStream(url.openStream());
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (bmp == null) {
			msg.thumbData = null;
		} else {
			// The downloaded image is reduced through ShareUtil.imageZoom with argument 4 and then
			// encoded to bytes as the thumbnail.
			Bitmap thumbBmp = ShareUtil.imageZoom(bmp, 4);
			msg.thumbData = ShareUtil.bmpToByteArray(thumbBmp, true);
		}
	}

	/**
	 * Requires initWXdata to have built msg first, otherwise msg is null here. The scene is left
	 * unset, unlike shareFriend, which picks the timeline.
	 */
	public void shareWX(String title, String str) {
		msg.title = title;
		msg.description = str;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("appdata");
		req.message = msg;

		api.sendReq(req);
	}

	/**
	 * Same thumbnail logic as initWXdata, but the message wraps an image object that points at
	 * pictureUrl instead of a webpage link.
	 */
	public void initFrienddata() {
		WXImageObject imgObj = new WXImageObject();
		imgObj.imageUrl = pictureUrl;

		msg = new WXMediaMessage();
		try {
			msg.mediaObject = imgObj;
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		URL url;
		Bitmap bmp = null;
		try {
			url = new URL(pictureUrl);
			if (url != null) {
				bmp = BitmapFactory.decodeStream(url.openStream());
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (bmp == null) {
			msg.thumbData = null;
		} else {
			Bitmap thumbBmp = ShareUtil.imageZoom(bmp, 4);
			msg.thumbData = ShareUtil.bmpToByteArray(thumbBmp, true);
		}
	}

	/**
	 * Requires msg from a prior init call. The transaction id is built with the "img" prefix.
	 */
	public void shareFriend(String title) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		msg.title = title;

		req.transaction = buildTransaction("img");
		req.message = msg;
		// 朋友圈
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
	}

	/**
	 * Cancels the spinner that the WeChat click showed before the version check, then offers to
	 * open the download page.
	 */
	protected void dialog() {
		if (pDialog != null) {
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
				// Asks for the stock browser by class name first. If that activity is missing,
				// clearing the component lets the system choose any handler for the URL.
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
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Produces the type prefix followed by the current milliseconds, or the milliseconds alone
	 * when type is null. Two calls within the same millisecond with the same prefix give the same
	 * id.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Callbacks required by IWXAPIEventHandler. Both have empty bodies, so any request or response
	 * delivered here is ignored.
	 */
	@Override
	public void onReq(BaseReq arg0) {
	}

	@Override
	public void onResp(BaseResp resp) {
	}
}
