/*
 * Shows a swipeable set of gift detail pages and sends a points-for-gift exchange request for the
 * page in view. The gift list and start position come from the launching intent, and each gift
 * gets its own GiftDetailFragment. When the user confirms, the current fragment's count, total
 * score and chosen store are read back. The exchange button follows the selected page: it is set
 * directly at start, then from each fragment's canExchange flag on page change, and a fragment can
 * turn it on later through showConfirmExchange. NetTools callbacks close the progress dialog and,
 * on a parsed reply, lower the member's stored points and show the transaction.
 */
package com.zs.joindoor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zs.joindoor.R;
import com.zs.joindoor.common.BaseActivity;
import com.zs.joindoor.common.GlobalApp;
import com.zs.joindoor.common.HWDSAXParser;
import com.zs.joindoor.common.NetTools;
import com.zs.joindoor.common.UserTrace;
import com.zs.joindoor.model.GiftModel;
import com.zs.joindoor.model.ResponseGiftExchange;
import com.zs.joindoor.more.LoginActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class GiftDetailActivity extends BaseActivity implements
		NetTools.OnRequestResult {
	private NetTools netTools;
	private ViewPager mViewPager;
	private TextView titleLeftView;
	private TextView titleLabelView;
	private TextView titleRightView;
	/**
	 * Gift list from the intent; one index selects a gift here, a fragment in mFragments and a
	 * page in the pager.
	 */
	private ArrayList<GiftModel> data;
	private GiftPagerAdapter giftPagerAdapter;
	/**
	 * One fragment per gift, in the same order as data; instantiateItem swaps in the fragments the
	 * system restores.
	 */
	private ArrayList<GiftDetailFragment> mFragments;
	private Button exchangeGift;
	/**
	 * Index of the page in view, updated in onPageSelected; every exchange value is read at this
	 * index.
	 */
	private int positionIndex;
	/**
	 * Captured in confirmExchange and subtracted from the member's points in onSuccess, so it must
	 * be set before the reply arrives.
	 */
	private int totalScore;
	private String giftId;
	private int count;
	private String storeId;
	/**
	 * Request code passed to NetTools and matched in each callback.
	 */
	private final static int EXCHANGE_GIFT = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_detail);
		initView();
		initData();
	}
	
	@Override
	protected void onResume() {
		//埋点事件跟踪		
		giftId = data.get(positionIndex).getGiftId();
		// Logs a page load for the gift now shown; onPageSelected logs the same event for later
		// pages, so coming back to the screen records the current gift again.
		UserTrace.Record(GiftDetailActivity.this,UserTrace.EventType.PageLoad,"App:Gift:"+giftId,((GlobalApp) getApplication())
				.getUDID());
		super.onResume();		
	}

	private void initView() {
		titleLeftView = (TextView) findViewById(R.id.title_left);
		titleLeftView.setOnClickListener(this);
		titleLabelView = (TextView) findViewById(R.id.title_label);
		titleRightView = (TextView) findViewById(R.id.title_right);
		titleRightView.setVisibility(View.GONE);
		titleRightView.setOnClickListener(this);
		mViewPager = (ViewPager) findViewById(R.id.gift_detail_pager);
		exchangeGift = (Button) findViewById(R.id.exchange_gift);
		exchangeGift.setOnClickListener(this);
	}

	private void initData() {
		netTools = new NetTools();
		netTools.setOnRequestResult(this);
		data = (ArrayList<GiftModel>) getIntent().getSerializableExtra(
				"giftModels");
		positionIndex = getIntent().getIntExtra("giftModelPosition", 0);
		titleLabelView.setText("礼品详情");
		mFragments = new ArrayList<GiftDetailFragment>();
		for (int i = 0; i < data.size(); i++) {
			GiftDetailFragment fragment = new GiftDetailFragment(
					data.get(i), this, i);
			mFragments.add(fragment);

		}
		mViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
		giftPagerAdapter = new GiftPagerAdapter(
				getSupportFragmentManager());
		// With the limit equal to the gift count, the pager keeps every page alive, so each
		// fragment's count and chosen store survive swiping away and back.
		mViewPager.setOffscreenPageLimit(data.size());
		mViewPager.setAdapter(giftPagerAdapter);
		mViewPager.setCurrentItem(positionIndex);
		// The fragments' views may not exist yet, so the initial button state uses the fragment's
		// own canExchange rule: a gift with store id "1" needs a store picked first, so the button
		// starts hidden.
		if(data.get(positionIndex) != null && "1".equalsIgnoreCase(data.get(positionIndex).getStoreId())){
			exchangeGift.setVisibility(View.GONE);
		}else{
			exchangeGift.setVisibility(View.VISIBLE);
		}
		
	}

	private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			//埋点事件跟踪
			String giftIdTemp = data.get(position).getGiftId();
			UserTrace.Record(GiftDetailActivity.this,UserTrace.EventType.PageLoad,"App:Gift:"+giftIdTemp,globalClass
					.getUDID());
			positionIndex = position;
			// A fragment whose gift needs a store reports false here until a store is picked on
			// that page.
			if (mFragments.get(position).isCanExchange()) {
				exchangeGift.setVisibility(View.VISIBLE);
			} else {
				exchangeGift.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.exchange_gift:
			// Without a logged-in member, the login prompt takes the place of the confirmation.
			if (GlobalApp.member == null) {
				showLoginDialog();
			} else {
				// The message quotes the current fragment's total score, count and gift name, e.g.
				// 150 points for 3 of a gift priced at 50.
				AlertDialog alert = new AlertDialog.Builder(this)
				.setTitle("确认")
				.setMessage(
						"你确认用"
								+ mFragments.get(positionIndex)
										.getTotalScore()
								+ "积分兑换"
								+ mFragments.get(positionIndex)
										.getCount()
								+ "份"
								+ mFragments.get(positionIndex)
										.getGiftName()
								+ "吗？温馨提示：一旦确认，积分扣除无法返还，且不能进行兑换礼品的变更。")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								// The progress dialog opens before the request; onSuccess,
								// onTimeOut or onError closes it.
								showProgressDialog();
								confirmExchange();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
							}
						}).create();
		alert.show();
			}
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	/**
	 * Called by a fragment once a store with a non-empty id is picked.
	 */
	public void showConfirmExchange() {
		exchangeGift.setVisibility(View.VISIBLE);
	}

	public void showLoginDialog() {
		AlertDialog alert = new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("您尚未登录，是否现在登录?")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								gotoActivity(null, LoginActivity.class);
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create();
		alert.show();
	}

	private void confirmExchange() {
		// Checked again because this runs from the dialog button, after the check in onClick.
		if (GlobalApp.member == null) {
			showLoginDialog();
		} else {
			giftId = data.get(positionIndex).getGiftId();
			storeId = mFragments.get(positionIndex).getStoreId(); // 到店领取的礼品用所选门店
			count = mFragments.get(positionIndex).getCount();
			// totalScore is kept for onSuccess; all values come from the fragment at positionIndex
			// at the moment of confirmation.
			totalScore = mFragments.get(positionIndex).getTotalScore();
			String udID = globalClass.getUDID();
			// Every request field travels in the query string; the posted parameter list is empty.
			String url = globalClass.getAppConfig().getInterFaceAddress()
					+ "&format=xml" + "&method=Gift.Exchange.add" + "&vid="
					+ udID + "&UserName="
					+ GlobalApp.member.getUsername() + "&GiftId=" + giftId + "&StoreId=" + storeId + "&Count="
					+ count;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			netTools.postToUrl(EXCHANGE_GIFT, url, params);
		}

	}

	@Override
	public void onSuccess(int requestcode, String respondStr) {
		stopProgressDialog();
		switch (requestcode) {
		case EXCHANGE_GIFT:
			HWDSAXParser parser = new HWDSAXParser();
			ResponseGiftExchange responseGiftExchange = parser
					.parseResponseGiftExchange(respondStr);
			// A null parse result changes no points and shows no dialog; the progress dialog is
			// already closed.
			if (responseGiftExchange != null) {
				// The points go down only for an exchange the reply confirms.
				int availableScore = Integer.valueOf(GlobalApp.member
						.getAvailableScore());
				// Example: available points "500" and a totalScore of 150 leave "350" on the
				// member.
				availableScore = availableScore - totalScore;
				GlobalApp.member.setAvailableScore(String.valueOf(availableScore));
				showExchangeSuccessDialog(responseGiftExchange);
			}
			break;
		}
	}

	private void showExchangeSuccessDialog(
			ResponseGiftExchange responseGiftExchange) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(responseGiftExchange.getMsg());
		builder.setTitle("交易号:" + responseGiftExchange.getTransactionId());
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 兑换成功后要刷新礼品列表
						GiftByScoresActivity.needRefresh = true;
						dialog.dismiss();
						finish();
					}
				});
		builder.create().show();
	}

	@Override
	public void onTimeOut(int requestcode) {
		// Timeouts and errors only close the dialog and show a toast; the member's points stay
		// unchanged.
		stopProgressDialog();
		switch (requestcode) {
		case EXCHANGE_GIFT:
			showToast("请求超时");
			break;
		}
	}

	@Override
	public void onError(int requestcode, int code, String errStr) {
		stopProgressDialog();
		switch (requestcode) {
		case EXCHANGE_GIFT:
			showToast(errStr);
			break;
		}
	}

	private class GiftPagerAdapter extends FragmentStatePagerAdapter {

		public GiftPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the prebuilt fragment for this position instead of creating a new one.
			return mFragments.get(position);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Made again (screen turned), the pager shows the fragments the system kept; the
			// exchange button and the exchange read those same ones.
			Object fragment = super.instantiateItem(container, position);
			mFragments.set(position, (GiftDetailFragment) fragment);
			return fragment;
		}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and rebuild every page whenever the adapter
			// reports a data change.
			return POSITION_NONE;
		}
		
	}
}
