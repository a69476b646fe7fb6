/*
 * Lists every store grouped by city with a checkbox each, and saves which stores the visitor
 * links, up to NEAREST_COUNT of them. onCreate starts getStoresRunnable on a background thread. It
 * loads the visitor's linked store ids into visitorStoreIDs and then the full list into storeList,
 * and reports to getStoresHandler on the main thread, which builds the rows. Checkbox changes edit
 * visitorStoreIDs and the title. The confirm button joins the ids into storeIds and posts them
 * from another thread, and updateVisitorStoresHandler broadcasts the result and closes the screen.
 */
package com.zs.joindoor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zs.joindoor.common.BaseActivity;
import com.zs.joindoor.common.CacheMgr;
import com.zs.joindoor.common.Constant;
import com.zs.joindoor.common.GlobalApp;
import com.zs.joindoor.common.HWDSAXParser;
import com.zs.joindoor.common.UserTrace;
import com.zs.joindoor.model.ErrorMsgClass;
import com.zs.joindoor.model.Store;
import com.zs.joindoor.model.StoreList;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 选择关联门店（最多NEAREST_COUNT个）。首次启动时由StartActivity打开（ParamSource），
 * 注册时由RegistActivity打开；保存后发出action.choose.stores广播。
 */
public class MyStoresActivity extends BaseActivity {
	/**
	 * Message codes: the first two go to getStoresHandler and the last two to
	 * updateVisitorStoresHandler, always as msg.what.
	 */
	private static final int GET_STORES_LIST_FAILED = -1;
	private static final int GET_STORES_LIST_SUCCESS = 100;
	private static final int UPDATE_VISITOR_STORES_SUCCESS = 200;
	private static final int UPDATE_VISITOR_STORES_FAILED = 201;
	// 最多可关联的门店数量
	private static final int NEAREST_COUNT = 3;
	/**
	 * One params object is shared by every title and store row added to ll_mystores_all_list.
	 */
	private LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
	private Button top_right_btn;
	private LinearLayout ll_mystores_content;
	private LinearLayout ll_mystores_all_list;
	private LinearLayout ll_mystores_msg;
	/**
	 * Stays null unless the full store list loads with at least one store, and buildStoreList runs
	 * only in that case.
	 */
	private StoreList storeList = null;
	/**
	 * The current selection: it is filled by the background load and then changed only by
	 * onCbxChecked, and it is what gets saved and counted in the title.
	 */
	private List<String> visitorStoreIDs = new ArrayList<String>();
	/**
	 * Built in updateVisitorStores and read both by the request thread and by the success
	 * broadcast.
	 */
	private String storeIds = "";
	private String paramSource = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mystores);
		// paramSource stays "" when the extra is absent, so the StartActivity check later is
		// simply false.
		if (getIntent().getStringExtra(Constant.PARAM_SOURCE) != null) {
			paramSource = getIntent().getStringExtra(Constant.PARAM_SOURCE);
		}
		top_right_btn = (Button) findViewById(R.id.new_top_right_btn);
		ll_mystores_content = (LinearLayout) findViewById(R.id.ll_mystores_content);
		ll_mystores_all_list = (LinearLayout) findViewById(R.id.ll_mystores_all_list);
		ll_mystores_msg = (LinearLayout) findViewById(R.id.ll_mystores_msg);
		top_right_btn.setText("确定");
		top_right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateVisitorStores();
			}
		});
		setTopBarTitle("我的门店");

		showProgressDialog();
		// Network reads run off the main thread, and every view change waits for getStoresHandler.
		new Thread(getStoresRunnable).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		UserTrace.Record(this, UserTrace.EventType.PageLoad, "App:Member:MyStore", globalClass.getUDID());
	}

	/**
	 * 先读取已关联的门店，再读取所有门店
	 */
	private Runnable getStoresRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				String udid = globalClass.getUDID();
				String urlString = globalClass.getAppConfig().getInterFaceAddress()
						+ "&format=xml" + "&method=visitor.Stores.get" + "&vid=" + udid
						+ "&Access_Token=" + getAccessToken() + "&Username=" + getUsername();
				// Removes any CacheMgr entry keyed by this exact URL before reading it.
				CacheMgr.DeleteSpecialCache(mContext, urlString);
				String xml = globalClass.readStringFromurl(urlString, 1, getApplicationContext());
				if (xml != null) {
					HWDSAXParser parser = new HWDSAXParser();
					// Any result code other than "0" skips the linked ids but still loads all
					// stores, so this request failing alone does not fail the page.
					if ("0".equals(parser.getErrorObject(xml).getResultCode())) {
						StoreList myStores = parser.parseGetVisitorStoreLists(xml);
						if (myStores != null && myStores.getStoreList() != null) {
							for (Store store : myStores.getStoreList()) {
								// Null, empty and repeated ids are skipped, so each id is in the
								// list once.
								if (store != null && store.getID() != null && !store.getID().equals("")
										&& !visitorStoreIDs.contains(store.getID())) {
									visitorStoreIDs.add(store.getID());
								}
							}
						}
					}
				}

				// This second request carries only vid, with no token or username.
				String url = globalClass.getAppConfig().getInterFaceAddress()
						+ "&format=xml" + "&method=stores.get" + "&vid=" + udid;
				xml = globalClass.readStringFromurl(url, 0, getApplicationContext());
				if (xml != null) {
					HWDSAXParser parser = new HWDSAXParser();
					ErrorMsgClass errorMsg = parser.getErrorObject(xml);
					if ("0".equals(errorMsg.getResultCode())) {
						storeList = parser.parseGetStoreList(xml);
						// An empty store list is reported the same as a failed request.
						if (storeList != null && storeList.getStoreList() != null
								&& storeList.getStoreList().size() >= 1) {
							getStoresHandler.sendEmptyMessage(GET_STORES_LIST_SUCCESS);
							return;
						}
					}
				}
				getStoresHandler.sendEmptyMessage(GET_STORES_LIST_FAILED);
			} catch (Exception ex) {
				ex.printStackTrace();
				getStoresHandler.sendEmptyMessage(GET_STORES_LIST_FAILED);
			}
		}
	};

	private Handler getStoresHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == GET_STORES_LIST_SUCCESS) {
				ll_mystores_content.setVisibility(View.VISIBLE);
				ll_mystores_msg.setVisibility(View.GONE);
				top_right_btn.setVisibility(View.VISIBLE);
				buildStoreList();
			} else {
				ll_mystores_content.setVisibility(View.GONE);
				ll_mystores_msg.setVisibility(View.VISIBLE);
				top_right_btn.setVisibility(View.GONE);
			}
			stopProgressDialog();
		}
	};

	/**
	 * 按归属城市分组显示所有门店，已关联的门店预先勾选
	 */
	private void buildStoreList() {
		// Cities keep the order in which they first appear, and stores with a null or empty city
		// match no group and are not shown.
		List<String> cityList = new ArrayList<String>();
		for (Store store : storeList.getStoreList()) {
			if (store != null && store.getCity() != null && !store.getCity().equals("")
					&& !cityList.contains(store.getCity())) {
				cityList.add(store.getCity());
			}
		}
		// Clearing first keeps a rebuild from duplicating rows.
		ll_mystores_all_list.removeAllViews();
		for (String currCity : cityList) {
			View titleView = LayoutInflater.from(mContext).inflate(R.layout.mystores_item_title, null);
			LinearLayout ll_mystores_item_title = (LinearLayout) titleView.findViewById(R.id.ll_mystores_item_title);
			ll_mystores_item_title.setBackgroundResource(R.drawable.mystores_title_bg);
			TextView tv_mystores_item_title = (TextView) titleView.findViewById(R.id.tv_mystores_item_title);
			tv_mystores_item_title.setText(currCity);
			ll_mystores_all_list.addView(titleView, lp);
			// Numbering restarts for each city, so the first store of the second city is shown as
			// "1.".
			int index = 0;
			for (Store currStore : storeList.getStoreList()) {
				if (currStore == null || !currCity.equalsIgnoreCase(currStore.getCity())) {
					continue;
				}
				index++;
				View miView = LayoutInflater.from(mContext).inflate(R.layout.mystores_item, null);
				TextView tv_mystores_item_index = (TextView) miView.findViewById(R.id.tv_mystores_item_index);
				TextView tv_mystores_item_name = (TextView) miView.findViewById(R.id.tv_mystores_item_name);
				TextView tv_mystores_item_address = (TextView) miView.findViewById(R.id.tv_mystores_item_address);
				TextView tv_mystores_item_pone = (TextView) miView.findViewById(R.id.tv_mystores_item_pone);
				CheckBox cb_mystores_item = (CheckBox) miView.findViewById(R.id.cb_mystores_item);
				miView.findViewById(R.id.iv_mystores_map).setVisibility(View.GONE);
				tv_mystores_item_index.setText(Integer.toString(index) + ".");
				// 只有状态为Enable的门店可以选择
				boolean isEnable = "Enable".equalsIgnoreCase(currStore.getStatus());
				String name = currStore.getName() != null ? currStore.getName() : "";
				tv_mystores_item_name.setText(isEnable ? name : name + "(建设中...)");
				tv_mystores_item_address.setText(currStore.getAddress() != null ? currStore.getAddress() : "");
				tv_mystores_item_pone.setText(currStore.getTel() != null ? currStore.getTel() : "");
				// The box is checked before the listener is attached, so preselected stores do not
				// go through onCbxChecked and are not added twice.
				cb_mystores_item.setChecked(visitorStoreIDs.contains(currStore.getID()));
				// The store id rides on the checkbox so that the shared listener knows which store
				// changed.
				cb_mystores_item.setTag(R.id.tag_mystores_store_id, currStore.getID());
				// INVISIBLE keeps the row layout. A store that is not Enable but is already linked
				// stays in visitorStoreIDs and counts toward the limit even though its box is
				// hidden.
				cb_mystores_item.setVisibility(isEnable ? View.VISIBLE : View.INVISIBLE);
				cb_mystores_item.setOnCheckedChangeListener(onCbxChecked);
				ll_mystores_all_list.addView(miView, lp);
			}
		}
		refreshTitle();
	}

	private CompoundButton.OnCheckedChangeListener onCbxChecked = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			String crStoreId = (String) buttonView.getTag(R.id.tag_mystores_store_id);
			if (isChecked) {
				// Guards against adding an id that is already selected.
				if (visitorStoreIDs.contains(crStoreId)) {
					return;
				}
				// With 3 ids selected, a fourth check is reverted. That setChecked(false) calls
				// this listener again with isChecked false, whose remove finds nothing, and the
				// title is refreshed.
				if (visitorStoreIDs.size() >= NEAREST_COUNT) {
					buttonView.setChecked(false);
					showToast(mContext, String.format("最多只能关联%1$d个门店", NEAREST_COUNT));
					return;
				}
				visitorStoreIDs.add(crStoreId);
			} else {
				visitorStoreIDs.remove(crStoreId);
			}
			refreshTitle();
		}
	};

	/**
	 * With 2 stores selected the title shows the count in parentheses, and with none it shows the
	 * plain title.
	 */
	private void refreshTitle() {
		String strTitle = "我的门店";
		if (visitorStoreIDs.size() > 0) {
			strTitle = String.format("我的门店(%1$d)", visitorStoreIDs.size());
		}
		setTopBarTitle(strTitle);
	}

	private String getUsername() {
		// A missing member, a null id or the id "-1" sends an empty username, and getAccessToken
		// below applies the same test.
		if (GlobalApp.member != null && GlobalApp.member.getId() != null
				&& !GlobalApp.member.getId().equals("-1")) {
			return GlobalApp.member.getUsername();
		}
		return "";
	}

	private String getAccessToken() {
		if (GlobalApp.member != null && GlobalApp.member.getId() != null
				&& !GlobalApp.member.getId().equals("-1")) {
			return GlobalApp.member.getAccess_Token();
		}
		return "";
	}

	// 更新关联门店
	private void updateVisitorStores() {
		// An empty selection is refused, so at least one id is always sent.
		if (visitorStoreIDs.size() < 1) {
			showToast(mContext, String.format("请至少关联%1$d个门店", 1));
			return;
		}
		storeIds = "";
		// For ids "12" and "15" this gives "12,15," with a trailing comma, and the broadcast sends
		// that same text.
		for (String visitorStoreId : visitorStoreIDs) {
			storeIds += visitorStoreId + ",";
		}
		showProgressDialog("正在更新数据，请稍后...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Stays FAILED unless the reply has result code "0" and a Result of "OK",
				// including when an exception is thrown.
				int result = UPDATE_VISITOR_STORES_FAILED;
				try {
					String urlString = globalClass.getAppConfig().getInterFaceAddress()
							+ "&format=xml" + "&method=visitor.Stores.update"
							+ "&vid=" + globalClass.getUDID() + "&Username=" + getUsername()
							+ "&Access_token=" + getAccessToken() + "&Stores=" + storeIds;
					// The parameter list is empty because every value travels in the URL query
					// string.
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					String xml = globalClass.postStringToUr(urlString, params);
					if (xml != null) {
						HWDSAXParser parser = new HWDSAXParser();
						if ("0".equals(parser.getErrorObject(xml).getResultCode())
								&& "OK".equalsIgnoreCase(parser.parseUpdateVisitorStores(xml))) {
							result = UPDATE_VISITOR_STORES_SUCCESS;
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				updateVisitorStoresHandler.sendEmptyMessage(result);
			}
		}).start();
	}

	private Handler updateVisitorStoresHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The dialog closes on both outcomes, and on failure the screen stays open so the user
			// can retry.
			stopProgressDialog();
			if (msg.what == UPDATE_VISITOR_STORES_SUCCESS) {
				Intent intent = new Intent();
				intent.setAction(Constant.ACTION_CHOSSE_STORES);
				// The count goes as a string, for example "2", next to the joined ids.
				intent.putExtra(Constant.EXTRA_STORES_COUNT, Integer.toString(visitorStoreIDs.size()));
				intent.putExtra(Constant.EXTRA_STORES, storeIds);
				mContext.sendBroadcast(intent);
				// 首次启动时启动页已关闭，选择门店后进入首页
				if ("StartActivity".equals(paramSource)) {
					gotoActivity(null, HomeGroupActivity.class);
				}
				finish();
			} else {
				showToast(mContext, "关联门店失败，请稍后重试");
			}
		}
	};
}
