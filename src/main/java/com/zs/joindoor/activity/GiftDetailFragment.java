/*
 * Shows one gift's details inside the gift pager and holds that page's exchange choices. These are
 * the quantity, the resulting total score and, for gifts whose store id is "1", a store picked
 * from a list fetched over the network. The host GiftDetailActivity reads these through the
 * getters when the user confirms an exchange, and the fragment calls back into it to show the
 * login prompt or reveal the exchange button. Setup runs in onCreateView, where initView must come
 * before initData, which fills the views from the GiftModel and sets canExchange. The store list
 * request goes through NetTools and returns in onSuccess, which opens a single-choice dialog.
 */
package com.zs.joindoor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zs.joindoor.R;
import com.zs.joindoor.common.AsyncImageLoader;
import com.zs.joindoor.common.CustomProgressDialog;
import com.zs.joindoor.common.GlobalApp;
import com.zs.joindoor.common.HWDSAXParser;
import com.zs.joindoor.common.NetTools;
import com.zs.joindoor.model.ErrorMsgClass;
import com.zs.joindoor.model.GiftModel;
import com.zs.joindoor.model.Store;
import com.zs.joindoor.model.StoreList;

import java.util.List;

public class GiftDetailFragment extends Fragment implements View.OnClickListener,
		NetTools.OnRequestResult {
	/**
	 * Request code for the store list fetch; the activity also uses 0, but each class registers
	 * its own NetTools listener.
	 */
	private static final int GET_STORE = 0;
	private ImageView pictureView;
	private TextView nameView;
	private TextView scoreView;
	private TextView descriptionView;
	private ImageView reduceView;
	private ImageView plusView;
	private TextView countView;
	private TextView selectStoreView;
	private TextView dispatchTypeView;
	private LinearLayout dispatchLayout;
	private LinearLayout availableCountLayout;
	private TextView availableCountView;
	private TextView singlePriceView;
	private TextView marketValueView;
	private TextView exchangeTimeView;
	private TextView ownStoreView;
	private TextView selectStoreLabel;
	/**
	 * Store picked in the dialog; null until then, in which case getStoreId falls back to the
	 * gift's own store id.
	 */
	private Store selectedStore;
	private GiftModel giftModel;
	private View rootView;
	private NetTools netTools;
	/**
	 * Quantity chosen, starting at 1; the minus button can take it to 0, and the plus button stops
	 * at the gift's available count.
	 */
	private int count;
	/**
	 * Kept equal to singleScore times count, recomputed at the end of every click.
	 */
	private int totalScore;
	private int singleScore;
	private StoreList storeList;
	/**
	 * Screen width in pixels, used to size the picture.
	 */
	private int width;
	private GiftDetailActivity giftDetailActivity;
	/**
	 * True from the start unless the gift's store id is "1"; in that case it turns true only after
	 * a store with a non-empty id is picked.
	 */
	private boolean canExchange;
	private AlertDialog alert;
	private AsyncImageLoader imageLoader;
	private int index;
	private CustomProgressDialog progressDialog;
	private String giftName;

	public String getGiftName() {
		return giftName;
	}

	public int getTotalScore() {
		return totalScore;
	}

	public int getCount() {
		return count;
	}

	public boolean isCanExchange() {
		return canExchange;
	}

	/**
	 * The picked store's id wins; otherwise the gift's own store id is sent.
	 */
	public String getStoreId() {
		return selectedStore != null ? selectedStore.getID() : giftModel.getStoreId();
	}

	/**
	 * The system makes the fragment again through this one (screen turned, process restored); the
	 * gift then comes from the arguments the other constructor set.
	 */
	public GiftDetailFragment() {
	}

	/**
	 * Used by the activity; the gift also goes into the arguments so that the empty-constructor
	 * path can restore it.
	 */
	public GiftDetailFragment(GiftModel giftModel,
			GiftDetailActivity giftDetailActivity, int index) {
		this.index = index;
		this.giftModel = giftModel;
		this.giftDetailActivity = giftDetailActivity;
		Bundle args = new Bundle();
		args.putSerializable("giftModel", giftModel);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A null gift means the system built this through the empty constructor, so the gift comes
		// back from the arguments and the host from getActivity.
		if (giftModel == null) {
			giftModel = (GiftModel) getArguments().getSerializable("giftModel");
			giftDetailActivity = (GiftDetailActivity) getActivity();
		}
		rootView = inflater
				.inflate(R.layout.fragment_gift, container, false);
		// initView must run first, since initData writes into the views it finds.
		initView();
		initData();
		return rootView;
	}

	private void initView() {
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels; // 屏幕宽度（像素）

		pictureView = (ImageView) rootView
				.findViewById(R.id.gift_detail_picture);
		nameView = (TextView) rootView.findViewById(R.id.gift_detail_name);
		scoreView = (TextView) rootView.findViewById(R.id.gift_detail_score);
		descriptionView = (TextView) rootView
				.findViewById(R.id.gift_detail_description);
		reduceView = (ImageView) rootView.findViewById(R.id.reduce);
		plusView = (ImageView) rootView.findViewById(R.id.plus);
		countView = (TextView) rootView.findViewById(R.id.gift_count);
		selectStoreView = (TextView) rootView.findViewById(R.id.select_store);
		selectStoreView.setOnClickListener(this);
		reduceView.setOnClickListener(this);
		plusView.setOnClickListener(this);
		availableCountLayout = (LinearLayout) rootView
				.findViewById(R.id.available_layout);
		availableCountView = (TextView) rootView
				.findViewById(R.id.available_count);
		dispatchLayout = (LinearLayout) rootView
				.findViewById(R.id.dispatch_layout);
		dispatchLayout.setVisibility(View.GONE);
		dispatchTypeView = (TextView) rootView.findViewById(R.id.dispatch_type);
		singlePriceView = (TextView) rootView
				.findViewById(R.id.gift_detail_single_price);
		marketValueView = (TextView) rootView
				.findViewById(R.id.gift_detail_mark_value);
		exchangeTimeView = (TextView) rootView.findViewById(R.id.exchange_time);
		ownStoreView = (TextView) rootView.findViewById(R.id.own_store);
		selectStoreLabel = (TextView) rootView
				.findViewById(R.id.select_store_label);
	}

	private void initData() {
		netTools = new NetTools();
		netTools.setOnRequestResult(this);
		// Example: a point text "50" gives singleScore 50 and totalScore 50 for the starting count
		// of 1; Integer.valueOf throws if the text is not a number.
		count = 1;
		singleScore = Integer.valueOf(giftModel.getPoint());
		totalScore = singleScore * count;
		imageLoader = new AsyncImageLoader(getActivity());
		// Position 0 is only the tag value the callback uses to find the picture.
		asynLoadImage(imageLoader, pictureView, pictureView,
				giftModel.getPic(), R.drawable.default_image, 0);
		pictureView.setScaleType(ImageView.ScaleType.FIT_XY);
		nameView.setText(giftModel.getName());
		giftName = giftModel.getName();
		scoreView.setText(giftModel.getPoint());
		descriptionView.setText(giftModel.getDescription());
		countView.setText(String.valueOf(count));
		singlePriceView.setText(giftModel.getPoint() + "积分");
		marketValueView.setText(giftModel.getMarketValue() + "元/"
				+ giftModel.getUnits());
		availableCountView.setText(giftModel.getAvailableCount());
		exchangeTimeView.setText(giftModel.getValidBeginTime() + " 至 "
				+ giftModel.getValidEndTime());
		ownStoreView.setText(giftModel.getStoreName());
		// 门店编号为1时需要先选择门店才能兑换
		if ("1".equals(giftModel.getStoreId())) {
			selectStoreView.setVisibility(View.VISIBLE);
			selectStoreLabel.setVisibility(View.VISIBLE);
		} else {
			selectStoreView.setVisibility(View.GONE);
			selectStoreLabel.setVisibility(View.GONE);
			canExchange = true;
		}
	}

	private void asynLoadImage(AsyncImageLoader imageLoader,
			final View parentView, ImageView imageView, String imageUrl,
			int drawId, final int position) {
		// The tag lets the callback find the view again, since the load may finish later.
		imageView.setTag(position);
		Drawable cacheImage = imageLoader.loadDrawable(imageUrl,
				new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						ImageView imageViewByTag = (ImageView) parentView
								.findViewWithTag(position);
						if (imageViewByTag != null && imageDrawable != null) {
							imageViewByTag.setVisibility(View.VISIBLE);
							imageViewByTag.setImageDrawable(imageDrawable);
							Bitmap bitmap = ((BitmapDrawable) imageDrawable)
									.getBitmap();
							int picWidth = bitmap.getWidth();
							int picHeight = bitmap.getHeight();
							// Scales the height to keep the aspect ratio at screen width, e.g.
							// width 1080 and an 800x600 picture give 1080*600/800 = 810; the zero
							// check avoids a division by zero.
							if (picWidth != 0) {
								int picShowHeight = (width * picHeight)
										/ picWidth;
								imageViewByTag
										.setLayoutParams(new LinearLayout.LayoutParams(
												width, picShowHeight));
							}
						}
					}
				});
		// A cached drawable shows at once; otherwise the placeholder shows until the callback
		// fires, but only if drawId is positive.
		if (cacheImage == null) {
			if (drawId > 0)
				imageView.setImageResource(drawId);
		} else {
			imageView.setImageDrawable(cacheImage);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reduce:
			// Each control asks for login instead of acting when no member is signed in.
			if (GlobalApp.member == null) {
				giftDetailActivity.showLoginDialog();
			} else {
				// A count of 1 still decrements, so the quantity can reach 0; the store dialog
				// then refuses with a toast.
				if (count >= 1) {
					count--;
					countView.setText(String.valueOf(count));
					scoreView.setText(String.valueOf(singleScore * count));
				}
			}
			break;
		case R.id.plus:
			if (GlobalApp.member == null) {
				giftDetailActivity.showLoginDialog();
			} else {
				// Example: with an available count of "3", plus does nothing at count 3.
				if (count < Integer.valueOf(giftModel.getAvailableCount())) {
					count++;
					countView.setText(String.valueOf(count));
					scoreView.setText(String.valueOf(singleScore * count));
				}
			}
			break;
		case R.id.select_store:
			if (GlobalApp.member == null) {
				giftDetailActivity.showLoginDialog();
			} else {
				showProgressDialog();
				getStores();
			}
			break;

		default:
			break;
		}
		// Runs after any click, the store button included, so getTotalScore matches the shown
		// count, e.g. 3 at 50 points gives 150.
		totalScore = singleScore * count;
	}

	private void getStores() {
		String udID = giftDetailActivity.globalClass
				.getUDID();
		String url = giftDetailActivity.globalClass
				.getAppConfig().getInterFaceAddress()
				+ "&format=xml"
				+ "&method=stores.get" + "&vid=" + udID;
		// The reply arrives in onSuccess with GET_STORE; whichever callback fires closes the
		// progress dialog opened in onClick.
		netTools.getFromUrl(GET_STORE, url, 0, giftDetailActivity);
	}

	private void showStoreListDialog(StoreList storeList) {
		// The array size comes from the reported count text, while the loop runs over the parsed
		// list.
		String[] storesName = new String[Integer.valueOf(storeList.getCount())];
		final List<Store> stores = storeList.getStoreList();
		for (int i = 0; i < stores.size(); i++) {
			storesName[i] = stores.get(i).getName();
		}
		alert = new AlertDialog.Builder(getActivity()).setTitle("门店列表")
				.setSingleChoiceItems(storesName, -1, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The store is kept even when the checks below fail, so getStoreId already
						// returns it.
						selectedStore = stores.get(which);
						selectStoreView.setText(selectedStore.getName());
						dispatchLayout.setVisibility(View.GONE);
						availableCountView
								.setText(giftModel.getAvailableCount());
						dispatchTypeView.setText("到店领取");
						if (alert != null) {
							alert.dismiss();
						}
						// A zero count blocks enabling the exchange, and the button stays as it
						// was.
						if (count == 0) {
							Toast.makeText(getActivity(), "数量必须大于0",
									Toast.LENGTH_SHORT).show();
						} else {
							if (selectedStore.getID() != null
									&& !"".equals(selectedStore.getID())) {
								// Reveals the activity's button now, since the activity reads
								// canExchange only when the page changes.
								giftDetailActivity.showConfirmExchange();
								canExchange = true;
							} else {
								Toast.makeText(getActivity(), "请选择门店",
										Toast.LENGTH_SHORT).show();
							}

						}
					}
				}).create();
		alert.show();
	}

	@Override
	public void onSuccess(int requestcode, String respondStr) {
		stopProgressDialog();
		switch (requestcode) {
		case GET_STORE:
			HWDSAXParser parser = new HWDSAXParser();
			ErrorMsgClass errorMsg = parser.getErrorObject(respondStr);
			// Only result code "0" opens the dialog; any other code leaves nothing on screen but
			// the closed progress dialog.
			if ("0".equals(errorMsg.getResultCode())) {
				storeList = parser.parseGetStoreList(respondStr);
				showStoreListDialog(storeList);
			}
			break;
		}
	}

	@Override
	public void onTimeOut(int requestcode) {
		stopProgressDialog();
		switch (requestcode) {
		case GET_STORE:
			Toast.makeText(getActivity(), "请求超时", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	@Override
	public void onError(int requestcode, int code, String errStr) {
		stopProgressDialog();
		switch (requestcode) {
		case GET_STORE:
			Toast.makeText(getActivity(), errStr, Toast.LENGTH_SHORT).show();
			break;
		}
	}
	/**
	 * 显示加载页面
	 */
	public void showProgressDialog() {
		// Created once and reused for later requests.
		if (progressDialog == null)
			progressDialog = CustomProgressDialog.createDialog(getActivity());
		progressDialog.setMessage("数据加载中，请稍候...");
		progressDialog.show();
	}

	/**
	 * 隐藏加载页面
	 */
	public void stopProgressDialog() {
		if (progressDialog != null)
			progressDialog.dismiss();
	}
}
