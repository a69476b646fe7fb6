/*
 * Shows an activity's detail page as one vertical stack of views: picture items at the top, one
 * description item, then product items paged in from the server. onCreate builds the request URLs
 * from the title extra and sends the top-info request. Its success handler creates one top item
 * per picture. The shared Handler receives each item's height, appends the item to the container
 * and records its cumulative bottom coordinate in itemHeight; after the last picture it adds the
 * description, which triggers the first product page. More pages load when the scroll view reports
 * the bottom, and top_pin_mark and bt_pin_mark walk itemHeight to recycle views leaving a band
 * around the viewport and reload views that re-enter it.
 */
package com.zs.joindoor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zs.joindoor.R;
import com.zs.joindoor.common.BaseActivity;
import com.zs.joindoor.common.BuilderDialog;
import com.zs.joindoor.common.CacheMgr;
import com.zs.joindoor.common.GlobalApp;
import com.zs.joindoor.common.GoSharesDialog;
import com.zs.joindoor.common.HWDSAXParser;
import com.zs.joindoor.common.NetTools;
import com.zs.joindoor.common.UserTrace;
import com.zs.joindoor.common.wedgit.ActiveDetailDescriptionItem;
import com.zs.joindoor.common.wedgit.ActiveDetailItem;
import com.zs.joindoor.common.wedgit.ActiveDetailTopItem;
import com.zs.joindoor.common.wedgit.LazyScrollView;
import com.zs.joindoor.dm.ProductDetailActivity;
import com.zs.joindoor.model.Active;
import com.zs.joindoor.model.ActiveProducts;
import com.zs.joindoor.model.ActiveProductsList;
import com.zs.joindoor.model.IsLike;
import com.zs.joindoor.model.JoinPicture;
import com.zs.joindoor.model.LikeMark;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 新的瀑布流增删方法 增删由页面滑动方向确定
 * 仅记录需要回收和恢复的控件的高度
 */
public class CXActiveDetailActivity extends BaseActivity {
	
	/**
	 * Request code of the top-info request.
	 */
	public static final int TOP_INFO_REQUEST = 100;
	
	/**
	 * The activity itself, passed to network requests, cache calls and every created item view.
	 */
	private Context context = this;
	private NetTools netTools;
	private HWDSAXParser parser;
	/**
	 * Installed on netTools by iniRequestEvent; request codes are TOP_INFO_REQUEST for the top
	 * info, 200 for a product page, 300 for the like state and 400 for a like toggle.
	 */
	private NetTools.OnRequestResult onRequestResult;//网络请求回调
	
	private Handler handler;   //给ActivityDetailItem设置的Handler,在此接收ActivityDetailItem加载完控件之后所发送的高度的消息
	/**
	 * Indexed in the same order as itemHeight keys: top items from 0 to ImageSize, the description
	 * at ImageSize+1, products from ImageSize+2 on, because each add here pairs with one
	 * heightSize increment in the Handler.
	 */
	private ArrayList<LinearLayout> waterfall_items;//装载瀑布流
	
	private LinearLayout waterfall_container;     //瀑布流容器
	private LazyScrollView waterfall_scroll;    //底层SrollView
	 
	private TextView loadingText;//显示加载进度文字
	private ProgressBar loadingPb;//加载进度
	private TextView titleText;//商品或活动的标题
	private TextView orgText;//组织名称
	private TextView ActLike;//点赞数
	private ImageView likeImage;//爱心
	private ImageView noImageView;//没有数据的图片
	
	private List<ActiveProducts> activeAllList;    //用来存放得到的数据
	private Active newActive;
	
