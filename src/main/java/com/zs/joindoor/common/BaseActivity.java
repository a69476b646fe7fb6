/*
 * Base activity for the app's screens. onCreate hides the title and the soft keyboard, records the
 * screen size in pixels and hooks the application object's exception handler, so subclasses get
 * these fields once they call super.onCreate. The rest are helpers that subclasses call: a
 * progress dialog built on first use, toasts, the top-bar title, image loading that sizes views to
 * screenWidth, login navigation and return through the EXTRA_LAST_PAGE_INDEX extra, an exit prompt
 * from the options menu, broadcasts, and string and number formatting. The image loaders read
 * screenWidth, so they size views correctly only after onCreate has run.
 */
package com.zs.joindoor.common;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zs.joindoor.HomeGroupActivity;
import com.zs.joindoor.R;
import com.zs.joindoor.activity.CXActiveDetailActivity;
import com.zs.joindoor.dm.ProductDetailActivity;
import com.zs.joindoor.model.ErrorMsgClass;
import com.zs.joindoor.more.LoginActivity;
import com.zs.joindoor.more.UpdateMemberInfoActivity;

import java.math.BigDecimal;

public class BaseActivity extends FragmentActivity implements View.OnClickListener{
	/**
	 * Set to this in onCreate. gotoActivity, sendBroadcast and createStrFromRes go through it, so
	 * they need onCreate to have run first.
	 */
	public Context mContext;
	public GlobalApp globalClass;
	/**
	 * The default display's pixel size, read once in onCreate. onConfigurationChanged does not
	 * update these values.
	 */
	public int screenWidth, screenHeight;
	public String screen_pixels;

	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);// 进入页面时隐藏软键盘
		// requestWindowFeature must run before any content is set, so a subclass should call
		// setContentView only after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels;
		screenHeight = metric.heightPixels;
		// For example, a 1080 by 1920 display gives "1080x1920".
		screen_pixels = Integer.toString(metric.widthPixels) + "x"+ Integer.toString(metric.heightPixels);

		globalClass = (GlobalApp) getApplication();
		globalClass.GetVersionNo(this); 
		// The handler is initialised with this activity only when the application object provides
		// one.
		if (globalClass.handlerException != null) {
			globalClass.handlerException.init(this, globalClass);
		}
	 }
	 
	 @Override
	protected void onDestroy() {	 
	     super.onDestroy();    
	}
	 
	/**
	 * @methodName：showNoDataView
	 * @description：显示没有数据的提示信息
	 * @return void
	 */
	public void showNoDataView() {
	}

	/**
	 * @methodName:displayNoDataView
	 * @description:显示没有数据信息
	 * @return void
	 */
	public void displayNoDataView() {
	}
	 
	/**
	 * Built on the first show and kept for the activity's lifetime, so every showProgressDialog
	 * overload reuses the same dialog and only changes its text.
	 */
	private CustomProgressDialog progressDialog = null;
	/**
	 * 显示进度的对话框，有标题
	 * 
	 * @param msg
	 * @param title
	 */
	public void showProgressDialog(String msg, String title) {
		if (progressDialog == null)
			progressDialog = CustomProgressDialog.createDialog(this);
		progressDialog.setMessage(msg);
		progressDialog.setTitile(title);
		progressDialog.show();
	}

	/**
	 * 显示进度的对话框，没有标题
	 * 
	 * @param msg
	 */
	public void showProgressDialog(String msg) {
		if (progressDialog == null)
			progressDialog = CustomProgressDialog.createDialog(this);
		progressDialog.setMessage(msg);
		progressDialog.show();
	}

	public void showProgressDialog() {
		if (progressDialog == null)
			progressDialog = CustomProgressDialog.createDialog(this);
		progressDialog.setMessage("数据加载中，请稍候...");
		progressDialog.show();
	}

	/**
	 * Dismisses the dialog but keeps the instance, so a later show reuses it. Calling this before
	 * any show does nothing.
	 */
	public void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Checks that the top bar's title view exists and shows a toast if the layout lacks it, unlike
	 * setTopBarTitle, which assumes the view is there.
	 */
	public void setTopbarTitle(String title) {
		TextView textView = (TextView) findViewById(R.id.top_middletext);
		if (textView != null) {
			textView.getPaint().setFakeBoldText(true); 
			textView.setText(title);
		} else {
			showToast("标题设置失败，请使用公用的topbar.xml");
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
		}
	}
	
	public String[] createStringArrayFormRes(int resourcId) {
		return this.getResources().getStringArray(resourcId);
	}


	 
	 /*
	    * 创建选项菜单，添加“退出”菜单项
	    */
	    @Override
	   public boolean onCreateOptionsMenu(Menu menu) {   
	    // Item id 2 is the value onOptionsItemSelected switches on, so change both together.
	    menu.add(0, 2, 1, "退出").setIcon(android.R.drawable.ic_menu_close_clear_cancel);  
		    return true;
	   }
   
   
   public Bitmap BytesToBimap(byte[] b) {
       // An empty array gives null without decoding, and bytes that BitmapFactory cannot decode
       // also give null. A null array throws here.
       if (b.length != 0) {
         return BitmapFactory.decodeByteArray(b, 0, b.length);
      } else {
           return null;
      }
  }
   
   /**
    * 隐藏输入法
    * @param edit
    */
   
   public void hiddenInput(EditText edit){
	   InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
       imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
   }
   
   @Override  
   public boolean onOptionsItemSelected(MenuItem item) {   
      switch (item.getItemId()) {   
       case 2:  
    	   showExitTipDialog();
           break;  
      } 
	// Returns false for every item, the exit item included, so the event is never reported as
	// consumed.
	return false; 
    }
   

  @Override
  protected void onResume(){
     super.onResume();
  }
  
  /**
   * @comments:convertPxToDip
   * @description:把px转化成dip
   * @return int
   */
  public int convertPxToDip(Context context,int pxvalue){
	     final float scale = context.getResources().getDisplayMetrics().density;
	     // Rounds half away from zero. At density 2.0, 15 px gives 7.5 + 0.5 = 8, and -15 px gives
	     // -8.
	     return (int) (pxvalue / scale + (pxvalue >= 0 ? 0.5f : -0.5f));
  }
  

  /**
   * @comments:convertDipToPx
   * @description:把dip转化成px
   * @return int
   */
  public int convertDipToPx(Context context,int dipvalue){
	     final float scale = context.getResources().getDisplayMetrics().density;
	     // Same rounding in the other direction. At density 1.5, 10 dip gives 15 + 0.5 = 15.5,
	     // which is truncated to 15.
	     return (int) (dipvalue * scale + (dipvalue >= 0 ? 0.5f : -0.5f));
}
  /**
   * @comments: asynLoadBigImage
   * @description: 动态控制图片显示的大小
   * @param asyncImageLoader (参数)
   * @param parentView (参数)
   * @param imageView (参数)
   * @param imageUrl (参数)
   * @param imageResource (参数)
   * @return void
   */
  public void asynLoadBigImage(AsyncImageLoader asyncImageLoader, final View parentView, ImageView imageView,
			String imageUrl, int imageResource) {
		// The URL tag lets the callback find the view by URL later. If the view has been tagged
		// with another URL by then, findViewWithTag no longer matches it and the late image is
		// dropped.
		imageView.setTag(imageUrl);
		// A non-null return is treated as an image ready now. Otherwise the view waits for
		// imageLoaded.
		Drawable cacheImage = asyncImageLoader.loadDrawable(imageUrl,
				new AsyncImageLoader.ImageCallback() {
					// 图片加载完成后回调
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						ImageView imageViewByTag = (ImageView) parentView.findViewWithTag(imageUrl);
						if (imageViewByTag != null && imageDrawable!=null) {
							int picHeight = 0;
							int picWidth = 0;
							// The cast requires the loader to deliver BitmapDrawable instances.
							Bitmap bitmap=((BitmapDrawable)imageDrawable).getBitmap();
							picWidth=bitmap.getWidth();
							picHeight=bitmap.getHeight();
							LinearLayout.LayoutParams stparams;
							if(picWidth!=0){
								// Keeps the aspect ratio at full screen width. A 540 by 300 image
								// on a 1080-pixel-wide screen gets height 1080*300/540 = 600. The
								// math is integer, so the quotient is truncated.
								picHeight=screenWidth*picHeight/picWidth;
							    // These are LinearLayout params, so the image view's parent must
							    // be a LinearLayout. The RelativeLayout variant below is for views
							    // inside a RelativeLayout.
							    stparams = new LinearLayout.LayoutParams(screenWidth,picHeight);
							    imageViewByTag.setLayoutParams(stparams);
							}
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}
				});
		if (cacheImage == null) {
			// With nothing cached, a positive resource id is shown as a placeholder. Zero or a
			// negative id leaves the view unchanged.
			if (imageResource > 0)
				imageView.setImageResource(imageResource);
		} else {
			int picHeight = 0;
			int picWidth = 0;
			Bitmap bitmap=((BitmapDrawable)cacheImage).getBitmap();
			picWidth=bitmap.getWidth();
			picHeight=bitmap.getHeight();
			LinearLayout.LayoutParams stparams;
			if(picWidth!=0){
				picHeight=screenWidth*picHeight/picWidth;
			    stparams = new LinearLayout.LayoutParams(screenWidth,picHeight);
			    imageView.setLayoutParams(stparams);
			}
			imageView.setImageDrawable(cacheImage);
		}
	}


