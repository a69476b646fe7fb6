/*
 * Shows the current cache size and offers two clearing actions. Clearing everything runs
 * CacheMgr.ClearAllCache on a worker thread, then signals handler with what 1. The handler stops
 * the progress dialog, refreshes the size, shows a toast and clears refresh times so data gets
 * cached again. Clearing expired entries runs directly on the UI thread and refreshes the size at
 * once.
 */
package com.zs.joindoor.more;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zs.joindoor.R;
import com.zs.joindoor.common.BaseActivity;
import com.zs.joindoor.common.CacheMgr;

/**
 * 
 * @tags 缓存设置
 */
public class SetCacheActivity extends  BaseActivity {
	private Context mContext;
	private TextView cacheSize;
    Handler handler = new Handler()
    {
    	public void handleMessage(android.os.Message msg) {
    		super.handleMessage(msg);
    		// Only what 1 is handled; the clear-all thread is what sends it.
    		if(msg.what == 1)
    		{
    			stopProgressDialog();
    			resetCacheSize();
    			showToast(mContext,"已成功清除所有缓存数据");
    			//清除所有缓存后，更改缓存时间,以便重新缓存
    			globalClass.clearRefreshTime();
    			
    		}
    		
    	};
    
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.set_cache);
		mContext = this;
		initView();
		
		resetCacheSize();
	}

	public void initView() {
		
		setTopBarTitle("缓存设置");
		cacheSize = (TextView) findViewById(R.id.tvCacheSize);
		
		RelativeLayout rl_clear_all = (RelativeLayout) findViewById(R.id.cache_clearall_layout);
		// One listener serves both rows and picks the action by the clicked view's id.
		LayoutListener listener = new LayoutListener();
		rl_clear_all.setOnClickListener(listener);
		RelativeLayout rl_clear_out_time = (RelativeLayout) findViewById(R.id.cache_clearouttime_layout);
		
		rl_clear_out_time.setOnClickListener(listener);
	}
	/**
	 * 重置缓存大小
	 */
	private void resetCacheSize()
	{
		cacheSize.setText(CacheMgr.getCacheSize(this));
	}

	@Override
	public void onResume() {
		super.onResume();
	
	}

	class LayoutListener implements View.OnClickListener {
		Intent intent;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cache_clearall_layout:
					showProgressDialog("正在清理缓存，请稍候...");
					new Thread(new Runnable() {
								public void run() {
									CacheMgr.ClearAllCache(mContext);
									handler.sendEmptyMessage(1);
								}
							}).start();
					break;
				case R.id.cache_clearouttime_layout:
					// Runs synchronously, so the size read right after already reflects the
					// removal.
					CacheMgr.ClearExpiresCache(mContext);
					resetCacheSize();
					showToast(mContext, "已成功清除所有过期缓存数据");
					break;
			}
		}
	}
	
}