	private int scroll_height=0;             //scroll_container的高度
	private int PageSize=5;                  //默认的每页的项目数
	private int PageIndex=0;                 //每次请求后自加1,从0开始,表示已经请求的页数
	/**
	 * Incremented once per picture, so after the top response it equals PicListSize-1, the index
	 * of the last top item; with no pictures it stays -1 and the description lands at index 0.
	 */
	private int ImageSize=-1;                //处于顶部时的各个控件的个数
	private int PicListSize=0;               //顶部图像容器中的云图的数量
	/**
	 * Counts top items actually added by the Handler; when it reaches PicListSize the description
	 * item is created.
	 */
	private int TopItemSize=0;               //顶部容器添加布局的个数
	/**
	 * Starts at -1 so the first product gets 0, matching that product's index in activeAllList and
	 * productsIdArrayList.
	 */
	private int itemSize = -1;
	private int top_pin_mark = 0;            //作为重新加载时的标记,表示当前加载到的布局
	private int bt_pin_mark = 0;             //作为回收时的标记,表示当前需要回收的布局
	/**
	 * Highest index written into itemHeight; both pin marks stop advancing here.
	 */
	private int heightSize=-1;               //作为回收时的标记,记录布局的数量,与itemHeight的索引号挂钩
 	private int currentHeight=0;             //当前容器的累积高度
 	private int descriptionSize=0 ;          //活动描述的标记值
	/**
	 * Measured by a global-layout listener because the description's height is not sent with its
	 * message.
	 */
	private int descriptionHeight = 0;       //活动描述的高度，给商品描述设置高度值
	private int newItemHeight=0;             //每个布局的新高度
	/**
	 * Post-incremented at each use, so the first view created receives -1.
	 */
	private int intId=-1;                    //给每个新创建的布局控件分配ID
	
	private String title;
	private String act_id;
	private String Username;
	private String Access_Token;
	private String topUrl;                   //查询头部和描述的Url
	private String itemUrl;                  //查询底部商品的Url
	private String isMyLikeUrl;              //查询是否点赞的Url
	private String status ;                  //是否过期  “end”或null时视为过期
	private String countOfLike;              //点赞数

	/**
	 * Set when the top request fails so a later success can hide the no-data image again.
	 */
	private boolean noState = false;
 	/**
 	 * True means the next press of the like button sends an add request; false means it sends a
 	 * delete.
 	 */
 	private boolean isLike = false;              //判断是否点赞
	/**
	 * Becomes true once the like-state response arrives; the like button does nothing before that.
	 */
	private boolean isLikeState = false;         //获取是否点赞的状态结果
 	private boolean IsDescription=true;          //标志位,只添加一次活动描述,然后获取其的高度值,同样的高度也分配给其相关联的商品描述
	private boolean LoginState = false;          //判断是否登录
 	/**
 	 * Set on the description's first layout; once true, a repeated top-info success no longer
 	 * rebuilds the title and picture items.
 	 */
 	private boolean initialization = false;      //初始化
	/**
	 * Starts true so onBottom sends nothing until a full first page has arrived.
	 */
	private boolean loadingEnd = true;          //判断是否全部数据加载完毕
	private boolean back = false;
	
	/**
	 * Maps a view index in waterfall_items to the y coordinate of that view's bottom edge in the
	 * container.
	 */
	private HashMap<Integer,Integer> itemHeight=null;//保存每个布局的最大正底坐标值
	private WindowManager wm = null;
	private WindowManager.LayoutParams wmParams = null;
	private ArrayList<String> productsIdArrayList  =new ArrayList<String>(); //传给商品详情页的商品ID列表
	
