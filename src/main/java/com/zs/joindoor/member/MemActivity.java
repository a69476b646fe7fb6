/*
 * Shows a two-page member screen in a ViewPager: page 0 lists products and page 1 lists
 * activities, each in a paged, pull-to-refresh CommonListView backed by an in-memory list and an
 * inner adapter. All server calls go through one NetTools instance, and the single callback built
 * in iniRequestEvent dispatches replies by request code. The count reply updates both tab labels
 * and then starts the first product page request. The product_clear and act_clear flags are shared
 * by onResume, the page listener, the refresh and filter paths and the reply handler: when set,
 * the next reply replaces the list instead of appending to it, scrolls to the top and clears the
 * flag. Failed or timed-out page requests step the page index back and zero the last access time
 * so the next resume reloads.
 */
package com.zs.joindoor.member;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zs.joindoor.R;
import com.zs.joindoor.activity.CXActiveDetailActivity;
import com.zs.joindoor.common.AsyncImageLoader;
import com.zs.joindoor.common.BaseActivity;
import com.zs.joindoor.common.CommonListView;
import com.zs.joindoor.common.Constant;
import com.zs.joindoor.common.GlobalApp;
import com.zs.joindoor.common.HWDSAXParser;
import com.zs.joindoor.common.NetTools;
import com.zs.joindoor.common.UserTrace;
import com.zs.joindoor.common.wedgit.MyListView;
import com.zs.joindoor.dm.ProductDetailActivity;
import com.zs.joindoor.model.Active;
import com.zs.joindoor.model.ActiveList;
import com.zs.joindoor.model.JoinPicture;
import com.zs.joindoor.model.MemProduct;
import com.zs.joindoor.model.MemProductList;
import com.zs.joindoor.model.MemberCount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 商场-会员商场页Activity
 */
public class MemActivity extends BaseActivity {

	/**
	 * Request codes passed to getFromUrl and handed back to the callback, which switches on them
	 * to pick the parser and the list to update; the values 0, 1 and 2 must stay distinct.
	 */
	private static final int MSG_COUNT_CODE = 0;
	private static final int MSG_PRODUCT_CODE = MSG_COUNT_CODE + 1;
	private static final int MSG_ACT_CODE = MSG_COUNT_CODE + 2;

	// 页卡标头
	private TextView tv_tab1;
	private TextView tv_tab2;

	/**
	 * Holds the two list pages; position 0 is products and position 1 is activities, matching the
	 * order they are added in initViews.
	 */
	private ViewPager mPager;// 页卡内容
	private List<View> listViews;
	/**
	 * Tab numbers are one-based while pager positions are zero-based;
	 * setTab_CurrentItem_IndexAction subtracts one, so tab 1 maps to page 0.
	 */
	private final static int FIRST_TAB_INDEX = 1;

	private ListViewAdapter_active active_adapter;
	private ImageView nodataIvAct ;
	/**
	 * Backing list read directly by the activity adapter; replies append to it, or replace it when
	 * act_clear is set.
	 */
	private ArrayList<Active> lv_active_data;
	private CommonListView lv_active_code;

	private ListViewAdapter_product product_adapter;
	private ImageView nodataIvProduct ;
	/**
	 * Backing list read directly by the product adapter; besides reply handling, onResume edits
	 * like counts of its items in place.
	 */
	private ArrayList<MemProduct> lv_product_data;
	private CommonListView lv_product_code;

	//网络的支持
	private NetTools netTool;
	private NetTools.OnRequestResult onRequestResult;
	private AsyncImageLoader imageLoader;
	//手势Detector
	public GestureDetector gestureDetector = null;

	//记录下更新和加载更多的状态对象
	private boolean product_clear = false;
	/**
	 * These flags mark that the next reply for that list replaces the data instead of appending:
	 * the handler clears the list, scrolls to the top and resets the flag. onPageSelected also
	 * reads them, reloading a page on swipe only when its flag is set.
	 */
	private boolean act_clear = false;

	/**
	 * Zero-based page numbers sent as PageIndex; load-more increments before requesting and a
	 * failed request decrements, so after a timeout on page 2 the next load-more asks for page 2
	 * again. Product pages hold 8 items, activity pages 6.
	 */
	private int productPageIndex = 0;
	private int productPageSize = 8;
	private int activePageIndex = 0;
	private int activePageSize = 6;
	//过滤条件
	private String  queryArgsProduct ="";
	/**
	 * Extra query text appended verbatim after PageSize, taken from the filterArgs extra of a
	 * filter broadcast, so it needs its own leading '&'; empty means no filter.
	 */
	private String  queryArgsAct ="";
	private FilterReceiver filterReceiver;
	//商品IDlist:
	private ArrayList<String> productsIdArrayList = new ArrayList<String>();

