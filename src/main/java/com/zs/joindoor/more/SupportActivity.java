/*
 * Shows the technical-support screen with its top-bar title and records a page-load event with the
 * device ID each time the screen comes to the front.
 */
package com.zs.joindoor.more;

import android.os.Bundle;

import com.zs.joindoor.R;
import com.zs.joindoor.common.BaseActivity;
import com.zs.joindoor.common.UserTrace;

public class SupportActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.support);
		setTopBarTitle("技术支持");
	}

	@Override
	protected void onResume() {
		super.onResume();
		UserTrace.Record(this, UserTrace.EventType.PageLoad, "App:More:Support", globalClass.getUDID());
	}
}
