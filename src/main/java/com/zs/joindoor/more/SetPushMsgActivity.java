/*
 * Edits push settings: whether member updates arrive (GlobalApp.IsXMPPHint), and an optional daily
 * quiet period given by a start hour and a duration, each taken from a 0–24 seekbar. onResume
 * loads the saved hours from static ParamersSetting fields into the seekbars and derives both
 * checkboxes from them. Listeners keep start_hour, duration_hour and the labels in step as the
 * user edits. onStop copies the hours back to ParamersSetting and writes them, with the flag, to
 * the "apns_token" shared preferences. Quiet hours count as on only when the duration is non-zero
 * and member updates are on; turning them off zeroes both hours, and those zeros are what get
 * saved.
 */
package com.zs.joindoor.more;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zs.joindoor.R;
import com.zs.joindoor.common.BaseActivity;
import com.zs.joindoor.common.GlobalApp;
import com.zs.joindoor.common.ParamersSetting;

public class SetPushMsgActivity extends BaseActivity  {

	private CheckBox hintchk, memberBox; // 免打扰时间设置、接收会员动态选中状态
	private TextView tv_duration, tv_start;
	private SeekBar seekbar_start, seekbar_duration; // 开始时间、持续时间
	private TextView tv_nohinttime_descript; // 免打扰时间描述
	private LinearLayout set_layout; //整个设置免打扰时间layout
	private RelativeLayout hint_layout;
	/**
	 * Both at 0 means no quiet period. These fields, not the seekbar positions, are what onStop
	 * saves.
	 */
	private int start_hour = 0; // 开始时间
	private int duration_hour = 0; // 持续时间
	private ParamersSetting paramersSetting = null; //保存参数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_pushmsg);
		paramersSetting = new ParamersSetting(this);
		
		setTopBarTitle("推送设置");

		hint_layout = (RelativeLayout) findViewById(R.id.pushmsg_hint_layout);
		set_layout = (LinearLayout) findViewById(R.id.pushmsg_setnohinttime_layout);
		seekbar_start = (SeekBar)findViewById(R.id.skb_start_time);
		// A maximum of 24 lets each bar take 25 hour values, 0 through 24.
		seekbar_start.setMax(24);
		seekbar_duration = (SeekBar)findViewById(R.id.skb_duration_time);
		seekbar_duration.setMax(24);
		
		tv_start = (TextView) findViewById(R.id.tv_start_time);
		tv_duration = (TextView) findViewById(R.id.tv_duration_time);
		tv_nohinttime_descript = (TextView) findViewById(R.id.textView_nohinttime_descript);
		
		memberBox = (CheckBox) findViewById(R.id.pushmsg_member_state);
		// Set before initListener attaches the listener, so this does not run it.
		memberBox.setChecked(GlobalApp.IsXMPPHint);
		hintchk = (CheckBox) findViewById(R.id.pushmsg_member_nohint_chk);
		
		initListener();
		
		
	}

	/**
	 * 设置监听
	 */
	public void initListener() {

		memberBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					GlobalApp.IsXMPPHint= true;
					// Turning member updates on shows the quiet-hours row, and shows the time row
					// only if quiet hours were already checked.
					hint_layout.setVisibility(View.VISIBLE);
					//时间设置 
					if(hintchk.isChecked()){
						set_layout.setVisibility(View.VISIBLE);
					}
					
				}else{
					GlobalApp.IsXMPPHint= false;
					// Unchecking quiet hours here fires its listener, which zeroes both hours.
					hintchk.setChecked(false);
					hint_layout.setVisibility(View.INVISIBLE);
					set_layout.setVisibility(View.INVISIBLE);
					
				}
			}
			
		});
		
		// 设置时间
		hintchk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					set_layout.setVisibility(View.VISIBLE);
					// The quiet hours are again the ones the seekbars show.
					start_hour = seekbar_start.getProgress();
					duration_hour = seekbar_duration.getProgress();
				} else {
					set_layout.setVisibility(View.INVISIBLE);
					start_hour = 0;
					duration_hour = 0;
				}
			}

		});

		// 开始时间seekbar_start
		seekbar_start.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Also fires for setProgress in onResume when the value changes. For example,
				// start 22 with duration 5 sums to 27, which is over 24, so the label shows 22:00
				// -- 次日3:00; a sum of exactly 24 stays same-day and shows 24:00.
				tv_start.setText("开始时间    " + progress + ":00");
				start_hour = progress;
				
				String descript;
				if (start_hour + duration_hour > 24) {
					descript = start_hour + ":00" + "   --   " + "次日" 
							+ (start_hour + duration_hour - 24) + ":00";
				} else {
					descript = start_hour + ":00" + "   --   "
							+ (start_hour + duration_hour) + ":00";
				}

				// 描述内容
				tv_nohinttime_descript.setText(descript);
				
			}
		});

		// 持续时间seekbar_duration
		seekbar_duration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Uses progress directly with the stored start hour; for example, start 8 with
				// duration 10 shows 8:00 -- 18:00.
				duration_hour = progress;
				tv_duration.setText("持续时间    " + progress + "小时");
				String descript;
				if (start_hour + progress > 24) {
					descript = start_hour + ":00" + "   --   " + "次日"
							+ (start_hour + progress - 24) + ":00";
				} else {
					descript = start_hour + ":00" + "   --   "
							+ (start_hour + progress) + ":00";
				}

				// 描述内容
				tv_nohinttime_descript.setText(descript);
			}
		});

	}

	
	@Override
	public void onResume() {
		super.onResume();
		// 开始时间
		start_hour = ParamersSetting.xmpp_startTime;
		duration_hour = ParamersSetting.xmpp_duration;
		// Setting the bars runs their listeners, which write the same values back and refresh the
		// labels.
		seekbar_start.setProgress(start_hour);
		seekbar_duration.setProgress(duration_hour);
		
		// 免打扰设置布局
		if (GlobalApp.IsXMPPHint) {
			hint_layout.setVisibility(View.VISIBLE);
		} else {
			hint_layout.setVisibility(View.INVISIBLE);
		}

		// 开启免打扰时间设置
		if (duration_hour == 0 || !memberBox.isChecked()) {
			// Off when nothing was saved (duration 0) or member updates are off. If hintchk was
			// checked, unchecking it runs its listener and zeroes both hours.
			hintchk.setChecked(false);
			set_layout.setVisibility(View.INVISIBLE);
		} else {
			hintchk.setChecked(true);
			set_layout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onStop(){
		 
		// Saved as they stand, which is 0 and 0 whenever quiet hours were turned off.
		ParamersSetting.xmpp_startTime= start_hour ;
		ParamersSetting.xmpp_duration = duration_hour ;
	
		SharedPreferences shareFile = globalClass.getSharedPreferences("apns_token", MODE_PRIVATE);
		// Each value is written through its own editor and commit, so these are three separate
		// synchronous writes.
		shareFile.edit().putBoolean("XMPP_Accept", GlobalApp.IsXMPPHint).commit();
		shareFile.edit().putInt("XMPP_Start", start_hour).commit();
		shareFile.edit().putInt("XMPP_Duration", duration_hour).commit();
		super.onStop();
	}

}
