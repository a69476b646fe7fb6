/*
 * Shows a server-side list of activities in pages of seven rows, with a no-data image,
 * pull-to-refresh, load-more and filtering. Resuming, pulling, loading more and receiving a
 * "filter.refresh.hd" broadcast all send the same URL through NetTools with request code 100. That
 * URL is built from pageIndex, pageSize, queryArgs and, for a logged-in member, their credentials.
 * Replies arrive in onRequestResult, where the XML is parsed and either replaces or extends the
 * actives list, depending on the clear flag. Failures undo the page step and zero the shared
 * timestamp globalClass.lastAccessTime_HD, so the next onResume reloads from page 0.
 */
package com.zs.joindoor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.zs.joindoor.model.Active;
import com.zs.joindoor.model.ActiveList;
import com.zs.joindoor.model.JoinPicture;

import java.util.ArrayList;

public class CXActiveActivity extends BaseActivity {

	private ImageView nodataIv;

	private CommonListView act_list;

	public GestureDetector gestureDetector = null;

	/**
	 * Zero-based page to request. onLoadMore increments it, the failure handlers step it back, and
	 * refresh, filter and timed reloads reset it to 0.
	 */
	private int pageIndex = 0;
	private int pageSize = 7;

	private ListViewAdapter listAdapter;
	private ArrayList<Active> actives;// 每一条记录

	private AsyncImageLoader imageLoader;

	/**
	 * Set before every page-0 request and only reset to false on a successful reply, after the old
	 * rows have been dropped and the list scrolled to the top.
	 */
	private boolean clear;// 刷新列表前，先清除原有数据

	/**
	 * Appended unchanged to the end of every request URL. It stays empty until a filter broadcast
	 * replaces it.
	 */
	private String queryArgs = "";// 搜索标准

	///////////// 广播
	private FilterReceiver filterReceiver;

	private NetTools netTool;
	private NetTools.OnRequestResult onRequestResult;

