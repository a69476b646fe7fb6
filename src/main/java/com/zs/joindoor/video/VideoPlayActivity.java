/*
 * Plays a video whose address comes in the "uri" intent extra, using a BVideoView built in code
 * and placed inside the layout's view holder; onCreate starts playback and onDestroy stops it.
 */
package com.zs.joindoor.video;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.cyberplayer.core.BVideoView;
import com.zs.joindoor.R;
import com.zs.joindoor.common.BaseActivity;

/**
 * This class demonstrates the basic BVideoView implementation <br>
 * BVideoView播放视频
 */
public class VideoPlayActivity extends BaseActivity {

	/**
	 * Key pair passed to BVideoView.setAKSK just before the video path is set.
	 */
	private String AK = "YOUR_ACCESS_KEY";
	private String SK = "YOUR_SECRET_KEY";

	private BVideoView mVV;

	private RelativeLayout mViewHolder;
	private LinearLayout mControllerHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.controllerplaying);
		mViewHolder = (RelativeLayout) findViewById(R.id.view_holder);
		mControllerHolder = (LinearLayout) findViewById(R.id.controller_holder);

		mVV = new BVideoView(this);
		mViewHolder.addView(mVV);
		iniViewEvent();

		// Without a "uri" extra the player stays in the layout but never gets a path or starts.
		String url = getIntent().getStringExtra("uri");
		if (url != null) {
			BVideoView.setAKSK(AK, SK);
			mVV.setDecodeMode(1);
			mVV.setVideoPath(url);
			mVV.showCacheInfo(true);
			mVV.start();
		}

	}

	@Override
	protected void onDestroy() {
		// Closing the screen stops the video and lets go of its player.
		mVV.stopPlayback();
		super.onDestroy();
	}

	private void iniViewEvent() {
		// Returning false leaves touches on the player unconsumed, so they pass on to other
		// handlers.
		mVV.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
	}

}