/**
 * Same flow and height arithmetic as asynLoadBigImage, but it builds RelativeLayout params for
 * image views whose parent is a RelativeLayout.
 */
public void asynLoadBigImageRelativeLayout(AsyncImageLoader asyncImageLoader, final View parentView, ImageView imageView,
		String imageUrl, int imageResource) {
	imageView.setTag(imageUrl);
	Drawable cacheImage = asyncImageLoader.loadDrawable(imageUrl,
			new AsyncImageLoader.ImageCallback() {
				// 图片加载完成后回调
				public void imageLoaded(Drawable imageDrawable,
						String imageUrl) {
					ImageView imageViewByTag = (ImageView) parentView.findViewWithTag(imageUrl);
					if (imageViewByTag != null && imageDrawable!=null) {
						int picHeight = 0;
						int picWidth = 0;
						Bitmap bitmap=((BitmapDrawable)imageDrawable).getBitmap();
						picWidth=bitmap.getWidth();
						picHeight=bitmap.getHeight();
						RelativeLayout.LayoutParams stparams;
						if(picWidth!=0){
							picHeight=screenWidth*picHeight/picWidth;
						    stparams = new RelativeLayout.LayoutParams(screenWidth, picHeight);
						    imageViewByTag.setLayoutParams(stparams);
						}
						imageViewByTag.setImageDrawable(imageDrawable);
					}
				}
			});
	if (cacheImage == null) {
		if (imageResource > 0)
			imageView.setImageResource(imageResource);
	} else {
		int picHeight = 0;
		int picWidth = 0;
		Bitmap bitmap=((BitmapDrawable)cacheImage).getBitmap();
		picWidth=bitmap.getWidth();
		picHeight=bitmap.getHeight();
		RelativeLayout.LayoutParams stparams;
		if(picWidth!=0){
			picHeight=screenWidth*picHeight/picWidth;
		    stparams = new RelativeLayout.LayoutParams(screenWidth,picHeight);
		    imageView.setLayoutParams(stparams);
		}
		imageView.setImageDrawable(cacheImage);
	}
}
  
	/**
	 * @comments: asynLoadImage
	 * @description: 加载图片信息
	 * @param asyncImageLoader (参数)
	 * @param parentView (参数)
	 * @param imageView (参数)
	 * @param imageUrl (参数)
	 * @param imageResource (参数)
	 * @return void
	 */
	public void asynLoadImage(AsyncImageLoader asyncImageLoader,final View parentView, ImageView imageView, String imageUrl, int imageResource){
		imageView.setTag(imageUrl);
		Drawable cacheImage = asyncImageLoader.loadDrawable(imageUrl,new AsyncImageLoader.ImageCallback() {
				// 图片加载完成后回调
				public void imageLoaded(Drawable imageDrawable,String imageUrl) {
					ImageView imageViewByTag = (ImageView) parentView.findViewWithTag(imageUrl);
					if (imageViewByTag != null && imageDrawable!=null) {
						// Loaded images use FIT_CENTER, which scales them up or down to fit the
						// view while keeping their ratio. The placeholder uses CENTER_INSIDE, so
						// it is only ever shrunk.
						imageViewByTag.setScaleType(ImageView.ScaleType.FIT_CENTER);
						imageViewByTag.setImageDrawable(imageDrawable);
					}
				}
			});
		if (cacheImage == null) {
			if (imageResource > 0){
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				imageView.setImageResource(imageResource);
			}
		} else {
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setImageDrawable(cacheImage);
		}
	}
	
	/**
	 * Registers a receiver for broadcasts sent from inside this app. From Android 13 (API 33) it is
	 * not exported; before that it takes only senders holding the app's signature permission (the
	 * manifest's APP_BROADCAST). Either way another app's broadcast of the same action is not taken.
	 */
	public Intent registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			return registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		// With a null scheduler, onReceive runs on the main thread.
		return registerReceiver(receiver, filter, getPackageName() + ".permission.APP_BROADCAST", null);
	}

   	/**
   	 * Kept per activity, as its toast is. The same toast is reused while the same context is
   	 * passed, so repeated messages replace the text instead of queuing.
   	 */
   	public Context t_context = null;
	public Toast toast;
	public void showToast(Context context, String showMsg) {
		// Contexts are compared by reference. On the first call t_context is null, so a non-null
		// context always creates the toast before setText could be reached.
		if (t_context == context)
			toast.setText(showMsg);
		else {
			t_context = context;
			toast = Toast.makeText(context, showMsg, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
		}
		toast.show();
	}
	
	public void gotoLoginPage(int indexPage) {
		gotoLoginPage(indexPage,null);
	}

	/**
	 * The caller's bundle travels with the page index, so returnAfterLoginedOrRegisted can forward
	 * it again for indexes 0 and 1.
	 */
	public void gotoLoginPage(int currPageIndex, Bundle bOtherData) {
		Intent it = new Intent();
		it.setClass(this, LoginActivity.class);
		// A null bundle is replaced so that the index can always be stored.
		if (bOtherData == null)
			bOtherData = new Bundle();
		bOtherData.putInt("EXTRA_LAST_PAGE_INDEX", currPageIndex);
		it.putExtras(bOtherData);
		this.startActivity(it);
	}

	/**
	 * 注册、登录，修改资料返回之前页面
	 */
	public void returnAfterLoginedOrRegisted() {
		// Without extras, or without the index key, the screen simply closes.
		if (this.getIntent().getExtras() == null) {
			this.finish();
		} else if (!this.getIntent().getExtras().containsKey(
				"EXTRA_LAST_PAGE_INDEX"))
			this.finish();
		else {
			Intent intent = null;
			// Index 0 opens the activity detail and 1 the product detail, both with every incoming
			// extra. Index 2 opens member-info editing and 3 the home group, both without extras.
			// Any other value only finishes.
			switch (this.getIntent().getExtras().getInt("EXTRA_LAST_PAGE_INDEX")) {
			case 0:
				intent = new Intent();
				intent.setClass(this,CXActiveDetailActivity.class);
				intent.putExtras(getIntent().getExtras());// 活动ID、标题等
				break;
			case 1:
				intent = new Intent();
				intent.setClass(this, ProductDetailActivity.class);
				intent.putExtras(getIntent().getExtras());// 商品ID、列表、位置和标题
				break;
			case 2:
				intent = new Intent();
				intent.setClass(this, UpdateMemberInfoActivity.class);
				break;	
			case 3:
				intent = new Intent();
				intent.setClass(mContext, HomeGroupActivity.class);
				
				break;
			default:
			// 其余情况直接关闭当前页面
				break;
			}

			// finish runs on both branches. When there is a target, it is started first so that it
			// takes this screen's place.
			if (intent != null) {
				startActivity(intent);
				finish();
			} else
				finish();
		}
	}

	/*
	 * 退出操作弹窗提示
	 */
	public void showExitTipDialog() {
		// The button labelled cancel is set as the positive button and only closes the dialog. The
		// exit action is attached to the negative button.
		AlertDialog dlg = new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("您确定要退出示例商城程序？")
				.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dif,
									int whichButton) {
							}
						})
				.setNegativeButton("退出",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dif,
									int whichButton) {
								// Exiting only brings the home screen to the front. No activity is
								// finished here.
								Intent intent = new Intent(Intent.ACTION_MAIN);
								intent.addCategory(Intent.CATEGORY_HOME);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							}
						}).create();
		dlg.show();
	}
	
	/**
	 * @comments: gotoActivity
	 * @description:跳转页面
	 * @return void
	 */
	public void gotoActivity(Bundle bundle,Class c){
		Intent intent=new Intent();
		// Starts the activity from mContext, which onCreate sets to this activity. A null bundle
		// sends no extras.
		intent.setClass(mContext, c);
		if(bundle!=null){
			intent.putExtras(bundle);
		}
		mContext.startActivity(intent);
	}
	
	/**
	 *  
	 * <li>Description: 创建 Message</li>
	 * @param what
	 * @param object
	 * @return
	 */
	
   public Message createMessage(int what, Object object){
	    Message msg = new Message();
	    msg.what = what;
	    msg.obj = object;
	    return msg;
   }
	
	
