/*
 * Account screen where the member edits birth date, sex, mobile and address and can open related
 * screens. onCreate runs initControl, initBindData and initEvent in that order. initBindData
 * fetches member.info.get on a worker thread, stores the parsed Member in the shared member field
 * and signals myHandler, which fills the form on the UI thread. Save validates the date and then,
 * on another thread, posts member.info.update through netTool with request code 100. onSuccess
 * then updates GlobalApp.member and the "shareName" preferences and closes the screen.
 * GlobalApp.member must already hold a logged-in user because nearly every step reads it.
 */
package com.zs.joindoor.more;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zs.joindoor.R;
import com.zs.joindoor.common.BaseActivity;
import com.zs.joindoor.common.CacheMgr;
import com.zs.joindoor.common.Constant;
import com.zs.joindoor.common.GlobalApp;
import com.zs.joindoor.common.HWDSAXParser;
import com.zs.joindoor.common.NetTools;
import com.zs.joindoor.model.ErrorMsgClass;
import com.zs.joindoor.model.Member;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 用户信息的修改页面
 * 
 */
public class UpdateMemberInfoActivity extends BaseActivity {
	/**
	 * Sent when parsing yields no member. MSG_SUCCESS_TIP shows the data, MSG_FAILED_TIP a message text.
	 */
	private static final int MEMBERINFO_IS_NULL = 101;
	private TextView nickName;
	private EditText phone, birthEt;
	private RadioButton maleRadio, femaleRadio;
	private RelativeLayout categoryLayout, nickName_layout;
	private Button commit;
	private TextView countTv;
	private RelativeLayout rl_updateinfo_membershipcard_layout,
			rl_updateinfo_mymsg_layout, rl_updateinfo_buylist_layout,
			rl_updateinfo_resetpwd_layout, rl_updateinfo_mystore_layout,
			rl_updateinfo_agreement_layout;
	private Button top_right_btn;

