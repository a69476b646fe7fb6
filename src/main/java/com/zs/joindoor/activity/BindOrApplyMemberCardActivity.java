/*
 * Chooser screen that sends the member either to bind an existing card or to apply for a new one.
 * The activity itself is the click listener for the back button and both choices. Each choice
 * starts its target activity and then finishes this one.
 */
package com.zs.joindoor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zs.joindoor.R;
import com.zs.joindoor.common.BaseActivity;

public class BindOrApplyMemberCardActivity extends BaseActivity {
 
    private TextView titleLabelView;
    private TextView titleLeftView;
    private TextView titleRightView;

    private ImageView toBindMemberView;
    private TextView toApplyMemberView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_or_apply);
        initView();
        initData();
    }

    private void initView() {
        titleLabelView = (TextView) findViewById(R.id.title_label);
        titleLabelView.setText("我的会员卡");
        titleLeftView = (TextView) findViewById(R.id.title_left);
        titleRightView = (TextView) findViewById(R.id.title_right);
        titleRightView.setVisibility(View.GONE);
        // All three views route to this activity's onClick, which tells them apart by view id.
        titleLeftView.setOnClickListener(this);
        
        toBindMemberView = (ImageView) findViewById(R.id.to_bind_member_card);
        toBindMemberView.setOnClickListener(this);
        toApplyMemberView = (TextView) findViewById(R.id.to_apply_member_card);
        toApplyMemberView.setOnClickListener(this); 
    }

    private void initData() {
        
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.to_bind_member_card:
            // Finishing right after starting the target removes the chooser from the back stack,
            // so leaving the bind or apply screen returns to the screen before this one.
            Intent intent = new Intent();
            intent.setClass(mContext, BindMemberCardActivity.class);
            startActivity(intent);
            finish();
            break;
        case R.id.to_apply_member_card:
            intent = new Intent();
            intent.setClass(mContext, ApplyMemberCardActivity.class);
            startActivity(intent);
            finish();
            break;
        case R.id.title_left:
            finish();
            break;
        default:
            break;
        }
        // Called for every click after the switch, including after finish.
        super.onClick(v);
    }
}
