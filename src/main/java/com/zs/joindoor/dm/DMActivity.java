/*
 * Shows a paged list of products fetched as XML from a remote interface, with pull-to-refresh,
 * load-more and filtering by broadcast. onCreate registers the filter receiver, builds the single
 * network callback and sets up the list. onResume reloads from page 0 when more than ten minutes
 * have passed since the shared lastAccessTime_HB, then applies cached like counts. Every request
 * uses code 100, and its reply either appends the parsed page to dmProducts and
 * productsIdArrayList or, when the clear flag is set, first empties both. pageIndex is advanced
 * before a load-more request and stepped back on timeout or error.
 */
package com.zs.joindoor.dm;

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
import com.zs.joindoor.model.DMProducts;
import com.zs.joindoor.model.DMProductsList;
import com.zs.joindoor.model.JoinPicture;

import java.util.ArrayList;
import java.util.HashMap;

public class DMActivity extends BaseActivity {

	/**
	 * Rows shown by the adapter, in page order; productsIdArrayList keeps their ids in the same
	 * order and is handed to the detail screen.
	 */
	private ArrayList<DMProducts> dmProducts;

	private CommonListView listView;
	private ArrayList likesNum;
	private ListViewAdapter adapter;
	public GestureDetector gestureDetector = null;

	private ImageView noDataBgImg;

	/**
	 * Zero-based page number sent as PageIndex; with pageSize 6, pageIndex 2 is the third request
	 * of six items.
	 */
	private int pageIndex = 0;
	private int pageSize = 6;
	private int totalCount = 0;
	/**
	 * When true, the next successful reply replaces the list instead of appending to it and
	 * scrolls back to the top; the success callback then resets it to false.
	 */
	private boolean clear;
	/**
	 * Appended after PageSize on every request, so a filter set by the broadcast also applies to
	 * later load-more and refresh requests.
	 */
	private String queryArgs = "";
	private ArrayList<String> productsIdArrayList = new ArrayList<String>();
	private String url = "";
	private FilterReceiver filterReceiver;
	private AsyncImageLoader imageLoader;