/** 
 * @param titleStr
 * <li>Description: 用于Topbar中间填充标题用</li>
 */
	public void setTopBarTitle(String titleStr){
      	TextView titleText = (TextView) findViewById(R.id.top_middletext);
      	// There is no null check, so the layout must contain top_middletext or this throws
      	// NullPointerException. Unlike setTopbarTitle, it also makes the view visible.
      	titleText.getPaint().setFakeBoldText(true);
		titleText.setText(titleStr);
		titleText.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 
	 * <li>Description:toast 显示</li> 
	 * @param str：展示内容
	 */
	public void showToast(String str){
		// Each call makes a new toast, so repeated calls queue up instead of replacing the text as
		// showToast(Context, String) does.
		Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
	}
	/**
	 * 
	 * <li>Description:弹出Toast</li>
	 * @param id：值从strings.xml中获取
	 */
	public void showToast(int id){
		Toast.makeText(getApplicationContext(), createStrFromRes(id), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 从Res中获取字符串
	 * @param id
	 * @return
	 */
	public String createStrFromRes(int id) {
		return mContext.getResources().getString(id);
	}
	
	
	/**  
	 * <LI>Description:按钮点击事件重载 </LI> 
	 * @param v 
	 */
	@Override
	public void onClick(View v) {
		
	}

	/**
	 * <li>Description:  </li> 统一处理 各Ｃontroller抛出来的传递消息
	 */
	public void handlerErrorMsg(ErrorMsgClass err){
		
	}
	
	
	/**  
	 * <LI>Description: 广播发送函数</li>  
	 * @param action：action 
	 * @param bundle：传递参数
	 */
	public void sendBroadcast(String action, Bundle bundle){
		// Overloads Context.sendBroadcast by its arguments. A null bundle sends an intent carrying
		// only the action.
		Intent intent = new Intent();
		if(bundle != null){
			intent.putExtras(bundle);	
		}
		intent.setAction(action);
		mContext.sendBroadcast(intent);
	}
	
	/**
	 * <LI>Description: 剪切字符串 </LI>  
	 * @param str
	 * @param clipSize 剪切的大小
	 * @return
	 */
	public String clipStr(String str, int clipSize) {
		String newStr = str;
		// Strings of length clipSize or more are cut to clipSize-2 characters plus "...", so the
		// result has clipSize+1 characters. For example, "abcdefgh" with 6 gives "abcd...".
		// clipSize must be at least 2 for the substring bounds.
		if (str.length() >= clipSize) {
			newStr = str.substring(0, clipSize - 2) + "...";
		}
		return newStr;
	}
	
	/**
	 * <li>Description: 方法 cutDouble,功能：数字安2个小数点向上四舍五入</li>  
	 * @param olddouble 输入进来的数
	 * @return 返回格式化的数据
	 */
	public double cutDouble(double olddouble) {
		// new BigDecimal(double) keeps the exact binary value before rounding. So 1.005, which is
		// stored as slightly less, gives 1.0 rather than 1.01.
		return new BigDecimal(olddouble).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
	/**
	 *Description:方法 cutDouble,功能：数字安通过传的参数保留几位小数向上四舍五入</li>  
	 * @param olddouble
	 * @param keeped 
	 * @return
	 */
	public double cutDouble(double olddouble,int keeped) {
		// keeped is the number of decimal places. A negative value rounds to tens, hundreds and so
		// on: 1234.5 with -2 gives 1200.0.
		return new BigDecimal(olddouble).setScale(keeped, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
}
