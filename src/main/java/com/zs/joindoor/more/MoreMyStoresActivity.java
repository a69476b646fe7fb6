/*
 * Lets the user pick up to three linked stores from the full store list and saves that choice to
 * the server. onCreate shows a progress dialog, queues a 30-second timeout message and starts a
 * worker thread. The thread first fetches the visitor's linked stores and then all stores, and
 * reports the outcome as a message code to showAllStoreListHandler on the UI thread. On success,
 * buildAllStoreList fills a "my stores" section and one section per city; visitorStoreIDs holds
 * the current selection, kept in step by the checkbox listener. The confirm button posts the
 * selection, and on success the screen broadcasts the count and IDs and finishes.
 */
package com.zs.joindoor.more;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mapapi.LocationListener;
import com.zs.joindoor.R;
import com.zs.joindoor.common.BaseActivity;
import com.zs.joindoor.common.CacheMgr;
import com.zs.joindoor.common.Constant;
import com.zs.joindoor.common.GlobalApp;
import com.zs.joindoor.common.HWDSAXParser;
import com.zs.joindoor.common.UserTrace;
import com.zs.joindoor.model.ErrorMsgClass;
import com.zs.joindoor.model.Store;
import com.zs.joindoor.model.StoreList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class MoreMyStoresActivity extends BaseActivity {

	/**
	 * Assigned in onCreate to the instance being created, so it refers to the most recently
	 * created screen.
	 */
	public static MoreMyStoresActivity Instance = null;
	private Context mContext = null;
	/**
	 * Shared by every title and row view added to the two list containers: full width, height
	 * wrapping the content.
	 */
	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
	private ColorStateList cslBlack;
	private ColorStateList cslGray;
	private ColorStateList cslGrey;
	private ColorStateList cslWhite;
	private ImageView iv_bartop_map;
	private Button top_left_btn;
	private Button top_right_btn;
	private TextView top_middletext;
	private LinearLayout ll_moremystores_top;
	private LinearLayout ll_moremystores_content;
	private ScrollView sv_moremystores;
	private LinearLayout ll_moremystores_scroll;
	private LinearLayout ll_moremystores_nearest;
	private LinearLayout ll_moremystores_nearest_list;
	private LinearLayout ll_moremystores_nearest_msg;
	private LinearLayout ll_moremystores_all_list;
	private LinearLayout ll_moremystores_msg;
	private double longitude;
	private double latitude;
	/**
	 * Result codes sent from the worker threads; the three list codes and
	 * Constant.TIME_OUT_MESSAGE go to showAllStoreListHandler, the two update codes to
	 * updateVisitorStoresHandler.
	 */
	private static final int GET_STORES_LIST_FAILED = -1;
	private static final int GET_STORES_LIST_SUCCESS = 100;
	private static final int GET_STORES_LIST_NULL = 101;
	private static final int UPDATE_VISITOR_STORES_SUCCESS = 200;
	private static final int UPDATE_VISITOR_STORES_FAILED = 201;
	private boolean isOnCreate = false;
	/**
	 * Written on the worker thread before GET_STORES_LIST_SUCCESS is sent, then read on the UI
	 * thread by buildAllStoreList.
	 */
	private StoreList storeList = null;
	/**
	 * Linked stores returned by the server; stays null when that request fails or returns nothing,
	 * and buildAllStoreList then uses an empty list.
	 */
	private StoreList myStores = null;
	/**
	 * Current selection of store IDs without duplicates. Linked IDs seed it during the build, the
	 * checkbox listener changes it, its size drives the title and the limit, and the update
	 * request sends it as a comma-joined string.
	 */
	private List<String> visitorStoreIDs = new ArrayList<String>();
	private String crStoreId = "";
	private String storeIds = "";
	private boolean isBuildStoresView = false;
	private static final String NEAREST_TAG = "nearest_";// 我的门店复选框的Tag前缀
	private static final String COMMON_TAG = "common_";// 一般的复选框Tag前缀
	private String paramSource = "";
	private boolean isProccessGetStores = false;// 是否已处理获取门店的请求
	private boolean hasRelevanceStores = false;
	private LocationListener mLocationListener = null;
	private boolean isLocation = false;
	private Intent intent = null;
	// 最多可关联的门店数量
	private static final int NEAREST_COUNT = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: the layout must be set before initControl looks up views, and those views
		// must exist before initBindData starts loading, because the loading handler shows and
		// hides them.
		super.onCreate(savedInstanceState);
		Instance = this;
		globalClass = (GlobalApp) getApplication();
		globalClass.GetVersionNo(this);
		this.setContentView(R.layout.moremystores);
		isOnCreate = true;
		initControl();
		initBindData();
		initEvent();
	}

	/**
	 * Looks up every view used later and loads the colour lists. It turns the right top-bar button
	 * into a visible "确定" confirm button; its click listener is attached in initEvent.
	 */
	private void initControl() {
		mContext = MoreMyStoresActivity.this;
		Resources resource = getBaseContext().getResources();
		cslBlack = resource.getColorStateList(R.color.black);
		cslGray = resource.getColorStateList(R.color.gray);
		cslGrey = resource.getColorStateList(R.color.grey);
		cslWhite = resource
				.getColorStateList(R.color.whitesmoke);
		top_left_btn = (Button) findViewById(R.id.top_left_btn);
		top_right_btn = (Button) findViewById(R.id.new_top_right_btn);
		iv_bartop_map = (ImageView) findViewById(R.id.iv_bartop_map);
		top_middletext = (TextView) findViewById(R.id.top_middletext);
		ll_moremystores_top = (LinearLayout) findViewById(R.id.ll_moremystores_top);
		ll_moremystores_content = (LinearLayout) findViewById(R.id.ll_moremystores_content);
		sv_moremystores = (ScrollView) findViewById(R.id.sv_moremystores);
		ll_moremystores_scroll = (LinearLayout) findViewById(R.id.ll_moremystores_scroll);
		ll_moremystores_nearest = (LinearLayout) findViewById(R.id.ll_moremystores_nearest);
		ll_moremystores_nearest_list = (LinearLayout) findViewById(R.id.ll_moremystores_nearest_list);
		ll_moremystores_nearest_msg = (LinearLayout) findViewById(R.id.ll_moremystores_nearest_msg);
		ll_moremystores_all_list = (LinearLayout) findViewById(R.id.ll_moremystores_all_list);
		ll_moremystores_msg = (LinearLayout) findViewById(R.id.ll_moremystores_msg);
		top_right_btn.setText("确定");
		top_right_btn.setTextColor(cslBlack);
		top_right_btn.setVisibility(View.VISIBLE);
		iv_bartop_map.setOnClickListener(onBtnClick);
		this.setTopBarTitle("我的门店");
	}

	/**
	 * Falls back to an empty Intent so the intent field is never null, then starts loading.
	 */
	private void initBindData() {
		intent = getIntent();
		if (intent == null) {
			intent = new Intent();
		}
		init();
	}

	private void initEvent() {
		top_right_btn.setOnClickListener(onBtnClick);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	private void init() {
		location();
	}

	/**
	 * Shows the progress dialog, queues the timeout 30000 ms (30 s) ahead and starts loading.
	 * Every result case removes the pending timeout, so the toast shows only when no result
	 * arrives within 30 s. If the timeout fires first, the dialog is closed, but a later result is
	 * still handled.
	 */
	private void location() {
		this.showProgressDialog();
		Message message = new Message();
		message.what = Constant.TIME_OUT_MESSAGE;
		this.showAllStoreListHandler.sendMessageDelayed(message, 30000L);
		this.showAllStoreList();
	}

	// 显示所有门店
	private void showAllStoreList() {
		// A new thread is started on each call; if starting it throws, no result message is ever
		// sent and only the timeout will close the dialog.
		try {
			Thread thread = new Thread(showAllStoreListRunnable);
			thread.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Runs off the UI thread. getVisitorStores is called first so that myStores and
	 * hasRelevanceStores are already set when the success message makes the UI thread build the
	 * lists.
	 */
	private Runnable showAllStoreListRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// 获取关联门店信息
				getVisitorStores();
				// 获取所有门店信息
				String udid = globalClass.getUDID();
				String ulrString = ""
						+ globalClass.getAppConfig().getInterFaceAddress()
						+ "&format=xml" + "&method=stores.get" + "&vid=" + udid;
				String xml = globalClass.readStringFromurl(ulrString, 0,
						getApplicationContext());
				isProccessGetStores = true;
				// A null response counts as an empty result (NULL), not a failure.
				if (xml != null) {
					HWDSAXParser parser = new HWDSAXParser();
					ErrorMsgClass errorMsg = parser.getErrorObject(xml);
					// Result code "0" means success; any other code is reported as FAILED.
					if ("0".equals(errorMsg.getResultCode())) {
						storeList = parser.parseGetStoreList(xml);
						if (storeList != null) {
							// The server's count string decides first: a count below 1 gives NULL
							// even if items were parsed. A count of 1 or more with a null or empty
							// list also gives NULL, for example count "3" with zero items. A
							// non-numeric count throws and reaches the catch below as FAILED.
							int count = Integer.parseInt(storeList.getCount());
							if (count < 1) {
								showAllStoreListHandler
										.sendEmptyMessage(GET_STORES_LIST_NULL);
								return;
							} else {
								if (storeList.getStoreList() != null
										&& storeList.getStoreList().size() >= 1) {
									showAllStoreListHandler
											.sendEmptyMessage(GET_STORES_LIST_SUCCESS);
								} else {
									showAllStoreListHandler
											.sendEmptyMessage(GET_STORES_LIST_NULL);
								}
							}
						} else {
							showAllStoreListHandler
									.sendEmptyMessage(GET_STORES_LIST_NULL);
						}
					} else {
						showAllStoreListHandler
								.sendEmptyMessage(GET_STORES_LIST_FAILED);
					}
				} else {
					showAllStoreListHandler
							.sendEmptyMessage(GET_STORES_LIST_NULL);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				showAllStoreListHandler.sendEmptyMessage(GET_STORES_LIST_FAILED);
			}
		}
	};

	/**
	 * Created while the activity is constructed on the main thread, so it handles the worker's
	 * messages on the UI thread.
	 */
	private Handler showAllStoreListHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// FAILED and NULL produce the same screen: the content and the confirm button are
			// hidden and the message panel is shown.
			case GET_STORES_LIST_FAILED:
				ll_moremystores_content.setVisibility(View.GONE);
				ll_moremystores_msg.setVisibility(View.VISIBLE);
				top_right_btn.setVisibility(View.GONE);
				showAllStoreListHandler.removeMessages(Constant.TIME_OUT_MESSAGE);
				break;

			case GET_STORES_LIST_SUCCESS:
				ll_moremystores_content.setVisibility(View.VISIBLE);
				ll_moremystores_msg.setVisibility(View.GONE);
				top_right_btn.setVisibility(View.VISIBLE);
				showAllStoreListHandler.removeMessages(Constant.TIME_OUT_MESSAGE);
				try {
					// A build error, such as an unparsable coordinate, is caught so that the rows
					// already added stay and the dialog still closes.
					buildAllStoreList();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			case GET_STORES_LIST_NULL:
				ll_moremystores_content.setVisibility(View.GONE);
				ll_moremystores_msg.setVisibility(View.VISIBLE);
				top_right_btn.setVisibility(View.GONE);
				showAllStoreListHandler.removeMessages(Constant.TIME_OUT_MESSAGE);
				break;
			// The timeout only shows a toast; it leaves the views as they are, and the line after
			// the switch closes the dialog.
			case Constant.TIME_OUT_MESSAGE:
				showToast(R.string.timeout);
				break;
			default:
				break;
			}
			// Reached for every message code, including the timeout and unknown codes.
			stopProgressDialog();
		}
	};

	// 获取用户关联门店
	private void getVisitorStores() {
		String uname = "";
		String access_token = "";
		if (GlobalApp.member != null && GlobalApp.member.getId() != null
				&& !GlobalApp.member.getId().equals("")
				&& !GlobalApp.member.getId().equals("-1")) {
			uname = GlobalApp.member.getUsername();
			access_token = GlobalApp.member.getAccess_Token();
		}
		String udid = globalClass.getUDID();
		String urlString = ""
				+ globalClass.getAppConfig().getInterFaceAddress()
				+ "&format=xml" + "&method=visitor.Stores.get" + "&vid=" + udid
				+ "&Access_Token=" + access_token + "&Username=" + uname;
		// Clears the cache entry for this exact URL before the read, so each visit asks for the
		// current linked stores.
		CacheMgr.DeleteSpecialCache(mContext, urlString);
		String xml = globalClass.readStringFromurl(urlString, 1,
				getApplicationContext());
		if (xml != null) {
			HWDSAXParser parser = new HWDSAXParser();
			ErrorMsgClass errorMsg = parser.getErrorObject(xml);
			if ("0".equals(errorMsg.getResultCode())) {

				myStores = parser.parseGetVisitorStoreLists(xml);

				if (myStores == null) {
					hasRelevanceStores = false;
				} else {
					// Linked stores count as present only when the parsed count is above 0. A
					// non-numeric count throws out to the runnable's catch, which reports FAILED.
					int storesCount = Integer.parseInt(myStores.getCount());
					if (storesCount > 0) {
						hasRelevanceStores = true;
					} else {
						hasRelevanceStores = false;
					}
				}
			} else {
				hasRelevanceStores = false;
			}
		} else {
			hasRelevanceStores = false;
		}
	}

	/**
	 * Runs on the UI thread after GET_STORES_LIST_SUCCESS. It builds the linked-store section,
	 * then the city sections, then sets the title from the selection size.
	 */
	private void buildAllStoreList() {
		if (storeList.getStoreList() == null
				|| storeList.getStoreList().size() < 1) {
			// With no stores, the top-bar map icon is made INVISIBLE, keeping its space in the
			// bar, and nothing is built.
			iv_bartop_map.setVisibility(View.INVISIBLE);
			return;
		}
		iv_bartop_map.setVisibility(View.VISIBLE);
		// The full list rides on the icon's tag so the click handler can pass it to the map
		// screen.
		iv_bartop_map.setTag(R.id.tag_to_baidu_map_id, storeList.getStoreList());
		// 未获取到关联门店时按空列表处理
		List<Store> myStoresList = (myStores != null && myStores
				.getStoreList() != null) ? myStores.getStoreList()
				: new ArrayList<Store>();
		List<String> cityList = new ArrayList<String>();
		// ================== 我的门店(关联门店) =======================
		String phone = "";
		String name = "";
		String address = "";
		// Old rows are removed first so a rebuild does not duplicate them.
		ll_moremystores_nearest_list.removeAllViews();
		View miTitleView = LayoutInflater.from(mContext).inflate(
				R.layout.mystores_item_title, null);
		LinearLayout ll_mystores_item_title = (LinearLayout) miTitleView
				.findViewById(R.id.ll_mystores_item_title);
		ll_mystores_item_title
				.setBackgroundResource(R.drawable.mystores_title_top_bg);
		TextView tv_moremystores_item_title = (TextView) miTitleView
				.findViewById(R.id.tv_mystores_item_title);
		tv_moremystores_item_title.setText("我的门店");
		tv_moremystores_item_title.setTextColor(Color.WHITE);
		// The section title is added whether or not any linked stores exist.
		ll_moremystores_nearest_list.addView(miTitleView, lp);
		// Both branches show the list and hide the message panel, so with no linked stores the
		// section holds only its title.
		if (hasRelevanceStores) {// 关联门店
			ll_moremystores_nearest_list.setVisibility(View.VISIBLE);
			ll_moremystores_nearest_msg.setVisibility(View.GONE);
			// 关联门店列表：关联门店列表总是显示在最前面

			for (int n = 0; n < myStoresList.size(); n++) {
				Store nearestStore = myStoresList.get(n);
				if (nearestStore != null) {
					View miView = LayoutInflater.from(mContext).inflate(
							R.layout.mystores_item, null);
					TextView tv_mystores_item_index = (TextView) miView
							.findViewById(R.id.tv_mystores_item_index);
					TextView tv_mystores_item_name = (TextView) miView
							.findViewById(R.id.tv_mystores_item_name);
					TextView tv_mystores_item_address = (TextView) miView
							.findViewById(R.id.tv_mystores_item_address);
					TextView tv_mystores_item_pone = (TextView) miView
							.findViewById(R.id.tv_mystores_item_pone);
					ImageView iv_mystores_map = (ImageView) miView
							.findViewById(R.id.iv_mystores_map);
					LinearLayout layout = (LinearLayout) miView
							.findViewById(R.id.ll_mystores_map_layout);
					LinearLayout ll_mystores_phone_layout = (LinearLayout) miView
							.findViewById(R.id.ll_mystores_phone_layout);
					CheckBox cb_mystores_item = (CheckBox) miView
							.findViewById(R.id.cb_mystores_item);
					View vw_mystores_item_line = miView
							.findViewById(R.id.vw_mystores_item_line);
					// The last row hides its divider line.
					if (n == myStoresList.size() - 1) {
						vw_mystores_item_line.setVisibility(View.GONE);
					} else {
						vw_mystores_item_line.setVisibility(View.VISIBLE);
					}
					// Numbering starts at 1: the row with n = 0 shows "1.".
					String strIndex = Integer.toString(n + 1) + ".";
					tv_mystores_item_index.setText(strIndex);
					name = (nearestStore.getName() != null && !nearestStore
							.getName().equals("")) ? nearestStore.getName()
							: "";
					address = (nearestStore.getAddress() != null && !nearestStore
							.getAddress().equals("")) ? nearestStore
							.getAddress() : "";
					tv_mystores_item_name.setText(name);
					tv_mystores_item_address.setText(address);
					phone = (nearestStore.getTel() != null && !nearestStore
							.getTel().equals("")) ? nearestStore.getTel() : "";
					tv_mystores_item_pone.setText(phone);
					String currStoreId = nearestStore.getID();
					// This field is overwritten on every row and ends up holding the ID of the
					// last row built.
					crStoreId = currStoreId;
					// Seeds the selection with each linked ID, skipping null, empty and repeated
					// IDs; entries already in the list are kept.
					if (currStoreId != null && !currStoreId.equals("")
							&& !visitorStoreIDs.contains(currStoreId)) {
						visitorStoreIDs.add(currStoreId);
					}
					iv_mystores_map.setTag(R.id.tag_to_baidu_map_id,
							storeList.getStoreList());
					// Double.parseDouble throws on a null or non-numeric coordinate; the exception
					// ends the build in the handler's catch.
					iv_mystores_map.setTag(R.id.tag_lon_id, Double
							.parseDouble(nearestStore.getLongitude()));
					iv_mystores_map.setTag(R.id.tag_lat_id, Double
							.parseDouble(nearestStore.getLatitude()));
					iv_mystores_map.setOnClickListener(onBtnClick);
					ll_mystores_phone_layout.setTag(R.id.tag_mystores_phone_id,
							phone);
					ll_mystores_phone_layout.setOnClickListener(onBtnClick);
					// Checked before the listener is attached, so this does not call onCbxChecked
					// or check the limit; the ID was added directly above.
					cb_mystores_item.setChecked(true);
					// The prefixed plain tag lets findViewWithTag locate this box; the keyed tag
					// holds the raw ID for the listener.
					cb_mystores_item.setTag(NEAREST_TAG + currStoreId);
					cb_mystores_item.setTag(R.id.tag_mystores_store_id,
							currStoreId);
					cb_mystores_item.setOnCheckedChangeListener(onCbxChecked);
					ll_moremystores_nearest_list.addView(miView, lp);
				}
			}
		} else {
			ll_moremystores_nearest_list.setVisibility(View.VISIBLE);
			ll_moremystores_nearest_msg.setVisibility(View.GONE);
		}
		// ================== 我的门店(关联门店) =======================

		// ================== 门店(关联) =======================

		List<String> repeatCityStoresList = new ArrayList<String>();
		// One pass collects the distinct non-empty cities in first-seen order, plus one city entry
		// per store for counting. For example, cities A, B, A give cityList [A, B] and
		// repeatCityStoresList [A, B, A].
		for (int i = 0; i < storeList.getStoreList().size(); i++) {
			Store currStore = storeList.getStoreList().get(i);
			if (currStore != null) {
				String cityName = currStore.getCity();
				if (cityName != null && !cityName.equals("")) {
					if (!cityList.contains(cityName)) {
						cityList.add(cityName);
					}
					repeatCityStoresList.add(cityName);
				}
			}
		}
		ll_moremystores_all_list.removeAllViews();
		// 按归属城市进行分组
		for (int c = 0; c < cityList.size(); c++) {
			String currCity = cityList.get(c);
			View amiTitleView = LayoutInflater.from(mContext).inflate(
					R.layout.mystores_item_title, null);
			LinearLayout ll_mystores_item_title_a = (LinearLayout) amiTitleView
					.findViewById(R.id.ll_mystores_item_title);
			ll_mystores_item_title_a
					.setBackgroundResource(R.drawable.mystores_title_bg);
			TextView tv_mystores_item_title_a = (TextView) amiTitleView
					.findViewById(R.id.tv_mystores_item_title);
			tv_mystores_item_title_a.setText(currCity);
			ll_moremystores_all_list.addView(amiTitleView, lp);
			int index = 0;
			for (int s = 0; s < storeList.getStoreList().size(); s++) {
				Store currStore = storeList.getStoreList().get(s);
				if (currStore != null) {
					String cCity = currStore.getCity();
					int cCityStoresCount = 0;
					// Counts the stores in this store's city, case-insensitively, so the last row
					// of each city can be found.
					for (int rt = 0; rt < repeatCityStoresList.size(); rt++) {
						if (repeatCityStoresList.get(rt).equalsIgnoreCase(cCity)) {
							cCityStoresCount += 1;
						}
					}
					if (currCity.equalsIgnoreCase(cCity)) {
						index++;
						View miView = LayoutInflater.from(mContext).inflate(
								R.layout.mystores_item, null);
						TextView tv_mystores_item_index = (TextView) miView
								.findViewById(R.id.tv_mystores_item_index);
						TextView tv_mystores_item_name = (TextView) miView
								.findViewById(R.id.tv_mystores_item_name);
						TextView tv_mystores_item_address = (TextView) miView
								.findViewById(R.id.tv_mystores_item_address);
						TextView tv_mystores_item_pone = (TextView) miView
								.findViewById(R.id.tv_mystores_item_pone);
						ImageView iv_mystores_map = (ImageView) miView
								.findViewById(R.id.iv_mystores_map);
						LinearLayout layout = (LinearLayout) miView
								.findViewById(R.id.ll_mystores_map_layout);
						LinearLayout ll_mystores_phone_layout = (LinearLayout) miView
								.findViewById(R.id.ll_mystores_phone_layout);
						CheckBox cb_mystores_item = (CheckBox) miView
								.findViewById(R.id.cb_mystores_item);
						View vw_mystores_item_line = miView
								.findViewById(R.id.vw_mystores_item_line);
						// The divider is hidden on the city's last row: for a city with 2 stores,
						// the second row has index 2, which equals the count of 2.
						if (index == cCityStoresCount) {
							vw_mystores_item_line.setVisibility(View.GONE);
						} else {
							vw_mystores_item_line.setVisibility(View.VISIBLE);
						}
						String strIndex = Integer.toString(index) + ".";
						tv_mystores_item_index.setText(strIndex);
						String currStatus = currStore.getStatus();
						// Only status "Enable", in any case, counts as enabled. Other stores get
						// the "(建设中...)" suffix and an INVISIBLE checkbox, which keeps the row
						// layout but cannot be ticked.
						boolean isEnable = "Enable".equalsIgnoreCase(currStatus);
						String strStatus = isEnable ? "" : "(建设中...)";
						name = (currStore.getName() != null && !currStore
								.getName().equals("")) ? currStore.getName()
								: "";
						address = (currStore.getAddress() != null && !currStore
								.getAddress().equals("")) ? currStore
								.getAddress() : "";
						tv_mystores_item_name.setText(name + strStatus);
						tv_mystores_item_address.setText(address);
						phone = (currStore.getTel() != null && !currStore
								.getTel().equals("")) ? currStore.getTel() : "";
						tv_mystores_item_pone.setText(phone);
						String currStoreId = currStore.getID();
						crStoreId = currStoreId;
						boolean isCbxChecked = false;
						// A row starts checked when its ID matches any linked store ID, ignoring
						// case.
						for (int nr = 0; nr < myStoresList.size(); nr++) {
							String cId = myStoresList.get(nr).getID();
							if (currStoreId.equalsIgnoreCase(cId)) {
								isCbxChecked = true;
								break;
							}
						}

						iv_mystores_map.setTag(R.id.tag_to_baidu_map_id,
								storeList.getStoreList());
						iv_mystores_map.setTag(R.id.tag_lon_id, Double
								.parseDouble(currStore.getLongitude()));
						iv_mystores_map.setTag(R.id.tag_lat_id, Double
								.parseDouble(currStore.getLatitude()));
						iv_mystores_map.setOnClickListener(onBtnClick);
						ll_mystores_phone_layout.setTag(
								R.id.tag_mystores_phone_id, phone);
						ll_mystores_phone_layout.setOnClickListener(onBtnClick);
						// The initial state is set before the listener is attached, so it does not
						// change visitorStoreIDs; linked IDs were already added in the first
						// section.
						cb_mystores_item.setChecked(isCbxChecked);
						cb_mystores_item.setTag(COMMON_TAG + currStoreId);
						cb_mystores_item.setTag(R.id.tag_mystores_store_id,
								currStoreId);
						cb_mystores_item.setVisibility(isEnable ? View.VISIBLE
								: View.INVISIBLE);
						cb_mystores_item.setOnCheckedChangeListener(onCbxChecked);
						ll_moremystores_all_list.addView(miView, lp);
					}
				}
			}
		}
		String strTitle = "我的门店";
		if (visitorStoreIDs.size() > 0) {
			// For example, two selected IDs give the title "我的门店(2)".
			strTitle = String.format("我的门店(%1$d)", visitorStoreIDs.size());
		}
		setTopBarTitle(strTitle);
		// ================== 门店(关联) =======================
	}

	/**
	 * Enforces the limit and mirrors each change onto the same store's box in the other section.
	 * The setChecked calls re-enter this listener for the twin box only, because the clicked box
	 * already has that state. For example, when store 7 is checked with one store selected, the
	 * re-entry adds 7 and the outer call then skips the add because the list already contains it.
	 */
	private CompoundButton.OnCheckedChangeListener onCbxChecked = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			String crStoreId = (String) buttonView
					.getTag(R.id.tag_mystores_store_id);
			if (isChecked) {
				if (visitorStoreIDs.size() >= NEAREST_COUNT) {
					// Unchecking re-enters the listener's unchecked branch, which finds nothing to
					// remove and only refreshes the title.
					buttonView.setChecked(false);
					String msg = String.format("最多只能关联%1$d个门店",
							NEAREST_COUNT);
					showToast(mContext, msg);
					return;
				}
				CheckBox cbn = (CheckBox) ll_moremystores_nearest_list
						.findViewWithTag(NEAREST_TAG + crStoreId);
				if (cbn != null) {
					cbn.setChecked(true);
				}
				CheckBox cb = (CheckBox) ll_moremystores_all_list
						.findViewWithTag(COMMON_TAG + crStoreId);
				if (cb != null) {
					cb.setChecked(true);
				}
				if (crStoreId != null && !crStoreId.equals("")
						&& !visitorStoreIDs.contains(crStoreId)) {
					visitorStoreIDs.add(crStoreId);
				}
			} else {
				CheckBox cbn = (CheckBox) ll_moremystores_nearest_list
						.findViewWithTag(NEAREST_TAG + crStoreId);
				if (cbn != null) {
					cbn.setChecked(false);
				}
				CheckBox cb = (CheckBox) ll_moremystores_all_list
						.findViewWithTag(COMMON_TAG + crStoreId);
				if (cb != null) {
					cb.setChecked(false);
				}
				// Because adding skips duplicates, at most one entry matches and is removed.
				for (int l = 0; l < visitorStoreIDs.size(); l++) {
					String cId = visitorStoreIDs.get(l);
					if (cId.equals(crStoreId)) {
						visitorStoreIDs.remove(crStoreId);
					}
				}
			}
			String strTitle = "我的门店";
			if (visitorStoreIDs.size() > 0) {
				strTitle = String.format("我的门店(%1$d)", visitorStoreIDs.size());
			}
			MoreMyStoresActivity.this.setTopBarTitle(strTitle);
		}
	};

	// 更新关联门店
	private void updateVisitorStores() {
		try {
			if (visitorStoreIDs.size() < 1) {
				String msg = String.format("请至少关联%1$d个门店", 1);
				showToast(mContext, msg);
			} else {
				this.showProgressDialog("正在更新数据，请稍后...");
				Thread thread = new Thread(updateVisitorStoresRunnable);
				thread.start();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private Runnable updateVisitorStoresRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				String uname = "";
				String access_token = "";
				// Only a null member or ID "-1" sends empty credentials; a member whose ID is null
				// throws here and is reported as FAILED.
				if (GlobalApp.member != null
						&& !GlobalApp.member.getId().equals("-1")) {
					uname = GlobalApp.member.getUsername();
					access_token = GlobalApp.member.getAccess_Token();
				}
				// Rebuilt on every attempt and ends with a comma: IDs 12 and 7 give "12,7,". The
				// same string is broadcast on success.
				storeIds = "";
				for (int i = 0; i < visitorStoreIDs.size(); i++) {
					String visitorStoreId = visitorStoreIDs.get(i);
					if (visitorStoreId != null && !visitorStoreId.equals("")) {
						storeIds += visitorStoreId + ",";
					}
				}
				String udid = globalClass.getUDID();
				String urlString = ""
						+ globalClass.getAppConfig().getInterFaceAddress()
						+ "&format=xml" + "&method=visitor.Stores.update"
						+ "&vid=" + udid + "&Username=" + uname
						+ "&Access_token=" + access_token + "&Stores="
						+ storeIds;

				// The parameter list is empty; all values travel in the URL query.
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				String xml = globalClass.postStringToUr(urlString, params);

				if (xml != null) {
					HWDSAXParser parser = new HWDSAXParser();
					ErrorMsgClass errorMsg = parser.getErrorObject(xml);
					// Success needs result code "0" and a parsed value equal to "OK", ignoring
					// case; an empty value or any other value is reported as FAILED.
					if ("0".equals(errorMsg.getResultCode())) {
						String value = parser.parseUpdateVisitorStores(xml);
						if (value != null && !value.equals("")) {
							if (!value.equalsIgnoreCase("OK")) {
								updateVisitorStoresHandler
										.sendEmptyMessage(UPDATE_VISITOR_STORES_FAILED);
								return;
							} else {
								updateVisitorStoresHandler
										.sendEmptyMessage(UPDATE_VISITOR_STORES_SUCCESS);
							}
						} else {
							updateVisitorStoresHandler
									.sendEmptyMessage(UPDATE_VISITOR_STORES_FAILED);
						}
					} else {
						updateVisitorStoresHandler
								.sendEmptyMessage(UPDATE_VISITOR_STORES_FAILED);
					}
				} else {
					updateVisitorStoresHandler
							.sendEmptyMessage(UPDATE_VISITOR_STORES_FAILED);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				updateVisitorStoresHandler
						.sendEmptyMessage(UPDATE_VISITOR_STORES_FAILED);
			}
		}
	};

	/**
	 * On success, broadcasts "action.choose.stores" with the count as a string (two IDs give "2")
	 * and the comma-joined IDs, then closes the screen.
	 */
	private Handler updateVisitorStoresHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_VISITOR_STORES_SUCCESS:
				int i = 0;
				if (visitorStoreIDs != null && visitorStoreIDs.size() >= 1) {
					i = visitorStoreIDs.size();
				}
				intent = new Intent();
				intent.setAction("action.choose.stores");
				intent.putExtra("myStoresCount", Integer.toString(i));
				intent.putExtra("myStores", storeIds);
				mContext.sendBroadcast(intent);
				finish();
				break;

			case UPDATE_VISITOR_STORES_FAILED:
				// On failure the screen stays open with the selection unchanged, so the user can
				// retry.
				showToast(mContext, "关联门店失败，请稍后重试");
				break;
			default:
				break;
			}
			stopProgressDialog();
		}
	};

	/**
	 * One listener serves the confirm button, the top-bar map icon, every row's map icon and every
	 * phone row. Rows inflated from the same layout share view IDs, so per-row data comes from the
	 * view tags set in buildAllStoreList.
	 */
	private View.OnClickListener onBtnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.new_top_right_btn:
				updateVisitorStores();
				break;
			case R.id.iv_mystores_map:
				List<Store> stList = (List<Store>) v
						.getTag(R.id.tag_to_baidu_map_id);
				// Unboxes the Double tags set while building the row.
				double lon = (Double) v.getTag(R.id.tag_lon_id);
				double lat = (Double) v.getTag(R.id.tag_lat_id);
				intent = new Intent();
				Bundle be = new Bundle();
				// A row's map icon passes that store's coordinates with the full list, and uses a
				// different ParamSource value than the top-bar icon, which sends only the list.
				be.putString("ParamSource", "ListStoreBringCenter");
				be.putSerializable("StoreList", (Serializable) stList);
				be.putDouble("longitude", lon);
				be.putDouble("latitude", lat);
				intent.putExtras(be);
				intent.setClass(mContext, BaiduMapViewActivity.class);
				mContext.startActivity(intent);
				break;
			case R.id.iv_bartop_map:
				List<Store> seList = (List<Store>) v
						.getTag(R.id.tag_to_baidu_map_id);
				intent = new Intent();
				Bundle ble = new Bundle();
				ble.putString("ParamSource", "ListStore");
				ble.putSerializable("StoreList", (Serializable) seList);
				intent.putExtras(ble);
				intent.setClass(mContext, BaiduMapViewActivity.class);
				mContext.startActivity(intent);
				break;

			case R.id.ll_mystores_phone_layout:
				final String phone = (String) v
						.getTag(R.id.tag_mystores_phone_id);
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						mContext);
				alertDialog.setTitle("确认信息");
				// Shown even when the phone string is empty.
				alertDialog.setMessage("您现在要拨打电话  " + phone + " 吗？");
				alertDialog.setPositiveButton("拨打",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// ACTION_CALL places the call at once rather than opening the
								// dialer, which on Android requires the CALL_PHONE permission.
								Intent myIntentDial = new Intent(
										"android.intent.action.CALL",
										Uri.parse("tel:" + phone));
								startActivity(myIntentDial);
							}
						});
				alertDialog.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				alertDialog.show();
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Records a page-load trace on every resume, not only the first.
	 */
	@Override
	protected void onResume() {
		isOnCreate = false;
		super.onResume();
		UserTrace.Record(this, UserTrace.EventType.PageLoad,
				"App:Member:MyStore", globalClass.getUDID());
	}

	/**
	 * Resets the selection and flags, and removes a pending timeout so its toast cannot appear
	 * after the screen is gone.
	 */
	@Override
	protected void onDestroy() {
		isOnCreate = false;
		isLocation = false;
		visitorStoreIDs = new ArrayList<String>();
		crStoreId = "";
		storeIds = "";
		isBuildStoresView = false;
		isProccessGetStores = false;
		showAllStoreListHandler.removeMessages(Constant.TIME_OUT_MESSAGE);
		super.onDestroy();
	}
}
