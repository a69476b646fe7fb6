/*
 * Shows the purchase list stored in the local tblShopCart table and lets the user add, delete and
 * tick items. showBuyList posts a load to the main-thread handler. getShopCartGoodsList refills
 * the shared scgList field and returns a status code, which the handler turns into either the list
 * view or the empty-message view. BuyListAdapter reads scgList directly, so every reload replaces
 * the list, and a notifyDataSetChanged or re-attach makes the rows show it. Row views carry the
 * goods Id in tags, which onBtnClick reads to delete a row or flip its selection status in the
 * database.
 */
package com.zs.joindoor.more;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zs.joindoor.R;
import com.zs.joindoor.common.BaseActivity;
import com.zs.joindoor.common.Constant;
import com.zs.joindoor.common.UserTrace;
import com.zs.joindoor.model.ShopCartGoods;

import java.util.ArrayList;
import java.util.List;

public class BuyListActivity extends BaseActivity {

	private RelativeLayout rl_buylist_title_layout = null;
	private LinearLayout ll_buylist_center_layout = null;
	private LinearLayout ll_buylist_msg_layout = null;

	private ListView lv_buylist = null;
	private Button btn_buylist_add = null;
	private Button btn_buylist_none_add = null;
	private Button top_right_btn = null;

	private AddToBuyListDialog addBuyListDialog;

	/**
	 * Set by the top-right edit button; each row bind reads it to show or hide that row's delete
	 * icon.
	 */
	private boolean isShowDelete = false;
	/**
	 * Each row bind appends its delete or select tag string here, so scrolling and rebinding add
	 * repeats of the same tag.
	 */
	private List<String> deleteStrIdList = new ArrayList<String>();
	private List<String> selectStrIdList = new ArrayList<String>();

	/**
	 * Status codes passed as Message.what from getShopCartGoodsList to showBuyListHandler; they
	 * differ from Constant.TIME_OUT_MESSAGE, which is why the timeout lands in the default case.
	 */
	private final static int GET_BUY_LIST_FAILED = -1;
	private final static int GET_BUY_LIST_SUCCESS = 0;
	private final static int GET_BUY_LIST_NULL = 1;

	/**
	 * Replaced with a fresh list on every getShopCartGoodsList call and read by position in the
	 * adapter; onDestroy sets it to null.
	 */
	private List<ShopCartGoods> scgList = null;

