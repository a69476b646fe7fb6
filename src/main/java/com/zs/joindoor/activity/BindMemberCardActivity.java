/*
 * Binds an existing membership card to the signed-in member using a mobile number and an ID
 * number. A confirm click shows a progress dialog and runs bindMemberCard, which checks both
 * fields and then issues a GET through NetTools with every value in the query string. The NetTools
 * callbacks close the dialog. On result code "0" with a non-empty member id, the reply is copied
 * into the shared GlobalApp.member and the screen finishes.
 */
package com.zs.joindoor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zs.joindoor.R;
import com.zs.joindoor.common.BaseActivity;
import com.zs.joindoor.common.GlobalApp;
import com.zs.joindoor.common.HWDSAXParser;
import com.zs.joindoor.common.NetTools;
import com.zs.joindoor.model.ErrorMsgClass;
import com.zs.joindoor.model.Member;

public class BindMemberCardActivity extends BaseActivity implements
        NetTools.OnRequestResult {
    /**
     * Request code matched in each callback so that only the bind reply is handled; the apply
     * screen uses 13.
     */
    private static final int BIND_MEMBER = 12;
    private NetTools netTools;

    private TextView titleLabelView;
    private TextView titleLeftView;
    private TextView titleRightView;

    private EditText mobileView;
    private EditText idNumberView;
    
    private Button bindView;
    
    private String mobile;
    private String idNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_member_card);
        initView();
        initData();
    }

    /**
     * Unlike the apply screen there is no agreement checkbox, so only the two text fields gate the
     * request.
     */
    private void initView() {
        titleLabelView = (TextView) findViewById(R.id.title_label);
        titleLabelView.setText("绑定会员卡");
        titleLeftView = (TextView) findViewById(R.id.title_left);
        titleRightView = (TextView) findViewById(R.id.title_right);
        titleRightView.setVisibility(View.GONE);
        titleLeftView.setOnClickListener(this);
        bindView = (Button) findViewById(R.id.bind_confirm);
        bindView.setOnClickListener(this);
        mobileView = (EditText) findViewById(R.id.update_phone_number);
        idNumberView = (EditText) findViewById(R.id.tv_updateinfo_idnumber);
    }

    private void initData() {
        netTools = new NetTools();
        netTools.setOnRequestResult(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left:
            finish();
            break;
        case R.id.bind_confirm:
            // Shown before validation; each failed check below stops it again.
            showProgressDialog("正在绑定...");
            bindMemberCard();
            break;
        default:
            break;
        }
        super.onClick(v);
    }

    /**
     * Mobile is checked before the ID number, so with both empty only the mobile toast appears.
     */
    private void bindMemberCard() {
        mobile = mobileView.getText().toString();
        idNumber = idNumberView.getText().toString();
        if (mobile != null && !"".equals(mobile)) {
            if (idNumber != null && !"".equals(idNumber)) {
                // GlobalApp.member supplies Username and Access_Token, so a member must be set
                // there before binding.
                String url = globalClass.getAppConfig().getInterFaceAddress()
                        + "&format=xml&method=memberCard.Binding.get&vid="
                        + globalClass.getUDID() + "&Username="
                        + GlobalApp.member.getUsername()
                        + "&IDNumber=" + idNumber 
                        + "&Mobile=" + mobile 
                        + "&Access_Token="
                        + GlobalApp.member.getAccess_Token();
                // Uses the GET path of NetTools, passing a fixed 1 and the application context
                // rather than this activity.
                netTools.getFromUrl(BIND_MEMBER, url, 1,
                        getApplicationContext());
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
        stopProgressDialog();
        switch (requestcode) {
        case BIND_MEMBER:
            HWDSAXParser parser = new HWDSAXParser();
            ErrorMsgClass ErrorMsg = parser.getErrorObject(respondStr);
            // Any result code other than "0" closes the dialog silently and keeps the screen open.
            if ("0".equals(ErrorMsg.getResultCode())) {
                Member member = parser
                        .parseBindMemberInfo(respondStr);
                // A null or empty id in the reply is treated as empty data.
                if (member != null && member.getId() != null
                        && !"".equals(member.getId())) {
                    showToast("绑定成功!");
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
     * Same nine-field copy as the apply screen; the shared member's id and Access_Token stay as
     * they were.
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
        case BIND_MEMBER:
            showToast("请求超时");
            break;
        }
    }

    @Override
    public void onError(int requestcode, int code, String errStr) {
        stopProgressDialog();
        switch (requestcode) {
        case BIND_MEMBER:
            // Shows the NetTools error text directly and ignores the numeric code.
            showToast(errStr);
            break;
        }
    }
}
