/*
 * Checks that mobile and password are filled, shows a progress dialog and posts a member.login
 * request whose parameters all ride in the URL. NetTools answers through onSuccess, onError or
 * onTimeOut, each of which stops the dialog first. onSuccess parses a Member, rejects a null
 * result or an id of null or "-1", then sets regWay, publishes the member, stores the remember
 * choice and saves the member only when it is ticked.
 */
package com.zs.joindoor.more;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zs.joindoor.R;
import com.zs.joindoor.common.BaseActivity;
import com.zs.joindoor.common.Constant;
import com.zs.joindoor.common.GlobalApp;
import com.zs.joindoor.common.HWDSAXParser;
import com.zs.joindoor.common.NetTools;
import com.zs.joindoor.common.UserTrace;
import com.zs.joindoor.model.Member;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 会员登录：手机号加密码。登录成功后回到打开登录页之前的页面（EXTRA_LAST_PAGE_INDEX）。
 */
public class LoginActivity extends BaseActivity implements
		NetTools.OnRequestResult {
	/**
	 * Request code passed to postToUrl and handed back in each callback; only this one request is
	 * made, so the callbacks ignore it.
	 */
	private static final int MEMBER_LOGIN = 0;
	private NetTools netTools;
	private EditText et_account, et_password;
	private CheckBox cb_remember;
	private Button btnLogin, btnRegist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		UserTrace.Record(this, UserTrace.EventType.PageLoad, "App:Member:Login", globalClass.getUDID());
	}

	protected void init() {
		setTopBarTitle("会员登录");
		et_account = (EditText) findViewById(R.id.login_account);
		et_password = (EditText) findViewById(R.id.login_password);
		cb_remember = (CheckBox) findViewById(R.id.login_remember_box);
		// The box starts from the static remember flag, which onSuccess rewrites, so the last
		// successful choice carries over.
		cb_remember.setChecked(Constant.isRememberLogged);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnRegist = (Button) findViewById(R.id.btnRegist);
		btnLogin.setOnClickListener(this);
		btnRegist.setOnClickListener(this);

		netTools = new NetTools();
		netTools.setOnRequestResult(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLogin:
			login();
			break;
		case R.id.btnRegist:
			gotoActivity(null, RegistActivity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * 对URL参数值进行编码
	 */
	private static String encodeParam(String value) {
		// Encoding keeps characters such as & or + in a field from breaking the query: "a&b"
		// becomes "a%26b"; if UTF-8 were unsupported, the raw value is returned.
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return value;
		}
	}

	private void login() {
		String mobile = et_account.getText().toString();
		String password = et_password.getText().toString();
		if (mobile.length() == 0) {
			showToast(mContext, "请输入手机号码。");
			return;
		}
		if (password.length() == 0) {
			showToast(mContext, "请输入登录密码。");
			return;
		}
		showProgressDialog("正在登录，请稍候...");
		// 参数都放在URL中，POST内容为空
		String url = globalClass.getAppConfig().getInterFaceAddress()
				+ "&vid=" + globalClass.getUDID()
				+ "&format=xml"
				+ "&method=member.login"
				+ "&timestamp=" + Long.toString(System.currentTimeMillis())
				+ "&Username=" + encodeParam(mobile)
				+ "&password=" + encodeParam(password);
		// The body is an empty list because every value, including a millisecond timestamp, is
		// already in the URL.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		netTools.postToUrl(MEMBER_LOGIN, url, params);
	}

	@Override
	public void onSuccess(int requestCode, String xml) {
		stopProgressDialog();
		HWDSAXParser parser = new HWDSAXParser();
		Member m = parser.parseMemberResult(xml);
		// Short-circuiting keeps getId from running on a null member, and "-1" marks a visitor
		// reply, which counts as a failure.
		if (m == null || m.getId() == null || m.getId().equals("-1")) {
			showToast(mContext, "登录失败，请稍后重试。");
			return;
		}
		m.setRegWay("0");// 手机号登录
		GlobalApp.member = m;
		// The flag changes only after a successful login; unticking it skips SaveMemberStatus but
		// clears nothing saved earlier.
		Constant.isRememberLogged = cb_remember.isChecked();
		if (Constant.isRememberLogged) {
			globalClass.SaveMemberStatus();
		}
		showToast(mContext, "登录成功！");
		returnAfterLoginedOrRegisted();
	}

	@Override
	public void onError(int requestCode, int errorCode, String errString) {
		stopProgressDialog();
		showToast(mContext, errString);
	}

	@Override
	public void onTimeOut(int requestCode) {
		stopProgressDialog();
		showToast(mContext, "请求超时");
	}
}
