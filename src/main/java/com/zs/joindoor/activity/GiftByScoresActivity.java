/*
 * Shows a paged list of gifts that can be bought with member points, filtered by a points range
 * chosen in a spinner, a search keyword and a store picked in a sliding drawer. Every filter
 * change resets pageIndex to 0, shows the progress dialog and calls getGiftListByPoints. NetTools
 * answers through onSuccess, onTimeOut or onError, keyed by the request code. When scrolling stops
 * with the footer in view, the next page is requested. The store list is fetched on a worker
 * thread the first time the drawer group is expanded, and the drawer adapter posts GET_STORES and
 * CHECK_STORES messages to the handler, which turns a tapped row into a store id and a reload.
 */
package com.zs.joindoor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TextView;

import com.zs.joindoor.R;
import com.zs.joindoor.common.BaseActivity;
import com.zs.joindoor.common.CacheMgr;
import com.zs.joindoor.common.Constant;
import com.zs.joindoor.common.CustomProgressDialog;
import com.zs.joindoor.common.GlobalApp;
import com.zs.joindoor.common.HWDSAXParser;
import com.zs.joindoor.common.NetTools;
import com.zs.joindoor.common.Preferences;
import com.zs.joindoor.common.UserTrace;
import com.zs.joindoor.model.ErrorMsgClass;
import com.zs.joindoor.model.GiftModel;
import com.zs.joindoor.model.Interval;
import com.zs.joindoor.model.ResponseGetGifts;
import com.zs.joindoor.model.ResponsePointsInterval;
import com.zs.joindoor.model.Store;
import com.zs.joindoor.model.StoreList;
import com.zs.joindoor.more.LoginActivity;
import com.zs.joindoor.more.WebViewActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiftByScoresActivity extends BaseActivity implements
		NetTools.OnRequestResult, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {

	/**
	 * Request codes passed to NetTools and matched again in onSuccess, onTimeOut and onError to
	 * tell the two replies apart.
	 */
	private static final int GET_INTERVAL_POINTS = 0;
	private static final int GET_GIFTS_LIST = 1;
	private Spinner priceSpinner;
	private ListView giftListView;
	private InputMethodManager imm;
	private ImageView confirmView;
	private EditText searchEditView;
	/**
	 * Query parameters sent by getGiftListByPoints; minPrice and maxPrice come from the selected
	 * interval, keyWords from the search box.
	 */
	private String keyWords, minPrice, maxPrice;
	private GiftByScoresAdapter adapter;
	private ArrayList<String> prices;
	private ArrayAdapter<String> spinnerAdapter;
	private NetTools netTools;
	private TextView titleLeftView, titleRightView, titleLabelView,
			toRegisterView, pleaseRegisterHintView, footView_textView;
	private View footer_view;
	private Intent intent;
	/**
	 * pageIndex is the next page to ask for: it is reset to 0 for every new query and advanced by
	 * one after each successful non-empty page.
	 */
	private int pageSize = 20;
	private int pageIndex = 0;
	/**
	 * True while a request is pending, so idle scroll events don't send a second page request;
	 * every NetTools callback clears it.
	 */
	private boolean isLoading;
	private ArrayList<GiftModel> data;

	private SlidingDrawer sDrawer;
	private ImageView sdBgImageView;
	private ExpandableListView exList;

	private CustomProgressDialog progressDialog;
	/**
	 * Static flag checked in onResume; when set, the list is reloaded from the first page and the
	 * flag is cleared.
	 */
	public static boolean needRefresh = false;

	/**
	 * countSize is the total the server reports for the query, and currentCountSize is how many
	 * gifts data holds, so equality means every page has arrived.
	 */
	private int countSize;
	private int currentCountSize;
	
	/**
	 * Kept in the same order as the spinner entries in prices, so a spinner position indexes
	 * straight into this list.
	 */
	private List<Interval> intervals;
	private ResponsePointsInterval responsePointsInterval;
	
	/**
	 * Drawer data: a single group, and childs whose first list, childList, gets one row per store
	 * in the same order as stores.
	 */
	private List<Map<String, String>> groups;
	private List<Map<String, String>> childList;
	private List<List<Map<String, String>>> childs;
	private Map<String, String> childData;
	private List<Store> stores;
	private String storeId;
	private GiftByScoresExpandableAdapter expandableAdapter;
	/**
	 * Message codes the expandable adapter sends: GET_STORES on the first expansion of the empty
	 * group, CHECK_STORES with the tapped row index in arg1.
	 */
	final static int GET_STORES = 119;
	final static int CHECK_STORES = 120;

	/**
	 * Handles the adapter's messages on the main thread, where the views and the network callbacks
	 * live.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHECK_STORES:
				showProgressDialog();
				sDrawer.animateToggle();
				// arg1 indexes stores directly because the drawer rows were built from stores in
				// order; resetting pageIndex makes onSuccess replace the list instead of
				// appending.
				int position = msg.arg1;
				pageIndex = 0;
				storeId = stores.get(position).getID();
				// Saved so initData starts from the same store next time.
				Preferences.setGiftStoreId(storeId);
				getGiftListByPoints();
				break;
			case GET_STORES:
				queryStoresFromUrl();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_by_scores);
		// initView must run first, because initData uses the views it binds.
		initView();
		initData();
	}

	private void initView() {
		priceSpinner = (Spinner) findViewById(R.id.price_spinner);
		titleLeftView = (TextView) findViewById(R.id.title_left);
		titleLeftView.setOnClickListener(this);
		titleRightView = (TextView) findViewById(R.id.title_right);
		titleLabelView = (TextView) findViewById(R.id.title_label);
		titleLabelView.setText("积分兑礼");
		titleRightView.setBackgroundResource(0);
		titleRightView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.choose, 0, 0, 0);
		titleRightView.setOnClickListener(this);
		toRegisterView = (TextView) findViewById(R.id.to_register_view);
		toRegisterView.setOnClickListener(this);
		pleaseRegisterHintView = (TextView) findViewById(R.id.please_register_hint);
		giftListView = (ListView) findViewById(R.id.gift_list);
		giftListView.setOnScrollListener(this);
		giftListView.setOnItemClickListener(this);
		confirmView = (ImageView) findViewById(R.id.search_edit_confirm_view);
		confirmView.setOnClickListener(this);
		searchEditView = (EditText) findViewById(R.id.search_edit_view);

		footer_view = LayoutInflater.from(this).inflate(R.layout.list_footer,
				null);
		footView_textView = (TextView) footer_view
				.findViewById(R.id.textview_fotter_text);
		// Added before the adapter is set in initData; the footer counts in getCount, which the
		// scroll check relies on.
		giftListView.addFooterView(footer_view);

		sDrawer = (SlidingDrawer) findViewById(R.id.base_slidingDrawer_goods);
		sdBgImageView = (ImageView) findViewById(R.id.base_sd_bg);
		sdBgImageView.setOnClickListener(this);

		exList = (ExpandableListView) findViewById(R.id.base_slidingDrawer_goods_list);
	}

	@Override
	protected void onResume() {
		if(needRefresh){
			needRefresh = false;
			showProgressDialog();
			pageIndex = 0;
			getGiftListByPoints();
		}
		
		UserTrace.Record(this, UserTrace.EventType.PageLoad, "App:Giftlist",
				((GlobalApp) getApplication()).getUDID());
		// Three cases: no member offers login, a member without a card number is asked to bind a
		// card, otherwise the available score is shown and the button opens the exchange records.
		if (GlobalApp.member == null) {
			toRegisterView.setText("登录");
		} else {
			if (GlobalApp.member.getCardNumber() == null
					|| "".equals(GlobalApp.member.getCardNumber())) {
				pleaseRegisterHintView.setText("您还未绑定会员卡,请");
				toRegisterView.setText("绑定");
			} else {
				pleaseRegisterHintView.setText("您的积分:"
						+ GlobalApp.member.getAvailableScore());
				toRegisterView.setText("兑换记录");
			}
		}
		super.onResume();
	}

	private void initData() {
		intervals = new ArrayList<Interval>();
		Interval interval = new Interval();
		// A local "all" entry heads the list; its min "0" and max "-1" are passed unchanged as Min
		// and Max.
		interval.setId("-1");
		interval.setIntervalValues("全部");
		interval.setMinValue("0");
		interval.setMaxValue("-1");
		intervals.add(interval);
		
		storeId = Preferences.getGiftStoreId();
		// A missing or empty saved id falls back to "0", the id the drawer gives its first fixed
		// entry.
		if(storeId == null || storeId.equals("")){
			storeId = "0";
		}
		
		groups = new ArrayList<Map<String, String>>();
		Map<String, String> groupMap = new HashMap<String, String>();
		groupMap.put("group", "按门店");
		groups.add(groupMap);
		
		childList = new ArrayList<Map<String, String>>();
		childs = new ArrayList<List<Map<String, String>>>();
		childs.add(childList);
		
		// The handler lets drawer rows post back to this activity.
		expandableAdapter = new GiftByScoresExpandableAdapter(this, groups, childs, handler);
		exList.setAdapter(expandableAdapter);
		exList.setGroupIndicator(null);
		
		
		// A load is marked pending from the start, with the footer saying so, until the first
		// NetTools callback clears it.
		isLoading = true;
		footView_textView.setText("数据正在加载...");
		footer_view.setVisibility(View.VISIBLE);
		netTools = new NetTools();
		netTools.setOnRequestResult(this);
		data = new ArrayList<GiftModel>();
		adapter = new GiftByScoresAdapter(this, data, giftListView);
		giftListView.setAdapter(adapter);
		prices = new ArrayList<String>();	
		spinnerAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item,
				R.id.text, prices);		
		priceSpinner.setAdapter(spinnerAdapter);
		priceSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// Each selection restarts from page 0 with the bounds of the interval at
						// the same position.
						minPrice = intervals.get(position).getMinValue();
						maxPrice = intervals.get(position).getMaxValue();
						showProgressDialog();
						pageIndex = 0;
						getGiftListByPoints();
					}

					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
		
		// The spinner stays empty until the interval reply arrives; keyWords starts empty so
		// URLEncoder gets a non-null value.
		getIntervalPoints();
		keyWords = "";
		
	}
	
	/**
	 * 获得积分区间
	 */
	private void getIntervalPoints() {
		// Asks for the points intervals; onSuccess turns the reply into spinner entries.
		String url = globalClass.getAppConfig().getInterFaceAddress()
				+ "&format=xml" + "&method=Gifts.Points.Interval.get" + "&vid="
				+ globalClass.getUDID();
		netTools.getFromUrl(GET_INTERVAL_POINTS, url, GET_INTERVAL_POINTS,
				mContext);
	}

	/**
	 * 根据积分区间获得礼品列表
	 */
	private void getGiftListByPoints() {
		try {
			// Only the keyword is URL-encoded, as UTF-8; the other values are appended raw.
			// Example: pageIndex 2 with pageSize 20 asks for the third page of 20.
			String url = globalClass.getAppConfig().getInterFaceAddress()
					+ "&format=xml" + "&method=Gifts.get" + "&vid="
					+ globalClass.getUDID() + "&PageIndex=" + pageIndex
					+ "&PageSize=" + pageSize + "&KeyWords="
					+ URLEncoder.encode(keyWords, "utf-8") + "&Min=" + minPrice
					+ "&Max=" + maxPrice + "&StoreId=" + storeId;
			netTools.getFromUrl(GET_GIFTS_LIST, url, GET_GIFTS_LIST, mContext);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.search_edit_confirm_view:
			keyWords = searchEditView.getText().toString();
			if (keyWords == null || "".equals(keyWords)) {
				keyWords = "";
			}
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard, then starts the search from page 0.
			imm.hideSoftInputFromWindow(searchEditView.getWindowToken(), 0);
			showProgressDialog();
			pageIndex = 0;
			getGiftListByPoints();
			break;
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right:
			sDrawer.animateToggle();
			break;
		case R.id.to_register_view:
			// Same three cases as the label set in onResume, so the button opens the screen its
			// text names.
			if (GlobalApp.member == null) {
				intent = new Intent();
				intent.setClass(mContext, LoginActivity.class);
				startActivity(intent);
			} else {
				if (GlobalApp.member.getCardNumber() == null
						|| "".equals(GlobalApp.member.getCardNumber())) {
					intent = new Intent();
					intent.setClass(mContext,
							BindOrApplyMemberCardActivity.class);
					mContext.startActivity(intent);
				} else {
					intent = new Intent();
					intent.setClass(mContext, WebViewActivity.class);
					intent.setAction(Constant.LINK_WEBVIEW_EXCHANGE);
					mContext.startActivity(intent);
				}
			}
			break;
		case R.id.base_sd_bg:
			sDrawer.animateToggle();
			break;
		}
	}

	@Override
	public void onSuccess(int requestcode, String respondStr) {
		// Every reply clears the dialog and the pending flag before parsing, even a reply that
		// turns out to be unreadable.
		stopProgressDialog();
		isLoading = false;
		HWDSAXParser parser = new HWDSAXParser();
		ResponseGetGifts responseGetGiftsTemp;
		switch (requestcode) {
		case GET_INTERVAL_POINTS:
			responsePointsInterval = parser
					.getResponsePointsInterval(respondStr);
			if (responsePointsInterval != null) {
				List<Interval> tempIntervals = responsePointsInterval
						.getIntervals();
				// Server intervals go after the local "all" entry, and the loop runs over the
				// whole list so prices stays aligned with intervals.
				intervals.addAll(tempIntervals);
				for (Interval interval : intervals) {
					prices.add(interval.getIntervalValues());
				}
				spinnerAdapter.notifyDataSetChanged();
			}
			break;
		case GET_GIFTS_LIST:
				responseGetGiftsTemp = parser.getResponseGetGifts(respondStr);
				// An unreadable reply leaves the list as it was.
				if (responseGetGiftsTemp == null) {
					break;
				}
				countSize = responseGetGiftsTemp.getCount();
				// A first-page reply replaces what was shown; later pages append.
				if (pageIndex == 0){
					data.clear();
					adapter.notifyDataSetChanged();
				}
				// A zero total shows the empty footer and stops here, leaving pageIndex unchanged.
				if (countSize == 0) {
					footView_textView.setText("暂无数据");
					footer_view.setVisibility(View.VISIBLE);
					break;
				}
				if (responseGetGiftsTemp != null) {
					// Example: total 45 with pageSize 20; replies for pages 0, 1 and 2 bring data
					// to 20, 40 and 45, and only at 45 does the footer say everything is loaded.
					pageIndex++;
					data.addAll(responseGetGiftsTemp.getGifts());
					currentCountSize = data.size();
					if (currentCountSize == countSize) {
						footView_textView.setText("数据全部加载完毕");
						footer_view.setVisibility(View.VISIBLE);
					}
					adapter.notifyDataSetChanged();
				}
			break;
		default:
			break;
		}
	}

	@Override
	public void onTimeOut(int requestcode) {
		stopProgressDialog();
		// A failed request ends the pending load too, so the next scroll asks again.
		isLoading = false;
		switch (requestcode) {
		case GET_INTERVAL_POINTS:
		case GET_GIFTS_LIST:
			showToast("请求超时");
			break;
		}
	}

	@Override
	public void onError(int requestcode, int exceptionType, String errStr) {
		stopProgressDialog();
		isLoading = false;
		switch (requestcode) {
		case GET_INTERVAL_POINTS:
		case GET_GIFTS_LIST:
			// The error text from NetTools is shown unchanged.
			showToast(errStr);
			break;
		}
	}

	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case SCROLL_STATE_IDLE:
			// getCount includes the footer, so the last visible position equalling count - 1 means
			// the footer is on screen; countSize 0 means nothing to page through.
			if (giftListView.getLastVisiblePosition() == (giftListView
					.getCount() - 1) && countSize != 0) {
				if (currentCountSize == countSize) {
					footView_textView.setText("数据全部加载完毕");
					footer_view.setVisibility(View.VISIBLE);
					return;
				}
				if (!isLoading) {
					getGiftListByPoints();
					footView_textView.setText("数据正在加载...");
					footer_view.setVisibility(View.VISIBLE);
				}
				// Stays true until the pending request's callback clears it.
				isLoading = true;
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions at or beyond data.size() are the footer row, which has no gift.
		if (position < data.size()) {
			Intent intent = new Intent(this, GiftDetailActivity.class);
			// Passes the whole loaded list along with the tapped index.
			intent.putExtra("giftModels", data);
			intent.putExtra("giftModelPosition", position);
			startActivity(intent);
		}
	}
	
	private void queryStoresFromUrl() {

		// The network read runs on a worker thread; only the adapter refresh is posted back to the
		// UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = globalClass.getAppConfig().getInterFaceAddress()
						+ "&format=xml" + "&method=stores.get" + "&vid="
						+ globalClass.getUDID();
				String xml = globalClass.readStringFromurl(url, 0, mContext);

				ArrayList<String> list = new ArrayList<String>();
				// A null reply expires the cache entry for this url.
				if (xml == null) {
					CacheMgr.DoExpireCache(mContext, url);
				} else {
					if (xml != null) {
						HWDSAXParser parser = new HWDSAXParser();
						ErrorMsgClass ErrorMsg = parser.getErrorObject(xml);
						// Only a reply whose result code is "0" is parsed into stores.
						if ("0".equals(ErrorMsg.getResultCode())) {
							StoreList tempList = parser.parseGetStoreList(xml);
							if (tempList != null) {
								// Two fixed entries with ids "0" and "1" precede the server
								// stores, so row 0 carries the id initData falls back to when
								// nothing is saved.
								stores = new ArrayList<Store>();
								Store allStore = new Store();
								allStore.setName("全部");
								allStore.setID("0");
								Store headquartersStore = new Store();
								headquartersStore.setName("示例商场总部");
								headquartersStore.setID("1");
								stores.add(allStore);
								stores.add(headquartersStore);
								stores.addAll(tempList.getStoreList());
								// One child row per store, in the same order as stores, which
								// CHECK_STORES depends on.
								for (int i = 0; i < stores.size(); i++) {
									Store store = stores.get(i);
									childData = new HashMap<String, String>();
									childData.put("child", store.getName());
									childList.add(childData);
								}
								childs.add(childList);
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										expandableAdapter.notifyDataSetChanged();										
									}
								});
							}
						} 
					}
				}
				if (list.size() == 0) {
					CacheMgr.DoExpireCache(mContext, url);
				}
			}
		}).start();
	}
	
	@Override
	public void showProgressDialog() {
		// The dialog is created on first use and reused after that.
		if (progressDialog == null)
			progressDialog = CustomProgressDialog.createDialog(this);
		progressDialog.setMessage("数据加载中，请稍候...");
		progressDialog.show();
	}

	@Override
	public void stopProgressDialog() {
		// Does nothing if the dialog was never created.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

}
