/*
 * Shows a paged product list fetched as XML from the app's interface address, parsed into
 * spProducts and shown in a CommonListView through the inner BaseAdapter. Loads start from four
 * places: onResume when more than ten minutes have passed since the shared lastAccessTime_JBJ,
 * pull-to-refresh, load-more, and a "filter.refresh.jbj" broadcast that carries extra query
 * arguments. Every load uses request code 100 and the single NetTools listener built in
 * iniRequestEvent. The clear flag, set before a reload, makes the success handler replace the list
 * instead of appending to it. Tapping a row opens ProductDetailActivity with the ids of all loaded
 * products.
 */
package com.zs.joindoor.price;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zs.joindoor.R;
import com.zs.joindoor.common.AsyncImageLoader;
import com.zs.joindoor.common.BaseActivity;
import com.zs.joindoor.common.CommonListView;
import com.zs.joindoor.common.GlobalApp;
import com.zs.joindoor.common.HWDSAXParser;
import com.zs.joindoor.common.NetTools;
import com.zs.joindoor.common.UserTrace;
import com.zs.joindoor.common.wedgit.MyListView;
import com.zs.joindoor.dm.ProductDetailActivity;
import com.zs.joindoor.model.JoinPicture;
import com.zs.joindoor.model.SPProducts;
import com.zs.joindoor.model.SPProductsList;

import java.util.ArrayList;
import java.util.HashMap;

public class PriceActivity extends BaseActivity {

	private CommonListView price_list;
	private ListViewAdapter adapter;
	private ArrayList<SPProducts> spProducts;
	public GestureDetector gestureDetector = null;

	private AsyncImageLoader imageLoader;
	/**
	 * Zero-based page sent as PageIndex. Load-more raises it, and a timeout or error lowers it by
	 * one, never below 0.
	 */
	private int pageIndex = 0;
	private int pageSize = 6;
	private int totalCount = 0;
	/**
	 * True when the next successful response should replace the list rather than extend it. The
	 * success handler resets it after scrolling to the top.
	 */
	private boolean clear;
	/**
	 * Appended verbatim to every request URL. It stays empty until a filter broadcast supplies
	 * "filterArgs".
	 */
	private String queryArgs = "";
	/**
	 * Holds the ids of spProducts in the same order, because both lists are appended and cleared
	 * together. The detail screen uses it to move between products.
	 */
	private ArrayList<String> productsIdArrayList = new ArrayList<String>();
	private FilterReceiver filterReceiver;
	private ImageView noDataBgImg;
	
	private String url = "";
	private NetTools netTool;

	private NetTools.OnRequestResult onRequestResult;
	
