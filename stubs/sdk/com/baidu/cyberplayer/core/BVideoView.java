// Stand-in for the Baidu cyberplayer SDK's com.baidu.cyberplayer.core.BVideoView: playback is left to
// Android's VideoView.
package com.baidu.cyberplayer.core;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.VideoView;

public class BVideoView extends VideoView {
	private static final String TAG = "BVideoView";

	private static String sAccessKey;
	private static String sSecretKey;
	private int mDecodeMode;

	public BVideoView(Context context) {
		super(context);
	}

	/** The developer's access/secret key pair; kept for the player but not checked here. */
	public static void setAKSK(String accessKey, String secretKey) {
		sAccessKey = accessKey;
		sSecretKey = secretKey;
	}

	/** Hardware or software decoding; Android's player chooses its decoder itself. */
	public void setDecodeMode(int decodeMode) {
		mDecodeMode = decodeMode;
	}

	/** When on, buffering start and end are logged while the video plays. */
	public void showCacheInfo(boolean show) {
		if (!show) {
			setOnInfoListener(null);
			return;
		}
		setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START)
					Log.i(TAG, "buffering, " + mp.getCurrentPosition() + " ms played");
				else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END)
					Log.i(TAG, "buffered");
				return false;
			}
		});
	}
}
