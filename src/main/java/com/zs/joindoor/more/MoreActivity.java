/*
 * Builds the "More" screen, a menu of rows that open other screens, and shows whether a member is
 * logged in. initView binds the rows once after the layout is set and registers this activity as
 * their click handler. onResume recomputes isLogin from GlobalApp.member each time the screen
 * returns, then calls refreshView to relabel and recolour the rows to match. onClick dispatches on
 * the row id: member-only rows either open their screen or offer a login dialog. The login row
 * either opens LoginActivity or logs out by clearing the shared member state and the Mem_mobile
 * and Mem_id entries of the apns_token preferences.
 */
package com.zs.joindoor.more;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zs.joindoor.R;
import com.zs.joindoor.activity.BindOrApplyMemberCardActivity;
import com.zs.joindoor.activity.GiftByScoresActivity;
import com.zs.joindoor.activity.QrcodeCardActivity;
import com.zs.joindoor.common.BaseActivity;
import com.zs.joindoor.common.Constant;
import com.zs.joindoor.common.GlobalApp;
import com.zs.joindoor.common.Preferences;
import com.zs.joindoor.common.UserTrace;
import com.zs.joindoor.qrcode.CaptureActivity;

/**
 * 更多
 */
public class MoreActivity extends BaseActivity {
	/**
	 * Menu rows; each is bound in initView and routes clicks to onClick by its view id, and
	 * layout_Resetpwd is also shown or hidden in onResume according to the member's registration
	 * way.
	 */
	private RelativeLayout buylist_layout, feedback_layout,
			programset_layout, copyrightinfo_layout, qrCodeLayout,
			qrCodeCardLayout, aboutus_layout, support_layout,
			layout_Resetpwd;

	// 我的商店
	private TextView member_mystore_title;

	/**
	 * Unread-message badge; stays hidden until refreshView finds GlobalApp.NoReadMsgCount above
	 * zero.
	 */
	private TextView tv_noRead;

	// 我的信息
	private TextView member_message_title;

	// 账号信息
	private TextView member_account_title;
	// 重置密码
	private TextView member_resetpwd_title;

	// 手机号码/登陆按钮
	private TextView member_logintag_phone;

	// 绑定会员卡
	private TextView member_membershipCard_tips, member_membershipCard_title;

	// 积分换礼
	private RelativeLayout creditGiftLayout;

	// 登录状态（注销/未登录）
	private TextView phoneTip;

	/**
	 * Reused by every navigation in onClick; each case overwrites it with a fresh Intent before
	 * starting an activity.
	 */
	private Intent intent;

	/**
	 * Set to this in onCreate before initView, so every mContext.startActivity call starts from
	 * this activity.
	 */
	private Context mContext;
	/**
	 * True only while GlobalApp.member is non-null with a usable id; refreshView dereferences
	 * GlobalApp.member whenever this is true, so the flag must be cleared whenever the member is
	 * cleared, as the logout path does.
	 */
	private boolean isLogin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		mContext = this;
		// initView must follow setContentView, because findViewById returns null before the layout
		// is inflated and the setOnClickListener calls would then throw.
		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// 添加统计
		UserTrace.Record(MoreActivity.this, UserTrace.EventType.PageLoad,
				"App:More", globalClass.getUDID());