	/**
	 * Message 1000 carries an ActiveList and applies it like onSuccess. Here, though, the no-data
	 * image depends on the server's total count rather than the merged list size. Message 1001
	 * reports an error text, or the generic server error when obj is null.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:
				if (msg.obj != null) {
					ActiveList result = (ActiveList) msg.obj;
					if (clear) {
						actives.clear();
						act_list.setDoneTvGone();
					}
					actives.addAll(result.getActiveList());
					// The count arrives as a string, so a non-numeric value makes Integer.valueOf
					// throw NumberFormatException.
					int totalCount = Integer.valueOf(result.getCount());
					if (totalCount == 0) {
						nodataIv.setVisibility(View.VISIBLE);
					} else {
						nodataIv.setVisibility(View.GONE);
					}
					act_list.setTotalCount(totalCount);
					listAdapter.notifyDataSetChanged();
					if (clear) {
						act_list.setSelection(0);
						clear = false;
					}
				}
				stopProgressDialog();
				break;
			case 1001:
				if (msg.obj != null) {
					showToast(msg.obj.toString());
				} else {
					showToast(R.string.server_error);
				}
				// With the timestamp at 0, nowTime minus 0 always exceeds ten minutes, so the next
				// onResume reloads the list.
				globalClass.lastAccessTime_HD = 0;
				act_list.onLoadMoreComplete();
				stopProgressDialog();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cx_active);
		imageLoader = new AsyncImageLoader(mContext);
		netTool = new NetTools();
		// 初始化
		iniRequestEvent();

		iniControl();

		registerReceiver();

	}

	@Override
	protected void onResume() {
		super.onResume();
		UserTrace.Record(this,UserTrace.EventType.PageLoad, "App:ActivityList",globalClass.getUDID());
		// 数据自动刷新
		listAdapter.notifyDataSetInvalidated();
		// 判断上次加载数据时间，若超过10分钟，则自动加载一次数据
		long nowTime = System.currentTimeMillis();
		Log.v("info", "onresume");
		// 10 * 60000 = 600000 ms. A resume five minutes after the last load skips the request,
		// while one eleven minutes later reloads page 0.
		if (nowTime - globalClass.lastAccessTime_HD > 10 * 60000) {
			// The timestamp is stored before the request is sent, so further resumes while it is
			// pending do not fire a second load.
			globalClass.lastAccessTime_HD = nowTime;

			Log.v("info", "enter loaddata");
			clear = true;
			pageIndex = 0;
			this.showProgressDialog();

			loadListData();
		}
	}

	private void iniRequestEvent() {
		onRequestResult = new NetTools.OnRequestResult() {

			@Override
			public void onSuccess(int requestcode, String respondStr) {
				// Runs for every reply to code 100, including load-more replies, so the
				// pull-to-refresh header is always closed.
				act_list.onRefreshComplete();
				switch (requestcode) {
				case 100:

					HWDSAXParser parser = new HWDSAXParser();
					ActiveList result = parser
							.parseGetActiveList(respondStr);
					
					// On a refresh, filter or timed reload the old rows are replaced; on load-more
					// the new page is appended.
					if (clear) {
						actives.clear();
					}
					actives.addAll(result.getActiveList());
					int totalCount = Integer.valueOf(result.getCount());
					// Uses the merged list size, so an empty later page does not show the no-data
					// image while earlier rows remain.
					if (actives.size() == 0) {
						nodataIv.setVisibility(View.VISIBLE);
					} else {
						nodataIv.setVisibility(View.GONE);
					}
					act_list.setTotalCount(totalCount);
					listAdapter.notifyDataSetChanged();
					if (clear) {
						act_list.setSelection(0);
						clear = false;
					}

					stopProgressDialog();
					act_list.onLoadMoreComplete();

					break;
				default:
					break;
				}
			}

			@Override
			public void onTimeOut(int requestcode) {
				act_list.onRefreshComplete();
				switch (requestcode) {
				case 100:
					showToast(R.string.timeout);

					// Undoes the increment from onLoadMore so the failed page is requested again
					// next time. The guard keeps the index from going below 0.
					if (pageIndex > 0) {
						pageIndex--;
					}
					act_list.onLoadMoreComplete();

					globalClass.lastAccessTime_HD = 0;
					stopProgressDialog();
					break;

				default:
					break;
				}
			}

			@Override
			public void onError(int requestcode, int errorcode, String errorStr) {
				act_list.onRefreshComplete();
				showToast(errorStr);
				if (pageIndex > 0) {
					pageIndex--;
				}
				act_list.onLoadMoreComplete();
				globalClass.lastAccessTime_HD = 0;
				stopProgressDialog();
			}
		};
		netTool.setOnRequestResult(onRequestResult);
	}

	private void iniControl() {
		nodataIv = (ImageView) findViewById(R.id.img_nodata);
		// List
		act_list = (CommonListView) findViewById(R.id.cxactivity_list);
		act_list.setOnLoadMoreListener(new CommonListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The page is advanced before the request is sent; onTimeOut and onError step it
				// back if the request fails.
				pageIndex++;
				loadListData();
			}
		});
		actives = new ArrayList<Active>();
		listAdapter = new ListViewAdapter();
		act_list.addHeader();
		act_list.setAdapter(listAdapter);
		// 监视下拉刷新的事件
		act_list.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				clear = true;
				pageIndex = 0;
				// Differs from loadListData only in passing 1 instead of 0 as the third argument
				// of getFromUrl.
				loadListDataNow();
			}
		});

		act_list.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(final View view, final MotionEvent event) {
				// gestureDetector is public and starts as null, so events are forwarded only once
				// something assigns it. Returning false leaves scrolling to the list.
				if (gestureDetector != null) {
					gestureDetector.onTouchEvent(event);
				}
				return false;
			}
		});
	}

	/**
	 * 广播过滤器
	 */
	public void registerReceiver() {
		filterReceiver = new FilterReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("filter.refresh.hd");
		// registerAppReceiver comes from BaseActivity; onDestroy removes the receiver again with
		// unregisterReceiver.
		registerAppReceiver(filterReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(filterReceiver);
		super.onDestroy();
	}

	private void loadListDataNow() {
		// For example, pageIndex 2 gives "...&PageIndex=2&PageSize=7" followed by queryArgs, then
		// the member credentials.
		String url = globalClass.getAppConfig().getInterFaceAddress()
				+ "&format=xml" + "&res=" + screen_pixels
				+ "&method=activities.get" + "&vid=" + globalClass.getUDID()
				+ "&PageIndex=" + pageIndex + "&PageSize=" + pageSize
				+ queryArgs;
		url = addUrlUsernameParams(url);
		netTool.getFromUrl(100, url, 1, this.getApplicationContext());
	}
	/**
	 * 加载列表数据
	 */
	public void loadListData() {
		String url = globalClass.getAppConfig().getInterFaceAddress()
				+ "&format=xml" + "&res=" + screen_pixels
				+ "&method=activities.get" + "&vid=" + globalClass.getUDID()
				+ "&PageIndex=" + pageIndex + "&PageSize=" + pageSize
				+ queryArgs;
		url = addUrlUsernameParams(url);
		netTool.getFromUrl(100, url, 0, this.getApplicationContext());
	}

	public String addUrlUsernameParams(String myurl) {
		// Credentials are added only when a member exists and its id is neither null nor "-1";
		// otherwise the URL is returned unchanged.
		if (GlobalApp.member != null && GlobalApp.member.getId() != null
				&& !GlobalApp.member.getId().equalsIgnoreCase("-1")) {
			String username = GlobalApp.member.getUsername();
			String token = GlobalApp.member.getAccess_Token();
			myurl += "&Username=" + username + "&Access_Token=" + token;
		}
		return myurl;
	}

	class FilterReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("filter.refresh.hd")) {
				// Replaces any earlier filter, restarts from page 0 and clears the list once the
				// reply arrives.
				queryArgs = intent.getExtras().getString("filterArgs");
				pageIndex = 0;
				clear = true;
				showProgressDialog();
				loadListData();
				Log.v("info", "reveiver filter args:" + queryArgs);
			}
		}
	}

	/**
	 * Caches a row's subviews in its tag, so findViewById runs only when a row is first inflated,
	 * not each time it is recycled.
	 */
	protected static class ViewHolder {
		ImageView icon;

		ImageView tag;
		TextView title;
		TextView time;
		TextView storeTv;

	}

	/**
	 * 列表自定义样式
	 */
	class ListViewAdapter extends BaseAdapter {

		public ListViewAdapter() {
		}

		@Override
		public int getCount() {
			return actives.size();
		}

		/**
		 * getView reads actives by position directly, so the adapter's item and id lookups are not
		 * used.
		 */
		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.latestactivity_item, null);

				holder.icon = (ImageView) convertView
						.findViewById(R.id.item_imageview);
				holder.tag = (ImageView) convertView
						.findViewById(R.id.item_state);
				holder.title = (TextView) convertView
						.findViewById(R.id.item_title);
				holder.time = (TextView) convertView.findViewById(R.id.item_time);
				holder.storeTv = (TextView) convertView
						.findViewById(R.id.item_store);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Recycled rows still show the previous image, so the placeholder is set before the
			// new picture is chosen.
			holder.icon.setImageResource(R.drawable.demo_active);

			final Active active = actives.get(position);
			if (active != null) {

				// 状态
				String status = active.getStatus();
				String startTime = active.getStartTime();
				String endTime = active.getEndTime();

				holder.time.setText(active.getEffectiveTime());

				if (status != null) {
					if (status.equalsIgnoreCase("ongoing")) {
						holder.tag.setImageResource(R.drawable.act_ing);
					} else if (status.equalsIgnoreCase("end")) {
						holder.tag.setImageResource(R.drawable.act_end);
					} else if (status.equalsIgnoreCase("Ready")) {
						holder.tag.setImageResource(R.drawable.act_will);
					}
				}
				// 标题
				String title = active.getTitle();
				holder.title.setText(title);

				// 机构
				holder.storeTv.setText(active.getOrg());

				ArrayList<JoinPicture> picList = active.getPicList();
				if (picList != null && picList.size() > 0) {
					String topurl = picList.get(0).getUrl();
					// Only the first picture is used. Its size strings must parse as integers, or
					// parseInt throws NumberFormatException.
					int top_h_pix = Integer.parseInt(picList.get(0)
							.getSize_h());
					int top_w_pix = Integer.parseInt(picList.get(0)
							.getSize_w());
					if (topurl != null) {

						// Keeps the aspect ratio. With screenWidth 720 and a 1440x900 image, rate
						// is 0.5 and the height becomes 450. Narrower images keep their own
						// height, and the row is always screenWidth wide.
						if (top_w_pix > screenWidth) {
							// 按比率缩放图片
							float rate = (float) screenWidth / top_w_pix;
							top_h_pix = (int) (top_h_pix * rate);
							top_w_pix = screenWidth;
						}

						RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
								screenWidth, top_h_pix);
						holder.icon.setLayoutParams(layoutParam);
						asynLoadImage(imageLoader, act_list, holder.icon,
								topurl, R.drawable.default_image);
						Log.v("lx", topurl);
					}
				} else {
					holder.icon.setImageResource(R.drawable.default_image);
				}

				// 跳转到详情页面
				convertView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent motionEvent) {
						if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
							Intent intent = new Intent();
							intent.setClass(CXActiveActivity.this,
									CXActiveDetailActivity.class);
							intent.putExtra("title", "活动列表");
							intent.putExtra("status",
									actives.get(position).getStatus());
							intent.putExtra("ActiveID",
									actives.get(position).getId());
							startActivity(intent);
							return false;// 不继续响应
						} else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
							// 列表项被按下时，记录y坐标位置
							GlobalApp.OnTouchDownY = motionEvent.getRawY();
							return true;
						}
						return false;// 不继续响应
					}
				});

			}
			return convertView;
		}
	}

}
