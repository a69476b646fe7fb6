/*
 * Collects a phone number, ID number and a password typed twice, checks them on the UI thread,
 * then posts a member.add request on a worker thread and reports the outcome to UIHandler. Linked
 * store IDs in myStoreIds come from two sources: a visitor.Stores.get fetch started in init, and
 * "action.choose.stores" broadcasts caught by StoreReceiver. The fromThirdParty extra only changes
 * the title and button texts and shows a button that clears GlobalApp.member. On success the
 * parsed Member replaces GlobalApp.member. The receiver is registered in onCreate and unregistered
 * in onDestroy.
 */
package com.zs.joindoor.more;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zs.joindoor.MyStoresActivity;
import com.zs.joindoor.R;
import com.zs.joindoor.common.BaseActivity;
import com.zs.joindoor.common.CacheMgr;
import com.zs.joindoor.common.Constant;
import com.zs.joindoor.common.GlobalApp;
import com.zs.joindoor.common.HWDSAXParser;
import com.zs.joindoor.common.RegexData;
import com.zs.joindoor.common.UserTrace;
import com.zs.joindoor.model.ErrorMsgClass;
import com.zs.joindoor.model.Member;
import com.zs.joindoor.model.Store;
import com.zs.joindoor.model.StoreList;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;

public class RegistActivity extends BaseActivity {
	private Button getMemberCardLaterView, regist_btn;
	private RadioButton maleRadio, womenRadio;
	private EditText ed_birth, ed_mobile, et_regist_idnumber,et_regist_define_pwd;
	private EditText ed_password;
	private RelativeLayout myStoreLayout, phone, rl_regist_idnumber,remember_my_account,rl_regist_define_pwd;

	private CheckBox checkBox;
	private TextView tv_license;

	private TextView countTv;

	private int myear, mmonth, mday;

	private StoreReceiver myStoresReceiver;

	/**
	 * myStoresCount holds the count text from the last store broadcast and is passed to
	 * MyStoresActivity; myStoreIds is the comma-separated ID list sent as StoreIDs, and
	 * registration is refused while it is empty.
	 */
	private String myStoresCount = "", myStoreIds = "";

	private boolean isFromThird;// 是否来自第三方平台，此值用于判断是否是领取会员卡

	private int msCount = 0;

	/**
	 * Store count from the server fetch; a value above zero sends the store row to
	 * MoreMyStoresActivity instead of MyStoresActivity.
	 */
	private int myStoresListCount = 0;

	private TextView top_middletext, tv_title;

	/**
	 * regway defaults to "0" and is reset to it in onDestroy; both values are recomputed from
	 * GlobalApp.member on every submit.
	 */
	private String regway = "0",OpenID;