	/**
	 * Raw list taken from GlobalApp.productLikesNum. Each entry is a HashMap with "productId" and
	 * "likesNum" keys.
	 */
	private ArrayList likesNum;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pricesactivity);
		
		//注册广播
		registerReceiver();
		imageLoader = new AsyncImageLoader(mContext);
		spProducts = new ArrayList<SPProducts>();
		netTool = new NetTools();
		iniRequestEvent();
		initListView();
	}

	private void iniRequestEvent() {
		onRequestResult = new NetTools.OnRequestResult() {
			@Override
			public void onSuccess(int requestcode, String respondStr) {
				// Refresh completion is signalled for every response, before the request code is
				// checked.
				price_list.onRefreshComplete();
				switch (requestcode) {
				case 100:
					Log.i("dm-price2", respondStr);
					HWDSAXParser parser = new HWDSAXParser();
					SPProductsList list = parser.parseGetSPProductsList(respondStr);
					if (clear) {
						spProducts.clear();
						productsIdArrayList.clear();
					}
					ArrayList<SPProducts> productList = (ArrayList<SPProducts>) list.getSpProductsList();
					for (int i = 0; i < productList.size(); i++) {
						productsIdArrayList.add(productList.get(i).getId());
					}
					spProducts.addAll(productList);
					// A count that is not numeric makes Integer.valueOf throw
					// NumberFormatException.
					totalCount = Integer.valueOf(list.getCount());
					if(spProducts.size() > 0){
						noDataBgImg.setVisibility(View.GONE);
					}else{
						noDataBgImg.setVisibility(View.VISIBLE);
						// Zeroing the shared timestamp makes the next onResume reload, because the
						// gap then exceeds ten minutes.
						globalClass.lastAccessTime_JBJ = 0;
					}
					price_list.setTotalCount(totalCount);
					adapter.notifyDataSetChanged();
					if (clear) {
						price_list.setSelection(0);
						clear = false;
					}
					stopProgressDialog();
					price_list.onLoadMoreComplete();
					break;
				}
			}
			@Override
			public void onTimeOut(int requestcode) {
				price_list.onRefreshComplete();
				switch (requestcode) {
				case 100:
					showToast(R.string.timeout);
					// Undoes the load-more increment so the next load-more asks for the same page
					// again. For example, page 3 timing out sets pageIndex back to 2, and the
					// retry requests 3. A refresh at 0 stays at 0.
					if (pageIndex > 0) {
						pageIndex--;
					}
					price_list.onLoadMoreComplete();
					stopProgressDialog();
					break;
				}
			}
			@Override
			public void onError(int requestcode, int code, String errStr) {
				price_list.onRefreshComplete();
				switch (requestcode) {
				case 100:
					switch (code) {
					case 0:
						showToast(R.string.server_error);
						break;
					default:
						globalClass.lastAccessTime_JBJ = 0;
						showToast(errStr);
						break;
					}
					break;
				}
				// Unlike the timeout path, this rollback and the completion calls run for any
				// request code.
				if (pageIndex > 0) {
					pageIndex--;
				}
				price_list.onLoadMoreComplete();
				stopProgressDialog();
			}
		};
		netTool.setOnRequestResult(onRequestResult);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UserTrace.Record(PriceActivity.this,UserTrace.EventType.PageLoad,"App:SP",globalClass.getUDID());
		long t = System.currentTimeMillis();
		// 600000 ms is ten minutes. The timestamp lives in globalClass and is updated before
		// loading, so quick returns to this screen do not reload.
		if(t - globalClass.lastAccessTime_JBJ > 600000){
			globalClass.lastAccessTime_JBJ = t;
			Log.v("info","enter loaddata");
			clear = true;
			pageIndex = 0;
			showProgressDialog();
			loadListData();
		}
		
		// Copies like counts changed elsewhere onto loaded products with the same id, using only
		// the first match. It then empties the shared list so each update is applied once. Updates
		// for products not yet loaded are dropped. The loop's local likesNum shadows the field.
		likesNum = GlobalApp.productLikesNum;
		if(likesNum.size() >0){
			for (int i = 0; i < likesNum.size(); i++) {
				HashMap<String,String> tempMap = (HashMap<String, String>) likesNum.get(i);
				String id = tempMap.get("productId");
				String likesNum = tempMap.get("likesNum");
				for (int j = 0; j < spProducts.size(); j++) {
					String did = spProducts.get(j).getId();
					if(did.equals(id)){
						spProducts.get(j).setCountOfLike(likesNum);
						break;
					}
				}
			}
			GlobalApp.productLikesNum.clear();
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 网络获取列表数据
	 */
	public void loadListData() {
		url = globalClass.getAppConfig().getInterFaceAddress()
				+ "&format=xml" + "&method=SP.products.get" + "&vid="
				+ globalClass.getUDID() + "&PageIndex="+pageIndex
				+ "&PageSize=" + pageSize
				+ queryArgs;
		url = addUrlUsernameParams(url);
		// The third argument, 0 here and 1 in loadListDataNow, is the only difference between the
		// two loaders. Its effect is decided inside NetTools.
		netTool.getFromUrl(100, url, 0,getApplicationContext());
	}
	
	public void loadListDataNow() {
		url = globalClass.getAppConfig().getInterFaceAddress()
				+ "&format=xml" + "&method=SP.products.get" + "&vid="
				+ globalClass.getUDID() + "&PageIndex="+pageIndex
				+ "&PageSize=" + pageSize
				+ queryArgs;
		url = addUrlUsernameParams(url);
		netTool.getFromUrl(100, url, 1,getApplicationContext());
	}

	/**
	 * 初始化listView以及事件监听
	 */
	private void initListView() {
		noDataBgImg = (ImageView) findViewById(R.id.img_nodata1);
		price_list = (CommonListView) findViewById(R.id.priceactivity_listview);
		price_list.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh restarts at page 0 and replaces the current items when the
				// response arrives.
				clear = true;
				pageIndex = 0;
				loadListDataNow();
			}
		});
		price_list.setOnLoadMoreListener(new CommonListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore(int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
				pageIndex++;
				loadListData();
			}
		});
		price_list.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// gestureDetector is public and stays null unless set from outside. Returning
				// false lets the list keep handling scrolling.
				if (gestureDetector != null) {
					gestureDetector.onTouchEvent(event);
				}
				return false;
			}
		});
		adapter = new ListViewAdapter();
		price_list.addHeader();
		price_list.setAdapter(adapter);

	}

	class ListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return spProducts.size();
		}

		@Override
		public Object getItem(int position) {
			return spProducts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates and caches child views only for new rows. Recycled rows reuse the
			// ViewHolder stored in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.priceacitivity_item, null);
				holder.goodsImg = (ImageView) convertView
						.findViewById(R.id.priceitem_goods_img);
				holder.likesNum = (TextView) convertView
						.findViewById(R.id.priceitem_goods_likesnum);
				holder.goodsName = (TextView) convertView
						.findViewById(R.id.priceitem_goods_name);
				holder.goodsPrice = (TextView) convertView
						.findViewById(R.id.priceitem_goods_price);
				holder.goodsOrg = (TextView) convertView
						.findViewById(R.id.priceitem_shopname);
				holder.goodsType = (ImageView) convertView
						.findViewById(R.id.priceitem_goods_type);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			SPProducts sp = spProducts.get(position);
			if (sp != null) {
				holder.goodsName.setText(sp.getName());
				holder.likesNum.setText("(" + sp.getCountOfLike() + ")");
				holder.goodsPrice.setText("￥" + sp.getCurrPrice());
				holder.goodsOrg.setText(sp.getOrg());
				String tempType = sp.getType();
				// Only "New" and "Sale" get an icon, compared case-insensitively. Resource 0
				// clears the icon, so a recycled row does not keep the previous product's badge.
				if(tempType.equalsIgnoreCase("New")){
					holder.goodsType.setImageResource(R.drawable.new_product_icon);
				}else if (tempType.equalsIgnoreCase("Sale")) {
					holder.goodsType.setImageResource(R.drawable.zk_product_icon);
				}else {
					holder.goodsType.setImageResource(0);
				}
				ArrayList<JoinPicture> picList = sp.getPicList();
				if (picList != null && picList.size() > 0) {
					String imageUrl = picList.get(0).getUrl();
					try {
						// The parsed sizes are discarded, so these calls affect nothing shown.
						Integer.parseInt(picList.get(0).getSize_h());
						Integer.parseInt(picList.get(0).getSize_w());
					} catch (NumberFormatException e) {
						// The size is not used here; a picture without one still shows.
					}
					if (imageUrl != null) {
						asynLoadImage(imageLoader, price_list, holder.goodsImg, imageUrl,
								R.drawable.default_product_icon);
					}
				}
			}

			// A new listener is attached on every bind so it captures the current position.
			// Returning true on ACTION_DOWN makes the row receive the later ACTION_UP. DOWN also
			// stores the raw Y in GlobalApp.OnTouchDownY.
			convertView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						Intent intent = new Intent(PriceActivity.this,
								ProductDetailActivity.class);
						intent.putExtra("productsId", spProducts.get(position).getId());// 商品id
						// position indexes productsIdArrayList as well, because that list mirrors
						// spProducts.
						intent.putStringArrayListExtra("productsIdArrayList", productsIdArrayList);
						intent.putExtra("position", position);// 商品所在的序号
						intent.putExtra("title", "惊爆商品");// 全局标题
						startActivity(intent);
						return false;
					} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
						GlobalApp.OnTouchDownY = event.getRawY();
						return true;
					} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
						return false;
					}

					return false;
				}
			});

			return convertView;
		}

	}
	
	public void registerReceiver() {
		// Reuses one receiver instance, so unRegisterReceiver removes the same object that was
		// registered.
		if(filterReceiver == null){
			filterReceiver = new FilterReceiver();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("filter.refresh.jbj");
		PriceActivity.this.registerAppReceiver(filterReceiver, filter);
	}

	public void unRegisterReceiver() {
		if (filterReceiver != null) {
			PriceActivity.this.unregisterReceiver(filterReceiver);
		}
	}

	@Override
	protected void onDestroy() {
		//取消广播注册
		unRegisterReceiver();
		super.onDestroy();
	}
	
	/**
	 * Holds a row's child views so getView avoids repeated findViewById calls on recycled rows.
	 */
	protected static class ViewHolder {
		ImageView goodsImg;
		TextView likesNum;
		TextView goodsName;
		TextView goodsPrice;
		TextView goodsOrg;
		ImageView goodsType;		//商品是否为新品或者促销
	}
	
	class FilterReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("filter.refresh.jbj")){
				// Replaces any earlier filter rather than adding to it, and restarts paging from
				// page 0 with a full list reset.
				queryArgs = intent.getExtras().getString("filterArgs");
				pageIndex = 0;
				clear = true;
				price_list.setDoneTvGone();
				showProgressDialog();
				// Only the URL building and the request call run on this thread. Results come back
				// through the NetTools callbacks.
				new Thread(new Runnable() {
					@Override
					public void run() {
						loadListData();
					}
				}).start();
				Log.v("info", "reveiver filter args:" + queryArgs);
			}
		}
	}

	/**
	 * 判断用户是否登录，及登陆的信息
	 */
	public String addUrlUsernameParams(final String myurl){
		String resultUrl = myurl;
		// Login parameters are added only when a member exists whose id is set and is not "-1".
		// Otherwise the URL is returned unchanged.
		if(GlobalApp.member != null){
			if(GlobalApp.member.getId() != null && !GlobalApp.member.getId().equalsIgnoreCase("-1")){
				String userName = GlobalApp.member.getUsername();
				String access_Token = GlobalApp.member.getAccess_Token();
				resultUrl = resultUrl + "&Username="+userName+"&Access_Token="+access_Token;
			}
		}
		return resultUrl;
	}
	
}
