/*
 * Hosts a tabbed home screen: five bottom-bar image buttons each put an embedded child activity
 * into one container, and a sliding drawer holds an expandable filter list built for the current
 * tab. A drawer adapter given myHandler can post a group position, after which that group's
 * children (store or product-category entries) are fetched on a worker thread and handed back to
 * the adapter on the main thread. Choosing a filter closes the drawer and broadcasts an action
 * picked from the current tab. pageIndex and hyzxTabIndex are shared by the drawer builder, the
 * network loader and the broadcast, so a tab must be selected before the drawer is used. On every
 * resume the screen asks the server for new-content counts and shows a marker dot on other tabs
 * that have new items.
 */
package com.zs.joindoor;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.Toast;

import com.zs.joindoor.activity.CXActiveActivity;
import com.zs.joindoor.common.BuilderDialog;
import com.zs.joindoor.common.CacheMgr;
import com.zs.joindoor.common.Constant;
import com.zs.joindoor.common.CustomProgressDialog;
import com.zs.joindoor.common.ExAdapter;
import com.zs.joindoor.common.GlobalApp;
import com.zs.joindoor.common.HWDSAXParser;
import com.zs.joindoor.common.NetTools;
import com.zs.joindoor.common.ToolsUtility;
import com.zs.joindoor.common.UserTrace;
import com.zs.joindoor.dm.DMActivity;
import com.zs.joindoor.member.MemActivity;
import com.zs.joindoor.model.Category;
import com.zs.joindoor.model.ErrorMsgClass;
import com.zs.joindoor.model.NewContent;
import com.zs.joindoor.model.Store;
import com.zs.joindoor.model.StoreList;
import com.zs.joindoor.more.MoreActivity;
import com.zs.joindoor.price.PriceActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Two NetTools instances are kept: netTool carries the new-content check and reports to the
 * anonymous listener built in iniRequestEvent, while netTools reports to this class's own
 * OnRequestResult methods.
 */
public class HomeGroupActivity extends ActivityGroup implements View.OnClickListener,NetTools.OnRequestResult{
	ExAdapter adapter;
	private LinearLayout container;
	private SlidingDrawer sDrawer;
	private ExpandableListView exList;
	private ImageView sdBgImageView;
	private ImageView iv_hd,iv_hd_point,iv_hb,iv_hb_point,iv_jbj,iv_jbj_point,iv_hyzx,iv_hyzx_point,iv_wd,iv_topLogo;
	private ImageButton iv_rightsearch;
	private RelativeLayout topBarLayout;
	private LinearLayout bottomBarLayout;
	private NetTools netTool;
	/**
	 * Assigned in onCreate; being static, it holds the most recently created group.
	 */
	public static HomeGroupActivity groupActivity;
	private GlobalApp globalClass;
	private NetTools.OnRequestResult onRequestResult;
	private NetTools netTools;
	private SharedPreferences share;
	/**
	 * Set to 5 when the user confirms leaving to the home screen from the back-key dialog.
	 */
	public static int backToPage = -1;
	/**
	 * True from the start of onCreate until onDestroy.
	 */
	public static boolean isOpened = false;
	
	/**
	 * Current tab as set by onClick: 0 activities, 1 DM posters, 2 price, 3 member, 4 more.
	 */
	private int pageIndex = 0;
	/**
	 * Sub-tab of the member page, written by FilterReceiver; 0 picks the product list and 1 the
	 * member activity list in the drawer, the loader and the filter broadcast.
	 */
	private int hyzxTabIndex = 0;
	public int screenWidth = 0, screenHeight = 0;

	private Context mContext;
	CustomProgressDialog progressDialog;
	/**
	 * Group whose children are being loaded; written on the main thread before the worker starts
	 * and read by getDataFormNet on that worker.
	 */
	private int groupPos;
	private float tmpY;
	