	private BuyListAdapter buyListAdapter = null;
	private Intent intent = null;
	private Context mContext = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buylist);
		// Views are looked up before initData, because the load's handler sets their visibility
		// and initEvent attaches listeners to them.
		initControl();
		initData();
		initEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		UserTrace.Record(this,UserTrace.EventType.PageLoad, "App:More:ShoppingList",globalClass.getUDID());
	}

	private void initControl() {
		mContext = this;
		setTopBarTitle("采购清单");

		rl_buylist_title_layout = (RelativeLayout) findViewById(R.id.rl_buylist_title_layout);
		ll_buylist_center_layout = (LinearLayout) findViewById(R.id.ll_buylist_center_layout);
		ll_buylist_msg_layout = (LinearLayout) findViewById(R.id.ll_buylist_msg_layout);

		lv_buylist = (ListView) findViewById(R.id.lv_buylist);
		btn_buylist_add = (Button) findViewById(R.id.btn_buylist_add);
		btn_buylist_none_add = (Button) findViewById(R.id.btn_buylist_none_add);
		top_right_btn = (Button) findViewById(R.id.new_top_right_btn);
		// The button's text doubles as the edit-mode flag: onBtnClick compares it with 编辑 to
		// decide which way to toggle.
		top_right_btn.setText("编辑");
	}

	private void initData() {
		intent = getIntent();
		if (intent == null) {
			intent = new Intent();
		}

		// The adapter is created once and reused; it is attached to the ListView only after a
		// successful load.
		buyListAdapter = new BuyListAdapter();
		showBuyList();
	}

	private void initEvent() {
		top_right_btn.setOnClickListener(onBtnClick);
		btn_buylist_add.setOnClickListener(onBtnClick);
		btn_buylist_none_add.setOnClickListener(onBtnClick);
	}

	/**
	 * Shows the progress dialog and loads on the main thread's next turn, as the delete and the
	 * tick do, because the attached adapter reads scgList. The delayed what=400 message falls
	 * into the handler's default case after 30 s (1000 * 30 = 30000 ms), which still closes the
	 * database and stops the progress dialog; a result drops it.
	 */
	private void showBuyList() {
		showProgressDialog();
		Message msg = new Message();
		msg.what = Constant.TIME_OUT_MESSAGE;
		showBuyListHandler.sendMessageDelayed(msg, 1000 * 30);
		try {
			showBuyListHandler.post(showBuyListRunnable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Runnable showBuyListRunnable = new Runnable() {
		public void run() {
			// The Handler was created on the main thread, so this runs there too, and the query
			// result reaches handleMessage as a later message rather than as a direct call.
			showBuyListHandler.sendEmptyMessage(getShopCartGoodsList());
		}
	};

	private Handler showBuyListHandler = new Handler() {
		public void handleMessage(Message msg) {
			showBuyListHandler.removeMessages(Constant.TIME_OUT_MESSAGE);
			switch (msg.what) {
			// A non-empty list shows the edit button and the title row, hides the empty message
			// and attaches the adapter.
			case GET_BUY_LIST_SUCCESS:
				top_right_btn.setVisibility(View.VISIBLE);
				rl_buylist_title_layout.setVisibility(View.VISIBLE);
				ll_buylist_msg_layout.setVisibility(View.GONE);
				buildBuyList();
				break;
			case GET_BUY_LIST_FAILED:
			case GET_BUY_LIST_NULL:
				// INVISIBLE hides the edit button but keeps its space in the top bar; no edit mode
				// is offered for an empty or unreadable list.
				top_right_btn.setVisibility(View.INVISIBLE);
				rl_buylist_title_layout.setVisibility(View.GONE);
				ll_buylist_msg_layout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}

			// Closes the connection that getShopCartGoodsList opened.
			globalClass.dbHelp.close();
			stopProgressDialog();
		}
	};

	private int getShopCartGoodsList() {

		// Left open on return; in the showBuyList path the handler closes it.
		globalClass.dbHelp.open(mContext);

		// A new list object each time, so the adapter, which reads the field, sees only this
		// query's rows.
		scgList = new ArrayList<ShopCartGoods>();

		// Rows with Status 1 are left out, and higher Ids come first.
		String sql = "select * from tblShopCart where Status <> 1 ORDER BY Id DESC";
		Cursor cursor = null;

		try {
			cursor = globalClass.dbHelp.queryData(sql, null);
			// moveToFirst plus a count-bounded loop visits each row once; an empty cursor gives
			// zero iterations and GET_BUY_LIST_NULL.
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				ShopCartGoods goods = new ShopCartGoods();

				goods.setId(cursor.getInt(cursor.getColumnIndex("Id")));
				// A stored text value "null" is turned into an empty string for both GoodsId and
				// GoodsName.
				goods.setGoodsId(cursor.getString(
						cursor.getColumnIndex("GoodsId")).equals("null") ? ""
						: cursor.getString(cursor.getColumnIndex("GoodsId")));
				goods.setGoodsName(cursor.getString(cursor
						.getColumnIndex("GoodsName")).equals("null") ? ""
						: cursor.getString(cursor.getColumnIndex("GoodsName")));
				goods.setStatus(cursor.getInt(cursor.getColumnIndex("Status")));
				goods.setSelectStatus(cursor.getInt(cursor
						.getColumnIndex("SelectStatus")));

				scgList.add(goods);

				cursor.moveToNext();
			}

			// One or more rows gives GET_BUY_LIST_SUCCESS and zero rows gives GET_BUY_LIST_NULL.
			// Any exception in the query or the reads gives GET_BUY_LIST_FAILED, and rows read so
			// far stay in scgList.
			return scgList != null && scgList.size() >= 1 ? GET_BUY_LIST_SUCCESS
					: GET_BUY_LIST_NULL;

		} catch (Exception ex) {
			ex.printStackTrace();

			return GET_BUY_LIST_FAILED;
		} finally {
			// The cursor is closed on every exit, including the returns from inside the try block.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	private void buildBuyList() {
		// Re-attaching the adapter makes the ListView rebuild its rows from the current scgList.
		lv_buylist.setAdapter(buyListAdapter);
	}

	private class BuyListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Counts and positions come straight from scgList, so it must not be null while the
			// list is on screen.
			return scgList.size();
		}

		@Override
		public Object getItem(int position) {
			return scgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The list position serves as the item id; the goods Id is carried in view tags
			// instead.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final ViewHolderHubs holder;

			if (convertView == null) {

				convertView = getLayoutInflater().inflate(R.layout.buylist_item,
						null);

				holder = new ViewHolderHubs();

				holder.ll_buylistitem_layout = (LinearLayout) convertView
						.findViewById(R.id.ll_buylistitem_layout);
				holder.ll_buylistitem_select_layout = (LinearLayout) convertView
						.findViewById(R.id.ll_buylistitem_select_layout);
				holder.iv_buylistitem_delete = (ImageView) convertView
						.findViewById(R.id.iv_buylistitem_delete);
				holder.tv_buylistitem_goods_name = (TextView) convertView
						.findViewById(R.id.tv_buylistitem_goods_name);
				holder.iv_buylistitem_select = (ImageView) convertView
						.findViewById(R.id.iv_buylistitem_select);

				// The holder is stored under a keyed tag, which leaves the child views' plain tags
				// free for the string ids that findViewWithTag searches.
				convertView.setTag(R.id.tag_listview_id, holder);
			} else {
				holder = (ViewHolderHubs) convertView
						.getTag(R.id.tag_listview_id);
			}

			ShopCartGoods currSp = scgList.get(position);

			if (currSp != null) {
				int id = currSp.getId();
				String gName = currSp.getGoodsName();
				int selectStatus = currSp.getSelectStatus();

				holder.ll_buylistitem_layout.setOnClickListener(onBtnClick);
				// Each clickable view gets two tags: a string such as "ll_buylistitem_layout_42"
				// for goods Id 42, and the integer Id under tag_buylist_id, which onBtnClick
				// reads.
				holder.ll_buylistitem_layout.setTag("ll_buylistitem_layout_"
						+ Integer.toString(id));
				holder.ll_buylistitem_layout.setTag(R.id.tag_buylist_id, id);

				// 商品名称
				holder.tv_buylistitem_goods_name.setText(gName);

				// 删除
				holder.iv_buylistitem_delete.setOnClickListener(onBtnClick);
				// INVISIBLE rather than GONE keeps the row layout the same in and out of edit
				// mode.
				holder.iv_buylistitem_delete
				.setVisibility(isShowDelete ? View.VISIBLE
						: View.INVISIBLE);

				String deleteTagId = "iv_buylistitem_delete_"
						+ Integer.toString(id);
				holder.iv_buylistitem_delete.setTag(deleteTagId);
				holder.iv_buylistitem_delete.setTag(R.id.tag_buylist_id, id);

				deleteStrIdList.add(deleteTagId);

				// 选择区域
				holder.ll_buylistitem_select_layout
				.setOnClickListener(onBtnClick);
				holder.ll_buylistitem_select_layout
				.setTag("ll_buylistitem_select_layout_"
						+ Integer.toString(id));
				holder.ll_buylistitem_select_layout.setTag(
						R.id.tag_buylist_id, id);

				// 选中状态
				String selectTagId = "iv_buylistitem_select_"
						+ Integer.toString(id);
				// For Id 42 the tag is "iv_buylistitem_select_42"; the select case finds the icon
				// by this tag and reads its current status from tag_buylist_selectstatus_id.
				holder.iv_buylistitem_select.setTag(selectTagId);
				holder.iv_buylistitem_select.setTag(
						R.id.tag_buylist_selectstatus_id, selectStatus);
				holder.iv_buylistitem_select.setTag(R.id.tag_buylist_id, id);
				// SelectStatus 1 shows the ticked drawable; any other value shows the unticked
				// one.
				holder.iv_buylistitem_select
				.setBackgroundResource(selectStatus == 1 ? R.drawable.mystores_select_true
						: R.drawable.mystores_select_false02);
				holder.iv_buylistitem_select.setOnClickListener(onBtnClick);

				selectStrIdList.add(selectTagId);
			}

			return convertView;
		}

	}

	/**
	 * Holds the child views of one recycled row so that getView skips findViewById when a row is
	 * reused.
	 */
	protected static class ViewHolderHubs {
		LinearLayout ll_buylistitem_layout;
		LinearLayout ll_buylistitem_select_layout;
		ImageView iv_buylistitem_delete;
		TextView tv_buylistitem_goods_name;
		ImageView iv_buylistitem_select;
	}

	private View.OnClickListener onBtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dispatches on view id, so one listener serves the top button, both add buttons and
			// every row's views; ids without a case fall to default and do nothing.
			switch (v.getId()) {
			// 编辑
			case R.id.new_top_right_btn:
				Button but = (Button) v;
				// The mode is read from the button text: 编辑 enters delete mode and shows 取消, and
				// any other text leaves it. notifyDataSetChanged rebinds the rows so each reads
				// the new isShowDelete.
				if (but.getText().toString().equals("编辑")) {
					but.setText("取消");
					isShowDelete = true;

				} else {
					but.setText("编辑");
					isShowDelete = false;

				}

				buyListAdapter.notifyDataSetChanged();

				break;
				// 添加
			case R.id.btn_buylist_none_add:
				// The dialog reports back through refreshBuyList: status 0 reloads the list, and
				// the dialog is dismissed for every status.
				addBuyListDialog = new AddToBuyListDialog(
						BuyListActivity.this.mContext, globalClass,
						new AddToBuyListDialog.ProcessAddBuyListInterface() {
							@Override
							public void refreshBuyList(int status) {
								switch (status) {
								case 0:// 刷新采购清单
									showBuyList();
									break;
								default:
									break;
								}

								addBuyListDialog.dismiss();
							}
						});
				addBuyListDialog.show();
				break;
			case R.id.btn_buylist_add:
				addBuyListDialog = new AddToBuyListDialog(
						BuyListActivity.this.mContext, globalClass,
						new AddToBuyListDialog.ProcessAddBuyListInterface() {
							@Override
							public void refreshBuyList(int status) {
								switch (status) {
								case 0:// 刷新采购清单
									showBuyList();
									break;
								default:
									break;
								}

								// Unlike the empty-list add button, this callback also puts the
								// edit button text back to 编辑.
								top_right_btn.setText("编辑");

								addBuyListDialog.dismiss();
							}
						});
				addBuyListDialog.show();
				break;
				// 删除
			case R.id.iv_buylistitem_delete:

				// Captured in a final local so the dialog's listener can read the clicked icon's
				// Id tag after this method returns.
				final View tempV=v;
				new AlertDialog.Builder(BuyListActivity.this)
				.setTitle("提示")
				.setMessage(
						"您确认删除商品吗?")
						.setPositiveButton(
								"确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										int scId = (Integer) tempV
												.getTag(R.id.tag_buylist_id);
										// The delete runs synchronously on the main thread, with
										// the connection opened and closed around it.
										globalClass.dbHelp.open(mContext);
										boolean isDelete = globalClass.dbHelp
												.deleteShopCartGoods(scId);
										globalClass.dbHelp.close();

										if (isDelete) {
											// Refills scgList directly, without the progress
											// dialog. A remaining row needs only a rebind, while
											// an emptied list goes through showBuyList so the
											// handler swaps in the empty-message view and hides
											// the edit button.
											getShopCartGoodsList();

											if (scgList != null
													&& scgList.size() > 0) {
												buyListAdapter
												.notifyDataSetChanged();
											} else {
												top_right_btn
												.setText("编辑");
												showBuyList();
											}
										} else {
											showToast("删除当前商品失败");
										}
									}
								})
								.setNegativeButton(
										"取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).create().show();

				break;
				// 选中
			case R.id.iv_buylistitem_select:
				// The Id comes from the tapped view's tag, and the icon is then looked up again by
				// its string tag inside the ListView.
				final int ssId = (Integer) v
						.getTag(R.id.tag_buylist_id);
				final String selectTagIds = "iv_buylistitem_select_"
						+ Integer.toString(ssId);
				ImageView selectIcon = (ImageView) lv_buylist
						.findViewWithTag(selectTagIds);
				int status = (Integer) selectIcon
						.getTag(R.id.tag_buylist_selectstatus_id);

				if (selectIcon != null) {
					selectIcon.setBackgroundResource(status == 1 ? R.drawable.mystores_select_false02
							: R.drawable.mystores_select_true);
				}

				// 1 becomes 0, and 0 or any other value becomes 1. The drawable is flipped first,
				// then the new status is written and the list reloaded, so the rebind shows the
				// stored value.
				final int newStatus = status == 1 ? 0 : 1;

				globalClass.dbHelp.open(mContext);
				globalClass.dbHelp.updageShopCartGoodsSelectedStatus(ssId, newStatus);
				globalClass.dbHelp.close();
				getShopCartGoodsList();
				buyListAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Closes the shared helper's connection and drops the list reference before the activity
		// is torn down.
		globalClass.dbHelp.close();
		scgList = null;
		super.onDestroy();
	}
}
