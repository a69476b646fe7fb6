/*
 * Shows the details of one product from an ordered list of product ids passed in the intent, and
 * lets the user swipe left or right to move through that list. Two pages built from the same
 * layout sit in a ViewFlipper and take turns: each swipe flips to the other page, updates
 * positionItem and productID, and sends request 100, whose response fills the page chosen by
 * addPageNumber. One NetTools listener handles every response by request code: 100 loads the
 * product, 200 reads whether the logged-in user likes it, and 300 returns the result of toggling
 * that like. Bottom buttons add the product to or remove it from a local shopping-list database,
 * toggle the like, or open a share dialog. Two arrow overlays are added to the window on every
 * resume, faded in and out through mHandler while the screen is touched, and removed on every
 * pause.
 */
package com.zs.joindoor.dm;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.zs.joindoor.R;
import com.zs.joindoor.activity.CXActiveDetailActivity;
import com.zs.joindoor.activity.InnerWebActivity;
import com.zs.joindoor.common.AsyncImageLoader;
import com.zs.joindoor.common.BaseActivity;
import com.zs.joindoor.common.BuilderDialog;
import com.zs.joindoor.common.CacheMgr;
import com.zs.joindoor.common.GlobalApp;
import com.zs.joindoor.common.GoSharesDialog;
import com.zs.joindoor.common.HWDSAXParser;
import com.zs.joindoor.common.NetTools;
import com.zs.joindoor.common.UserTrace;
import com.zs.joindoor.member.MemActivity;
import com.zs.joindoor.model.IsLike;
import com.zs.joindoor.model.JoinPicture;
import com.zs.joindoor.model.LikeMark;
import com.zs.joindoor.model.ProductDetai;
import com.zs.joindoor.model.ShopCartGoods;
import com.zs.joindoor.video.VideoPlayActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 商品详情界面
 * 
 * 1.采用单一的ViewFlipper实现原生左右翻页
 * 
 */
public class ProductDetailActivity extends BaseActivity{
	private Context context= ProductDetailActivity.this;
	/**
	 * The window manager and one shared set of layout params for both arrow overlays;
	 * initFloatView creates them again on each resume.
	 */
	private WindowManager wm=null;
	private WindowManager.LayoutParams wmParams=null;
	private ImageView addImage,likeImage,shareImage,noImageView;//加入采购清单，喜欢，分享
	private String title,Username,Access_Token,currentUrl,isMyLikeUrl,activeid,countOfLike;
	private HWDSAXParser parser;
	private ProductDetai productDetai;
	private NetTools netTools;
	private NetTools.OnRequestResult onRequestResult;
	/**
	 * addState true means the product is not in the shopping list, so the add button adds it.
	 * isLike true means the next like press sends an add. isLikeState turns true once a request
	 * 200 response arrives. noState is true while the placeholder image for a failed load is
	 * showing.
	 */
	private boolean LoginState=false,addState=false,isLike=false,isLikeState=false,noState=false;
	/**
	 * Holds maps with "productId" and "likesNum" keys. The list is shared through GlobalApp and
	 * cleared in onCreate.
	 */
	private ArrayList productLikesNum;
	private String productID;//商品ID
	private LinearLayout oneLayout,twoLayout,oneGoodsLayout,twoGoodsLayout;
	private ScrollView oneScrollView,twoScrollView;
	private LayoutInflater layoutInflater;
	private ViewFlipper viewFlipper;
	private AsyncImageLoader asyncImageloader;//异步加载图片
	private TextView titleText,spOrg,likeText/*喜欢*/;//顶部标题
	private View oneView,twoView;
	private DisplayMetrics dm;
	private Animation enter_lefttoright,out_lefttoright,enter_righttoleft,out_righttoleft;
	/**
	 * Holds the tag, "one" or "two", of the page the flipper is showing, and serves as the key
	 * into hashMap.
	 */
	private String ViewTag;//标识当前到底是哪个View
	/**
	 * positionItem is the index in productsIdArrayList of the product shown; maxItem is the last
	 * valid index, so it is 0 for a single product.
	 */
	private int positionItem,maxItem;//某个对象在集合中位置
	private ArrayList<String> productsIdArrayList;//商品Id集合
	private boolean isHide;//是否隐藏
	private float startX,endX;//记录左右滑的x值
	private int suspensionState=0;//悬浮框状态
	/**
	 * A value of 1 means oneView and 2 means twoView. Each swipe sets it before sending the
	 * request, so the response fills the page that just became visible.
	 */
	private int addPageNumber=1;//记录上一次加载页面数据显示的是view_one还是view_two
	private MediaPlayer mediaPlayer;
	private String videoPath,audiopath;
	/**
	 * For example, starting at position 3 stores "one"→3. A next swipe reads 3, moves to 4, shows
	 * "two", and LoadData then stores "two"→4.
	 */
	private HashMap<String,Integer> hashMap=new HashMap<String,Integer>();//每个View当前显示的商品位置

	/**
	 * 亮度
	 */
	/** 当期亮度 */
	private int mAlpha=0;
	/**
	 * mAlpha is the shared fade level from 0 to 255. leftAlpha and rightAlpha are the levels
	 * actually applied, which lets an arrow stay at 0 when the first or last product is shown.
	 */
	private int leftAlpha=0;
	private int rightAlpha=0;

