/*
 * Shows the push messages stored in the local tblXMPPMsg table as a paged list, ten rows at a
 * time, newest key first, and lets the user delete one message or all of them. Rows are read on
 * worker threads and then handed to the main thread through the handler, which also switches
 * between the list and the empty-state image and closes the progress dialog. The IDs of unread
 * rows found while loading are kept until onStop, which sends them to the server in one
 * status-update request. The offset of the next page and the cached row count are both adjusted
 * when a message is deleted.
 */
package com.zs.joindoor.more;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zs.joindoor.HomeGroupActivity;
import com.zs.joindoor.R;
import com.zs.joindoor.common.BaseActivity;
import com.zs.joindoor.common.Constant;
import com.zs.joindoor.common.GlobalApp;
import com.zs.joindoor.common.NetTools;
import com.zs.joindoor.common.UserTrace;
import com.zs.joindoor.common.UserTrace.EventType;
import com.zs.joindoor.common.db.DataBaseHelper;
import com.zs.joindoor.model.XMPPMessage;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class MyMessageActivity extends BaseActivity {

	private ListView messageList;//List显示
	private Button back_btn;//返回上一个页面
	
	private View footerView;//页脚加载更多
	private ArrayList<XMPPMessage> dataList;//加载的XMPP消息
	private ArrayList<String> needUpdateMsgIDList;//需要更新已读状态到服务器的推送消息，退出页面时更新
	private TextView moreTextView;//加载更多
	private Button clear;//清空消息
	private ImageView noImageView;//如果没消息，则显示无消息图片。
	
	private ListViewAdapter listAdapter;//Adaper
	/**
	 * Static and set in onCreate; loadListData and delete open the database with it, and
	 * onBackPressed starts activities from it.
	 */
	private static Context mContext;
	
	private int pageIndex = 0;
	private final int pageSize = 10;
	/**
	 * Offset of the next page: the number of rows loaded so far, less any single rows deleted
	 * since.
	 */
	private int preListSize;
	/**
	 * Cached total row count; 0 means it is unknown, so the next loadListData queries it again.
	 */
	private int tableNums;//消息库总共消息数
	
	/**
	 * Every message first shows the list or the empty image from the current dataList size, then
	 * handles its own case, and always ends by closing the progress dialog. So the delayed timeout
	 * message from init closes a dialog that loading never closed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (dataList.size() != 0) {
				showClearBtn();
				messageList.setVisibility(View.VISIBLE);
				noImageView.setVisibility(View.INVISIBLE);
			} else {
				invisibleClearBtn();
				messageList.setVisibility(View.INVISIBLE);
				noImageView.setVisibility(View.VISIBLE);
			}
			if (msg.what == 1) {
				initView();
			} else if (msg.what == Constant.REFRESH_END) {
				listAdapter.notifyDataSetChanged();
				// With 25 stored rows, the footer stays on 加载更多 until three pages have brought
				// dataList to 25, and then switches to 加载完毕.
				if (dataList.size() >= tableNums) {
					moreTextView.setText("加载完毕");
					footerView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							showToast("加载完毕");
						}
					});
				}
			} else if (msg.what == Constant.DELETE_SUCCESS) {
				showToast("删除成功");
				// After a delete-all, tableNums is 0 and dataList is empty, so 0 >= 0 always turns
				// the footer into 加载完毕.
				if (dataList.size() >= tableNums) {
					moreTextView.setText("加载完毕");
					footerView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							showToast("加载完毕");
						}
					});
				}
				listAdapter.notifyDataSetChanged();
			} else if (msg.what == Constant.DELETE_FAILED) {
				showToast("删除失败");
			}else if(msg.what == Constant.TIME_OUT_MESSAGE){
				// 超时：只关闭进度框
			}
			stopProgressDialog();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mymessage);
		noImageView=(ImageView)findViewById(R.id.mymessage_no);
		mContext = this;
		init();
		// The dialog opened here is closed by the handler once the first page's message arrives,
		// or by the 30-second timeout message.
		showProgressDialog();
		dataList.clear();
		pageIndex = 0;
		preListSize = 0;
		//清除推送中消息的标记
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(2);
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Reads the first page off the main thread. Inside, the rows are posted to the
				// handler before message 1 is sent, so the handler's FIFO queue adds them to
				// dataList before initView runs.
				loadListData(0, pageSize);// 加载第一页数据
				handler.sendEmptyMessage(1);
			}
		}).start();
	}
	private void init() {
		setTopBarTitle("我的消息");
		//全局静态变量，未读消息为0.
		GlobalApp.NoReadMsgCount=0;
		globalClass.dbHelp = new DataBaseHelper();
		
		dataList = new ArrayList<XMPPMessage>();
		needUpdateMsgIDList = new ArrayList<String>();
		
		messageList = (ListView) findViewById(R.id.mymessage_listView);
		listAdapter = new ListViewAdapter();
		messageList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View itemView,int position, long id) {
				// Reads dataList by position, because the adapter's getItem always returns null.
				final XMPPMessage msg = dataList.get(position);
				if (msg != null) {
					if (msg.getType().equalsIgnoreCase("Notify")) {
						ImageView img = (ImageView) itemView.findViewById(R.id.iv_mymessageitem_ico);
					} else if (msg.getType().equalsIgnoreCase("WebMsg")) {
						// WebMsg rows open XmppWebMsgActivity and pass the whole message as the
						// serializable extra XmppMsg.
						Bundle bundle = new Bundle();
						bundle.putSerializable("XmppMsg", msg);
						Intent intent = new Intent();
						intent.putExtras(bundle);
						intent.setClass(MyMessageActivity.this,XmppWebMsgActivity.class);
						startActivity(intent);
					}
				}
			}
		});
		
		// Closes the progress dialog after 30 seconds, even if loading has not finished.
		Message msg = new Message();
		msg.what = Constant.TIME_OUT_MESSAGE;
		handler.sendMessageDelayed(msg, 30000);
	}
	
	@Override
	public void onDestroy() {
		globalClass.dbHelp.close();
		super.onDestroy();
	}

	private void showClearBtn() {
		Button clear = (Button) findViewById(R.id.new_top_right_btn);
		clear.setVisibility(View.VISIBLE);
		clear.setText("清空消息");
		clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				createDeleteAllDialog();
			}
		});
	}

	@Override
	protected void onStop() {
		//退出页面时，把已加载的未读消息的已读状态更新到服务器
		if(needUpdateMsgIDList.size()>0){
			NetTools netTool = new NetTools();
			netTool.setOnRequestResult(new NetTools.OnRequestResult() {
				@Override
				public void onTimeOut(int requestcode) {
				}

				@Override
				public void onSuccess(int requestcode, String respondStr) {
				}

				@Override
				public void onError(int requestcode, int errorCode, String errString) {
				}
			});
		    try {
			    	// The IDs and status go in the URL query, and the POST body is an empty
			    	// parameter list. The result callbacks are empty, and any exception is caught,
			    	// so super.onStop runs either way.
			    	String strUrl = globalClass.getAppConfig().getInterFaceAddress() + "&format=xml" + "&method=MyMsg.status.update";
					strUrl += "&MsgStatus=Open" + "&vid="+ globalClass.getUDID() ;
					// Username is added only for a member whose id is non-null and not "-1".
					if(GlobalApp.member != null && GlobalApp.member.getId()!=null && !GlobalApp.member.getId().equalsIgnoreCase("-1")){
						strUrl += "&Username=" + GlobalApp.member.getUsername() ;
					}
					String idParam = "";
					for(int i=0;i<needUpdateMsgIDList.size();i++){
						idParam += needUpdateMsgIDList.get(i);
						if(i != needUpdateMsgIDList.size()-1)
							idParam += ",";
					}
					strUrl += "&MsgIDs=" + idParam;
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					netTool.postToUrl(100, strUrl, params);
			} catch (Exception e) {
				
			}		    
		}
		super.onStop();
	}

	private void invisibleClearBtn() {
		Button clear = (Button) findViewById(R.id.new_top_right_btn);
		clear.setVisibility(View.INVISIBLE);
	}

	
	  @Override
	  public void onBackPressed() {	   
		 // When HomeGroupActivity is not open, it is started before this screen finishes, so Back
		 // returns to it instead of leaving the app.
		 if(HomeGroupActivity.isOpened){
			 finish();
		 }else{
			 Intent intent = new Intent();
			 intent.setClass(mContext, HomeGroupActivity.class);
			 mContext.startActivity(intent);
			 finish();
		 }
	     super.onBackPressed();
	  }

	@Override
	public void onResume() {
		super.onResume();
		//统计
		UserTrace.Record(MyMessageActivity.this, EventType.PageLoad, "App:More:MyMsg", globalClass.getUDID());
	}

	//if just one page data ,don't to show loading more
	public void initView() {
		// The footer is inflated and added once. Later calls only rebind its click handler while
		// rows remain, and then reset the adapter.
		if (footerView == null) {
			footerView = this.getLayoutInflater().inflate(R.layout.latestactivity_itemmore, null);//view more
			moreTextView = (TextView) footerView .findViewById(R.id.item_latest_more);
			if (dataList.size() >= tableNums) {
				moreTextView.setText("加载完毕");
				footerView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						showToast("加载完毕");
					}
				});
			} else {
				moreTextView.setText("加载更多");
				footerView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.v("info", "enter textview click");
						showProgressDialog();
						new Thread(new Runnable() {

							@Override
							public void run() {
								pageIndex = pageIndex + 1;
								Log.v("info", "pre:" + preListSize);
								Log.v("info", "to:" + (pageIndex + 1) * pageSize);
								// The offset is preListSize. With 10 rows loaded, this reads rows
								// 10 to 19 in descending key order.
								loadListData(preListSize, pageSize);
								handler.sendEmptyMessage(Constant.REFRESH_END);
							}
						}).start();
					}
				});
			}
			messageList.addFooterView(footerView);// add footer view
		} else if (dataList.size() < tableNums) {
			moreTextView.setText("加载更多");
			footerView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.v("info", "enter textview click");
					showProgressDialog();
					new Thread(new Runnable() {

						@Override
						public void run() {
							pageIndex = pageIndex + 1;
							loadListData(preListSize, (pageIndex + 1) * pageSize);
							handler.sendEmptyMessage(Constant.REFRESH_END);
						}
					}).start();
				}
			});
		}
		messageList.setAdapter(listAdapter);
	}

	/**
	 * Runs on worker threads and on the main thread. It opens and closes the shared helper itself,
	 * so callers must not hold it open.
	 */
	public void loadListData(int from, int countNums) {
		globalClass.dbHelp.open(mContext);

		if (tableNums == 0) {
			tableNums = globalClass.dbHelp.getTableNums("tblXMPPMsg");
			Log.v("info", "table count" + tableNums);
		}
		int to = countNums;
		// SQLite reads limit a,b as offset a and count b, so only the count is capped. With 4
		// stored rows, a request for 10 becomes limit 0,4.
		if (countNums > tableNums) {
			to = tableNums;
		}
		String sSql = "select * from tblXMPPMsg ORDER BY key DESC limit "+ from + "," + to + "";
		final ArrayList<XMPPMessage> rows = new ArrayList<XMPPMessage>();
		Cursor cs = globalClass.dbHelp.queryData(sSql, null);
		if (cs != null && cs.getCount() > 0) {
			if (cs.moveToFirst()) {// 移动到第一项
				do {// add your data
					XMPPMessage msg = new XMPPMessage();
					Log.v("info","msg port:"+ cs.getString(cs.getColumnIndex("FromPort")));
					msg.setFrom(cs.getString(cs.getColumnIndex("FromPort")));
					msg.setTime(cs.getString(cs.getColumnIndex("RecTime")));
					msg.setContent(cs.getString(cs.getColumnIndex("Content")));
					msg.setKey(cs.getInt(cs.getColumnIndex("key")));
					msg.setType(cs.getString(cs.getColumnIndex("Type")));
					msg.setTitle(cs.getString(cs.getColumnIndex("Title")));
					msg.setUrl(cs.getString(cs.getColumnIndex("Url")));
					msg.setRead(cs.getString(cs.getColumnIndex("Read")));
					msg.setMsgID(cs.getString(cs.getColumnIndex("MsgID")));
					Log.v("info", "key:"+ cs.getInt(cs.getColumnIndex("key")));
					rows.add(msg);
					// Rows whose Read column is "0" are queued for the server update sent in
					// onStop.
					if(msg.getRead().equalsIgnoreCase("0")){
						needUpdateMsgIDList.add(msg.getMsgID());
					}
				} while (cs.moveToNext());
			}
		}
		cs.close();
		globalClass.dbHelp.close();
		// The rows join the list on the main thread, where the adapter reads it. The next page
		// starts where this one ended, because the offset is the number of rows already loaded.
		handler.post(new Runnable() {
			public void run() {
				dataList.addAll(rows);
				preListSize = dataList.size();
			}
		});
	}

	/**
	 * Deletes by the row's key column and reports success only if at least one row was removed.
	 */
	public boolean delete(int key) {// delete one
		globalClass.dbHelp.open(mContext);
		int deleted = globalClass.dbHelp.deleteData("tblXMPPMsg", "key=?",new String[] { Integer.toString(key) });
		globalClass.dbHelp.close();
		return deleted > 0;
	}

	/**
	 * Deletes every row of tblXMPPMsg. The result is true only if the table was not already empty.
	 */
	public boolean deleteAll() {
		globalClass.dbHelp.open(mContext);
		int deleted = globalClass.dbHelp.deleteData("tblXMPPMsg", null, null);
		globalClass.dbHelp.close();
		return deleted > 0;
	}
	
	/**
	 * @Description 创建一个普通的dialog。
	 */
	public void createOrdinaryDialog(final int key,
			final int position) {
		AlertDialog dlg = new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("确定删除该消息吗？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// After a delete, both counters drop by one, so the next page
								// still starts at the right row. With 10 loaded out of 25,
								// deleting one gives preListSize 9 and tableNums 24, and the next
								// page reads from offset 9.
								if (delete(key)) {
									dataList.remove(position);
									tableNums--;
									preListSize--;
									handler.sendEmptyMessage(Constant.DELETE_SUCCESS);
								} else {
									handler.sendEmptyMessage(Constant.DELETE_FAILED);
								}
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).create();
		dlg.show();
	}

	public void createDeleteAllDialog() {
		AlertDialog dlg = new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("确定删除所有消息吗？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Deletes only when rows are shown. Setting tableNums to 0 forces
								// a fresh count on the next load.
								if (dataList.size() > 0) {
									deleteAll();
									dataList.clear();
									tableNums = 0;
									handler.sendEmptyMessage(Constant.DELETE_SUCCESS);
								} else {
									showToast(mContext,"当前的消息数量为0");
								}
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).create();
		dlg.show();
	}

	class ListViewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null and 0 because the click and delete code read dataList by position and
			// use the message key instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.mymessage_item,
						null);
				holder.icon = (ImageView) convertView.findViewById(R.id.iv_mymessageitem_ico);
				holder.title = (TextView) convertView.findViewById(R.id.my_message_item_tv1);
				holder.introduce = (TextView) convertView.findViewById(R.id.message_item_content_tv);
				holder.time = (TextView) convertView.findViewById(R.id.textView2);
				holder.deleteLayout=(RelativeLayout)convertView.findViewById(R.id.message_delete_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final XMPPMessage msg = dataList.get(position);

			if (msg != null) {
				// Drawing an unread row shows the unread icon and also marks that row as read in
				// the database. The database is opened and closed around the call on the main
				// thread.
				if (msg.getRead().equals("0")) {
					holder.icon.setImageResource(R.drawable.news_list_icon_notread);
					globalClass.dbHelp.open(mContext);
					globalClass.dbHelp.changeMsgReadState(msg);
					globalClass.dbHelp.close();
				} else {
					holder.icon.setImageResource(R.drawable.news_list_icon);
				}
				holder.title.setText(msg.getTitle());
				// Only Notify messages show their content inline; every other type shows a
				// tap-for-details hint.
				if (msg.getType().equalsIgnoreCase("Notify")) {
					holder.introduce.setText(msg.getContent());
				}else{
					holder.introduce.setText("点击查看详情。");
				}
				holder.time.setText(msg.getTime());
				//给删除布局设置onClick事件
				holder.deleteLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Captures this row's key and position. The dialog deletes by key and then
						// removes that position from dataList.
						createOrdinaryDialog(msg.getKey(), position);
						
					}
				});
			}
			return convertView;
		}
	}

	/**
	 * Holds one row's child views on the row view's tag, so recycled rows skip the findViewById
	 * lookups.
	 */
	protected static class ViewHolder {
		ImageView icon;// icon head
		TextView title;// message title
		TextView introduce;// message content
		TextView time;		
		RelativeLayout deleteLayout;
	}

}
