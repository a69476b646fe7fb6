package com.zs.joindoor.more;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.zs.joindoor.R;
import com.zs.joindoor.common.BaseActivity;
import com.zs.joindoor.common.GlobalApp;
import com.zs.joindoor.common.UserTrace;

public class CopyRightActivity extends BaseActivity {
	private Button back_btn;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.copy_right);
        
        init();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		UserTrace.Record(this,UserTrace.EventType.PageLoad, "App:More:Copyright",globalClass.getUDID());
	}


	protected void init(){
		setTopBarTitle("版权信息");
		TextView tv_title = (TextView) findViewById(R.id.more_version_tv);
		// The version text comes from the static GlobalApp.Version_no field.
		tv_title.setText("软件版本: "+GlobalApp.Version_no );
	}

}