	/**
	 * Reads login state and the intent extras "productsId", "productsIdArrayList", "position",
	 * "title" and "activeid". It then builds the base detail URL, sets up both pages and sends the
	 * first request 100. Both the extras and the id list must be present or this method throws.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		super.setContentView(R.layout.dm_productdetail);
		// The progress dialog stays up until a page is filled or the request times out or fails.
		showProgressDialog();
		// A member whose id is "-1" (in any case) counts as logged out.
		if(GlobalApp.member!=null&&GlobalApp.member.getId()!=null&&!(GlobalApp.member.getId().equalsIgnoreCase("-1"))){	
			LoginState=true;
			Username=GlobalApp.member.getUsername();
			Access_Token=GlobalApp.member.getAccess_Token();
		}
		Intent intent = getIntent(); 
		productID=intent.getExtras().getString("productsId");//获得商品ID
		productsIdArrayList=intent.getExtras().getStringArrayList("productsIdArrayList");
		maxItem=productsIdArrayList.size()-1;

		positionItem=intent.getExtras().getInt("position");

		titleText=(TextView) findViewById(R.id.dm_top_middletext);
		title=intent.getExtras().getString("title");
		titleText.setText(title);

		ViewTag="one";
		// Seeds the position for the first page so the first swipe can read it back.
		hashMap.put(ViewTag, positionItem);//缓存
		dm=new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		/**
		 * 初始化URL
		 */
		currentUrl=globalClass.getAppConfig().getInterFaceAddress()+"&format=xml"+"&method=product.get"+"&vid="+globalClass.getUDID()+"&res="+screen_pixels;
		// Each known title appends its View and ViewID parameters and ends the URL with
		// "&productID=", so an id can be appended directly. Any other title adds nothing.
		if("促销商品".equals(title)){
			currentUrl=currentUrl+"&View=Activity"+"&ViewID=Activity"+"&productID=";
			activeid=intent.getExtras().getString("activeid");
		}else if("DM商品".equals(title)){
			currentUrl=currentUrl+"&View=DM"+"&ViewID=DM"+"&productID=";
		}else if ("惊爆商品".equals(title)){
			// spOrg is looked up only for this title, so every later use of it checks the same
			// title first.
			spOrg=(TextView)findViewById(R.id.dm_productdetail_text_org);
			spOrg.setVisibility(View.VISIBLE);
			currentUrl=currentUrl+"&View=SP"+"&ViewID=0"+"&productID=";
		}else if("尊享商品".equals(title)){
			currentUrl=currentUrl+"&View=MO"+"&ViewID=0"+"&productID=";
			activeid=intent.getExtras().getString("activeid");
		}
		/**
		 * 请求是否喜欢URL
		 */
		isMyLikeUrl=globalClass.getAppConfig().getInterFaceAddress()+"&format=xml"+"&method=Product.IsMyLike.get"+"&vid="+globalClass.getUDID()+"&productID=";
		// After clear() the shared list holds only the like counts changed on this screen.
		productLikesNum=GlobalApp.productLikesNum;//拿出内存中用户喜欢商品数的集合
		productLikesNum.clear();
		asyncImageloader = new AsyncImageLoader(mContext);

		parser = new HWDSAXParser();
		netTools=new NetTools();

		// The listener must be registered before the first getFromUrl call below.
		iniRequestEvent();
		/**
		 * 加载动画
		 */
		enter_lefttoright = AnimationUtils.loadAnimation(this, R.anim.viewflipper_enter_lefttoright);  
		out_lefttoright = AnimationUtils.loadAnimation(this, R.anim.viewflipper_out_lefttoright); 
		enter_righttoleft = AnimationUtils.loadAnimation(this, R.anim.viewflipper_enter_righttoleft);  
		out_righttoleft = AnimationUtils.loadAnimation(this, R.anim.viewflipper_out_righttoleft);

		/**
		 * 初始化各View
		 */
		viewFlipper=(ViewFlipper)findViewById(R.id.dm_viewflipper);
		layoutInflater = LayoutInflater.from(this);  
		// Both pages come from one layout, so their view ids repeat; every lookup is therefore
		// done on oneView or twoView.
		oneView= layoutInflater.inflate(R.layout.dm_productdetail_item,null);
		twoView= layoutInflater.inflate(R.layout.dm_productdetail_item,null);

		oneScrollView=(ScrollView)oneView.findViewById(R.id.dm_scrollview);
		twoScrollView=(ScrollView)twoView.findViewById(R.id.dm_scrollview);

		oneLayout=(LinearLayout)oneView.findViewById(R.id.dm_linearlayout);
		oneGoodsLayout=(LinearLayout)oneView.findViewById(R.id.dm_layout_goods);
		// The content of the first page stays hidden until request 100 fills it.
		oneLayout.setVisibility(View.GONE);
		twoLayout=(LinearLayout)twoView.findViewById(R.id.dm_linearlayout);
		twoGoodsLayout=(LinearLayout)twoView.findViewById(R.id.dm_layout_goods);