	private NetTools netTool;
	private NetTools.OnRequestResult onRequestResult;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dmactivity);

		registerReceiver();
		imageLoader = new AsyncImageLoader(mContext);
		dmProducts = new ArrayList<DMProducts>();
		netTool = new NetTools();

		// The callback is set here, before onResume or any list listener can start a request
		// through netTool.
		iniRequestEvent();

		initListView();
	}

	private void iniRequestEvent() {

		onRequestResult = new NetTools.OnRequestResult() {

			// 接收成功
			@Override
			public void onSuccess(int requestcode, String respondStr) {
				
				// The refresh indicator is stopped before the request code is checked, so this
				// runs for every reply.
				listView.onRefreshComplete();
				switch (requestcode) {

				case 100:

					Log.i("dm-price", respondStr);
					HWDSAXParser parser = new HWDSAXParser();
					DMProductsList list = parser
							.parseGetDMProductsList(respondStr);

					if (clear) {
						dmProducts.clear();
						productsIdArrayList.clear();
					}
					
					ArrayList<DMProducts> productList = (ArrayList<DMProducts>) list
							.getDmProductsList();
					for (int i = 0; i < productList.size(); i++) {
						productsIdArrayList.add(productList.get(i).getId());
					}

					dmProducts.addAll(productList);

					// Integer.valueOf throws NumberFormatException if the count text is not
					// numeric. A count of 0 shows the empty-state image and zeroes
					// lastAccessTime_HB, so the next onResume reloads.
					totalCount = Integer.valueOf(list.getCount());
					if(totalCount>0){
						noDataBgImg.setVisibility(View.GONE);
					}
					else{
						noDataBgImg.setVisibility(View.VISIBLE);
						globalClass.lastAccessTime_HB = 0;
					}
					listView.setTotalCount(totalCount);

					adapter.notifyDataSetChanged();

					if (clear) {
						listView.setSelection(0);
						clear = false;
					}

					stopProgressDialog();
					listView.onLoadMoreComplete();
					break;

				}
			}

			// 数据获取超时
			@Override
			public void onTimeOut(int requestcode) {
				listView.onRefreshComplete();
				switch (requestcode) {
				case 100:
					showToast(R.string.timeout);
					// Undoes the increment made in onLoadMore, so the next load-more asks for the
					// same page again; page 0 is left as it is.
					if (pageIndex > 0)
						pageIndex = pageIndex - 1;
					listView.onLoadMoreComplete();
					stopProgressDialog();
					break;

				}
			}

			// 请求错误回调
			@Override
			public void onError(int requestcode, int code, String errStr) {
				listView.onRefreshComplete();
				if (pageIndex > 0)
					pageIndex = pageIndex - 1;
				listView.onLoadMoreComplete();
				// Unlike onTimeOut, this runs for any request code and also zeroes
				// lastAccessTime_HB, which forces a reload on the next onResume.
				globalClass.lastAccessTime_HB = 0;
				stopProgressDialog();
			}

		};

		netTool.setOnRequestResult(onRequestResult);

	}

	@Override
	protected void onResume() {
		super.onResume();
		UserTrace.Record(this, UserTrace.EventType.PageLoad,
				"App:DM", globalClass.getUDID());
		
		//如果返回的时间和当前时间差大于指定时间，则重新加载数据。
		long t = System.currentTimeMillis();
		// 600000 ms is ten minutes; a lastAccessTime_HB of 0, as set by the callbacks, always
		// passes this test.
		if (t - globalClass.lastAccessTime_HB > 600000L){
			globalClass.lastAccessTime_HB = t;
			Log.v("info", "enter loaddata");
			clear = true;
			pageIndex = 0;
			showProgressDialog();
			loadListData();
		}
		
		//根据cache中的likes数量更新
		likesNum =  GlobalApp.productLikesNum;
		// Each cached entry is a map with productId and likesNum keys; only the first row with a
		// matching id gets the new count. The cache is cleared afterwards so each count is applied
		// once.
		if(likesNum.size() >0){
			for(int i=0;i< likesNum.size();i++){
				HashMap<String,String> tempMap = (HashMap<String,String>)likesNum.get(i);
				String id = tempMap.get("productId");
				String likesNum = tempMap.get("likesNum");
				for(int j=0;j<dmProducts.size();j++){
					String tempid = dmProducts.get(j).getId();
					if(tempid.equals(id)){
						dmProducts.get(j).setCountOfLike(likesNum);
						break;
					}
				}	
			}
					
			GlobalApp.productLikesNum.clear();
			adapter.notifyDataSetChanged();
		}
	}

	//加载商品List
	public void loadListData() {

		// With pageIndex 1 and no filter, the query ends in "&PageIndex=1&PageSize=6".
		url = globalClass.getAppConfig().getInterFaceAddress()
				+ "&format=xml&method=DM.products.get" + "&vid="
				+ globalClass.getUDID() + "&PageIndex=" + pageIndex
				+ "&PageSize=" + pageSize + queryArgs;
		
		url = addUrlUsernameParams(url);
		netTool.getFromUrl(100, url, 0,
				getApplicationContext());
	}

	//加载商品List -- 刷新时用
	public void loadListDataNow() {

		url = globalClass.getAppConfig().getInterFaceAddress()
				+ "&format=xml&method=DM.products.get" + "&vid="
				+ globalClass.getUDID() + "&PageIndex=" + pageIndex
				+ "&PageSize=" + pageSize + queryArgs;
		url = addUrlUsernameParams(url);
		// The only difference from loadListData is the third argument, 1 instead of 0;
		// pull-to-refresh uses this variant.
		netTool.getFromUrl(100, url, 1,
				getApplicationContext());
	}

	private void initListView() {
		noDataBgImg = (ImageView) findViewById(R.id.img_nodata);
		listView = (CommonListView) findViewById(R.id.dmactivity_listview);

		listView.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A refresh restarts at page 0 with clear set, so the reply replaces the whole
				// list.
				clear = true;
				pageIndex = 0;
				loadListDataNow();
			}
		});

		listView.setOnLoadMoreListener(new CommonListView.OnLoadMoreListener() {
			public void onLoadMore(int firstVisibleItem,int visibleItemCount,int totalItemCount) {
				// The page is advanced before the request; onTimeOut and onError step it back if
				// the request fails.
				pageIndex = pageIndex + 1;
				loadListData();
			}
		});

		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (gestureDetector != null) {
					gestureDetector.onTouchEvent(event);
				}
				// Returning false leaves the event to the list's own scrolling and row handling;
				// the gesture detector only observes it.
				return false;
			}

		});

		adapter = new ListViewAdapter();
		listView.addHeader();
		listView.setAdapter(adapter);
	}

	public void registerReceiver() {
		if (filterReceiver == null) {
			filterReceiver = new FilterReceiver();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("filter.refresh.hb");
		registerAppReceiver(filterReceiver, filter);
	}

	public void unRegisterReceiver() {
		if (filterReceiver != null) {
			unregisterReceiver(filterReceiver);
		}
	}

	@Override
	protected void onDestroy() {
		unRegisterReceiver();
		super.onDestroy();
	}

	public String addUrlUsernameParams(String url) {
		// Credentials are added only for a logged-in member whose id is not "-1"; otherwise the
		// URL is returned as it is.
		if (GlobalApp.member != null && GlobalApp.member.getId() != null
				&& !GlobalApp.member.getId().equalsIgnoreCase("-1")) {
			String userName = GlobalApp.member.getUsername();
			String access_Token = GlobalApp.member.getAccess_Token();
			url += "&Username=" + userName + "&Access_Token=" + access_Token;
		}
		return url;
	}
	
	class FilterReceiver extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("filter.refresh.hb")) {
				// 筛选
				queryArgs = intent.getExtras().getString("filterArgs");
				pageIndex = 0;
				clear = true;
				showProgressDialog();
				// The request is started from a new thread, and its reply still arrives through
				// onRequestResult.
				Thread loadThread = new Thread(new Runnable() {
					public void run() {
						loadListData();
					}
				});
				loadThread.start();
				Log.v("info", "reveiver filter args:" + queryArgs);
			}
		}

	}

	class ListViewAdapter extends BaseAdapter {

		public int getCount() {
			// Returns 0 while the list is null, so the adapter can be queried before any data
			// exists.
			return dmProducts == null ? 0 : dmProducts.size();
		}

		public Object getItem(int position) {
			return dmProducts.get(position);
		}

		public long getItemId(int position) {
			// Row ids are positions, not product ids.
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Log.i("position", "position ===" + position);
			ViewHolder holder;
			// Rows are recycled: a new row inflates the layout and stores its five child views in
			// a ViewHolder tag, and a reused row reads them back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.dmacitivity_item, null);
				holder.goodsImg = (ImageView) convertView.findViewById(R.id.dmitem_goods_img);
				holder.likesNum = (TextView) convertView.findViewById(R.id.dmitem_goods_likesnum);
				holder.goodsName = (TextView) convertView.findViewById(R.id.dmitem_goods_name);
				holder.goodsPrice = (TextView) convertView.findViewById(R.id.dmitem_goods_price);
				holder.goodsType = (ImageView) convertView.findViewById(R.id.dmitem_goods_type);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// set listView content
			DMProducts dm = dmProducts.get(position);
			if (dm != null) {
				
				holder.goodsName.setText(dm.getName());
				holder.likesNum.setText("("+dm.getCountOfLike()+")");
				holder.goodsPrice.setText("￥"+dm.getCurrPrice());
				//商品标示
				String tempType = dm.getType();
				// "New" and "Sale" are matched ignoring case; any other type sets resource 0,
				// which clears the badge so a recycled row does not keep the previous one.
				if(tempType.equalsIgnoreCase("New")){
					//set new image
					holder.goodsType.setImageResource(R.drawable.new_product_icon);
				}
				else if(tempType.equalsIgnoreCase("Sale")){
					//set sale image
					holder.goodsType.setImageResource(R.drawable.zk_product_icon);
				}
				else{
					holder.goodsType.setImageResource(0);
				}

				//处理图片
				ArrayList<JoinPicture> picList = dm.getPicList();
				// Only the first picture is shown; a product with no pictures gets the default
				// icon.
				if (picList != null && picList.size() >0) {
					
					String imageUrl = picList.get(0).getUrl();
					try {
						Integer h = Integer.parseInt(picList.get(0).getSize_h());
						Integer w = Integer.parseInt(picList.get(0).getSize_w());
					} catch (NumberFormatException e) {
						// The size is not used here; a picture without one still shows.
					}
					
					// A null URL skips the load.
					if (imageUrl != null){
						asynLoadImage(imageLoader, listView, holder.goodsImg,
								imageUrl, R.drawable.default_product_icon);
					}
				} else {
					holder.goodsImg.setImageResource(R.drawable.default_product_icon);
				}
			}

			// Final copy of the position for the touch listener below.
			final int pos = position;

			// 跳转到详细页面
			convertView.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					
					// ACTION_DOWN stores the raw Y in GlobalApp.OnTouchDownY and returns true so
					// the row keeps receiving the gesture. ACTION_UP opens the detail screen with
					// the product id, the full id list and the position, then returns false. Any
					// other action returns false.
					boolean flag = true;
					if (event.getAction() == MotionEvent.ACTION_UP) {
						Intent intent = new Intent(DMActivity.this,
								ProductDetailActivity.class);
						intent.putExtra("productsId",
								dmProducts.get(pos).getId());
						intent.putStringArrayListExtra("productsIdArrayList",
								productsIdArrayList);
						intent.putExtra("position", pos);
						intent.putExtra("title", "DM商品");
						startActivity(intent);

						flag = false;
					} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
						GlobalApp.OnTouchDownY = event.getRawY();
					} else {
						flag = false;
					}
					return flag;
				}
			});

			return convertView;
		}

	}

	/**
	 * Caches the row's child views so getView looks each one up only when the row is first
	 * inflated.
	 */
	protected static class ViewHolder {
		ImageView goodsImg;
		TextView likesNum;
		TextView goodsName;
		ImageView goodsType;
		TextView goodsPrice;
	}
	
	
}