	/**
	 * Filled in onResume from GlobalApp.productLikesNum, a list of maps with productId and
	 * likesNum keys.
	 */
	private ArrayList likesNum;
	
	private String product_url = "";
	private String activ_url = "";
	private String count_url = "" ;
	/**
	 * Only 0 makes onResume record the product-list page load; any other value records the
	 * activity list.
	 */
	private int currentTabIndex = 0;//当前Tab页，0为Product
	/**
	 * Set when onResume has just recorded the product-list page load, so that onPageSelected for
	 * page 0 does not record it a second time; onPageSelected clears it.
	 */
	private boolean recodeProductResume = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.memberpage);
		imageLoader = new AsyncImageLoader(mContext);
		//注册广播接收器
		registerReceiver();
		initViews();

		// iniRequestEvent needs netTool set, because it attaches the single callback that every
		// request in this class reports to.
		netTool = new NetTools();
		iniRequestEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads everything when more than 600000 ms (10 minutes) have passed since
		// lastAccessTime_HYZX; a value of 0, set after any failed request, makes the next resume
		// reload.
		long nowTime = System.currentTimeMillis();
		//第一次进来或者时间超过10分钟
		if( (nowTime - globalClass.lastAccessTime_HYZX) > 600000L ) {
			//如果是重新进入页面，则跳转到Product页
			//记录最后访问时间
			globalClass.lastAccessTime_HYZX = nowTime;
			//product tab; the count reply below loads the products, so the page change must not load them too
			product_clear = false;
			// Jumps to page 0, sets the tab backgrounds and broadcasts index 0.
			setTab_CurrentItem_IndexAction(FIRST_TAB_INDEX);
			currentTabIndex = 0;
			//清空DataList，重新加载
			product_clear = true;
			// With act_clear set, the first swipe to the activity page will request page 0 and
			// replace the list; this reload path requests no activities itself.
			act_clear = true;
			productPageIndex = 0;
			activePageIndex = 0;
			//显示进度条
			showProgressDialog();
			//请求数据
			load_product_act_count();
		}
		
		//Tab1.USG:Product List
		if( currentTabIndex == 0 ){
			// Records the product page load only when the product page is current;
			// recodeProductResume then stops onPageSelected from recording it again.
			UserTrace.Record(this, UserTrace.EventType.PageLoad, "App:MO:ProductList", globalClass.getUDID());
			recodeProductResume = true;
		}//Tab2.USG：Activity List
		else{
			UserTrace.Record(this, UserTrace.EventType.PageLoad, "App:MO:ActivityList", globalClass.getUDID());
		}

		// Applies like counts changed elsewhere: each map's likesNum is copied onto the first
		// product with the same ID, then the shared list is emptied so the same updates are not
		// applied twice. IDs with no matching product are dropped.
		likesNum = GlobalApp.productLikesNum;
		if( likesNum.size()>0 ){
			for( int i=0;i<likesNum.size();i++ ){
				HashMap<String,String> tempMap = (HashMap<String,String>) likesNum.get(i);
				String id = tempMap.get("productId"); 
				String likesNum = tempMap.get("likesNum"); 
				for( int j=0;j<lv_product_data.size();j++ ){
					String tempid = lv_product_data.get(j).getID();
					if( tempid.equals(id) ){
						lv_product_data.get(j).setCountOfLike(likesNum);
						break;
					}
				}
			}
			GlobalApp.productLikesNum.clear();
			product_adapter.notifyDataSetChanged();
			
		}
	}

	/**
	 * 添加处理Event，进行nettool.
	 */
	private void iniRequestEvent() {
		//request callback
		onRequestResult = new NetTools.OnRequestResult() {
			
			@Override
			public void onSuccess(int requestcode,final String respondStr) {
				// Both refresh headers are closed whatever the request code, since the callback
				// does not know which list started a pull-to-refresh.
				lv_product_code.onRefreshComplete();
				lv_active_code.onRefreshComplete();
				HWDSAXParser parser = new HWDSAXParser();
				Log.e("memInfo", "onSuccess") ;
				switch (requestcode) {
				//商品+活动数量
				case MSG_COUNT_CODE:
				{
					Log.e("memInfo_onSuccess",
							"totalSize---proindex:"+productPageIndex+
							"actindex:"+activePageIndex) ;
					// A null result leaves the tab labels unchanged, but the product request below
					// is still sent.
					MemberCount memberCount = parser.parseMemberCount(respondStr);
					//切换Tab上显示的数字
					if( memberCount!=null ){
						tv_tab1.setText("尊享商品("+memberCount.getCountOfProduct()+")");
						tv_tab2.setText("尊享活动("+memberCount.getCountOfAct()+")");
					}
					//获取Product数据
					loadListData_product() ;
					break;
				}
				//商品
				case MSG_PRODUCT_CODE:
				{
					Log.e("memInfo_onSuccess", "productPageIndex:"+productPageIndex+"--"+product_clear) ;
					MemProductList productList = parser.parseGetMemProductsList(respondStr);
					//处理ProductList
					if( product_clear ) {
						lv_product_data.clear(); 
						productsIdArrayList.clear();
					}
					//解析ProductList
					ArrayList<MemProduct> list_product = (ArrayList<MemProduct>) productList.getProductList();
					// productsIdArrayList is cleared and appended in step with lv_product_data, so
					// index i in both refers to the same product; the product adapter hands this
					// list with the row position to the detail page.
					lv_product_data.addAll(list_product);
					//获取产品IDList
					for(int i=0;i<list_product.size();i++){
						productsIdArrayList.add(list_product.get(i).getID());
					}
					//刷新总数量
					int totalProduct = Integer.valueOf(productList.getCount()) ;
					// The reply's own total replaces the label set from the count reply;
					// Integer.valueOf throws NumberFormatException if the count text is not a
					// number.
					lv_product_code.setTotalCount(totalProduct) ;
					tv_tab1.setText("尊享商品("+lv_product_code.getTotalCount()+")");
					product_adapter.notifyDataSetChanged() ;
					//如果是点击Tab时刷新，下拉刷新
					if( product_clear ) {
						//滚动到顶部
						lv_product_code.setSelection(0);
						product_clear = false;
					}
					//是否显示空View
					showNoData( lv_product_data.size(),nodataIvProduct ) ;
					//改变ListView-Product底部状态
					lv_product_code.onLoadMoreComplete() ;
					//停止进度条
					stopProgressDialog();
					break;
				}
				//活动
				case MSG_ACT_CODE:
				{
					Log.e("memInfo_onSuccess", "activePageIndex:"+activePageIndex) ;
					// Same steps as the product branch, without an ID list.
					ActiveList activeList = parser.parseGetActiveList(respondStr);
					//处理ActiveList
					if( act_clear ) {
						lv_active_data.clear();
					}
					//解析ActiveList
					ArrayList<Active> list_active = (ArrayList<Active>) activeList.getActiveList();
					lv_active_data.addAll(list_active);
					//刷新总数量
					int totalAct = Integer.valueOf(activeList.getCount()) ;
					lv_active_code.setTotalCount(totalAct) ;
					tv_tab2.setText("尊享活动("+lv_active_code.getTotalCount()+")");
					active_adapter.notifyDataSetChanged() ;
					//如果是点击Tab时刷新，下拉刷新
					if( act_clear ) {
						//滚动到顶部
						lv_active_code.setSelection(0);
						act_clear = false;
					}
					//是否显示空View
					showNoData( lv_active_data.size(),nodataIvAct ) ;
					//改变ListView-Active底部状态
					lv_active_code.onLoadMoreComplete() ;
					//停止进度条
					stopProgressDialog();
					break;
				}
				default:
					break;
				}
			}
			
			@Override
			public void onTimeOut(int requestcode) {
				lv_product_code.onRefreshComplete();
				lv_active_code.onRefreshComplete();
				showToast(R.string.timeout);
				Log.e("memInfo_onTimeOut",
						"2131427340---"+"proindex:"+productPageIndex+
						"actindex:"+activePageIndex) ;
				//将lastTime设置为0，方便再次进来可以请求服务器
				globalClass.lastAccessTime_HYZX = 0;
				//停止进度条
				stopProgressDialog();
				// Only list requests undo their page step; a failed count request changes no
				// index, and the product request it would have chained is not sent.
				switch(requestcode) {
				case MSG_PRODUCT_CODE:
					// Undoes the increment made by load-more so the same page is asked for next
					// time; the guard keeps the index from going below 0 when page 0 itself
					// failed.
					if( productPageIndex > 0 ) {
						productPageIndex--;
						Log.e("memInfo_onTimeOut", productPageIndex+"") ;
					}
					//改变ListView底部状态
					lv_product_code.onLoadMoreComplete() ;
					break;
				case MSG_ACT_CODE:
					if( activePageIndex > 0 ) {
						activePageIndex--;
						Log.e("memInfo_onTimeOut", activePageIndex+"") ;
					}
					//改变ListView底部状态
					lv_active_code.onLoadMoreComplete() ;
					break;
				}
			}
			
			@Override
			public void onError(int requestcode,int code,String errStr) {
				lv_product_code.onRefreshComplete();
				lv_active_code.onRefreshComplete();
				showToast(errStr);
				Log.e("memInfo_onError",errStr+"---"+"proindex:"+productPageIndex+
						"actindex:"+activePageIndex) ;
				//将lastTime设置为0，方便再次进来可以请求服务器
				globalClass.lastAccessTime_HYZX = 0;
				//停止进度条
				stopProgressDialog();
				// Same recovery as onTimeOut, but the message shown is the error text passed in.
				switch(requestcode) {
				case MSG_PRODUCT_CODE:
					if( productPageIndex > 0 ) {
						productPageIndex--;
						Log.e("memInfo_onError", productPageIndex+"") ;
					}
					//改变ListView底部状态
					lv_product_code.onLoadMoreComplete() ;
					break;
				case MSG_ACT_CODE:
					if( activePageIndex > 0 ) {
						activePageIndex--;
						Log.e("memInfo_onError", activePageIndex+"") ;
					}
					//改变ListView底部状态
					lv_active_code.onLoadMoreComplete() ;
					break;
				}
			}
		};
		//设置事件处理对象
		netTool.setOnRequestResult(onRequestResult);
	}

	/**
	 * Tab 1 gives tv_tab1 btn_type_n and tv_tab2 btn_type_h, tab 2 the reverse; any other index
	 * leaves the backgrounds unchanged.
	 */
	private void setTab(int index){
		switch (index) {
		case 1:
			tv_tab1.setBackgroundResource(R.drawable.btn_type_n);
			tv_tab2.setBackgroundResource(R.drawable.btn_type_h);
			break;
		case 2:
			tv_tab1.setBackgroundResource(R.drawable.btn_type_h);
			tv_tab2.setBackgroundResource(R.drawable.btn_type_n);
			break;
		}
	}
	/**
	 * 初始化页面上的控件
	 */
	private void initViews() {
		//获取View
		tv_tab1 = (TextView) this.findViewById(R.id.tv_tab1);
		tv_tab2 = (TextView) this.findViewById(R.id.tv_tab2);
		tv_tab1.setOnClickListener(this);
		tv_tab2.setOnClickListener(this);
		//列表
		LayoutInflater mInflater = LayoutInflater.from(this);
		// Both pages inflate the same lv_member layout, so each page's lv_data list and iv_nodata
		// image are found inside its own view rather than through the activity.
		View view_active = mInflater.inflate(R.layout.lv_member, null);
		View view_product = mInflater.inflate(R.layout.lv_member, null);
		//初始化数据-活动
		lv_active_data = new ArrayList<Active>();
		//list数据
		lv_active_code = (CommonListView) view_active.findViewById(R.id.lv_data);
		nodataIvAct = (ImageView) view_active.findViewById(R.id.iv_nodata);
		//初始化数据－产品
		lv_product_data = new ArrayList<MemProduct>();
		//list数据
		lv_product_code = (CommonListView) view_product.findViewById(R.id.lv_data);
		nodataIvProduct = (ImageView) view_product.findViewById(R.id.iv_nodata);
		//为ListView添加更新事件
		lv_active_code.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh restarts at page 0 and marks the list for replacement; the _now
				// request differs from loadListData_active only in passing 1 instead of 0 as the
				// third getFromUrl argument.
				act_clear = true;
				activePageIndex = 0;
				loadListData_active_now() ;
			}
		});
		//为ListView添加加载更多事件
		lv_active_code.setOnLoadMoreListener(new CommonListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore(int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// The page index is advanced before the request; onTimeOut and onError step it
				// back if the request fails.
				activePageIndex++;
				loadListData_active() ;
			}
		});
		//数据适配器
		active_adapter = new ListViewAdapter_active() ;
		lv_active_code.setAdapter(active_adapter);
		//调用系统的手势检测，手势滑动
		lv_active_code.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Touches go to gestureDetector when one has been assigned; returning false lets
				// the list keep handling scrolls and row touches.
				if (gestureDetector != null) {
					gestureDetector.onTouchEvent(event);
				}
				return false;
			}
		});
		//为ListView添加更新事件
		lv_product_code.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				product_clear = true;
				productPageIndex = 0;
				loadListData_product_now() ;
			}
		});
		//为ListView添加加载更多事件
		lv_product_code.setOnLoadMoreListener(new CommonListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore(int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				productPageIndex++;
				loadListData_product() ;
			}
		});
		//数据适配器
		product_adapter = new ListViewAdapter_product() ;
		lv_product_code.setAdapter(product_adapter);
		//调用系统的手势检测，手势滑动
		lv_product_code.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (gestureDetector != null) {
					gestureDetector.onTouchEvent(event);
				}
				return false;
			}
		});
		//vPage滑动Tab
		mPager = (ViewPager) findViewById(R.id.vPager);
		listViews = new ArrayList<View>();
		// This order fixes the pager positions, products at 0 and activities at 1, which
		// onPageSelected and currentTabIndex rely on.
		listViews.add(view_product);
		listViews.add(view_active);
		//设置Adapter
		mPager.setAdapter(new MyPagerAdapter(listViews));
		//默认显示第一页
		setTab_CurrentItem_IndexAction(FIRST_TAB_INDEX) ;
		//页面改变监听器
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int position) {
				// Converts the zero-based position back to the one-based tab number, which keeps
				// the tab backgrounds and the tab broadcast in step when the user swipes.
				setTab_CurrentItem_IndexAction(position+1) ;
				//切换到Active Tab
				if( position==1 ){
					//USG code.Tab2.USG：Activity List
					UserTrace.Record(MemActivity.this, UserTrace.EventType.PageLoad,
							"App:MO:ActivityList",
							globalClass.getUDID());
					//如果不是刷新操作不重新加载
					if( act_clear ) {
						//显示进度条
						showProgressDialog();
						//重置活动index并清空数据
						activePageIndex = 0;
						act_clear = true;
						//加载活动
						loadListData_active() ;
						//当前显示的Tab
						currentTabIndex = 1;
					}
				}//切换到Product Tab
				else if( position==0 ){
					//USG code.Tab1.USG:Product List
					if( !recodeProductResume ){
						UserTrace.Record(MemActivity.this, UserTrace.EventType.PageLoad,
								"App:MO:ProductList",
								globalClass.getUDID());
					}
					recodeProductResume = false;
					//如果不是刷新操作不重新加载
					if( product_clear ) {
						//显示进度条
						showProgressDialog();
						//重置产品index并清空数据
						productPageIndex = 0;
						product_clear = true;
						//加载产品信息
						loadListData_product() ;
						//当前显示的Tab
						currentTabIndex = 0;
					}
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Tab标头点击
	 */
	@Override
	public void onClick(View v) {
		// Tab labels map to one-based tab numbers 1 and 2.
		switch (v.getId()) {
		case R.id.tv_tab1:
			setTab_CurrentItem_IndexAction(FIRST_TAB_INDEX) ; 
			break;
		case R.id.tv_tab2:
			setTab_CurrentItem_IndexAction(FIRST_TAB_INDEX+1) ; 
			break;
		}
	}
	/**
	 * Broadcasts the zero-based page index under ACTION_GROUP_TAB_INDEX with EXTRA_TAB_INDEX, so
	 * receivers elsewhere can follow the selected page.
	 */
	public void sendMemberTabIndexAction(int index_tab){
		Intent intent = new Intent();
		intent.putExtra(Constant.EXTRA_TAB_INDEX, index_tab);
		intent.setAction(Constant.ACTION_GROUP_TAB_INDEX);    //action与BroadcastReceiver中filter的action要一致
		mContext.sendBroadcast(intent);
	}
	/**
	 * Takes the one-based tab number: for example 2 highlights tab 2, shows pager page 1 and
	 * broadcasts 1.
	 */
	public void setTab_CurrentItem_IndexAction(int index_tab){
		//改变TAB状态
		setTab(index_tab) ;
		//设置当前页卡索引
		mPager.setCurrentItem(index_tab - 1) ;
		//发送Action
		sendMemberTabIndexAction(index_tab - 1);
	}
	/**
	 * Shows the placeholder image when the list is empty and hides it otherwise; a negative size
	 * counts as empty.
	 */
	public void showNoData(int data_size,View iv_noData) {
		if( data_size <= 0 ) {
			iv_noData.setVisibility(View.VISIBLE);
		}else {
			iv_noData.setVisibility(View.GONE);
		}
	}
	/**
	 * Builds the same count URL as load_product_act_count but passes 1 instead of 0 as the third
	 * getFromUrl argument.
	 */
	public void load_product_act_count_now() {
		//商品,活动的总数量
		count_url = globalClass.getAppConfig().getInterFaceAddress() + "&res=" + screen_pixels +
		"&format=xml"+
		"&method=" + "MO.get" +
		"&vid=" + globalClass.getUDID();
		count_url = addUrlUsernameParams(count_url);
		netTool.getFromUrl(MSG_COUNT_CODE, count_url,
				1, getApplicationContext());
	}
	public void loadListData_active_now() {
		//尊享活动列表
		activ_url = globalClass.getAppConfig().getInterFaceAddress() + "&res=" + screen_pixels + 
		"&format=xml" + "&method=" + "MO.activities.get" 
		+ "&vid=" + globalClass.getUDID() + "&PageIndex=" + activePageIndex
		+ "&PageSize=" + activePageSize + queryArgsAct;
		activ_url = addUrlUsernameParams(activ_url);
		netTool.getFromUrl(MSG_ACT_CODE, activ_url,
				1, getApplicationContext());
	}
	
	public void loadListData_product_now() {
		// Unlike the count and activity URLs, the product URL carries no res parameter.
		product_url = globalClass.getAppConfig().getInterFaceAddress() +
		"&format=xml" + "&method=" + "MO.products.get" 
		+ "&vid=" + globalClass.getUDID() + "&PageIndex=" + productPageIndex
		+ "&PageSize=" + productPageSize + queryArgsProduct;
		product_url = addUrlUsernameParams(product_url);
		netTool.getFromUrl(MSG_PRODUCT_CODE, product_url,
				1, getApplicationContext());
	}
	
	/**
	 * Count request used by onResume; its success handler chains the first product page request.
	 */
	public void load_product_act_count() {
		//商品,活动的总数量
		count_url = globalClass.getAppConfig().getInterFaceAddress() + "&res=" + screen_pixels +
		"&format=xml"+
		"&method=" + "MO.get" +
		"&vid=" + globalClass.getUDID();
		count_url = addUrlUsernameParams(count_url);
		netTool.getFromUrl(MSG_COUNT_CODE, count_url,
				0, getApplicationContext());
	}
	
	/**
	 * Used for load-more, swipe reloads and filter broadcasts; activePageIndex and act_clear must
	 * be set before calling, since the reply handler reads act_clear to decide whether to replace
	 * the list.
	 */
	public void loadListData_active() {
		//尊享活动列表
		activ_url = globalClass.getAppConfig().getInterFaceAddress() + "&res=" + screen_pixels + 
		"&format=xml" + "&method=" + "MO.activities.get" 
		+ "&vid=" + globalClass.getUDID() + "&PageIndex=" + activePageIndex
		+ "&PageSize=" + activePageSize + queryArgsAct;
		activ_url = addUrlUsernameParams(activ_url);
		netTool.getFromUrl(MSG_ACT_CODE, activ_url,
				0, getApplicationContext());
	}
	
	/**
	 * Used for load-more, swipe reloads, filter broadcasts and the count reply; productPageIndex
	 * and product_clear must be set before calling for the same reason.
	 */
	public void loadListData_product() {
		product_url = globalClass.getAppConfig().getInterFaceAddress() +
		"&format=xml" + "&method=" + "MO.products.get" 
		+ "&vid=" + globalClass.getUDID() + "&PageIndex=" + productPageIndex
		+ "&PageSize=" + productPageSize + queryArgsProduct;
		product_url = addUrlUsernameParams(product_url);
		netTool.getFromUrl(MSG_PRODUCT_CODE, product_url,
				0, getApplicationContext());
	}

	
	//注册广播接收器
	public void registerReceiver(){
		// One receiver serves both filter actions; onDestroy unregisters it.
		filterReceiver = new FilterReceiver() ;
		IntentFilter filter = new IntentFilter() ;  
		//筛选'商品列表'
		filter.addAction("filter.refresh.hyzx.product") ;
		//筛选'优惠列表'
		filter.addAction("filter.refresh.hyzx.act") ;

		registerAppReceiver(filterReceiver, filter);
	}
	//注销广播接收器
	public void unRegisterReceiver(){
		if( filterReceiver != null ) {
			unregisterReceiver(filterReceiver) ;
		}
	}

	@Override
	protected void onDestroy() {
		unRegisterReceiver();
		super.onDestroy();
	}

	//广播接收类
	class FilterReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A product filter replaces the previous filter text, restarts at page 0 and requests
			// a replacing page at once; the activity branch does the same for activities. The
			// intent is expected to carry a filterArgs extra.
			if( intent.getAction().equals("filter.refresh.hyzx.product") ) {
				queryArgsProduct= intent.getExtras().getString("filterArgs") ;
				productPageIndex = 0;
				product_clear = true;
				showProgressDialog();
				loadListData_product() ;
			}
			else if( intent.getAction().equals("filter.refresh.hyzx.act") ) {
				queryArgsAct= intent.getExtras().getString("filterArgs") ;
				activePageIndex = 0;
				act_clear = true;
				showProgressDialog();
				loadListData_active() ;
			}
		}
	}
	/**
	 * 会员-优惠列表ListViewAdapter
	 */
	class ListViewAdapter_active extends BaseAdapter {
		@Override
		public int getCount() {
			// Null-safe count, though the list is created in initViews before this adapter is
			// attached.
			return ((lv_active_data == null) ? 0 : lv_active_data.size()) ;
		}
		@Override
		public Object getItem(int position) {
			// getItem and getItemId return placeholders; getView reads rows straight from
			// lv_active_data by position.
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Reuses the row's ViewHolder when the list recycles a view, so the findViewById
			// lookups happen once per row view.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.latestactivity_item, null);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.item_imageview);
				holder.tag = (ImageView) convertView.findViewById(R.id.item_state);
				holder.title = (TextView) convertView.findViewById(R.id.item_title);
				holder.time = (TextView) convertView.findViewById(R.id.item_time);
				holder.storeTv = (TextView) convertView.findViewById(R.id.item_store);
				convertView.setTag(holder);
			} 
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Resets the icon first so a recycled row does not keep the previous row's picture
			// while the new one loads.
			holder.icon.setImageResource(R.drawable.demo_active);
			Active activity = lv_active_data.get(position);
			if (activity != null) {
				String status = activity.getStatus();
				holder.time.setText( activity.getEffectiveTime() );
				//"ongoing"：进行中;"end"：结束;"Ready"：将要开始
				if( status != null ) {
					if( status.equalsIgnoreCase("ongoing") ) {
						holder.tag.setImageResource(R.drawable.act_ing);
					}else if( status.equalsIgnoreCase("end") ) {
						holder.tag.setImageResource(R.drawable.act_end);
					}else if( status.equalsIgnoreCase("Ready") ) {
						holder.tag.setImageResource(R.drawable.act_will);
					}
				}
				holder.title.setText(activity.getTitle());
				//Shop
				holder.storeTv.setVisibility(View.INVISIBLE);
				ArrayList<JoinPicture> picList = activity.getPicList();
				if (picList != null && picList.size() > 0) {
					String imageUrl = picList.get(0).getUrl();
					int img_height_old = Integer.parseInt(picList.get(0).getSize_h());
					int img_width_old = Integer.parseInt(picList.get(0).getSize_w());
					if (imageUrl != null) {
						// Scales the first picture to the screen width, keeping its aspect ratio:
						// with screenWidth 480 and a 240 by 120 picture the ratio is 2 and the
						// image becomes 480 by 240. The size strings go through parseInt, which
						// throws for non-numeric text.
						float ratio = (float) screenWidth / (float) img_width_old;
						int img_width = screenWidth;
						int img_height = (int) ((float) img_height_old * ratio);
						RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(img_width, img_height);
						holder.icon.setLayoutParams(para);
						asynLoadImage(imageLoader, lv_active_code, holder.icon,
								imageUrl, R.drawable.default_image);
						Log.v("lx", imageUrl);
					}
				} else {
					holder.icon.setImageResource(R.drawable.default_image);
				}
			}
			convertView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// DOWN returns true so this row keeps receiving the gesture and sees the UP,
					// and stores the press Y in GlobalApp.OnTouchDownY; UP opens the activity
					// detail with the row's ID and status.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						Intent intent_active = new Intent();
						intent_active.setClass(MemActivity.this,
								CXActiveDetailActivity.class);
						intent_active.putExtra("ActiveID",
								lv_active_data.get(position).getId());
						intent_active.putExtra("status",
								lv_active_data.get(position).getStatus());
						intent_active.putExtra("title", "尊享活动");
						startActivity(intent_active);
						return false;
					} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
						GlobalApp.OnTouchDownY = event.getRawY();
						return true;
					} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
						return false;
					} else {
						return false;
					}
				}
			});
			return convertView;
		}
	}
	/**
	 * 会员-商品列表ListViewAdapter
	 */
	class ListViewAdapter_product extends BaseAdapter {
		public ListViewAdapter_product() {
		}

		@Override
		public int getCount() {
			// No null check here; lv_product_data is created in initViews before this adapter is
			// attached.
			return lv_product_data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder_product holder_product = null;
			if (convertView == null) {
				holder_product = new ViewHolder_product();
				convertView = getLayoutInflater().inflate(
						R.layout.memberproduct_item, null);
				holder_product.icon_product = (ImageView) convertView.findViewById(R.id.item_icon);
				holder_product.likes_product = (TextView) convertView.findViewById(R.id.item_likes);
				holder_product.name_product = (TextView) convertView.findViewById(R.id.item_name);
				holder_product.price_product = (TextView) convertView.findViewById(R.id.item_price);
				convertView.setTag(holder_product);
			} else {
				holder_product = (ViewHolder_product) convertView.getTag();
			}
			// Shows the like count in parentheses and the price after the ￥ sign; when a picture
			// is present it loads asynchronously into the icon.
			MemProduct product = lv_product_data.get(position);
			if (product != null) {
				holder_product.name_product.setText(product.getName());
				holder_product.likes_product.setText("("+product.getCountOfLike()+")");
				holder_product.price_product.setText("￥"+product.getCurrPrice());
				ArrayList<JoinPicture> picList = product.getPicList();
				if (picList != null&&picList.size()>0) {
					String imageUrl = picList.get(0).getUrl();
					asynLoadImage(imageLoader, lv_product_code,holder_product.icon_product, 
							imageUrl, R.drawable.default_product_icon);
				}
			}
			convertView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						// Passes the tapped ID, the full ID list and the row position so the
						// detail page can locate this product; position indexes both lists alike
						// because they are filled together.
						Intent intent_product = new Intent(MemActivity.this ,ProductDetailActivity.class);
						intent_product.putExtra("productsId",lv_product_data.get(position).getID());
						//get list of products id
						intent_product.putStringArrayListExtra("productsIdArrayList", productsIdArrayList);
						intent_product.putExtra("position",position);
						intent_product.putExtra("title", "尊享商品");
						startActivity(intent_product);
						return false;
					} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
						GlobalApp.OnTouchDownY = event.getRawY();
						return true;
					} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
						return false;
					} else {
						return false;
					}
				}
			});
			return convertView;
		}
		
	}
	/** 
	 * 活动信息ViewHolder
	 */
	protected static class ViewHolder {
		/**
		 * Cached row views for latestactivity_item, stored as the row view's tag.
		 */
		ImageView icon;
		ImageView tag;
		TextView title;
		TextView time;//有效期
		TextView storeTv;
	}
	/** 
	 * 商品信息ViewHolder
	 */
	protected static class ViewHolder_product {
		/**
		 * Cached row views for memberproduct_item, stored as the row view's tag.
		 */
		ImageView icon_product;
		TextView name_product;
		TextView likes_product;
		TextView price_product;
	}
	/**
	 * Appends Username and Access_Token only for a logged-in member: GlobalApp.member must be
	 * non-null with an ID that is non-null and not "-1" (compared case-insensitively); otherwise
	 * the URL is returned unchanged.
	 */
	public String addUrlUsernameParams(String myurl){
		if(GlobalApp.member!=null&&GlobalApp.member.getId()!=null&&!GlobalApp.member.getId().equalsIgnoreCase("-1")){
			String userName = GlobalApp.member.getUsername();
			String access_Token = GlobalApp.member.getAccess_Token();
			myurl = myurl + "&Username="+userName+"&Access_Token="+access_Token;
		}
		return myurl;
	}
}