		// These tags are read back after each flip to set ViewTag.
		oneView.setTag("one");
		twoView.setTag("two");
		/**
		 * 往ViewFlipper添加View
		 */
		viewFlipper.addView(oneView);  
		viewFlipper.addView(twoView);
		likeText=(TextView)findViewById(R.id.dm_text_like);
		addImage=(ImageView)findViewById(R.id.dm_image_add);
		likeImage=(ImageView)findViewById(R.id.dm_image_like);
		shareImage=(ImageView)findViewById(R.id.dm_image_share);
		noImageView=(ImageView)findViewById(R.id.dm_productdetail_no);

		// Logged-in users request the detail with their Username and Access_Token appended.
		if(LoginState){
			netTools.getFromUrl(100, currentUrl+productID+"&Username="+Username+"&Access_Token="+Access_Token, 0, context);
		}else{
			netTools.getFromUrl(100, currentUrl+productID, 0, context);
		}

	}

	/**
	 * Runs after onCreate and again after returning from other screens such as login. It adds
	 * fresh arrow overlays, since onPause removes them, and when logged in it asks for the like
	 * state of the current product through request 200.
	 */
	@Override
	protected void onResume() {
		initFloatView();//初始化浮动窗口
		if(GlobalApp.member!=null&&GlobalApp.member.getId()!=null&&!(GlobalApp.member.getId().equalsIgnoreCase("-1"))){	
			LoginState=true;
			Username=GlobalApp.member.getUsername();
			Access_Token=GlobalApp.member.getAccess_Token();
			netTools.getFromUrl(200, isMyLikeUrl+productID+"&Username="+Username, 0, context);
		}
		super.onResume();
	}

	/**
	 * Builds the one listener that handles all three request codes; the success, timeout and error
	 * handlers update the views directly.
	 */
	private void iniRequestEvent(){
		onRequestResult = new NetTools.OnRequestResult() {
			@Override
			public void onSuccess(int requestcode, String respondStr) {
				switch (requestcode) {
				case 100:
					// The parsed product is kept in productDetai, which share and the add button
					// read later.
					productDetai=parser.parseGetProductDetai(respondStr);
					UserTrace.Record(ProductDetailActivity.this, UserTrace.EventType.PageLoad, "App:Product:"+productDetai.getId(), globalClass.getUDID());
					// Fills whichever page the last swipe switched to, as chosen by addPageNumber.
					addPage(productDetai,addPageNumber);
					// A logged-in user's count comes from the request 200 response instead.
					if(!LoginState){
						likeText.setText("赞("+productDetai.getCountOfLike()+")");//设置喜欢数
					}
					if("惊爆商品".equals(title)){
						spOrg.setText(productDetai.getOrg());
						// noState true means an earlier load failed, so a later successful load
						// hides the placeholder and shows the org text again.
						if(noState){
							spOrg.setVisibility(View.VISIBLE);
						}
					}
					if(noState){
						noImageView.setVisibility(View.INVISIBLE);
						noState=false;
					}
					break;
				case 200:
					// From here on the like button is allowed to send toggle requests.
					isLikeState=true;
					IsLike Like=parser.GetIsLike(respondStr);
					// "Y" means the product is already liked, so isLike becomes false and the next
					// press sends a delete.
					if("Y".equals(Like.getIsLike())){
						likeImage.setBackgroundResource(R.drawable.love1);
						isLike=false;
					}else{
						likeImage.setBackgroundResource(R.drawable.love2);
						isLike=true;
					}
					countOfLike=Like.getCountOfLike();
					likeText.setText("赞("+countOfLike+")");//设置喜欢数
					break;
				case 300:
					LikeMark likeMark=parser.GetCountOfLike(respondStr);
					countOfLike=likeMark.getCountOfLike();
					//添加喜欢数到list集合中
					for(int i=0;i<productLikesNum.size();i++){
						if(TextUtils.equals(((HashMap<String,String>) productLikesNum.get(i)).get("productId"), productID)){
							productLikesNum.remove(i);
						}
					}
					HashMap<String,String> map= new HashMap<String,String>();
					map.put("productId", productID);
					map.put("likesNum", countOfLike);
					productLikesNum.add(map);
					stopProgressDialog();
					// isLike still holds its value from before the request: true means an add was
					// sent. It is flipped here so the next press sends the opposite request.
					if(isLike){
						showToast("感谢您的厚爱，赶快去示例超市疯狂抢购吧！");
						likeImage.setBackgroundResource(R.drawable.love1);
						isLike=false;
					}else{
						showToast("已取消，还有更多精彩商品，期待您的厚爱噢！");
						likeImage.setBackgroundResource(R.drawable.love2);
						isLike=true;
					}
					likeText.setText("赞("+countOfLike+")");//设置喜欢数
					break;
				default:
					break;

				}
			}
			@Override
			public void onTimeOut(int requestcode) {
				switch (requestcode) {
				case 100:
					// The placeholder is shown only once per failed streak, and the org text is
					// hidden along with it.
					if(!noState){
						noImageView.setVisibility(View.VISIBLE);
						noState=true;
						if("惊爆商品".equals(title)){
							spOrg.setVisibility(View.INVISIBLE);
						}
					}
					likeText.setText("赞("+0+")");//设置喜欢数
					showToast(R.string.timeout);
					stopProgressDialog();
					break;
				case 200:
					likeText.setText("赞("+0+")");//设置喜欢数
					showToast(R.string.timeout);
					stopProgressDialog();
					break;
				case 300:
					showToast(R.string.timeout);
					stopProgressDialog();
					break;
				default:
					break;
				}
			}
			@Override
			public void onError(int requestcode,int code,String errStr) {
				switch (requestcode) {
				case 100:
					// Same handling as a timeout, except the toast shows the server's error text.
					if(!noState){
						noImageView.setVisibility(View.VISIBLE);
						noState=true;
						if("惊爆商品".equals(title)){
							spOrg.setVisibility(View.INVISIBLE);
						}
					}
					likeText.setText("赞("+0+")");//设置喜欢数
					showToast(errStr);
					stopProgressDialog();
					break;
				case 200:
					likeText.setText("赞("+0+")");//设置喜欢数
					showToast(errStr);
					stopProgressDialog();
					break;
				case 300:
					showToast(errStr);
					stopProgressDialog();
					break;
				default:
					break;
				}
			}
		}; 
		netTools.setOnRequestResult(onRequestResult);
	}
	/**
	 * Handles the three bottom buttons, choosing the action by view id.
	 */
	public  void BottomOnClick(View v){
		switch (v.getId()) {
		case R.id.productdetail_add: 
			globalClass.dbHelp.open(ProductDetailActivity.this);
			try{
				// addState false means the product is already in the shopping list, so this press
				// deletes it by product id.
				if(!addState){//从数据库中删除，还原成原来图标
					if(globalClass.dbHelp.deleteCartGoods(productDetai.getId())){
						showToast("已成功在采购清单中删除此商品");
						addImage.setBackgroundResource(R.drawable.add2);
						addState=true;
					}else{
						showToast("删除失败");
					}
				}else{//添加到数据库中，添加成功后改变图标
					// The new entry is stored with status 0 and select status 0. The icon and
					// addState change only when the insert succeeds.
					ShopCartGoods shopCartGoods=new ShopCartGoods();
					shopCartGoods.setGoodsId(productDetai.getId());
					shopCartGoods.setGoodsName(productDetai.getName());
					shopCartGoods.setStatus(0);
					shopCartGoods.setSelectStatus(0);
					if(globalClass.dbHelp.addUserDefinedGoods(shopCartGoods)){
						UserTrace.Record(ProductDetailActivity.this, UserTrace.EventType.PageLoad, "App:Product:AddToShopList", ((GlobalApp) getApplication()).getUDID());
						showToast("已成功添加到采购清单！");
						addImage.setBackgroundResource(R.drawable.add1);
						addState=false;
					}
				}
			}catch(Exception ex){
				ex.printStackTrace();
				globalClass.dbHelp.close();
				showToast("添加失败");
			}
			break;
		case R.id.productdetail_love:
			if(LoginState){
				// Presses are ignored until a request 200 response has arrived for this screen.
				if(isLikeState){//数据请求完成后才可点击喜欢按钮，进行喜欢相关操作
					UserTrace.Record(ProductDetailActivity.this, UserTrace.EventType.PageLoad, "App:Product:Like", ((GlobalApp) getApplication()).getUDID());
					showProgressDialog();
					String addorremoveLikeUrl=globalClass.getAppConfig().getInterFaceAddress()+"&format=xml"+"&Username="+Username+"&Access_Token="+Access_Token+"&vid="+globalClass.getUDID()+"&productID="+productID;
					if(isLike){//添加喜欢
						addorremoveLikeUrl=addorremoveLikeUrl+"&method=product.likeMark.add";
					}else{//取消喜欢
						addorremoveLikeUrl=addorremoveLikeUrl+"&method=product.likeMark.delete";
					}
					// Expires the cached like-state and detail responses so the next load shows
					// the new count.
					CacheMgr.DoExpireCache(ProductDetailActivity.this, isMyLikeUrl+productID+"&Username="+Username);
					CacheMgr.DoExpireCache(ProductDetailActivity.this, currentUrl+productID);
					CacheMgr.DoExpireCache(ProductDetailActivity.this, currentUrl+productID+"&Username="+Username+"Access_Token"+Access_Token);
					// The POST body is empty; every value travels in the query string of the URL.
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					netTools.postToUrl(300, addorremoveLikeUrl, params);
				}
			}else{
				new BuilderDialog(mContext) {
					@Override
					public void positiveDo(Dialog dialog) {
						dialog.cancel();
						// Puts the current product id and position back into the original extras
						// so the user returns to this product after logging in.
						Bundle b=getIntent().getExtras();//登录后回到当前商品
						b.putString("productsId", productID);
						b.putInt("position", positionItem);
						gotoLoginPage(1,b);
					}
				}.show("提示", "您尚未登录，是否现在登录?", "确定", "取消", true);
			}

			break;
		case R.id.productdetail_share:
			// Share does nothing until a product has loaded. The image falls back to a fixed logo
			// when the first picture is missing or its URL is empty.
			if(productDetai!=null){
				String picUrl = null;
				if(productDetai.getPicList()!=null&&productDetai.getPicList().size()>0){
					JoinPicture pic=productDetai.getPicList().get(0);
					if(pic!=null){
						picUrl=pic.getUrl();
					}
				}
				if(picUrl==null||picUrl.length()<1){
					picUrl="http://www.shop.example/images/logo4.png";
				}
				GoSharesDialog gsDialog =new GoSharesDialog(ProductDetailActivity.this, productDetai.getName(), productDetai.getDescription(), picUrl,0,productDetai.getOrg(),productDetai.getId());
				gsDialog.show();	

			}
			break;
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Child views get the event first. When none takes it, the base class has already handed it
		// to onTouchEvent; otherwise the swipe logic runs here. Either way the result is false.
		return super.dispatchTouchEvent(ev) && onTouchEvent(ev);
	}

	//确认手势滑动方向，并滑到对应的view
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// On ACTION_DOWN the arrows fade in, unless the list holds a single product, and the start
		// x is recorded. On ACTION_UP the arrows start fading out, and a horizontal move of more
		// than 250 px picks the direction. For example, down at 600 and up at 300 gives 300, which
		// calls ShowNext; down at 300 and up at 500 gives 200, which does nothing.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			if(positionItem==0&&positionItem==maxItem){//当前商品只有一个，不显示
			}else{
				showFloatView();
			}
			startX=event.getX();
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			hideFloatView();
			endX=event.getX();
			if(endX-startX>250){//向左滑
				ShowPrevious();
			}else if(startX-endX>250){//向右滑
				ShowNext();
			}
		}
		return false;
	}

	//显示下一个view
	private void ShowNext(){
		// Moves only while the current index is below maxItem. The new position is the current
		// page's stored position plus one. The flipper changes page, the new page's content is
		// hidden and scrolled to the top, and a load and a like-state request follow.
		if(positionItem<maxItem){
			showProgressDialog();
			positionItem=hashMap.get(ViewTag)+1;
			Log.e("positionItem--next", positionItem+"");
			viewFlipper.setInAnimation(enter_righttoleft);  
			viewFlipper.setOutAnimation(out_righttoleft);  
			viewFlipper.showNext();
			// ViewTag must be read after showNext so that it names the page now visible.
			ViewTag=(String) viewFlipper.getCurrentView().getTag();
			productID=productsIdArrayList.get(positionItem);
			if("one".equals(ViewTag)){
				oneLayout.setVisibility(View.GONE);
				addPageNumber=1;
				oneScrollView.scrollTo(0, 0);
			}else if("two".equals(ViewTag)){
				twoLayout.setVisibility(View.GONE);
				addPageNumber=2;
				twoScrollView.scrollTo(0, 0);
			}
			// direction is 2 after a next swipe and 1 after a previous one.
			direction=2;
			LoadData(direction);//请求数据
			if(LoginState){//是否喜欢此商品
				netTools.getFromUrl(200, isMyLikeUrl+productID+"&Username="+Username, 0, context);
			}
		}else{
			// With a single product (maxItem 0) reaching either end is silent; otherwise a toast
			// says so.
			if(maxItem!=0){//当前商品只有一个，不显示
				showToast("已经是最后一个商品");
			}
		}
	}
	//显示上一个view
	private void ShowPrevious(){
		// Mirror of ShowNext: moves only while the index is above 0, and steps back using
		// showPrevious.
		if(positionItem>0){
			showProgressDialog();
			positionItem=hashMap.get(ViewTag)-1;
			Log.e("positionItem--pr", positionItem+"");
			viewFlipper.setInAnimation(enter_lefttoright);  
			viewFlipper.setOutAnimation(out_lefttoright);  
			viewFlipper.showPrevious();
			ViewTag=(String) viewFlipper.getCurrentView().getTag();
			productID=productsIdArrayList.get(positionItem);
			if("one".equals(ViewTag)){
				oneLayout.setVisibility(View.GONE);
				addPageNumber=1;
				oneScrollView.scrollTo(0, 0);
			}else if("two".equals(ViewTag)){
				twoLayout.setVisibility(View.GONE);
				addPageNumber=2;
				twoScrollView.scrollTo(0, 0);
			}
			direction=1;
			LoadData(direction);//请求数据
			if(LoginState){//是否喜欢此商品
				netTools.getFromUrl(200, isMyLikeUrl+productID+"&Username="+Username, 0, context);
			}
		}else{
			if(maxItem!=0){//当前商品只有一个，不显示
				showToast("已经是第一个商品");
			}
		}
	}

	/**
	 * Both directions build the same URL from positionItem. The position is stored under the
	 * current ViewTag as soon as the request is sent, so the next swipe starts from it even before
	 * the response arrives.
	 */
	private void LoadData( int direction){
		String url="";
		if(direction==1){//刚刚在上一页面加载时的数据
			url=currentUrl+productsIdArrayList.get(positionItem);
		}else if(direction==2){
			url=currentUrl+productsIdArrayList.get(positionItem);
		}
		if(LoginState){
			netTools.getFromUrl(100, url+"&Username="+Username+"&Access_Token="+Access_Token, 0, context);
		}else{
			netTools.getFromUrl(100, url, 0, context);
		}
		hashMap.put(ViewTag, positionItem);//缓存
	}

	/**
	 * Fills the page chosen by pageNumber, then checks the shopping-list database by product name
	 * to set addState and the add icon.
	 */
	private void addPage(ProductDetai productDetai,int pageNumber){
		if(pageNumber==1){
			oneViewAddData(productDetai);
		}else if(pageNumber==2){
			twoViewAddData(productDetai);
		}
		globalClass.dbHelp.open(ProductDetailActivity.this);
		if(globalClass.dbHelp.goodsExistInShopCart(productDetai.getName())){
			addState=false;
			addImage.setBackgroundResource(R.drawable.add1);
		}else{
			addState=true;
			addImage.setBackgroundResource(R.drawable.add2);
		}
		globalClass.dbHelp.close();

	}

	/**
	 * add_two-twoScrollView
	 * @param twoProductDetai
	 */
	private void twoViewAddData(ProductDetai twoProductDetai) {
		// Rebuilds the second page: old images are cleared and one ImageView per picture is added,
		// sized to the screen width with the picture's aspect ratio kept. The size strings go
		// through Integer.parseInt, so a non-numeric size throws NumberFormatException.
		twoGoodsLayout.removeAllViews();
		TextView Name = (TextView) twoView.findViewById(R.id.dm_text_name);
		TextView Price = (TextView) twoView.findViewById(R.id.dm_text_price);
		TextView Time = (TextView) twoView.findViewById(R.id.dm_text_time);
		TextView Description = (TextView) twoView.findViewById(R.id.dm_text_description);
		ImageView twoImageView ;

		ArrayList<JoinPicture> PicList=twoProductDetai.getPicList();
		if(PicList.size()>0 && PicList!=null){
			for(int i=0;i< PicList.size();i++){
				twoImageView = new ImageView(context); 
				String imageUrl=twoProductDetai.getPicList().get(i).getUrl();
				int h=Integer.parseInt(twoProductDetai.getPicList().get(i).getSize_h());
				int w=Integer.parseInt(twoProductDetai.getPicList().get(i).getSize_w());
				if(imageUrl!=null){
					//获得当前Activity大小
					WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
					DisplayMetrics metric = new DisplayMetrics(); 
					wm.getDefaultDisplay().getMetrics(metric);
					screenWidth = metric.widthPixels; 
					//按比例算出高度
					float n = (float)screenWidth /(float)w;
					h=(int)(n*h);
					//添加图片到ScrollView
					LinearLayout.LayoutParams para;  
					para = new LinearLayout.LayoutParams(screenWidth, h);
					twoImageView.setLayoutParams(para); 
					asynLoadImage(asyncImageloader,twoView,twoImageView,imageUrl,R.drawable.default_image);
					twoGoodsLayout.addView(twoImageView);
				}
			}
		}
		Name.setText(twoProductDetai.getName());
		Price.setText("￥:"+twoProductDetai.getCurrPrice());//添加货币单位
		Time.setText("有效时间:"+twoProductDetai.getEffectiveTime());
		Description.setText("　　"+twoProductDetai.getDescription());
		twoLayout.setVisibility(View.VISIBLE);
		// Closes the dialog opened by the swipe or by onCreate once the page is filled.
		stopProgressDialog();
	}

	/**
	 * add_one-oneScrollView
	 * @param oneProductDetai
	 */
	private void oneViewAddData(final ProductDetai oneProductDetai) {
		// Rebuilds the first page. Each picture goes into an inflated item view, only the first
		// item can show the audio and video buttons, and the URL text opens InnerWebActivity with
		// the product's URL.
		oneGoodsLayout.removeAllViews();
		TextView Name = (TextView) oneView.findViewById(R.id.dm_text_name);
		TextView Price = (TextView) oneView.findViewById(R.id.dm_text_price);
		TextView Time = (TextView) oneView.findViewById(R.id.dm_text_time);
		TextView Description = (TextView) oneView.findViewById(R.id.dm_text_description);
		TextView urlView = (TextView) oneView.findViewById(R.id.dm_text_url);
		urlView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Intent intent = new Intent(context,InnerWebActivity.class);
				intent.putExtra("web_url", oneProductDetai.getUrl()); 
				context.startActivity(intent);
			}
		});
		ImageView oneImageView ,videoView , audioView ;
		TextView audioTimeView;
		ArrayList<JoinPicture> PicList=oneProductDetai.getPicList();
		if(PicList.size()>0 && PicList!=null){
			for(int i=0;i< PicList.size();i++){
				View topItemView = getLayoutInflater().inflate(R.layout.active_detail_top_item, null , false);
				
				oneImageView = (ImageView)topItemView.findViewById(R.id.act_detail_top_item_imageview);
				videoView=(ImageView)topItemView.findViewById(R.id.act_detail_top_item_video);
				audioView=(ImageView)topItemView.findViewById(R.id.act_detail_top_item_audio);
				audioTimeView=(TextView)topItemView.findViewById(R.id.act_detail_top_item_audio_time);
				
				// The audio and video controls are attached to the first picture only; later items
				// hide them.
				if(i==0){ //如果是第一张图片， 显示video
					if(oneProductDetai.getAudio()!=null && oneProductDetai.getAudio().getName()!=null && !"".equals(oneProductDetai.getAudio().getName())){
						audioView.setVisibility(View.VISIBLE);
						String audioTime=oneProductDetai.getAudio().getTime();
						if(audioTime!=null && !"".equals(audioTime)){
							audioTimeView.setVisibility(View.VISIBLE);						
							audioTimeView.setText(oneProductDetai.getAudio().getName()+" "+audioTime+"''");
							// audiopath is assigned only when the audio has a time, because the
							// path is read inside the time check.
							audiopath = oneProductDetai.getAudio().getUrl();
							}else{
								audioTimeView.setVisibility(View.INVISIBLE);
							}
						audioView.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v){
								// A press while audio is playing stops it. Otherwise playback
								// starts on a new thread, because MediaPlayer.prepare() blocks
								// while loading.
								if(mediaPlayer!=null&&mediaPlayer.isPlaying()){//正在播放
									mediaPlayer.stop();
								}else{
									Toast.makeText(context, "音频正在加载中...", Toast.LENGTH_SHORT).show();
									new Thread(new Runnable(){
										@Override
										public void run(){
											play(audiopath);
										}
									}).start();
									
									
								}
							}
						});
						}else{
							audioView.setVisibility(View.INVISIBLE);
							audioTimeView.setVisibility(View.INVISIBLE);
						}
					
					if(oneProductDetai.getVideo()!=null && oneProductDetai.getVideo().getName()!=null && !"".equals(oneProductDetai.getVideo().getName())){//如果网络数据有视频路径， 点击实现跳转到视频播放activity
						
						videoView.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v){
								Intent intent = new Intent(context ,VideoPlayActivity.class);
								// Reads the videoPath field when clicked, so the click uses
								// whatever value was last assigned (set just below).
								intent.putExtra("uri", videoPath);
								context.startActivity(intent);
							}
						});
						videoView.setVisibility(View.VISIBLE);
						videoPath=oneProductDetai.getVideo().getUrl();
					}else{//没有视频视频路径，不显示图标
						videoView.setVisibility(View.INVISIBLE);
					}
					
				}else{ //其余图片均不显示video图标
					audioView.setVisibility(View.INVISIBLE);
					audioTimeView.setVisibility(View.INVISIBLE);
					videoView.setVisibility(View.INVISIBLE);
				}
				
				String imageUrl=oneProductDetai.getPicList().get(i).getUrl();
				int h=Integer.parseInt(oneProductDetai.getPicList().get(i).getSize_h());
				int w=Integer.parseInt(oneProductDetai.getPicList().get(i).getSize_w());
				if(imageUrl!=null){
					//获得当前Activity大小
					WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
					DisplayMetrics metric = new DisplayMetrics(); 
					wm.getDefaultDisplay().getMetrics(metric);
					screenWidth = metric.widthPixels; 
					//按比例算出高度
					float n = (float)screenWidth /(float)w;
					h=(int)(n*h);
					RelativeLayout.LayoutParams para;  
					para = new RelativeLayout.LayoutParams(screenWidth, h);
					//添加图片到ScrollView
					oneImageView.setLayoutParams(para);  
					asynLoadImage(asyncImageloader,oneView,oneImageView,imageUrl,R.drawable.default_image);
					// An item is added only when its image URL is non-null, so a picture with a
					// null URL adds nothing to the page.
					oneGoodsLayout.addView(topItemView);
				}
			}	
		}
		Name.setText(oneProductDetai.getName());
		Price.setText("￥:"+oneProductDetai.getCurrPrice());//添加货币单位
		Time.setText("有效时间:"+oneProductDetai.getEffectiveTime());
		Description.setText("　　"+oneProductDetai.getDescription());
		// The URL row is shown only when the product has a non-empty URL.
		if(oneProductDetai.getUrl()!=null && !"".equals(oneProductDetai.getUrl())){
			urlView.setVisibility(View.VISIBLE);
			urlView.setText("　　"+oneProductDetai.getUrl());
		}else{
			urlView.setVisibility(View.GONE);
		}
		oneLayout.setVisibility(View.VISIBLE);
		stopProgressDialog();
	}

	//初始化浮动窗口
	private void initFloatView(){
		// Both overlays share wmParams: 50×50 px at offset 0,0, placed by gravity. The two flags
		// let touches outside the arrows reach the activity and keep the arrows from taking focus.
		wm = (WindowManager)getApplicationContext().getSystemService(WINDOW_SERVICE);
		wmParams=new WindowManager.LayoutParams();
		// TYPE_PHONE is a system window type, so the arrows float above the activity.
		wmParams.type=WindowManager.LayoutParams.TYPE_PHONE;
		wmParams.format=PixelFormat.RGBA_8888;
		wmParams.flags=WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;	
		wmParams.x = 0;
		wmParams.y = 0;
		wmParams.width=50;
		wmParams.height=50;
		createLeftFloatView();
		createRightFloatView();
	}
	/**
	 * Recreated and added to the window on each resume; onPause removes them.
	 */
	private ImageView leftbtn=null;
	private ImageView rightbtn=null;
	//创建悬浮框
	private void createLeftFloatView(){
		leftbtn=new ImageView(this);
		leftbtn.setImageResource(R.drawable.left_icon);
		// Each arrow starts fully transparent until a touch fades it in.
		leftbtn.setAlpha(0);
		// The gravity is set just before addView, so the left and right arrows get different
		// placements from the one params object.
		wmParams.gravity=Gravity.LEFT|Gravity.CENTER_VERTICAL;
		wm.addView(leftbtn, wmParams);
	}
	//创建悬浮框
	private void createRightFloatView(){
		rightbtn=new ImageView(this);
		rightbtn.setImageResource(R.drawable.right_icon);
		rightbtn.setAlpha(0);
		wmParams.gravity=Gravity.RIGHT|Gravity.CENTER_VERTICAL;
		wm.addView(rightbtn, wmParams);
	}
	//显示浮动框
	private void showFloatView(){
		// Clears isHide so the fade-in loop in mHandler keeps going until it reaches 255.
		isHide=false;
		mHandler.sendEmptyMessage(1);
	}
	//隐藏浮动框
	private void hideFloatView(){
		// Waits 1.5 s on a background thread, then sets isHide and starts the fade-out. A new
		// touch clears isHide again, which stops the fade-out loop.
		new Thread(){
			@Override
			public void run(){
				try{
					Thread.sleep(1500);
					isHide=true;
					mHandler.sendEmptyMessage(0);
				}catch (Exception e) {
				}
			};
		}.start();
	}
	/**
	 * 线程处理显示悬浮框
	 */
	private int direction=0;
	/**
	 * Message 1 raises mAlpha by 50 every 100 ms, going 50, 100, 150, 200, 250 and then 255 after
	 * clamping, so six steps. It runs only while both applied levels are below 255. At position 0
	 * only the right arrow changes, and at maxItem only the left one. Message 0 lowers all three
	 * levels by 10 every 100 ms, so a full fade from 255 takes 26 steps.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			if(msg.what==1){//显示
				if(leftAlpha<255&&rightAlpha<255){
					mAlpha+=50;
					if(mAlpha > 255){
						mAlpha=255;
					}
					if(positionItem==0){//当前为第一个商品
						rightAlpha=mAlpha;
						rightbtn.setAlpha(rightAlpha);
						rightbtn.invalidate();
					}else if(positionItem==maxItem){//当前为最后一个商品
						leftAlpha=mAlpha;
						leftbtn.setAlpha(leftAlpha);
						leftbtn.invalidate();
					}else{
						leftAlpha=mAlpha;
						rightAlpha=mAlpha;
						leftbtn.setAlpha(leftAlpha);
						leftbtn.invalidate();
						rightbtn.setAlpha(rightAlpha);
						rightbtn.invalidate();
					}
					if(!isHide && mAlpha < 255){
						mHandler.sendEmptyMessageDelayed(1, 100);
					}
				}
			}else if(msg.what==0){//隐藏
				if(mAlpha > 0){
					mAlpha-=10 ;
					leftAlpha-=10;
					rightAlpha-=10;
					if(mAlpha < 0){
						mAlpha=0;
					}
					if(leftAlpha < 0){
						leftAlpha=0;
					}
					if(rightAlpha < 0){
						rightAlpha=0;
					}
					leftbtn.setAlpha(leftAlpha);
					leftbtn.invalidate();
					rightbtn.setAlpha(rightAlpha);
					rightbtn.invalidate();
					if(isHide && mAlpha > 0){
						mHandler.sendEmptyMessageDelayed(0, 100);
					}
				}
			}
		};
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press counts; key repeats are passed to the base class. Returning true
		// consumes the press so the base class does not also handle it.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Promotion products return to their activity list with activeid and status. Titles without a
			// branch simply close the activity.
			if("促销商品".equals(title)){//返回促销活动
				Intent intent=new Intent();
				intent.setClass(ProductDetailActivity.this, CXActiveDetailActivity.class);
				intent.putExtra("title", "活动列表");
				intent.putExtra("ActiveID", activeid);
				intent.putExtra("status", getIntent().getStringExtra("status"));
				startActivity(intent);
				finish();
			}else if("尊享活动".equals(title)){
				Intent intent=new Intent();
				intent.setClass(ProductDetailActivity.this, MemActivity.class);
				intent.putExtra("title", "尊享活动");
				intent.putExtra("ActiveID", activeid);
				startActivity(intent);
				finish();
			}else{
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Removes both overlays added in onResume, so each resume and pause stay paired, then stops
	 * any audio.
	 */
	@Override
	protected void onPause() {
		wm.removeView(leftbtn);
		wm.removeView(rightbtn);
		mediaStop();
		super.onPause();
	}	

	/**
	 * Clears the picture views of both pages when the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		oneGoodsLayout.removeAllViews();
		twoGoodsLayout.removeAllViews();
		oneGoodsLayout = null;
		twoGoodsLayout = null;
	}	
	
	// play runs on its own thread. It and mediaStop take turns, so leaving while the audio loads
	// waits for the load and then stops the player it started.
	private synchronized void play(String path){
		// Reuses an existing player after reset() or creates a new one. A null or empty path
		// leaves the player reset without starting it. Errors are only printed.
		if(mediaPlayer == null)
			mediaPlayer = new MediaPlayer();
		else
			mediaPlayer.reset();
		try {
			if(path!=null && !"".equals(path)){
				mediaPlayer.setDataSource(path);
				mediaPlayer.prepare();
				mediaPlayer.start();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stops and releases the player, then clears the field so the next play creates a new one.
	 */
	private synchronized void mediaStop(){
		if(mediaPlayer!=null){
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer=null;
		}
	}
	
}