	private Intent intent = null;
	
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist);
		
		mContext=this;

		registerReceiver();
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Logged on every return to the foreground, not only on first creation.
		UserTrace.Record(this, UserTrace.EventType.PageLoad, "App:Member:Reg", globalClass.getUDID());
	}

	protected void init() {
		isFromThird = getIntent().getBooleanExtra(
				"fromThirdParty", false);
		intent = getIntent();
		if (intent == null) {
			intent = new Intent();
		} else {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				if (!bundle.isEmpty()) {
				}
			}
		}

		// 获取用户关联门店
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs off the UI thread because it does a blocking network read; it posts its own
				// UI update back when done.
				getVisitorStores();
			}
		}).start();
		myStoreLayout = (RelativeLayout) this
				.findViewById(R.id.regist_mystore_layout);

		myStoreLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Bundle bundle = new Bundle();

				if (myStoresListCount > 0)// 网络获取数据
				{
					bundle.putString("ParamSource", "RegistActivity");// 参数来源
					gotoActivity(bundle, MoreMyStoresActivity.class);
				} else// 已经写入本地
				{
					bundle.putString("myStores", myStoresCount);
					gotoActivity(bundle, MyStoresActivity.class);
				}
			}
		});

		checkBox = (CheckBox) findViewById(R.id.register_agree_box);

		regist_btn = (Button) findViewById(R.id.button1);

		getMemberCardLaterView = (Button) findViewById(R.id.button2);

		getMemberCardLaterView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dropping the pending member before closing means nothing from it carries into a
				// later registration.
				GlobalApp.member = null;
				finish();
			}
		});

		if (isFromThird) {
			setTopBarTitle("领取会员卡");
			regist_btn.setText("现在领取");
			getMemberCardLaterView.setVisibility(View.VISIBLE);
		} else {
			setTopBarTitle("会员注册");
			regist_btn.setText("注册并登录");
			getMemberCardLaterView.setVisibility(View.GONE);
		}

		tv_license = (TextView) findViewById(R.id.register_agreement);
		tv_license.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(RegistActivity.this, ShowLicenseActivity.class);
				intent.putExtra("title", "服务协议");
				startActivity(intent);
			}
		});
		// Underlined so the agreement text reads as a link to the license page.
		tv_license.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		countTv = (TextView) findViewById(R.id.regist_mystore_choose_count);
		// Shows 0 until the background store fetch or a broadcast replaces it.
		countTv.setText("已选门店: " + Integer.toString(myStoresListCount));
		ed_mobile = (EditText) findViewById(R.id.regist_phone_number);
		
		ed_password = (EditText) findViewById(R.id.regist_password);
		et_regist_idnumber = (EditText) findViewById(R.id.et_regist_idnumber);
		et_regist_define_pwd = (EditText) findViewById(R.id.et_regist_define_pwd);
		

		phone = (RelativeLayout) findViewById(R.id.phone);
		rl_regist_idnumber = (RelativeLayout) findViewById(R.id.rl_regist_idnumber);
		remember_my_account = (RelativeLayout) findViewById(R.id.remember_my_account);
		rl_regist_define_pwd = (RelativeLayout) findViewById(R.id.rl_regist_define_pwd);
		
		// Touching anywhere on a row focuses that row's field and asks for the soft keyboard.
		phone.setOnTouchListener(onCustomTouch);
		rl_regist_idnumber.setOnTouchListener(onCustomTouch);
		remember_my_account.setOnTouchListener(onCustomTouch);
		rl_regist_define_pwd.setOnTouchListener(onCustomTouch);

		

		regist_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
		
				// Each field becomes a String, staying "" when there is no text, so the length
				// checks below never see null.
				Editable idNumber=et_regist_idnumber.getText();
				String strIdNumber="";
				if(idNumber!=null && !idNumber.equals(""))
					strIdNumber=idNumber.toString();
				
				Editable pwd=ed_password.getText();
				String strPwd="";
				if(pwd!=null && !pwd.equals(""))
					strPwd=pwd.toString();
				
			Editable definePwd=et_regist_define_pwd.getText();
				String strDefinePwd="";
				if(definePwd!=null && !definePwd.equals(""))
					strDefinePwd=definePwd.toString();
				
				
				// Checks run in order and the first failure shows a toast and stops; for example a
				// 10-digit number fails here before the ID number is looked at, and a password
				// "12345" fails the six-character check.
				if(ed_mobile.getText().toString().length() ==0 ) 
				{
					showToast(mContext,"请输入手机号码。");
					return;
				}
				
				if (ed_mobile.getText().toString().length() != 11) {
					showToast(mContext,"请输入正确的手机号码。");
					return;
				}

				


					if (strIdNumber.length() < 1) {
						showToast(mContext,"请输入身份证号码。");
						return ;	
					}
					else if(!RegexData.validateIdNumber(strIdNumber))
					{
						showToast(mContext,"请输入正确的身份证号码。");
						return;
					}
					else if (strPwd.length()<1 )
					{
						showToast(mContext,"请输入登录密码。");
						return;
					}
					else if (strPwd.length()<6 )
					{
						showToast(mContext,"密码不能少于6位。");
						return;
					}
					else if(!strDefinePwd.equals(strPwd))
					{
						showToast(mContext,"请与登录密码输入保持一致。");
						return;
					}

					// Still empty when neither the fetch nor a broadcast supplied any store ID.
					if (myStoreIds.equals("")) {
						showToast(mContext,"请选择关联门店。");
						return;
					}

					if (!checkBox.isChecked()) {
						showToast(mContext,"请先同意注册协议。");
						return;
					}

				// The dialog stays up until UIHandler handles the result message, which always
				// calls stopProgressDialog.
				showProgressDialog("正在提交您的信息，请稍候...");
				RegistThread registthread = new RegistThread();
				Thread registThread = new Thread(registthread);
				registThread.start();
			}
		});

	}

	/**
	 * 注册的线程
	 * */
	class RegistThread implements Runnable {

		@Override
		public void run() {

			getRegistMemberFromXml();

		}
	}

	/**
	 * 获取用户没有关联前的门店信息
	 */
	private void getVisitorStores() {

		// The query carries the device UDID as vid and an empty Username.
		String udID = globalClass.getUDID();
		String url = globalClass.getAppConfig().getInterFaceAddress() + "&format=xml" + "&method=visitor.Stores.get" + "&vid="
		        + udID + "&Username=";
		// Removing the cached entry for this exact URL makes the read below fetch fresh data
		// instead of a stale list.
		CacheMgr.DeleteSpecialCache(mContext, url);
		String xml = globalClass.readStringFromurl(url, 1, this);

		if (xml == null) {
			myStoresListCount = 0;
		} else {
			HWDSAXParser parser = new HWDSAXParser();
			ErrorMsgClass em = parser.getErrorObject(xml);
			if ("0".equals(em.getResultCode())) {
				StoreList storeList = parser.parseGetVisitorStoreLists(xml);
				if (storeList == null) {
					myStoresListCount = 0;
				} else {
					int storesCount = Integer.parseInt(storeList.getCount());
					if (storesCount > 0) {
						myStoresListCount = storesCount;
						// Appends each non-empty store ID plus a comma to whatever myStoreIds
						// already holds, so IDs 5 and 9 give "5,9,".
						for (int i = 0; i < storeList.getStoreList().size(); i++) {
							Store currStore = storeList.getStoreList().get(i);
							if (currStore != null) {
								String currSId = currStore.getID();
								if (currSId == null || currSId.equals("")) {
									continue;
								}
								myStoreIds = myStoreIds + currSId + ",";
							}
						}
					} else {
						myStoresListCount = 0;
					}
				}
			} else
				myStoresListCount = 0;
		}
		// countTv may only be touched on the UI thread, and this method runs on a worker.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				countTv.setText("已选门店: " + Integer.toString(myStoresListCount));
			}
		});
	}

	/**
	 * 判断生日是否正确
	 * */
	public boolean isBirthRight(String date) {
		// Splits a "year-month-day" string at its first and last hyphen and returns true only when
		// the date is not after today; "1990-5-12" parses to 1990, 5, 12, while text with no
		// hyphen leaves the parts at -1 and returns false.
		boolean result = false;

		Calendar c = Calendar.getInstance();
		int yearcur = c.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so one is added to compare with the 1-based month in the
		// text.
		int monthcur = c.get(Calendar.MONTH) + 1;
		int daycur = c.get(Calendar.DATE);

		int year = -1, month = -1, day = -1;
		int oneIndex = date.indexOf("-");
		int twoIndex = date.lastIndexOf("-");

		if (oneIndex != -1)
			year = Integer.valueOf(date.substring(0, oneIndex).trim());
		if (twoIndex != -1) {
			month = Integer.valueOf(date.substring(oneIndex + 1, twoIndex)
					.trim());
			day = Integer.valueOf(date.substring(twoIndex + 1).trim());
		}

		if (year == -1 || month == -1 || day == -1) {
			return result;
		}

		if (year > yearcur) {
			return result;
		}

		if (year == yearcur) {
			if (month > monthcur)
				return result;
			if (month == monthcur && day > daycur)
				return result;
		}

		return true;
	}

	/**
	 * 对URL参数值进行编码
	 */
	private static String encodeParam(String value) {
		// String.valueOf turns null into "null"; if UTF-8 encoding is refused, the raw text is
		// returned unencoded.
		String v = String.valueOf(value);
		try {
			return URLEncoder.encode(v, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return v;
		}
	}

	/**
	 * 进行注册的异步方法
	 */
	private void getRegistMemberFromXml() {
		
		UserTrace.Record(mContext, UserTrace.EventType.ButtonClick, "App:Member:Reg", globalClass.getUDID());
		
		String idNumber =et_regist_idnumber.getText().toString();

		String password =ed_password.getText().toString();

		// The password is encoded here instead of through encodeParam so that logUrl can find and
		// mask the exact encoded text in the URL.
		try {
			password = URLEncoder.encode(ed_password.getText().toString(),
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Takes the current member's registration way and OpenID, falling back to "0" and "" when
		// there is no member or the value is empty.
		regway = GlobalApp.member==null?"0":(GlobalApp.member.getRegWay()!=null && !GlobalApp.member.getRegWay().equals(""))?GlobalApp.member.getRegWay():"0";
		OpenID = GlobalApp.member==null?"":(GlobalApp.member.getOpenId()!=null && !GlobalApp.member.getOpenId().equals("")) ?GlobalApp.member.getOpenId():"";
		String url = globalClass.getAppConfig().getInterFaceAddress() + "&vid="	+ globalClass.getUDID() + 
		"&format=xml" 
		+"&os=Android" 
		+ "&method=member.add"
				+ "&timestamp=" + Long.toString(System.currentTimeMillis())
				+ "&Username=" + encodeParam(ed_mobile.getText().toString())
				+ "&IDNumber="
				+ encodeParam(idNumber)
				+ "&password="
				+ password
				+ "&Regway=" 
				+ encodeParam(regway)
				+ "&StoreIDs="
				+ encodeParam(myStoreIds) +"&OpenID="+encodeParam(OpenID) ;

		// 日志中不输出密码
		String logUrl = url.replace("&password=" + password, "&password=***");
		Log.v("info", "register url:" + logUrl);

		// The body is empty; every value travels in the query string.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String xml = globalClass.postStringToUr(url, params);

		// Only used by the server-error branch, to carry the server's message text.
		Message msge = new Message();
		// Message codes: 3 means no response, 1 means failure with an optional message, 0 means
		// success.
		if (xml == null) {

			UIHandler.sendEmptyMessage(3);
		} else {
			Log.v("info", "register url back:" + logUrl);
			HWDSAXParser parser = new HWDSAXParser();
			ErrorMsgClass em = parser.getErrorObject(xml);
			if ("0".equals(em.getResultCode())) {
				Member m = parser.parseMemberResult(xml);

				if (m == null) {
					UIHandler.sendEmptyMessage(1);
				} else if (m.getId() == null || m.getId().equals("-1")) {
					UIHandler.sendEmptyMessage(1);
				} else {
					GlobalApp.member = m;
                    if (GlobalApp.member!=null){
							// Copies the registration way and OpenID chosen before the request
							// onto the newly parsed member.
							GlobalApp.member.setRegWay(regway);
							GlobalApp.member.setOpenId(OpenID);
    	
						}
					UIHandler.sendEmptyMessage(0);
				}
			} else {

				msge.what = 1;
				msge.obj = em.getMsg();
				UIHandler.sendMessage(msge);
			}
			// Member status is saved after every parsed response, whether or not registration
			// succeeded.
			globalClass.SaveMemberStatus();
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may update views and dialogs.
	 */
	Handler UIHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 3: {
				showToast(mContext,"服务器异常，注册失败");
			}
				break;
			case 0: // 注册成功
			{	
				// 注册成功之后打开分类界面
				 Intent it =getIntent();
				// Makes sure the launching intent carries EXTRA_LAST_PAGE_INDEX before returning,
				// defaulting to Constant.PAGE_UPDATE_INFO but keeping a value that is already
				// there.
				if(it!=null)
					{
						Bundle be=it.getExtras();
						if (be==null) {
							
							Bundle b=new Bundle();
							b.putInt("EXTRA_LAST_PAGE_INDEX", Constant.PAGE_UPDATE_INFO);
							it.putExtras(b);
						} else {
							if (!be.containsKey("EXTRA_LAST_PAGE_INDEX")) {
								be.putInt("EXTRA_LAST_PAGE_INDEX", Constant.PAGE_UPDATE_INFO);
								it.putExtras(be);
							}
						}
					}
					
					
				showToast(mContext, "注册成功！");
				returnAfterLoginedOrRegisted();
			}
				break;
			case 1: // 失败
			{
				if (msg.obj != null) {
					showToast(mContext, msg.obj.toString());
				} else {
					showToast(mContext,"注册失败，请稍后重试。");
				}
			}
				break;
			default:
				break;
			}
			stopProgressDialog();
		}
	};

	/**
	 * Shows the message text for the success and failure tip codes; a message without text shows
	 * nothing.
	 */
	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constant.MSG_SUCCESS_TIP:
				if (msg.obj != null) {
					showToast(msg.obj.toString());
				}
				break;
			case Constant.MSG_FAILED_TIP:
				if (msg.obj != null) {
					showToast(msg.obj.toString());
				}

				break;
			default:
				break;
			}

		}
	};

	/**
	 * 初始化监听
	 */
	private View.OnTouchListener onCustomTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// 获取输入法管理器
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			switch (v.getId()) {
			case R.id.phone:
				ed_mobile.requestFocus();
				imm.showSoftInput(ed_mobile, InputMethodManager.SHOW_IMPLICIT);
				break;
			case R.id.remember_my_account:
				ed_password.requestFocus();
				imm.showSoftInput(ed_password, InputMethodManager.SHOW_IMPLICIT);
				break;
				
			case R.id.rl_regist_idnumber:
				et_regist_idnumber.requestFocus();
				imm.showSoftInput(et_regist_idnumber, InputMethodManager.SHOW_IMPLICIT);
			break;
			case R.id.rl_regist_define_pwd:
				
				et_regist_define_pwd.requestFocus();
				imm.showSoftInput(et_regist_define_pwd, InputMethodManager.SHOW_IMPLICIT);
			break;
			default:
				break;
			}

			// Returning false leaves the touch unconsumed, so the row's normal handling still
			// runs.
			return false;
		}
	};

	/**
	 * 注册广播接收器
	 */
	public void registerReceiver() {
		myStoresReceiver = new StoreReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.choose.stores");
		registerAppReceiver(myStoresReceiver, filter);
	}

	class StoreReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Stores the picker's ID list and count text; a null or empty count shows "0", and a
			// non-empty count is shown as sent, without the "已选门店" prefix.
			if (intent.getAction().equals("action.choose.stores")) {
				String storesCount = intent.getExtras().getString("myStoresCount");
				myStoreIds = intent.getExtras().getString("myStores");
				myStoresCount = storesCount;
				if (storesCount != null && storesCount.length() > 0)
					countTv.setText(storesCount);
				else
					countTv.setText("0");

			}
		}
	}

	@Override
	public void onDestroy() {
		stopProgressDialog();
		// Resets the store selection and registration state, then unregisters the receiver added
		// in onCreate.
		myStoresCount = "";
		myStoreIds = "";
		msCount = 0;
		myStoresListCount = 0;
		regway = "0";
		unregisterReceiver(myStoresReceiver);
		super.onDestroy();
	}

}
