/*
 * Lets a signed-in member apply for a membership card by entering a mobile number and an ID number
 * and ticking the agreement box. A confirm click shows a progress dialog and runs applyMemberCard,
 * which checks the inputs and then posts a request whose values all travel in the query string.
 * The query string is built from the app config, the device id and the shared GlobalApp.member.
 * The NetTools callbacks close the dialog; a zero result code with a member id copies the reply
 * into GlobalApp.member and closes the screen.
 */
package com.zs.joindoor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zs.joindoor.R;
import com.zs.joindoor.common.BaseActivity;
import com.zs.joindoor.common.GlobalApp;
import com.zs.joindoor.common.HWDSAXParser;
import com.zs.joindoor.common.NetTools;
import com.zs.joindoor.model.ErrorMsgClass;
import com.zs.joindoor.model.Member;
import com.zs.joindoor.more.ShowLicenseActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class ApplyMemberCardActivity extends BaseActivity implements
        NetTools.OnRequestResult {
    /**
     * Request code handed to NetTools and matched in every callback so that only replies to the
     * apply request are handled; the bind screen uses 12.
     */
    private static final int APPLY_MEMBER = 13;
    private NetTools netTools;

    private TextView titleLabelView;
    private TextView titleLeftView;
    private TextView titleRightView;

    private EditText mobileView;
    private EditText idNumberView;
    
    private Button applyView;
    
    private CheckBox agreeView;

    /**
     * Refilled from the input fields on each confirm click, so they always hold the last submitted
     * values.
     */
    private String mobile;
    private String idNumber;
   
    private TextView tv_license;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_member_card);
        initView();
        initData();
    }

    private void initView() {
        titleLabelView = (TextView) findViewById(R.id.title_label);
        titleLabelView.setText("申请会员卡");
        titleLeftView = (TextView) findViewById(R.id.title_left);
        titleRightView = (TextView) findViewById(R.id.title_right);
        titleRightView.setVisibility(View.GONE);
        titleLeftView.setOnClickListener(this);

        // The agreement link opens ShowLicenseActivity with a title extra and leaves this screen
        // on the back stack.
        tv_license = (TextView) findViewById(R.id.register_agreement);
        tv_license.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(mContext, ShowLicenseActivity.class);
				it.putExtra("title", "服务协议");
				startActivity(it);
			}
		});
        
        mobileView = (EditText) findViewById(R.id.update_phone_number);
        idNumberView = (EditText) findViewById(R.id.tv_updateinfo_idnumber);
        applyView = (Button) findViewById(R.id.apply_confirm);
        applyView.setOnClickListener(this);
        
        agreeView = (CheckBox) findViewById(R.id.agree_box);
    }

    private void initData() {
        netTools = new NetTools();
        // Registers this activity for onSuccess, onTimeOut and onError; it must happen before any
        // request is sent.
        netTools.setOnRequestResult(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left:
            finish();
            break;
        case R.id.apply_confirm:
            // The dialog is shown before validation, so each failed check in applyMemberCard has
            // to stop it; otherwise one of the callbacks stops it.
            showProgressDialog("正在申请...");
            applyMemberCard();
            break;
        default:
            break;
        }
        // Runs for every click after the local handling, including after finish has been
        // requested.
        super.onClick(v);
    }

    /**
     * Checks run in order (mobile, then ID number, then the agreement box) and only the first
     * failure is reported, e.g. an empty mobile with an unticked box shows just the mobile toast.
     */
    private void applyMemberCard() {
        mobile = mobileView.getText().toString();
        idNumber = idNumberView.getText().toString();
        if (mobile != null && !"".equals(mobile)) {
            if (idNumber != null && !"".equals(idNumber)) {
            	if ( !agreeView.isChecked()) {
                    showToast("请同意示例商城服务协议");
                    stopProgressDialog();
                	return;
                }
                // Username and Access_Token are read from GlobalApp.member, so a member must
                // already be set there before this runs.
                String url = globalClass.getAppConfig().getInterFaceAddress()
                        + "&format=xml&method=memberCard.Apply.add&vid="
                        + globalClass.getUDID() + "&Username="
                        + GlobalApp.member.getUsername()
                        + "&IDNumber=" + idNumber 
                        + "&Mobile=" + mobile 
                        + "&Access_Token="
                        + GlobalApp.member.getAccess_Token();
                // The posted parameter list is empty; every value sent is already in the url.
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                netTools.postToUrl(APPLY_MEMBER, url, params);
            } else {
                showToast("身份证号不能为空");
                stopProgressDialog();
            }
        } else {
            showToast("手机号不能为空");
            stopProgressDialog();
        }
    }
    
    @Override
    public void onSuccess(int requestcode, String respondStr) {
        // Closed first so the dialog goes away whatever the parsed outcome.
        stopProgressDialog();
        switch (requestcode) {
        case APPLY_MEMBER:
            HWDSAXParser parser = new HWDSAXParser();
            ErrorMsgClass ErrorMsg = parser.getErrorObject(respondStr);
            // Only result code "0" goes on; any other code just closes the dialog with no toast.
            if ("0".equals(ErrorMsg.getResultCode())) {
                Member member = parser
                        .parseApplyMemberInfo(respondStr);
                // A null or empty id counts as no data, and the screen stays open so the user can
                // retry.
                if (member != null && member.getId() != null
                        && !"".equals(member.getId())) {
                    showToast("申请成功!");
                    updateMemberInfo(member);
                    finish();
                } else {
                    showToast("获取数据为空");
                }
            }
            break;
        }
    }

    /**
     * Copies nine profile fields into the shared member; its id and Access_Token are not touched,
     * so later requests keep the existing token.
     */
    private void updateMemberInfo(Member member) {
        GlobalApp.member.setUsername(member.getUsername());
        GlobalApp.member.setNickName(member.getNickName());
        GlobalApp.member.setMobile(member.getMobile());
        GlobalApp.member.setIdNumber(member.getIdNumber());
        GlobalApp.member.setSex(member.getSex());
        GlobalApp.member.setDayOfBirth(member.getDayOfBirth());
        GlobalApp.member.setHomeAddress(member.getHomeAddress());
        GlobalApp.member.setCardNumber(member.getCardNumber());
        GlobalApp.member.setAvailableScore(member.getAvailableScore());
    }

    @Override
    public void onTimeOut(int requestcode) {
        stopProgressDialog();
        switch (requestcode) {
        case APPLY_MEMBER:
            showToast("请求超时");
            break;
        }
    }

    @Override
    public void onError(int requestcode, int code, String errStr) {
        stopProgressDialog();
        switch (requestcode) {
        case APPLY_MEMBER:
            // The error text from NetTools is shown as-is; the numeric code is not used.
            showToast(errStr);
            break;
        }
    }
}