		// Login status is rebuilt on every resume, so a login completed in LoginActivity is picked
		// up when the user comes back.
		if (GlobalApp.member != null) {
			// When remember-login is on, the current member is written back to preferences each
			// time this screen is shown.
			if (Constant.isRememberLogged) {
				Preferences.setGlobalUserInfo(GlobalApp.member);
			}

			// A null id or an id of "-1" (any case) counts as not logged in even though a member
			// object exists.
			if ((GlobalApp.member.getId() != null)
					&& !GlobalApp.member.getId().equalsIgnoreCase("-1")) {
				// A null or empty card number shows the bind-card hint; onClick later reads that
				// hint's visibility to choose between binding a card and viewing it.
				if ((GlobalApp.member.getCardNumber() == null)
						|| "".equals(GlobalApp.member.getCardNumber())) {
					member_membershipCard_tips.setVisibility(View.VISIBLE);
				} else {
					member_membershipCard_tips.setVisibility(View.GONE);
				}

				isLogin = true;
				// Password reset is offered only for registration way "0"; any other value,
				// including null, hides the row.
				if (!"0".equalsIgnoreCase(GlobalApp.member.getRegWay())) {
					layout_Resetpwd.setVisibility(View.GONE);
				} else {
					layout_Resetpwd.setVisibility(View.VISIBLE);
				}
			} else {
				isLogin = false;
			}
		} else {
			isLogin = false;
		}
		// refreshView runs after isLogin is settled, so the labels and colours match the new
		// state.
		this.refreshView();
	}

	/**
	 * Looks up every row and label once and registers this activity as their click listener; the
	 * ids in onClick's cases must match the views wired here.
	 */
	public void initView() {
		member_membershipCard_tips = (TextView) findViewById(R.id.member_membershipCard_tips);

		buylist_layout = (RelativeLayout) findViewById(R.id.more_buylist_layout);
		buylist_layout.setOnClickListener(this);
		feedback_layout = (RelativeLayout) findViewById(R.id.more_feedback_layout);
		feedback_layout.setOnClickListener(this);
		programset_layout = (RelativeLayout) findViewById(R.id.more_programset_layout);
		programset_layout.setOnClickListener(this);
		copyrightinfo_layout = (RelativeLayout) findViewById(R.id.more_copyrightinfo_layout);
		copyrightinfo_layout.setOnClickListener(this);
		aboutus_layout = (RelativeLayout) findViewById(R.id.more_aboutus_layout);
		aboutus_layout.setOnClickListener(this);
		support_layout = (RelativeLayout) findViewById(R.id.more_support_layout);
		support_layout.setOnClickListener(this);

		tv_noRead = (TextView) findViewById(R.id.tv_mymsg_noread);
		// Starts hidden so no badge appears before refreshView sets the count.
		tv_noRead.setVisibility(View.INVISIBLE);

		member_logintag_phone = (TextView) findViewById(R.id.member_logintag_phone);

		phoneTip = (TextView) findViewById(R.id.member_logintag_state);
		member_account_title = (TextView) findViewById(R.id.member_account_title);
		member_mystore_title = (TextView) findViewById(R.id.member_mystore_title);
		member_message_title = (TextView) findViewById(R.id.member_message_title);
		member_resetpwd_title = (TextView) findViewById(R.id.member_resetpwd_title);
		member_membershipCard_title = (TextView) findViewById(R.id.member_membershipCard_title);

		// 我的帐号
		RelativeLayout member_account_layout = (RelativeLayout) findViewById(R.id.member_account_layout);
		member_account_layout.setOnClickListener(this);
		// 我的商店
		RelativeLayout member_mystore_layout = (RelativeLayout) findViewById(R.id.member_mystore_layout);
		member_mystore_layout.setOnClickListener(this);

		// 绑定会员卡
		RelativeLayout member_membershipCard_layout = (RelativeLayout) findViewById(R.id.member_membershipCard_layout);
		member_membershipCard_layout.setOnClickListener(this);

		// 重置密码
		layout_Resetpwd = (RelativeLayout) findViewById(R.id.member_resetpwd_layout);
		layout_Resetpwd.setOnClickListener(this);

		// 登陆标志
		RelativeLayout member_logintag_layout = (RelativeLayout) findViewById(R.id.member_logintag_layout);
		member_logintag_layout.setOnClickListener(this);

		// 我的信息
		RelativeLayout member_mymsg_layout = (RelativeLayout) findViewById(R.id.member_mymsg_layout);
		member_mymsg_layout.setOnClickListener(this);

		// 二维码
		qrCodeLayout = (RelativeLayout) findViewById(R.id.qr_code_layout);
		qrCodeLayout.setOnClickListener(this);

		// 积分换礼
		creditGiftLayout = (RelativeLayout) findViewById(R.id.credit_gift_layout);
		creditGiftLayout.setOnClickListener(this);

		// 二维码 卡列表
		qrCodeCardLayout = (RelativeLayout) findViewById(R.id.qrcode_card_layout);
		qrCodeCardLayout.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first; the switch below then acts only on the ids it
		// lists and ignores any others.
		super.onClick(v);
		switch (v.getId()) {

		case R.id.more_buylist_layout:
			intent = new Intent();
			intent.setClass(mContext, BuyListActivity.class);
			mContext.startActivity(intent);
			break;
		case R.id.more_feedback_layout:
			intent = new Intent();
			intent.setClass(mContext, WebViewActivity.class);
			intent.setAction(Constant.LINK_WEBVIEW_FEEDBACK);
			mContext.startActivity(intent);
			break;

		case R.id.member_logintag_layout:
			// The same row works as login when logged out and as logout when logged in.
			if (!isLogin) {
				gotoActivity(null, LoginActivity.class);
			} else {
				// 第三方登陆，吊销Token
				if ("3".equals(GlobalApp.member.getRegWay())) {
					Constant.sinaAccessToken = null;
				}
				// 注销
				Preferences.setGlobalUserInfo(null);
				Constant.isRememberLogged = false;
				// The member is cleared only after its registration way was read above; clearing
				// it first would make that read throw a NullPointerException.
				GlobalApp.member = null;

				// Blanks the stored mobile number and member id in the apns_token preferences,
				// committing each edit synchronously.
				SharedPreferences apns_tokenfile = globalClass
						.getSharedPreferences("apns_token",
								MODE_PRIVATE);
				apns_tokenfile.edit().putString("Mem_mobile",
						"").commit();
				apns_tokenfile.edit().putString("Mem_id", "")
						.commit();
				showToast(mContext, "注销成功");
				// isLogin is cleared before refreshView so that it takes the logged-out branch and
				// never reads the now-null member.
				isLogin = false;
				this.refreshView();
			}
			break;
		case R.id.member_account_layout:

			// Member-only rows open their screen when logged in; otherwise a dialog asks whether
			// to log in, opening LoginActivity on confirm and doing nothing on cancel.
			if (isLogin) {
				intent = new Intent();
				intent.setClass(mContext, UpdateMemberInfoActivity.class);
				mContext.startActivity(intent);
			} else {
				new AlertDialog.Builder(this)
						.setTitle("提示")
						.setMessage("您尚未登录，是否现在登录?")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										gotoActivity(null, LoginActivity.class);
									
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {

									}
								}).create().show();

			}

			break;
		case R.id.member_membershipCard_layout:

			if (isLogin) {
				// isShown is true only when the hint and all its ancestors are visible; onResume
				// shows it for members without a card number, so those members go to bind or
				// apply, and others go to the card web page.
				if (member_membershipCard_tips.isShown()) {
					intent = new Intent();
					intent.setClass(mContext,
							BindOrApplyMemberCardActivity.class);
					mContext.startActivity(intent);
				} else {
					intent = new Intent();
					intent.setClass(mContext, WebViewActivity.class);
					intent.setAction(Constant.LINK_WEBVIEW_MEMBERSHIPCARD);
					mContext.startActivity(intent);
				}
			} else {
				new AlertDialog.Builder(this)
						.setTitle("提示")
						.setMessage("您尚未登录，是否现在登录?")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										gotoActivity(null, LoginActivity.class);
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
									}
								}).create().show();
			}

			break;
		case R.id.credit_gift_layout:
			intent = new Intent();
			intent.setClass(mContext, GiftByScoresActivity.class);
			mContext.startActivity(intent);
			break;
		case R.id.member_mymsg_layout:
			intent = new Intent();
			intent.setClass(mContext, MyMessageActivity.class);
			mContext.startActivity(intent);
			break;
		case R.id.member_resetpwd_layout:
			if (isLogin) {
				intent = new Intent();
				intent.setClass(mContext, WebViewActivity.class);
				intent.setAction(Constant.LINK_WEBVIEW_PWDRESET);
				mContext.startActivity(intent);
			} else {
				new AlertDialog.Builder(this)
						.setTitle("提示")
						.setMessage("您尚未登录，是否现在登录?")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										gotoActivity(null, LoginActivity.class);
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {

									}
								}).create().show();
			}

			break;
		case R.id.member_mystore_layout:
			intent = new Intent();
			intent.setClass(mContext, MoreMyStoresActivity.class);
			mContext.startActivity(intent);
			break;
		case R.id.qr_code_layout:
			intent = new Intent();
			intent.setClass(mContext, CaptureActivity.class);
			// Calling startActivity on the activity itself matches the other cases, since mContext
			// is this.
			startActivity(intent);
			break;
		case R.id.more_programset_layout:
			intent = new Intent();
			intent.setClass(mContext, ProgramSetActivity.class);
			mContext.startActivity(intent);
			break;
		case R.id.more_copyrightinfo_layout:
			intent = new Intent();
			intent.setClass(mContext, CopyRightActivity.class);
			mContext.startActivity(intent);
			break;
		case R.id.more_aboutus_layout:
			intent = new Intent();
			intent.setClass(mContext, AboutUsActivity.class);
			mContext.startActivity(intent);
			break;
		case R.id.more_support_layout:
			intent = new Intent();
			intent.setClass(mContext, SupportActivity.class);
			mContext.startActivity(intent);
			break;
		case R.id.qrcode_card_layout:
			intent = new Intent();
			intent.setClass(mContext, QrcodeCardActivity.class);
			mContext.startActivity(intent);
			break;
		}

	}

	/**
	 * Redraws the unread badge and the login-dependent labels from GlobalApp.NoReadMsgCount,
	 * isLogin and GlobalApp.member, so it must be called after isLogin is up to date.
	 */
	public void refreshView() {
		getSharedPreferences("shareName", Context.MODE_PRIVATE);

		// Example: a count of 3 shows "3条未读消息"; zero or a negative count hides the badge, and
		// INVISIBLE still keeps its layout space.
		if (GlobalApp.NoReadMsgCount > 0) {
			tv_noRead.setText(GlobalApp.NoReadMsgCount + "条未读消息");
			tv_noRead.setVisibility(View.VISIBLE);
		} else {
			tv_noRead.setVisibility(View.INVISIBLE);
		}

		// When logged in, the greeting uses the member's nickname and the member-only titles turn
		// black.
		if (isLogin) {
			member_logintag_phone.setTextColor(Color.BLACK);

			if ((GlobalApp.member.getUsername() != null)
					&& (GlobalApp.member.getUsername().length() > 0)) {
				member_logintag_phone.setText(GlobalApp.member.getNickName()
						+ "，您好");
			}

			else {
				member_logintag_phone.setText(GlobalApp.member.getNickName()
						+ "，您好");
			}
			phoneTip.setTextColor(Color.BLACK);
			phoneTip.setText("注销");
			member_account_title.setTextColor(Color.BLACK);
			member_resetpwd_title.setTextColor(Color.BLACK);
			member_mystore_title.setTextColor(Color.BLACK);
			member_message_title.setTextColor(Color.BLACK);
			member_membershipCard_title.setTextColor(Color.BLACK);
		} else {
			// When logged out, the login row invites a login and the member-only titles are
			// greyed; the message title stays black because that row opens without a login check.
			member_logintag_phone.setTextColor(Color.GRAY);
			member_logintag_phone.setText("点击此处登录");
			member_logintag_phone.setTextColor(Color.GRAY);
			phoneTip.setText("未登录");
			member_account_title.setTextColor(Color.GRAY);
			member_resetpwd_title.setTextColor(Color.GRAY);
			member_message_title.setTextColor(Color.BLACK);
			member_membershipCard_title.setTextColor(Color.GRAY);
		}
	}
}
