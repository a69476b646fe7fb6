/*
 * Lets the user toggle two settings, push message reception and auto-run, kept in the private
 * "JoindoorParamers" preferences under "IsAcceptXMPP" and "IsAutoRun". onCreate inflates the
 * layout, then initView binds the boxes, opens the preferences and shows the stored values,
 * defaulting to checked when a key is absent. Each click on one of those two boxes writes the
 * box's new state back through storeSettingParamersForBoolean.
 */
package com.zs.joindoor.more;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.zs.joindoor.R;
import com.zs.joindoor.common.BaseActivity;

public class Setting extends BaseActivity implements View.OnClickListener {

	private CheckBox chbAcceptXMPP;
	private CheckBox chbSelfRun;
	private SharedPreferences mPreferences;
	private CheckBox chbOther;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_paramers);
		initView();
	}

	public void initView() {
		chbAcceptXMPP = (CheckBox) findViewById(R.id.checkBox1);
		chbSelfRun = (CheckBox) findViewById(R.id.checkBox2);
		chbOther = (CheckBox) findViewById(R.id.checkBox3);
		chbAcceptXMPP.setOnClickListener(this);
		chbSelfRun.setOnClickListener(this);
		chbOther.setOnClickListener(this);
		// The preferences must be opened here because the click handler writes through
		// mPreferences.
		mPreferences = getSharedPreferences("JoindoorParamers", MODE_PRIVATE);
		chbAcceptXMPP
				.setChecked(mPreferences.getBoolean("IsAcceptXMPP", true));// 是否接收推送消息
		chbSelfRun.setChecked(mPreferences.getBoolean("IsAutoRun", true));// 后台运行

	}

	/**
	 * Overwrites one boolean key in the JoindoorParamers preferences.
	 */
	private void storeSettingParamersForBoolean(String key, boolean value) {

		SharedPreferences.Editor e = mPreferences.edit();
		e.putBoolean(key, value);
		// commit() writes to storage synchronously on the calling thread, which is the UI thread
		// here.
		e.commit();
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checkBox1:

			// By the time onClick runs, isChecked already returns the toggled state, so the stored
			// flag matches what the user sees.
			if (chbAcceptXMPP.isChecked()) {
				storeSettingParamersForBoolean("IsAcceptXMPP", true);
			} else {
				storeSettingParamersForBoolean("IsAcceptXMPP", false);
			}
			 
			break;
		case R.id.checkBox2:

			if (chbSelfRun.isChecked()) {
				storeSettingParamersForBoolean("IsAutoRun", true);
			} else {
				storeSettingParamersForBoolean("IsAutoRun", false);
			}

			break;

		default:

			break;
		}

	}

	
}