	private Intent intent;
	private Context mContext;
	private TextView nickNameView;
	private String hobbyCategory = "";
	private String Sex = "男";
	private NetTools netTool;
	private NetTools.OnRequestResult onRequestResult;
	// 地址
	private EditText et_updateinfo_address;
	// 身份证号
	private TextView tv_updateinfo_idnumber;
	private Member member;
	/**
	 * The "shareName" preferences; the only write here is the "birth" key after a successful
	 * update.
	 */
	SharedPreferences share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updateinfo);

		setTopBarTitle("我的账户");

		mContext = this;
		share = mContext.getSharedPreferences("shareName", Context.MODE_PRIVATE);
		initControl();
		initBindData();
		initEvent();

	}

	private void initControl() {

		nickNameView = (TextView) findViewById(R.id.tv_updateinfo_nick_name);
		phone = (EditText) findViewById(R.id.update_phone_number);
		phone.setTag(true);
		birthEt = (EditText) findViewById(R.id.data_of_birth);
		// TYPE_NULL suppresses the soft keyboard, so the date can only be set through the picker
		// below.
		birthEt.setInputType(InputType.TYPE_NULL);
		birthEt.setOnTouchListener(new android.view.View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {

				// The picker opens only on ACTION_DOWN, so one tap opens one dialog. Returning
				// false lets the EditText still process the touch.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// The picker starts from GlobalApp.member's birth date, not from the field
					// text, so "1990-05-12" opens at year 1990, month 5, day 12.
					String birthSting = GlobalApp.member.getDayOfBirth();
					int year = 1980;
					int month = 1;
					int day = 1;
					if (birthSting == null) {
						birthSting = "1980-1-1";
					}
					try {
						year = Integer.valueOf(birthSting.substring(0,
								birthSting.indexOf("-")));
						month = Integer.valueOf(birthSting.substring(
								birthSting.indexOf("-") + 1,
								birthSting.lastIndexOf("-")));
						day = Integer.valueOf(birthSting.substring(birthSting
								.lastIndexOf("-") + 1));

					} catch (Exception e) {
						// Any malformed string lands here. For example, "1990" has no dash, so
						// substring(0, -1) throws and the picker falls back to 1980-1-1.
						year = 1980;
						month = 1;
						day = 1;
						e.printStackTrace();
					}
					Dialog dialog = new DatePickerDialog(mContext,
							new DatePickerDialog.OnDateSetListener() {

								public void onDateSet(DatePicker dp,
										int year, int month, int dayOfMonth) {
									String date = "";
									// DatePicker months are zero-based and are padded to two
									// digits, so picking the third month, day 5, of 2001 gives
									// "2001-03-05".
									if (month + 1 < 10) {
										date = year + "-0" + (month + 1);
									} else {
										date = year + "-" + (month + 1);
									}

									if (dayOfMonth < 10) {
										date = date + "-0" + dayOfMonth;
									} else {
										date = date + "-" + dayOfMonth;
									}
									birthEt.setText(date);
								}
							}, year, month - 1, day);
					dialog.show();
				}
				return false;
			}
		});
		commit = (Button) findViewById(R.id.update_commit);
		countTv = (TextView) findViewById(R.id.regist_category_choose_count);
		et_updateinfo_address = (EditText) findViewById(R.id.et_updateinfo_address);
		tv_updateinfo_idnumber = (TextView) findViewById(R.id.tv_updateinfo_idnumber);
		maleRadio = (RadioButton) findViewById(R.id.update_male_radio);
		femaleRadio = (RadioButton) findViewById(R.id.upate_female_radio);

		top_right_btn = (Button) findViewById(R.id.new_top_right_btn);
		top_right_btn.setText("保存");
		top_right_btn.setVisibility(View.VISIBLE);

		rl_updateinfo_membershipcard_layout = (RelativeLayout) findViewById(R.id.rl_updateinfo_membershipcard_layout);
		rl_updateinfo_mymsg_layout = (RelativeLayout) findViewById(R.id.rl_updateinfo_mymsg_layout);
		rl_updateinfo_buylist_layout = (RelativeLayout) findViewById(R.id.rl_updateinfo_buylist_layout);
		rl_updateinfo_resetpwd_layout = (RelativeLayout) findViewById(R.id.rl_updateinfo_resetpwd_layout);
		rl_updateinfo_mystore_layout = (RelativeLayout) findViewById(R.id.rl_updateinfo_mystore_layout);
		rl_updateinfo_agreement_layout = (RelativeLayout) findViewById(R.id.rl_updateinfo_agreement_layout);
		iniRequestEvent();

	}

	private void initBindData() {
		nickNameView.setText(GlobalApp.member.getNickName());

		showProgressDialog();
		Message msg = new Message();
		msg.what = Constant.TIME_OUT_MESSAGE;
		// TIME_OUT_MESSAGE matches no case in myHandler, so after 30 s it only stops the progress
		// dialog. It is not cancelled when the reply arrives, so it still arrives later.
		myHandler.sendMessageDelayed(msg, 30000L);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Network access runs off the UI thread; results come back only as messages to
				// myHandler.
				queryMemberInfo();
			}

		}).start();
	}

	private void initEvent() {
		rl_updateinfo_membershipcard_layout.setOnClickListener(onClick);
		rl_updateinfo_mymsg_layout.setOnClickListener(onClick);
		rl_updateinfo_buylist_layout.setOnClickListener(onClick);
		rl_updateinfo_resetpwd_layout.setOnClickListener(onClick);
		rl_updateinfo_mystore_layout.setOnClickListener(onClick);
		rl_updateinfo_agreement_layout.setOnClickListener(onClick);
		top_right_btn.setOnClickListener(onClick);
	}

	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.new_top_right_btn: {
				try {
					String birth = birthEt.getText().toString().trim();
					// The check uses the untrimmed text length. "2001-3-5" has exactly 8
					// characters and passes.
					if (birthEt.length() < 8) {
						showToast("请输入正确的出生日期");
					} else {
						if (!isBirthRight(birth)) {
							showToast("出生日期不能大于当前日期，请重新输入");
						} else {
							showProgressDialog();
							Message msg = new Message();
							msg.what = Constant.TIME_OUT_MESSAGE;
							// The handler stops the progress dialog on every message, so this
							// delayed message ends the dialog if no reply arrives within 30 s.
							handler.sendMessageDelayed(msg, 30000L);
							new Thread(new Runnable() {
								@Override
								public void run() {
									// updateInfo only builds the request and hands it to netTool;
									// the outcome arrives in onRequestResult.
									updateInfo();
								}
							}).start();
						}
					}
				} catch (Exception e) {
					// isBirthRight throws on non-numeric parts, or when there is a single dash,
					// and ends up here, so nothing is sent and no toast is shown.
					e.printStackTrace();
				}

				break;
			}
			case R.id.rl_updateinfo_membershipcard_layout: {
				intent = new Intent();
				intent.setClass(mContext, WebViewActivity.class);
				// The action tells WebViewActivity which page to show, here the membership card.
				intent.setAction(Constant.LINK_WEBVIEW_MEMBERSHIPCARD);
				mContext.startActivity(intent);

				break;
			}
			case R.id.rl_updateinfo_mymsg_layout: {
				intent = new Intent();
				intent.setClass(mContext, MyMessageActivity.class);

				mContext.startActivity(intent);
				break;
			}
			case R.id.rl_updateinfo_buylist_layout: {
				intent = new Intent();
				intent.setClass(mContext, BuyListActivity.class);

				mContext.startActivity(intent);
				break;
			}
			case R.id.rl_updateinfo_resetpwd_layout: {
				intent = new Intent();
				intent.setClass(mContext, WebViewActivity.class);
				intent.setAction(Constant.LINK_WEBVIEW_PWDRESET);
				mContext.startActivity(intent);
				break;
			}
			case R.id.rl_updateinfo_mystore_layout: {
				intent = new Intent();
				intent.setClass(mContext, MoreMyStoresActivity.class);

				mContext.startActivity(intent);
				break;
			}
			case R.id.rl_updateinfo_agreement_layout: {
				intent = new Intent();
				intent.setClass(mContext, ShowLicenseActivity.class);
				// ShowLicenseActivity receives its heading through the "title" extra.
				intent.putExtra("title", "服务协议");
				startActivity(intent);
				break;
			}

			default:
				break;
			}
		}

	};

	/**
	 * Handles what 1 (success, closes the screen) and SERVER_ERROR (error text or a default). Every
	 * message stops the progress dialog.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				showToast("用户信息修改成功");
				finish();
				break;
			case Constant.SERVER_ERROR:
				if (msg.obj != null) {
					showToast((String) msg.obj);
				} else {
					showToast("服务器连接异常。");
				}
				break;
			}
			stopProgressDialog();
		}
	};

	/**
	 * Receives the member.info.get outcome. Every message, including the delayed timeout, ends
	 * with stopProgressDialog.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constant.MSG_FAILED_TIP:
				// A failure with no message text shows nothing but still stops the dialog.
				if (msg.obj != null)
					showToast(msg.obj.toString());
				break;
			case Constant.MSG_SUCCESS_TIP:
				showData();
				break;
			case MEMBERINFO_IS_NULL:
				showToast("无法获取当前用户信息, 请稍后重试");
				break;
			default:
				break;
			}
			stopProgressDialog();
		}
	};

	// 查询当前会员信息
	public void queryMemberInfo() {
		// Username, access token and device id travel as query parameters. The same string is
		// later passed to CacheMgr.DoExpireCache.
		String getInfoUrl = globalClass.getAppConfig().getInterFaceAddress()
				+ "&format=xml" + "&method=member.info.get" + "&Username="
				+ GlobalApp.member.getUsername() + "&Access_Token="
				+ GlobalApp.member.getAccess_Token() + "&vid="
				+ globalClass.getUDID();

		// 日志中隐藏访问令牌
		Log.v("info", "memberinfo url:"
				+ getInfoUrl.replaceAll("Access_Token=[^&]*", "Access_Token=***"));
		// A null result means no response, reported with the server_error resource text.
		String infoxml = globalClass.readStringFromurl(getInfoUrl, 0, this);
		if (infoxml == null) {
			myHandler.sendMessage(createMessage(Constant.MSG_FAILED_TIP,
					createStrFromRes(R.string.server_error)));
		} else if (infoxml != null) {
			HWDSAXParser xmlpaser = new HWDSAXParser();
			ErrorMsgClass ErrorMsg = xmlpaser.getErrorObject(infoxml);
			// Result code "0" is success; any other code forwards the server's message text.
			if ("0".equals(ErrorMsg.getResultCode())) {
				// member is assigned before the message is sent, so showData on the UI thread sees
				// the new value.
				member = xmlpaser.parseGetMemberInfo(infoxml);
				if (member != null)
					myHandler.sendEmptyMessage(Constant.MSG_SUCCESS_TIP);
				else
					myHandler.sendEmptyMessage(MEMBERINFO_IS_NULL);
			} else {
				myHandler.sendMessage(createMessage(Constant.MSG_FAILED_TIP,
						ErrorMsg.getMsg()));
			}
		}
		// Runs after every outcome, success or failure, with the exact request URL.
		CacheMgr.DoExpireCache(mContext, getInfoUrl);
	}

	private void iniRequestEvent() {
		onRequestResult = new NetTools.OnRequestResult() {

			@Override
			public void onSuccess(int requestcode, String respondStr) {
				switch (requestcode) {
				// member.info. update
				case 100: {
					HWDSAXParser xmlpaser = new HWDSAXParser();
					ErrorMsgClass ErrorMsg = xmlpaser
							.getErrorObject(respondStr);
					// Only a "0" result copies the form into GlobalApp.member and the preferences.
					// The success toast and finish() happen whatever the code.
					if ("0".equals(ErrorMsg.getResultCode())) {
						// 更新完成后的内存操作
						if (maleRadio.isChecked()) {
							// Uses the same rule as updateInfo: "male" only when the male radio is
							// checked, otherwise "female".
							GlobalApp.member.setSex("male");
						} else {
							GlobalApp.member.setSex("female");
						}
						GlobalApp.member.setDayOfBirth(birthEt.getText()
								.toString().trim());
						// The mobile number takes the phone field text; the username stays.
						GlobalApp.member.setMobile(phone.getText().toString());
						// Stores the birth date under "birth" so it persists beyond the in-memory
						// member.
						share.edit().putString("birth",
								birthEt.getText().toString().trim()).commit();
					}
					showToast("信息更新成功");
					stopProgressDialog();
					finish();
					break;
				}
				default:
					break;
				}
			}

			@Override
			public void onTimeOut(int requestcode) {
				switch (requestcode) {
				// member.info. update
				case 100:
					// A timeout only stops the dialog and leaves the screen open so the user can
					// save again.
					showToast(R.string.timeout);
					stopProgressDialog();
					break;
				default:
					break;
				}
			}

			@Override
			public void onError(int requestcode, int code, String errStr) {
				// Every request code ends up here on error, and the text is shown as given.
				showToast(errStr);
				stopProgressDialog();
			}
		};

		// netTool is created during initControl, before initEvent attaches the save button that
		// uses it.
		netTool = new NetTools();
		netTool.setOnRequestResult(onRequestResult);
	}

	private void showData() {
		if (member != null) {
			birthEt.setText(member.getDayOfBirth());
			String sex = member.getSex();
			// A null sex leaves both radios as the layout set them; any value other than "male"
			// checks female.
			if (sex != null) {
				if (sex.equals("male")) {
					maleRadio.setChecked(true);
				} else {
					femaleRadio.setChecked(true);
				}
			}

			// The phone field is locked once a mobile number is on record; an empty or null number
			// leaves it editable.
			if (member.getMobile() != null
					&& !"".equals(member.getMobile())) {
				phone.setEnabled(false);
			} else {
				phone.setEnabled(true);
			}
			phone.setText(member.getMobile());
			tv_updateinfo_idnumber.setText(member.getIdNumber());
			et_updateinfo_address.setText(member.getHomeAddress());
		}
	}

	public void updateInfo() {
		String updateinfo_url;
		// Sex defaults to "female" unless the male radio is checked.
		String sex_select = "female";
		if (maleRadio.isChecked()) {
			sex_select = "male";
		}
		// Mobile and Address pass through Uri.encode. The date goes as typed, for example
		// "2001-03-05".
		updateinfo_url = globalClass.getAppConfig().getInterFaceAddress()
				+ "&format=xml" + "&method=member.info.update" + "&Username="
				+ GlobalApp.member.getUsername()

				+ "&NickName=" + GlobalApp.member.getNickName()
				+ "&Mobile="
				+ Uri.encode(phone.getText().toString())
				+ "&DOB="
				+ birthEt.getText().toString()
				+ "&Sex="
				+ sex_select
				+ "&Address="
				+ Uri.encode(et_updateinfo_address.getText().toString())
				+ "&vid="
				+ globalClass.getUDID()
				+ "&Access_Token="
				+ GlobalApp.member.getAccess_Token();
		// 日志中隐藏访问令牌
		Log.v("info", "update info url"
				+ updateinfo_url.replaceAll("Access_Token=[^&]*", "Access_Token=***"));
		// The list is empty; all data travels in the URL's query string.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Request code 100 is what the case 100 branches in onSuccess and onTimeOut match.
		netTool.postToUrl(100, updateinfo_url, params);
	}

	// 出生日期判断
	public boolean isBirthRight(String date) {
		Calendar c = Calendar.getInstance();
		int yearcur = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so 1 is added to compare with the one-based month in the
		// text.
		int monthcur = c.get(Calendar.MONTH) + 1;
		int daycur = c.get(Calendar.DAY_OF_MONTH);

		int oneIndex = date.indexOf("-");
		int twoIndex = date.lastIndexOf("-");

		int year = -1, month = -1, day = -1;
		if (oneIndex != -1) {
			year = Integer.valueOf(date.substring(0, oneIndex).trim());
		}
		// Text with no dash keeps all three values at -1 and is rejected below. With a single
		// dash, oneIndex equals twoIndex and the month substring throws.
		if (twoIndex != -1) {
			month = Integer.valueOf(date.substring(oneIndex + 1, twoIndex)
					.trim());
			day = Integer.valueOf(date.substring(twoIndex + 1).trim());
		}
		if (year == -1 || day == -1 || month == -1) {
			return false;
		}
		// The checks compare year, then month, then day against today. A date later in the current
		// month passes the first two and fails the third; today itself is accepted.
		if (year > yearcur) {
			return false;
		}
		if (year == yearcur && month > monthcur) {
			return false;
		}
		if (year == yearcur && month == monthcur && day > daycur) {
			return false;
		}

		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