	private ActiveDetailDescriptionItem activeDetailDescriptionItem = null;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.active_detail);
		// Closed by stopProgressDialog in the response callbacks.
		showProgressDialog();
		parser  = new HWDSAXParser();
		// iniRequestEvent runs before any request so every response has a callback.
		netTools = new NetTools();
		//初始化网络请求回调
		iniRequestEvent();
		//需要传值的ArrayList
		activeAllList = new ArrayList<ActiveProducts>();//存放活动下商品的数据
		// A member counts as logged in only when present with an id other than "-1"; the
		// credentials are then appended to the requests.
		if (GlobalApp.member != null
				&& GlobalApp.member.getId() != null
				&& !GlobalApp.member.getId().equalsIgnoreCase("-1")) {
			LoginState = true;
			Username = GlobalApp.member.getUsername();
			Access_Token = GlobalApp.member.getAccess_Token();
		}
		//初始化内部控件
	    Init();
		// Init has already looked up orgText, which the branch below makes visible.
		Intent itent = getIntent();
		Bundle extras = itent.getExtras();
		title = extras.getString("title");
		act_id = extras.getString("ActiveID");
		status=getIntent().getStringExtra("status");
		
		// The title extra selects between the two API method families; the organisation text is
		// shown only for the first one.
		if("活动列表".equals(title)){//如果是云超市的活动
			orgText.setVisibility(View.VISIBLE);
			topUrl = globalClass.getAppConfig().getInterFaceAddress() +
					"&format=xml" +
					"&res=" + screen_pixels +
					"&method=activity.get" +
					"&vid=" + globalClass.getUDID() +
					"&activityID=" + act_id;
			
			// ContentID, PageSize and PageIndex are appended per request, so one base serves every
			// page.
			itemUrl = globalClass.getAppConfig().getInterFaceAddress() +
					"&format=xml" +
					"&res=" + screen_pixels +
					"&method=activity.products.get" +
					"&vid=" + globalClass.getUDID();
			
			isMyLikeUrl = globalClass.getAppConfig().getInterFaceAddress() +
					"&format=xml" +
					"&method=activity.IsMyLike.get" +
					"&vid=" + globalClass.getUDID() +
					"&activityID=" + act_id;
			
		}else if("尊享活动".equals(title)){//如果是尊享活动
			topUrl = globalClass.getAppConfig().getInterFaceAddress() +
					"&format=xml" +
					"&res=" + screen_pixels +
					"&method=MO.activity.get" +
					"&vid=" + globalClass.getUDID() +
					"&activityID=" + act_id;
			
			isMyLikeUrl = globalClass.getAppConfig().getInterFaceAddress() +
					"&format=xml" +
					"&method=MO.activity.IsMyLike.get" +
					"&vid=" + globalClass.getUDID() +
					"&activityID=" + act_id;
			
			itemUrl = globalClass.getAppConfig().getInterFaceAddress() +
					"&format=xml" +
					"&res=" + screen_pixels +
					"&method=MO.activity.products.get" +
					"&vid=" + globalClass.getUDID();
		}
		
		// The top-info response is handled as TOP_INFO_REQUEST in onSuccess, which builds the
		// picture items.
		if(LoginState){
			netTools.getFromUrl(TOP_INFO_REQUEST, topUrl + "&Username=" + Username + "&Access_Token=" + Access_Token, 0, context);
		}else{
			netTools.getFromUrl(TOP_INFO_REQUEST, topUrl, 0, context);
		}
	}
	
	@Override
	protected void onResume() {
		// Recorded on every resume, not only the first load.
		UserTrace.Record(context, UserTrace.EventType.PageLoad,"App:Activity:"+act_id, globalClass.getUDID());
		if (GlobalApp.member != null
				&& GlobalApp.member.getId() != null
				&& !GlobalApp.member.getId().equalsIgnoreCase("-1")) {
			LoginState = true;
			Username = GlobalApp.member.getUsername();
			Access_Token = GlobalApp.member.getAccess_Token();
			// Refreshes the like state (code 300) each time the page returns with a logged-in
			// member.
			netTools.getFromUrl(300, isMyLikeUrl + "&Username=" + Username, 0, context);
			//刷新商品点赞数
			ArrayList productLikesNum = GlobalApp.productLikesNum;
			if(productLikesNum.size() > 0){
				for (int i = 0; i < productLikesNum.size(); i++) {
					HashMap<String, String> hashMap = (HashMap) productLikesNum.get(i);
					String productId = hashMap.get("productId");
					String likesNum = hashMap.get("likesNum");
					
					// Starting at ImageSize+2 skips the top items and the description, which are
					// not product items.
					for (int j = ImageSize+2; j < waterfall_items.size(); j++) {
						LinearLayout localLinearLayout = waterfall_items.get(j);
						String itemId = ((ActiveDetailItem) localLinearLayout).getItemId();
						if(itemId.equals(productId)){
							((ActiveDetailItem) localLinearLayout).setlikesNum(likesNum);
						}
					}
				}
				//删除缓存
				for (int i = 0; i < PageIndex + 1; i++) {
					CacheMgr.DoExpireCache(context, (itemUrl + "&ContentID=" + act_id + "&PageSize=" + PageSize + "&PageIndex=" + i + "&Username=" + Username + "&Access_Token=" + Access_Token));
					CacheMgr.DoExpireCache(context, (itemUrl + "&ContentID=" + act_id + "&PageSize=" + PageSize + "&PageIndex=" + i));
				}
			}
			// Cleared so the same counts are not applied again on the next resume.
			GlobalApp.productLikesNum.clear();
		}
		super.onResume();
	}
	
	//scrollview的初始化及事件
	private void Init(){
		loadingText = (TextView) findViewById(R.id.act_detail_content_loadingText);
		loadingPb = (ProgressBar) findViewById(R.id.act_detail_content_loadingPb);
		orgText =(TextView)findViewById(R.id.act_detail_text_org);
		titleText=(TextView)findViewById(R.id.top_middletext);
		ActLike=(TextView)findViewById(R.id.act_detail_text_like);
		likeImage=(ImageView)findViewById(R.id.act_image_love);
		noImageView=(ImageView)findViewById(R.id.active_detail_no);
	
		itemHeight=new HashMap<Integer,Integer>();
		waterfall_items = new ArrayList<LinearLayout>();
		//scroll的监听
		waterfall_scroll=(LazyScrollView)findViewById(R.id.act_detail_scroll);
		waterfall_scroll.getView(); 
		waterfall_scroll.setOnScrollListener(new LazyScrollView.OnScrollListener() {
			
			@Override
			public void onTop() {
			}
			@Override
			public void onScroll() {
			}
			
			@Override
			public void onBottom() {
				if (!loadingEnd) {
					if (LoginState) {
						netTools.getFromUrl(200, itemUrl + "&ContentID=" + act_id + "&PageSize=" + PageSize + "&PageIndex=" + PageIndex + "&Username=" + Username + "&Access_Token=" + Access_Token, 0, context);
					} else {
						netTools.getFromUrl(200, itemUrl + "&ContentID=" + act_id + "&PageSize=" + PageSize + "&PageIndex=" + PageIndex, 0, context);
					}
				}
			}
			/**
			 *回收重加载逻辑根据页面滑动的方向定 
			 *向下 重新加载进入范围的最底部布局,回收移出范围的最上面布局
			 *向上 重新加载回到范围内的最上面布局,回收移出范围的最底部布局*/
			
			@Override
			public void onAutoScroll(int l, int t, int oldl, int oldt) {  //t:当前的纵坐标,oldt:之前的纵坐标
				// The live band runs from t-2h to t+3h, h being the viewport height; with h=800
				// and t=2000 it spans 400 to 4400.
				scroll_height=waterfall_scroll.getMeasuredHeight();
				//向下滑动
			 	if(t>oldt){	
				 	// Nothing is recycled or reloaded until the view has scrolled past two
				 	// viewport heights.
				 	if(t>(2*scroll_height)){		
				 			// containsKey guards bt_pin_mark pointing past the last recorded view;
				 			// a view whose bottom is at or above t+3h is reloaded and the mark
				 			// moves one step down.
				 			if(itemHeight.containsKey(bt_pin_mark)&&itemHeight.get(bt_pin_mark)<=(3*scroll_height+t)){	//最底部的布局进入加载范围时重新加载
						        LinearLayout localLinearLayout = waterfall_items.get(bt_pin_mark);
								((ActiveDetailItem)localLinearLayout).Reload();
								if(bt_pin_mark<heightSize){     //未到最底部,标记后移
										bt_pin_mark++;
								}
							}
							// A view whose bottom is above t-2h is recycled; index ImageSize+1 is
							// the description and is neither recycled nor reloaded.
							if(itemHeight.get(top_pin_mark)<(t-2*scroll_height)){  //最上面的布局移出范围时回收
								LinearLayout localLinearLayout = waterfall_items.get(top_pin_mark);
								if(top_pin_mark<=ImageSize){
									((ActiveDetailTopItem)localLinearLayout).recycle();
								}else if(top_pin_mark>ImageSize+1){
									((ActiveDetailItem)localLinearLayout).recycle();
								}
								if(top_pin_mark<heightSize){    //未到最底部,标记后移
											top_pin_mark++;
								}
							}
					}	
				}else{                                                        //向上滑动
					if(t>(2*scroll_height)){
						// Scrolling up, the top view is reloaded once its bottom is back inside
						// the band, then the mark steps toward index 0.
						if(itemHeight.get(top_pin_mark)>=(t-2*scroll_height)){           //最上面的需要恢复时（恰好重新在可视窗口）
							LinearLayout localLinearLayout = waterfall_items.get(top_pin_mark);
							if(top_pin_mark<=ImageSize){
								((ActiveDetailTopItem)localLinearLayout).Reload();	
							}else if(top_pin_mark>ImageSize+1){
								((ActiveDetailItem)localLinearLayout).Reload();
							}
							if(top_pin_mark>0){    //未到最上面,标记前移
								top_pin_mark--;
							}
						}
						// A view whose bottom is below t+3h is recycled; the mark steps back but
						// never above ImageSize+2, the first product.
						if(itemHeight.containsKey(bt_pin_mark)&&itemHeight.get(bt_pin_mark)>(3*scroll_height+t)){  //最底部的布局移出范围时回收
							LinearLayout localLinearLayout = waterfall_items.get(bt_pin_mark);
							if(bt_pin_mark<=ImageSize){
								((ActiveDetailTopItem)localLinearLayout).recycle(); 	
							}else if(bt_pin_mark>ImageSize+1){
								((ActiveDetailItem)localLinearLayout).recycle();
							}
							if(bt_pin_mark>ImageSize+2){
								bt_pin_mark--;
							}
						}
					}
				}
			}
		});
		
		waterfall_container=(LinearLayout)findViewById(R.id.act_detail_content_layout);
		//Handler,用于获取布局的总高度
		handler=new Handler(){
			
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
			}
			@Override
			public void handleMessage(Message msg) {         
				// onDestroy nulls these, so messages arriving afterwards are dropped.
				if (waterfall_container == null || waterfall_items == null) {
					return;
				}
				switch (msg.what) {
					// A top item with its height in arg2; the layout height is fixed to that value
					// so the recorded bottom coordinate matches the view.
					case 1:
					ActiveDetailTopItem timeImage=(ActiveDetailTopItem)msg.obj;
					int imageHeight=msg.arg2;
					currentHeight+=imageHeight;
					heightSize++;
					itemHeight.put(heightSize, currentHeight);
					//瀑布流中加入布局
					timeImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, imageHeight));
					waterfall_container.addView(timeImage);
					waterfall_items.add(timeImage);
					TopItemSize++; //当最上面的图片已添加完毕,开始添加商品描述布局  TopItemSize==PicListSize时,所有加入的布局为最上面位置
					// Items are appended in the order their messages arrive; once the last one is
					// in, bt_pin_mark is put on the first product index and the description is
					// built. It only reaches the container when message 2 arrives.
					if(TopItemSize==PicListSize){
						bt_pin_mark=ImageSize+2;//商品列表开始的位置
						ActiveDetailDescriptionItem activeDetailDescription=new ActiveDetailDescriptionItem(context,intId++);	
						activeDetailDescription.setViewHandler(handler);
						activeDetailDescription.setDescription(newActive);
						
					}
					break;	
					// heightSize advances here but no itemHeight entry is written; the
					// description's bottom is recorded in the product-page handler once
					// descriptionHeight is known.
					case 2:
					activeDetailDescriptionItem=(ActiveDetailDescriptionItem)msg.obj;
					heightSize++;
					descriptionSize=heightSize;
					//记录当前活动描述的位置
					waterfall_container.addView(activeDetailDescriptionItem);
					// Fires on every layout pass but only updates descriptionHeight while
					// IsDescription is still true, that is until the first product page is
					// processed.
					activeDetailDescriptionItem.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {		 
						@Override 
						public void onGlobalLayout() { 
							if(IsDescription){
								initialization = true;
								descriptionHeight = activeDetailDescriptionItem.getHeight();
							} 
						} 
					});
					//加入列表中
					waterfall_items.add(activeDetailDescriptionItem);
					// The first product page is requested only after the description is in the
					// container, so products stack below it.
					if (LoginState) {
						netTools.getFromUrl(200, itemUrl + "&ContentID=" +  act_id + "&PageSize=" + PageSize + "&PageIndex=" + PageIndex + "&Username=" + Username + "&Access_Token=" + Access_Token, 0, context);
					} else {
						netTools.getFromUrl(200, itemUrl + "&ContentID=" +  act_id + "&PageSize=" + PageSize + "&PageIndex=" + PageIndex, 0, context);
					}
					break;
					// A product item, handled like a top item: height from arg2, cumulative bottom
					// stored under the new index.
					case 3:
						ActiveDetailItem activeDetailItem =(ActiveDetailItem)msg.obj;
						newItemHeight = msg.arg2;
						currentHeight = currentHeight + newItemHeight;
						heightSize++;
						itemHeight.put(heightSize, currentHeight);
						activeDetailItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,newItemHeight));
						waterfall_container.addView(activeDetailItem);
						waterfall_items.add(activeDetailItem);						
						break;
					// A product tap: arg1 indexes activeAllList, obj is the product id; a null or
					// "end" status, or an Enabled flag of "N", blocks opening the detail page.
					case 4:
							if (status == null || status.equalsIgnoreCase("end"))// 若活动已过期
								showToast("该活动已过期,无法查看相关商品");
							else {
								int position = msg.arg1;
								String productsId = (String) msg.obj;
								if (activeAllList.get(position).getEnabled() != null
										&& "N".equalsIgnoreCase(activeAllList.get(position).getEnabled())) {
									showToast("该商品已下架,无法查看相关商品");
								} else {
									Intent intent = new Intent(context, ProductDetailActivity.class);
									intent.putExtra("activeid", act_id);
									intent.putExtra("status", status);
									intent.putExtra("productsId", productsId);
									// The full id list and position are passed along with the
									// product id.
									intent.putStringArrayListExtra("productsIdArrayList", productsIdArrayList);
									intent.putExtra("position", position);
									intent.putExtra("title", "促销商品");
									startActivity(intent);
								}
							}
						break;
					}
				}
		};
				
			}
	
	/**
	 * Http请求回调*/
	private void iniRequestEvent() {
    	 // For every request code, a timeout or error closes the progress dialog and shows a
    	 // toast.
    	 onRequestResult = new NetTools.OnRequestResult() {
			@Override
			public void onTimeOut(int requestcode) {
				switch (requestcode) {
				case TOP_INFO_REQUEST:// 获取顶部图片信息
					// Shows the no-data image and sets noState so a later top-info success hides
					// it.
					noImageView.setVisibility(View.VISIBLE);
					noState = true;
					if (!noState) {
						orgText.setVisibility(View.INVISIBLE);
					}
					showToast(R.string.timeout);
					stopProgressDialog();
					break;
				case 200:
					showToast(R.string.timeout);
					stopProgressDialog();
					break;
				case 300://获取是否点赞
					showToast(R.string.timeout);
					stopProgressDialog();
					break;
				case 400:// 点赞
					showToast(R.string.timeout);
					stopProgressDialog();
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onSuccess(int requestcode, String respondStr) {
				switch (requestcode) {
				case TOP_INFO_REQUEST:// 获取顶部
					stopProgressDialog();
					if ("活动列表".equals(title) && noState) {
						orgText.setVisibility(View.VISIBLE);
					}
					if (noState) {
						noImageView.setVisibility(View.INVISIBLE);
						noState = false;
					}
					// 获取Acitve类对象
					newActive = parser.parseGetActiveDetail(respondStr);
					// Guarded by initialization so the title and pictures are built only once.
					if (!initialization) {
						titleText.setText(newActive.getTitle());// 设置标题
						orgText.setText(newActive.getOrg()); // 设置组织名称
						// When logged in, the like count comes from the code 300 response instead.
						if (!LoginState) {// 当没有登录时显示此初始值
							ActLike.setText("赞(" + newActive.getCountOfLike() + ")");
						}
						ArrayList<JoinPicture> PicList = newActive.getPicList();
						PicListSize = PicList.size();
						// With no pictures the description is built directly; bt_pin_mark goes
						// from 0 to 1, which equals ImageSize+2 with ImageSize at -1, and break
						// skips the picture loop.
						if (PicListSize == 0) {// 如果没有图像描述
							bt_pin_mark++;
							ActiveDetailDescriptionItem activeDetailDescription = new ActiveDetailDescriptionItem(context,intId++);
							activeDetailDescription.setViewHandler(handler);
							activeDetailDescription.setDescription(newActive);
							break;
						}
						for (int i = 0; i < PicListSize; i++) {
							ActiveDetailTopItem timeLineImageItem = new ActiveDetailTopItem(context, intId++);
							timeLineImageItem.setFileName(PicList.get(i).getUrl());
							timeLineImageItem.setViewHandler(handler);
							// 异步加载图像
							timeLineImageItem.LoadImage();
							// Only the first picture item carries the activity's audio or video.
							if (i == 0) {
								// 第一张图设置音频和视频
								timeLineImageItem.setAudioOrVideo(newActive);
							} else {
								timeLineImageItem.setAudioOrVideo(null);
							}
							ImageSize++;
						}
					}
					break;
				case 200:// 获取底部商品信息
					// Incremented before parsing, so the next request asks for the following
					// zero-based page.
					PageIndex++;
					ActiveProductsList activeProductsList = parser.parseActiveProductsList(respondStr);
					List<ActiveProducts> activeList = activeProductsList.getActiveProductsList();
					activeAllList.addAll(activeList);
					// Fewer than 5 items (the PageSize) marks the last page. With 10 products,
					// pages 0 and 1 return 5 each, page 2 returns 0 and sets loadingEnd. The end
					// text appears only when the reported total is not "0".
					if (activeList.size() < 5) {
						loadingEnd = true;
						if (!"0".equals(activeProductsList.getCount())) {
							loadingText.setText("数据全部加载完毕");
							loadingText.setVisibility(TextView.VISIBLE);
							loadingPb.setVisibility(ProgressBar.GONE);
						}
					} else {// 本页正好加载满5条数据
						loadingEnd = false;
						loadingText.setText("正在加载数据……");
						loadingText.setVisibility(TextView.VISIBLE);
						loadingPb.setVisibility(ProgressBar.VISIBLE);
					}
					for (int i = 0; i < activeList.size(); i++) {
						itemSize++;
						// Appended in the same order as activeAllList, so a product's position
						// indexes both lists.
						productsIdArrayList.add(activeList.get(i).getId());
						ActiveDetailItem activeDetailItem = new ActiveDetailItem(context, intId++);
						activeDetailItem.setViewHandler(handler);
						activeDetailItem.setItemSize(itemSize);
						activeDetailItem.setItemId(activeList.get(i).getId());
						activeDetailItem.setDescription(activeList.get(i));
						ArrayList<JoinPicture> picList = activeList.get(i).getPicList();
						// Only products with at least one picture load an image, using the first
						// picture.
						if (picList != null && picList.size() > 0) {// 如果有图片
							activeDetailItem.setFileName(picList.get(0).getUrl());
							activeDetailItem.LoadImage();
						}
						// On the first product processed, the description height is added and
						// stored as the description's bottom under the current heightSize, which
						// is still the description's index because product heights arrive later
						// through message 3. An empty page leaves this undone.
						if (IsDescription) {// 添加商品描述后只添加一次高度+描述高度
							currentHeight = currentHeight + descriptionHeight;
							itemHeight.put(heightSize, currentHeight);
							IsDescription = false;
						}
					}
					break;
				case 300:// 是否点赞
					isLikeState = true;
					IsLike Like = parser.GetIsLike(respondStr);
					// "Y" means already liked: the filled heart is shown and the next press sends
					// a delete.
					if ("Y".equals(Like.getIsLike())) {	
						likeImage.setBackgroundResource(R.drawable.love1);
						isLike = false;
					} else {
						isLike = true;
					}
					ActLike.setText("赞(" + Like.getCountOfLike() + ")");
					break;
				case 400:// 点赞
					stopProgressDialog();
					LikeMark likeMark = parser.GetCountOfLike(respondStr);
					ActLike.setText("赞(" + likeMark.getCountOfLike() + ")");
					// After the server returns the new count, isLike and the heart icon flip to
					// the opposite state.
					if (isLike) {
						showToast("感谢您的厚爱，赶快去示例商城疯狂抢购吧！");
						likeImage.setBackgroundResource(R.drawable.love1);
						isLike = false;
					} else {
						showToast("已取消，还有更多精彩活动，期待您的厚爱噢！");
						likeImage.setBackgroundResource(R.drawable.love2);
						isLike = true;
					}
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onError(int requestcode, int code, String errStr) {
				switch (requestcode) {
				case TOP_INFO_REQUEST:
					// Same handling as a timeout, but the toast shows the error text.
					noImageView.setVisibility(View.VISIBLE);
					noState = true;
					if (!noState) {
						orgText.setVisibility(View.INVISIBLE);
					}
					showToast(errStr);
					stopProgressDialog();
					break;
				case 200:
					showToast(errStr);
					stopProgressDialog();
					break;
				case 300://获取是否点赞
					showToast(errStr);
					stopProgressDialog();
					break;
				case 400:// 点赞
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

	public void ActBottomOnClick(View view) {
		switch (view.getId()) {
		// Liking requires login and a received like state; before the state arrives the press is
		// ignored.
		case R.id.act_detail_love://点赞状态
			if (LoginState) {
				if (isLikeState) {
					UserTrace.Record(this, UserTrace.EventType.PageLoad, "App:Activity:Like", ((GlobalApp)getApplication()).getUDID());
					
					showProgressDialog();
					// Credentials and the activity id go in the base URL; the method is appended
					// from the title and isLike.
					String addorremoveLikeUrl =  globalClass.getAppConfig().getInterFaceAddress() + "&format=xml" +
							"&Username=" + Username + "&Access_Token=" + Access_Token +
							"&vid=" + globalClass.getUDID() +
							"&contentID=" + act_id;
					
					if("活动列表".equals(title)){
						if (isLike) {
							addorremoveLikeUrl = addorremoveLikeUrl + "&method=activity.likeMark.add";
						} else {
							addorremoveLikeUrl = addorremoveLikeUrl + "&method=activity.likeMark.delete";
						}
					}else if("尊享活动".equals(title)){
						if (isLike) {
							addorremoveLikeUrl = addorremoveLikeUrl + "&method=MO.activity.likeMark.add";
						} else {
							addorremoveLikeUrl = addorremoveLikeUrl + "&method=MO.activity.likeMark.delete";
						}
					}
					
					// Cached like state and both forms of the top-info URL are expired so the next
					// load shows the new count.
					CacheMgr.DoExpireCache(context, isMyLikeUrl + "&Username=" + Username);
					CacheMgr.DoExpireCache(context, topUrl);
					CacheMgr.DoExpireCache(context, topUrl + "&Username=" + Username + "&Access_Token=" + Access_Token);
						
				// The parameter list is empty; all values travel in the query string.
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				netTools.postToUrl(400, addorremoveLikeUrl, params);
				}
			} else {// 未登录时
				// Not logged in: a confirm dialog opens the login page with this activity's
				// extras, and onResume picks up the login on return.
				new BuilderDialog(mContext) {
    				@Override
    				public void positiveDo(Dialog dialog) { 
    					dialog.cancel();
    					gotoLoginPage(0, getIntent().getExtras());
    				}
    			}.show("提示", "您尚未登录，是否现在登录?", "确定", "取消", true);
			}
			break;
		case R.id.act_detail_share://分享给好友
			// Sharing needs the parsed top info; the first picture's URL is used, with a fixed
			// logo image when it is missing or empty.
			if(newActive != null) {
				String picUrl = null;
			if(newActive.getPicList() != null && newActive.getPicList().size()>0){
				JoinPicture pic = newActive.getPicList().get(0);
					if(pic != null) {
						picUrl = pic.getUrl();
				}
			}
					if(picUrl == null || picUrl.length() < 1) {
						picUrl = "http://www.group.example/images/logo4.png";
					}
		GoSharesDialog gsDialog = new GoSharesDialog(this,newActive.getTitle(), 
				newActive.getDescript(), picUrl,  1, newActive.getOrg(), newActive.getId());
			gsDialog.show();
			}
		   break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 110:
                    data.toURI();
                    data.getDataString();
                    break;
                }
            }
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean intercept = false;
		// A first back press finishes the page and consumes the event; other keys and repeated
		// back events go to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0){
			Log.e("HHH", "back");
			finish();
			intercept = true;
		} else {
			intercept = super.onKeyDown(keyCode, event);
		}
		return intercept;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.e("HHH", "onStop");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The media player is static on ActiveDetailTopItem, so playback is stopped here when the
		// page leaves the foreground.
		if (ActiveDetailTopItem.mediaPlayer != null && ActiveDetailTopItem.mediaPlayer.isPlaying()) {
			ActiveDetailTopItem.mediaStop();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("HHH", "onDestroy");
		// The lists are emptied and nulled so the Handler's guard drops any late item messages.
		waterfall_items.clear();
		waterfall_container.removeAllViews();
		waterfall_items = null;
		waterfall_container = null;
	}
}