	/**
	 * Built as a field while the activity is created on the main thread, so handleMessage runs
	 * there and may touch views and the adapter.
	 */
	Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case Constant.MSG_GET_DATA_FROM_NET_GROUP:
					Log.v("info", msg.obj.toString());
					// msg.obj must print as an integer, e.g. "1" selects the second group;
					// anything else throws NumberFormatException.
					groupPos = Integer.valueOf(msg.obj.toString());
					showProgressDialog();
					// The network reads block, so they run on a plain thread; the result returns
					// as MSG_GET_DATA_END so the adapter is changed only on the main thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							Message msg = new Message();
							msg.what = Constant.MSG_GET_DATA_END;
							msg.obj = getDataFormNet();
							myHandler.sendMessage(msg);
						}
					}).start();
					
					break;
				case Constant.MSG_GET_DATA_END:
					// The cast relies on getDataFormNet returning a list of maps each holding one
					// c_text1 entry.
					adapter.addChild(groupPos, (ArrayList<Map<String,String>>) msg.obj);
					adapter.notifyDataSetChanged();
					stopProgressDialog();
					break;
				case Constant.MSG_FILTER_CHOOSE:
					// Closes the drawer without animation before the chosen filter is broadcast to
					// the tab page.
					sDrawer.toggle();
					sendFilterRefreshAction(msg.obj.toString());
					break;
			}
		}
	};

	/**
	 * Assigned to each tab activity's gestureDetector field in onClick; onDown stores the raw
	 * touch-down point in GlobalApp's static fields, and every callback returns false, so no
	 * gesture is consumed here.
	 */
	public GestureDetector gestureDetector = new GestureDetector(
			new GestureDetector.OnGestureListener() {
				@Override
				public boolean onDown(MotionEvent e) {
					GlobalApp.OnTouchDownY = e.getRawY();
					GlobalApp.OnTouchDownX = e.getRawX();
					Log.v("home_debug", "down");
					return false;
				}

				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {
					return false;
				}

				@Override
				public void onLongPress(MotionEvent e) {

				}

				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2,
						float distanceX, float distanceY) {
					float moveY = e2.getRawY();
					tmpY = e2.getRawY();

					if (GlobalApp.OnTouchDownY - tmpY > 100) { // 从下到上
					}
					return false;
				}

				@Override
				public void onShowPress(MotionEvent e) {
				}

				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					Log.v("home_debug", "up");
					return false;
				}
			});

	@Override
	protected void onCreate(Bundle bundle) {
		isOpened = true;
		
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_group);
		
		// The same "shareName" file holds lastupdatetime, is read for screenUrl, and has its saved
		// filter keys cleared in clearExAdapterData.
		share = getSharedPreferences("shareName", MODE_PRIVATE);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Raw pixel size, sent by checkNewContentFromUrl as the res parameter, e.g. res=480x800.
		screenWidth = metric.widthPixels; 
		screenHeight = metric.heightPixels;
		
		mContext = HomeGroupActivity.this;
		groupActivity = HomeGroupActivity.this;
		globalClass = (GlobalApp)getApplication();
		// netTool must exist before initView, because iniRequestEvent sets its listener.
		netTool = new NetTools();
		
		container = (LinearLayout) findViewById(R.id.lay_contant);
		
		// The views, drawer and list are looked up here, so this must run before onClick(iv_hd)
		// below uses them.
		initView();
		registerReceiver();
		// Opens on the activities tab, which also builds the drawer list for page 0.
		onClick(iv_hd);
		
		if (globalClass.handlerException != null) {
			globalClass.handlerException.init(this,globalClass);
		}
	}

	/**
	 * Looks up the tab buttons, their marker dots, top bar and drawer, wires the click handlers,
	 * then installs both request listeners.
	 */
	public void initView() {
		iv_hd = (ImageView) findViewById(R.id.iv_hd);
		iv_hd.setOnClickListener(this);
		iv_hb = (ImageView) findViewById(R.id.iv_hb);
		iv_hb.setOnClickListener(this);
		iv_jbj = (ImageView) findViewById(R.id.iv_jbj);
		iv_jbj.setOnClickListener(this);
		iv_hyzx = (ImageView) findViewById(R.id.iv_hyzx);
		iv_hyzx.setOnClickListener(this);
		iv_wd = (ImageView) findViewById(R.id.iv_wd);
		iv_wd.setOnClickListener(this);
		
		iv_hd_point = (ImageView) findViewById(R.id.iv_hd_point);
		iv_hb_point = (ImageView) findViewById(R.id.iv_hb_point);
		iv_jbj_point = (ImageView) findViewById(R.id.iv_jbj_point);
		iv_hyzx_point = (ImageView) findViewById(R.id.iv_hyzx_point);
		
		iv_topLogo = (ImageView) findViewById(R.id.top_icon_iv);
		iv_topLogo.setImageResource(R.drawable.main_page_logo);
		iv_topLogo.setVisibility(View.VISIBLE);

		iv_rightsearch = (ImageButton) findViewById(R.id.top_right_imagebtn);
		iv_rightsearch.setImageResource(R.drawable.choose);
		// Refreshes the drawer list and slides the drawer open or closed.
		iv_rightsearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.notifyDataSetChanged();
				sDrawer.animateToggle();
			}
		});

		sDrawer = (SlidingDrawer) findViewById(R.id.base_slidingDrawer_goods);
		exList = (ExpandableListView) findViewById(R.id.base_slidingDrawer_goods_list);
		sdBgImageView = (ImageView) findViewById(R.id.base_sd_bg);
		// A tap on the backdrop image also toggles the drawer.
		sdBgImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sDrawer.animateToggle();
			}
		});
		
		topBarLayout = (RelativeLayout) findViewById(R.id.topbar_layout);
		bottomBarLayout = (LinearLayout) findViewById(R.id.lay_buttom);
		iniRequestEvent();
		netTools = new NetTools();
		netTools.setOnRequestResult(this);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every return to the foreground, not only the first start, so the launch record
		// and the new-content check repeat each time.
		UserTrace.Record(this, UserTrace.EventType.AppLaunch, "", globalClass.getUDID());
		checkNewContentFromUrl();
	}
	
	public void checkNewContentFromUrl(){
		// LastUpdateTime is "0" until a first successful check stores the server's value, so the
		// first request asks from the beginning.
		String url = globalClass.getAppConfig().getInterFaceAddress()+"&format=xml" + 
		"&method=app.newContent.get" + 
		"&res="+screenWidth+"x"+screenHeight+
		"&vid="+globalClass.getUDID()+
		"&LastUpdateTime="+share.getString("lastupdatetime", "0");
		Log.v("info", "check url:" + url);
		// Request code 100 is the only code handled by the listener built in iniRequestEvent.
		netTool.getFromUrl(100, url, 1, getApplicationContext());
	}
	
	private void iniRequestEvent(){
		// Only request code 100 is handled; timeouts and errors leave the marker dots as they
		// were.
		onRequestResult = new NetTools.OnRequestResult(){

			@Override
			public void onSuccess(int requestcode, String respondStr) {
				switch(requestcode){
				case 100:
					HWDSAXParser parser = new HWDSAXParser();
					NewContent content = parser.parseNewContent(respondStr);
					// Saved so the next check sends it back as LastUpdateTime.
					share.edit().putString("lastupdatetime", content.getLastUpdateTime()).commit();

					//活动、dm、性商品、我的
					int actCount=0,dmCount=0,spCount=0,moCount=0;
					// The counts are parsed in order, so one bad value zeroes it and the ones
					// after it: if the DM count is not a number, actCount keeps its value and the
					// DM, price and member counts stay 0.
					try{
					actCount = Integer.valueOf(content.getNewActCount());
					dmCount = Integer.valueOf(content.getNewDmCount());
					spCount = Integer.valueOf(content.getNewSpCount());
					moCount = Integer.valueOf(content.getNewMoCount());
					}catch(Exception e){
						
					}
					// A dot shows only for a tab with new items that is not the current one; e.g.
					// actCount 3 while pageIndex is 0 hides the activities dot. The four checks
					// map to pages 0 to 3.
					if(actCount>0&&pageIndex!=0)
						iv_hd_point.setVisibility(View.VISIBLE);
					else
						iv_hd_point.setVisibility(View.INVISIBLE);
					
					if(dmCount>0&&pageIndex!=1)
						iv_hb_point.setVisibility(View.VISIBLE);				
					else
						iv_hb_point.setVisibility(View.INVISIBLE);
					
					
					if(spCount>0&&pageIndex!=2)
						iv_jbj_point.setVisibility(View.VISIBLE);
					else
						iv_jbj_point.setVisibility(View.INVISIBLE);
					
					
					if(moCount>0&&pageIndex!=3)
						iv_hyzx_point.setVisibility(View.VISIBLE);
					else
						iv_hyzx_point.setVisibility(View.INVISIBLE);
										
					// The launch-screen image is requested only when the URL has more than one
					// character and differs from the stored screenUrl.
					if(content.getAppLaunchScreenUrl()!=null&&content.getAppLaunchScreenUrl().length()>1&&!share.getString("screenUrl", "").equals(content.getAppLaunchScreenUrl()))
						ToolsUtility.GetStartPageImage(content.getAppLaunchScreenUrl(), getApplicationContext());					
					break;
				}
			}

			@Override
			public void onTimeOut(int requestcode) {
				
			}

			@Override
			public void onError(int requestcode, int code, String errStr) {
				
			}
			
		};
		netTool.setOnRequestResult(onRequestResult);
	}
	
	/**
	 * curPageIndex must be 0 to 3, or strGroupNameArray stays null and the loop throws; at most
	 * three groups can be listed, because each group i takes its preset children from list.get(i).
	 */
	public void loadSlidingDrawerData(int curPageIndex){
		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>(); // 组列表
		List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>(); // 子列表
		String[] strGroupNameArray = null;
		String[] strChildNameArray01 = {}, strChildNameArray02 = {}, strChildNameArray03 = {};

		switch (curPageIndex) {
		case 0:
			// 促销活动
			strGroupNameArray = createStringArrayFormRes(R.array.group_act);
			strChildNameArray01 = createStringArrayFormRes(R.array.child_act01);
			break;
		case 1:
			// DM海报
			strGroupNameArray = createStringArrayFormRes(R.array.group_hb);
			break;
		case 2:
			// 惊爆价
			strGroupNameArray = createStringArrayFormRes(R.array.group_jbj);
			break;
		// The member page is passed to the adapter as 5 for its activity sub-tab and 4 for
		// products, so the adapter sees 0, 1, 2, 4 or 5.
		case 3:			
			if(hyzxTabIndex==1){
				curPageIndex = 5;
				//会员专享全部
				strGroupNameArray = createStringArrayFormRes(R.array.group_hyzx_act);
				strChildNameArray01 = createStringArrayFormRes(R.array.child_act01);
			}
			else{
				//商品清单全部
				curPageIndex = 4;
				strGroupNameArray = createStringArrayFormRes(R.array.group_hyzx_goods);
			}
			break;
		}

		// The two empty arrays leave the second and third groups without preset children; only the
		// first group can get children from resources.
		ArrayList<String[]> list = new ArrayList<String[]>();
		list.add(strChildNameArray01);
		list.add(strChildNameArray02);
		list.add(strChildNameArray03);		

		for (int i = 0; i < strGroupNameArray.length; i++) {
			// 一级列表
			Map<String, String> curGroupMap = new HashMap<String, String>();
			// Group names go under g_text and children under c_text1, the keys the adapter reads.
			curGroupMap.put("g_text", strGroupNameArray[i]);
			groupData.add(curGroupMap);
			// 子列表
			List<Map<String, String>> children = new ArrayList<Map<String, String>>();
			String[] dataArray = list.get(i);

			for (int j = 0; j < dataArray.length; j++) {
				Map<String, String> curChildMap = new HashMap<String, String>();
				curChildMap.put("c_text1", dataArray[j]);
				children.add(curChildMap);
			}

			childData.add(children);
		}

		// A new adapter is made on each call, so children loaded earlier are dropped when the tab
		// or member sub-tab changes.
		adapter = new ExAdapter(this, groupData, childData, myHandler,curPageIndex);
		exList.setAdapter(adapter);
		exList.setGroupIndicator(null);
	}

	public String[] createStringArrayFormRes(int id) {
		return this.getResources().getStringArray(id);
	}
	
	/**
	 * Runs on the worker thread and picks the source from pageIndex, groupPos and hyzxTabIndex:
	 * page 0 group 1 stores; page 1 group 0 categories; page 2 group 0 stores and group 1
	 * categories; page 3 sub-tab 0 group 0 categories, sub-tab 1 group 1 stores.
	 */
	public ArrayList<Map<String, String>> getDataFormNet(){
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>> ();
		// A page or group with no list of its own gets no children.
		ArrayList<String> datalist = new ArrayList<String>();
		
		switch(pageIndex){
			case 0:
				if(groupPos!=0){
					if(groupPos==1){
						datalist = queryStoresFromUrl();
					}
				}
				
				break;
			case 1:
				if(groupPos!=0){
					
				}else{
					datalist = queryProductCategoryFromUrl();
				}
				break;
				
			case 2:
				if(groupPos==0){
					datalist = queryStoresFromUrl();
				}else if(groupPos==1){
					datalist = queryProductCategoryFromUrl();	
				}
				break;
				
			case 3:
				if(hyzxTabIndex==0){
				    if(groupPos==0){
				    	datalist = queryProductCategoryFromUrl();
				    }
				}else{
					if(groupPos==1){
						datalist = queryStoresFromUrl();
					}
				}
				break;
		}
		
				
		// Each entry is wrapped under c_text1, the same key used for children from resources.
		for(int j=0;j<datalist.size();j++){
			Map<String, String> curChildMap = new HashMap<String, String>();
			curChildMap.put("c_text1", datalist.get(j));
			list.add(curChildMap);
		}
		
		return list;

	}

	/**
	 * Returns entries shaped "id_name", e.g. a category with id 12 named Fruit becomes "12_Fruit";
	 * the first, catch-all entry has an empty id before the underscore.
	 */
	public ArrayList<String> queryProductCategoryFromUrl(){

		String url = globalClass.getAppConfig().getInterFaceAddress()+ 
		"&format=xml" +
		"&method=app.dictionary.productCategory.get" + 
		"&vid="+globalClass.getUDID();
		
		// A null result is treated as a failed request, leaving only the catch-all entry.
		String xml = globalClass.readStringFromurl(url,0, this);
		ArrayList<String> list = new ArrayList<String> ();	
		list.add("_全部");
		if(xml==null){
			myHandler.obtainMessage(Constant.MSG_FAILED, this.getResources().getString(R.string.server_error));
		}else if (xml != null) {	
			HWDSAXParser parser = new HWDSAXParser();
			ErrorMsgClass ErrorMsg = parser.getErrorObject(xml);
			// Only result code "0" counts as success; any other code leaves the list with just the
			// catch-all entry.
			if ("0".equals(ErrorMsg.getResultCode())) {
				ArrayList<Category> tempList = parser.parseCategoryResult(xml);
				if (tempList != null) {
					for (int i=0;i<tempList.size();i++) {
						Category kind = tempList.get(i);
						String item = kind.getId()+"_"+kind.getName();
						list.add(item);
					}
				}
			} else {
				myHandler.obtainMessage(Constant.MSG_FAILED, this.getResources().getString(R.string.server_error));
			}
		}
		if(list.size()==0){
			CacheMgr.DoExpireCache(mContext, url);
		}
		
		return list;
	}
	
	/**
	 * Returns "id_name" entries after two fixed entries, a catch-all and a headquarters entry,
	 * built as in queryProductCategoryFromUrl.
	 */
	public ArrayList<String> queryStoresFromUrl(){
		String url = globalClass.getAppConfig().getInterFaceAddress()+ 
		"&format=xml" +
		"&method=stores.get" + 
		"&vid="+globalClass.getUDID();
		
		String xml = globalClass.readStringFromurl(url,0, this);
		ArrayList<String> list = new ArrayList<String> ();	
		// The price page uses ids "0" and "1" for the two fixed entries, other pages an empty id
		// and "HQ".
		if(pageIndex==2){
			list.add("0_全部");
			list.add("1_鑫禾总部");
		}else{
			list.add("_全部");
			list.add("HQ_鑫禾总部");
		}
		
		if(xml==null){
			CacheMgr.DoExpireCache(mContext, url);
			myHandler.obtainMessage(Constant.MSG_FAILED, this.getResources().getString(R.string.server_error));
		}else if (xml != null) {	
			HWDSAXParser parser = new HWDSAXParser();
			ErrorMsgClass ErrorMsg = parser.getErrorObject(xml);
			// A failed parse or non-"0" result code returns only the two fixed entries.
			if ("0".equals(ErrorMsg.getResultCode())) {
				StoreList tempList = parser.parseGetStoreList(xml);
				if (tempList != null) {
					List<Store> stores = tempList.getStoreList();
					for (int i = 0; i < stores.size(); i++) {
						Store store = stores.get(i);
						String item = store.getID()+"_"+store.getName();
						list.add(item);
					}					
				}
			} else {
				myHandler.obtainMessage(Constant.MSG_FAILED, this.getResources().getString(R.string.server_error));
			}
		}
		if(list.size()==0){
			CacheMgr.DoExpireCache(mContext, url);
		}
		
		return list;
	}
	
	/**
	 * Pages 0 to 2 index the action array directly, e.g. pageIndex 1 gives filter.refresh.hb; any
	 * higher page uses the product or activity member action by hyzxTabIndex. The chosen filter
	 * travels in the filterArgs extra.
	 */
	public void sendFilterRefreshAction(String filterArgs){
		String action[] = { "filter.refresh.hd","filter.refresh.hb",
				"filter.refresh.jbj","filter.refresh.hyzx.product", "filter.refresh.hyzx.act"};
		
		Intent intent = new Intent();
		intent.putExtra("filterArgs", filterArgs);		
		if(pageIndex<3){
			intent.setAction(action[pageIndex]);
		}else{
			if(hyzxTabIndex==0){
			    intent.setAction(action[3]);
			}else{
				intent.setAction(action[4]);
			}
		}
		mContext.sendBroadcast(intent);
	}

	@Override
	public void onClick(View v) {
		// Cleared first so only one tab page's view is shown at a time.
		container.removeAllViews();
		switch (v.getId()) {
		case R.id.iv_hd:
			// pageIndex is set before the drawer and page load because getDataFormNet and
			// sendFilterRefreshAction read it.
			pageIndex = 0;
			loadSlidingDrawerData(0);
			// The bars are set visible only on this tab.
			topBarLayout.setVisibility(View.VISIBLE);
			bottomBarLayout.setVisibility(View.VISIBLE);
			clearImageSelect();
			iv_hd.setImageResource(R.drawable.hd_select);
			iv_hd_point.setVisibility(View.INVISIBLE);
			// CLEAR_TOP with the fixed id "Active" makes the local activity manager reuse or
			// restart the same embedded page; its decor view is what gets shown.
			container.addView(getLocalActivityManager().startActivity(
					"Active",
					new Intent(this, CXActiveActivity.class)
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView());
			
			((CXActiveActivity)getLocalActivityManager().getActivity("Active")).gestureDetector = gestureDetector; 

			changeTopBar(pageIndex);
			break;
		case R.id.iv_hb:
			pageIndex = 1;
			loadSlidingDrawerData(1);
			clearImageSelect();
			iv_hb.setImageResource(R.drawable.hb_select);
			iv_hb_point.setVisibility(View.INVISIBLE);
			
			container.addView(getLocalActivityManager().startActivity(
					"DM",
					new Intent(this, DMActivity.class)
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView());
			
			((DMActivity)getLocalActivityManager().getActivity("DM")).gestureDetector = gestureDetector;  
			
			changeTopBar(pageIndex);
			break;
		case R.id.iv_jbj:
			pageIndex = 2;
			loadSlidingDrawerData(2);	
			clearImageSelect();
			iv_jbj.setImageResource(R.drawable.jbj_select);
			iv_jbj_point.setVisibility(View.INVISIBLE);
			
			container.addView(getLocalActivityManager().startActivity(
					"Price",
					new Intent(this, PriceActivity.class)
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView());
			
			((PriceActivity)getLocalActivityManager().getActivity("Price")).gestureDetector = gestureDetector;
			
			changeTopBar(pageIndex);
			break;
		case R.id.iv_hyzx:
			pageIndex = 3;
			loadSlidingDrawerData(3);
			
			clearImageSelect();
			iv_hyzx.setImageResource(R.drawable.hyzx_select);
			iv_hyzx_point.setVisibility(View.INVISIBLE);
			container.addView(getLocalActivityManager().startActivity(
					"hyzx",
					new Intent(this, MemActivity.class)
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView());
			
			((MemActivity)getLocalActivityManager().getActivity("hyzx")).gestureDetector = gestureDetector;
	
			changeTopBar(pageIndex);
			break;
		// The "more" page does not reload the drawer, and changeTopBar hides the filter button
		// there, so a drawer left open is closed.
		case R.id.iv_wd:
			pageIndex = 4;
			sDrawer.close();
			
			clearImageSelect();
			iv_wd.setImageResource(R.drawable.wd_select);
						
			container.addView(getLocalActivityManager().startActivity(
					"more",
					new Intent(this, MoreActivity.class)
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView());
			changeTopBar(pageIndex);
			break;
		default:
			break;
		}
	}
	/**
	 * Puts all five buttons back on their selector drawables before the chosen tab gets its
	 * selected image.
	 */
	public void clearImageSelect() {
		iv_hd.setImageResource(R.drawable.hd_selector);
		iv_hb.setImageResource(R.drawable.hb_selector);
		iv_jbj.setImageResource(R.drawable.jbj_selector);
		iv_hyzx.setImageResource(R.drawable.hyzx_selector);
		iv_wd.setImageResource(R.drawable.wd_selector);
	}
	/**
	 * Unlike onClick(View), this overload only clears the container and leaves pageIndex and the
	 * drawer unchanged.
	 */
	public void onClick(int id) {
		container.removeAllViews();		
	}



	/**
	 * Back and menu keys are consumed here, so the menu key has to call openOptionsMenu itself;
	 * every other key goes on to the views and the tab pages.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			
			Log.v("info", "pageIndex="+pageIndex);
			// Back closes an open drawer first, then asks to exit on the first tab, and from any
			// other tab returns to the first tab.
			if (sDrawer.isOpened()) {
				sDrawer.animateToggle();
			}
			else if(pageIndex==0){
				BuilderDialog bdialog = new BuilderDialog(mContext){
					@Override
					public void positiveDo(Dialog dialog) {
						dialog.cancel();					
						// Confirming sends the user to the launcher home screen rather than
						// finishing this activity.
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_HOME);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						HomeGroupActivity.this.startActivity(intent);
						backToPage = 5;
					}
				};			
				bdialog.show("提示","您确定要退出鑫禾程序？", "确定","取消", true);			
			}
			else{
				onClick(iv_hd);
			}
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// 菜单键
			openOptionsMenu();
		}
		// Back and menu report handled on both key down and key up, so neither reaches super.
		return event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_MENU
				|| super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 2 is the one onOptionsItemSelected handles.
		menu.add(Menu.NONE, 2, 1, "退出").setIcon(
				android.R.drawable.ic_menu_close_clear_cancel);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 2:
			BuilderDialog bdialog = new BuilderDialog(mContext){

				@Override
				public void positiveDo(Dialog dialog) {
					// Unlike the back-key dialog, this exit finishes the group and then calls
					// exitPro on the application.
					HomeGroupActivity.this.finish();
					globalClass.exitPro();				
				}
				
			};			
			bdialog.show("提示","您确定要退出鑫禾程序？", "确定","取消", true);			
		}
		return false;
	}
	
	/**
	 * The filter button shows on every tab except "more" (index 4).
	 */
	public void changeTopBar(int index) {
		String[] title = { "促销活动","DM海报","惊爆价","会员尊享","我的" };
		iv_rightsearch.setVisibility(View.VISIBLE);
		
		if(index==4){
			iv_rightsearch.setVisibility(View.INVISIBLE);
		}		
	}
	
	public void showToast(String str) {
		Toast.makeText(mContext, str, 2000).show();
	}
	
	/**
	 * The member page's sub-tab switch arrives as a broadcast with EXTRA_TAB_INDEX; it rebuilds
	 * the drawer as page 3 whatever tab is showing.
	 */
	class FilterReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Constant.ACTION_GROUP_TAB_INDEX)) {
				hyzxTabIndex = intent.getExtras().getInt(Constant.EXTRA_TAB_INDEX);
				loadSlidingDrawerData(3);
			}
		}
	}
	private FilterReceiver filterReceiver;
	/**
	 * Called from onCreate and paired with unRegisterReceiver in onDestroy; a single receiver
	 * instance is reused.
	 */
	public void registerReceiver() {
		if (filterReceiver == null) {
			filterReceiver = new FilterReceiver();
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.ACTION_GROUP_TAB_INDEX);
		registerReceiver(filterReceiver, filter);
	}
	
	public void unRegisterReceiver() {
		if (filterReceiver != null) {
			unregisterReceiver(filterReceiver);
		}
	}
	
	/**
	 * Created once and reused; shown while a group's children load and dismissed when
	 * MSG_GET_DATA_END arrives.
	 */
	public void showProgressDialog(){
		if(progressDialog==null)
			progressDialog = CustomProgressDialog.createDialog(this);
		progressDialog.setMessage("数据加载中，请稍候...");
		progressDialog.show();
	}
	
	public void stopProgressDialog(){
		if(progressDialog!=null)
			progressDialog.dismiss();
	}
	
	public void clearExAdapterData() {
		SharedPreferences share = getSharedPreferences("shareName", Context.MODE_PRIVATE);
		// Putting null for a key removes it, so each tab's saved filter is gone.
		share.edit().putString(Constant.FILTER_SAVE_ACT, null).commit();
		share.edit().putString(Constant.FILTER_SAVE_POSTER, null).commit();
		share.edit().putString(Constant.FILTER_SAVE_PRICE, null).commit();
		share.edit().putString(Constant.FILTER_SAVE_MEMBER_PRODUCT, null).commit();
		share.edit().putString(Constant.FILTER_SAVE_MEMBER_ACT, null).commit();
	}

	@Override
	protected void onDestroy() {
		isOpened = false;
		// Clearing here means saved filters do not outlive this group activity.
		clearExAdapterData();
		unRegisterReceiver();
		super.onDestroy();
	}
	private EditText recommendEditView;
	private void showRecommendDialog() {
		// Accepts digits only, up to eight characters.
		recommendEditView = new EditText(this);
		recommendEditView.setInputType(InputType.TYPE_CLASS_NUMBER);
		InputFilter[] filters = { new InputFilter.LengthFilter(8) };
		recommendEditView.setFilters(filters);
		new AlertDialog.Builder(this)
				.setMessage(
						" 亲~，花点时间填写一下您的推荐人编码，他/她将有机会获得惊喜奖励！")
				.setView(recommendEditView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						updateVisitor(recommendEditView.getText().toString());
					}
				})
				.setNegativeButton("忽略",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Ignoring sends "0" as the recommend code; the dialog cannot be
								// cancelled, so one of the two buttons must be chosen.
								updateVisitor("0");
							}
						}).show().setCancelable(false);
	}
	private void updateVisitor(String recommendCode) {
		String udID = globalClass.getUDID();		
		// Builds the visitor.update request with the device id, os, recommend code and an empty
		// token.
		String url = globalClass.getAppConfig().getInterFaceAddress() + "&format=xml"
								+"&method=visitor.update"
								+"&vid="+udID
								+"&os=Android"
								+"&RecommendCode="+recommendCode
								+"&APNS_Token="
								+"";
	}
	/**
	 * Callbacks for netTools, which initView sets as its listener.
	 */
	@Override
	public void onSuccess(int requestcode, String respondStr) {
		
	}

	@Override
	public void onTimeOut(int requestcode) {
		
	}

	@Override
	public void onError(int requestcode, int code, String errStr) {
		
	}

	
	
}
