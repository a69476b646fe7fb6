/*
 * Shows a fixed about page under its title bar and logs a page view.
 */
package com.zs.joindoor.more;

import android.os.Bundle;

import com.zs.joindoor.R;
import com.zs.joindoor.common.BaseActivity;
import com.zs.joindoor.common.UserTrace;

public class AboutUsActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus);
		setTopBarTitle("关于我们");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Logging here rather than in onCreate records a view every time the page comes back to
		// the front.
		UserTrace.Record(this, UserTrace.EventType.PageLoad, "App:More:AboutUs", globalClass.getUDID());
	}
}
