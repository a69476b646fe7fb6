/*
 * Renders the header of an activity detail: a picture scaled to the screen width plus optional
 * audio and video buttons. setAudioOrVideo decides which buttons show and stores their URLs; a tap
 * checks the network type first, plays or opens directly on Wi-Fi, asks for confirmation on mobile
 * data, and offers the wireless settings when there is no connection. Audio plays through one
 * static MediaPlayer shared by every instance, which play and mediaStop build, reset and release
 * under the class lock. After the image loads, setStyle resizes it and posts the new height to the
 * view handler as message 1.
 */
package com.zs.joindoor.common.wedgit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zs.joindoor.R;
import com.zs.joindoor.model.Active;
import com.zs.joindoor.video.VideoPlayActivity;

import java.io.IOException;

public class ActiveDetailTopItem extends FlowItemViewBase {
	private ImageView iv; // 显示图片的ImageView
	private ImageView audioView;
	private ImageView videoView;
	private TextView audioTimeView;
	private String audiopath;
	private String videoPath;
	private int ItemWidth; // item宽度
	/**
	 * Null whenever no player exists, before the first play and after each mediaStop.
	 */
	public static MediaPlayer mediaPlayer;
	private Context context;
	/**
	 * Set by setStyle from the display metrics each time an image is styled.
	 */
	public int screenWidth;

	public ActiveDetailTopItem(Context context, int rownum) {
		super(context, rownum);
		// 初始化对象
		this.context=context;
		LayoutInflater.from(context).inflate(R.layout.active_detail_top_item,
				this, true);
		iniLayout();
	}

	
	@Override
	protected void iniLayout() {
		iv = (ImageView) findViewById(R.id.act_detail_top_item_imageview);
		audioView = (ImageView) findViewById(R.id.act_detail_top_item_audio);
		videoView = (ImageView) findViewById(R.id.act_detail_top_item_video);
		
		// Null on the first iniLayout call, which the base constructor makes before inflation;
		// only the second call wires the listener.
		if (videoView != null) {
			videoView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					//无网络的时候
					if(-1 == getNetWorkType(context)){
						// No connection, or a connected type other than Wi-Fi or mobile, reads as
						// -1 and opens the settings prompt.
						createSettingNetWorkDialog();
					}else if (getNetWorkType(context) == 0) {//wifi网络
						Intent intent2 = new Intent(context,
								VideoPlayActivity.class);
						intent2.putExtra("uri", videoPath);
						context.startActivity(intent2);
					} else if (1 == getNetWorkType(context)) {//3g网络
						create2GOr3GTipDialog("video");
					}
				}
			});
		}
		
		audioTimeView = (TextView) findViewById(R.id.act_detail_top_item_audio_time);
		// audioTimeView is tested in place of audioView; both are null on the base constructor's
		// call, so the listener is set only after inflation.
		if (audioTimeView != null) {
			audioView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// A playing clip makes the tap a toggle: it restores the play icon and
					// releases the shared player, even if another item started it.
					if (mediaPlayer != null && mediaPlayer.isPlaying()) {
						audioView.setImageResource(R.drawable.audio_play);
						mediaStop();
					} else {
						if(-1 == getNetWorkType(context)){
							createSettingNetWorkDialog();
						}else if (getNetWorkType(context) == 0) {
							// audiopath stays null when no audio with a non-empty time was set,
							// and the tap then does nothing.
							if(audiopath != null){
								audioView.setImageResource(R.drawable.audio_stop);
								Toast.makeText(context, "音频正在加载中...",
										Toast.LENGTH_SHORT).show();
								// play blocks in prepare() while the stream loads, so it runs on a
								// worker thread to keep the UI responsive.
								new Thread(new Runnable() {
									@Override
									public void run() {
										play(audiopath);
									}
								}).start();
							}
						} else if (1 == getNetWorkType(context)) {
							create2GOr3GTipDialog("audio");
						}
					}
				}
			});
		}
	}

	/**
	 * 返回当前的网络类型,不考虑net这种类型
	 * @return 0:wifi; -1:没有网络,1:其他(3G和GPRS)
	 */
	private int getNetWorkType(Context context) {
		int mNetWorkType = -1;
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			String type = networkInfo.getTypeName();
			// Any other connected type name leaves the value at -1, the same as being offline.
			if (type.equalsIgnoreCase("WIFI")) {
				mNetWorkType = 0;
			} else if (type.equalsIgnoreCase("MOBILE")) {
				mNetWorkType = 1;
			}
		} else {
			mNetWorkType = -1;
		}
		return mNetWorkType;
	}

	/**
	 * Asks before using mobile data; on confirm it starts the same video activity or background
	 * playback as the Wi-Fi path, and any type other than "video" or "audio" does nothing.
	 */
	private void create2GOr3GTipDialog(final String type) {
		AlertDialog alertDialog = new AlertDialog.Builder(context)
				.setTitle("提示")
				// 设置对话框内的文本
				.setMessage("当前网络为2G或3G网络,您确定继续吗")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dif, int whichButton) {
						if("video".equals(type)){
							Intent intent2 = new Intent(context,
									VideoPlayActivity.class);
							intent2.putExtra("uri", videoPath);
							context.startActivity(intent2);
						}else if("audio".equals(type)){
							if(audiopath != null){
								Toast.makeText(context, "音频正在加载中...",
										Toast.LENGTH_SHORT).show();
								new Thread(new Runnable() {
									@Override
									public void run() {
										play(audiopath);
									}
								}).start();
							}
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					// Cancel only dismisses the dialog.
					public void onClick(DialogInterface dif, int whichButton) {
					}
				}).create();// 创建
		// 显示对话框
		alertDialog.show();
	}
	
	/**
	 * Offers a single button that opens the system wireless settings; there is no cancel button.
	 */
	private void createSettingNetWorkDialog(){
		AlertDialog alertDialog = new AlertDialog.Builder(context)
		.setTitle("提示")
		// 设置对话框内的文本
		.setMessage("请检查网络状况")
		.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dif, int whichButton) {
				Intent wirelessSettingsIntent = new Intent(
						Settings.ACTION_WIRELESS_SETTINGS);
				context.startActivity(wirelessSettingsIntent);

			}
		}).create();// 创建
		// 显示对话框
		alertDialog.show();
	}

	@Override
	protected void setStyle() {
		// 设置图片
		if (drawable != null) {
			// Scales the image to the full screen width and keeps its aspect ratio: an intrinsic
			// 400x300 image on a 1080 px wide screen gives n = 2.7 and a height of 810.
			int x = drawable.getIntrinsicWidth();
			int y = drawable.getIntrinsicHeight();

			iv.setImageDrawable(drawable);
			WindowManager wm = (WindowManager) this.getContext()
					.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics metric = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(metric);
			screenWidth = metric.widthPixels;

			float n = screenWidth / (float) x;
			y = (int) (n * y);
			RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(
					screenWidth, y);
			iv.setLayoutParams(para);
			iv.setPadding(4, 0, 4, 0);
			// Measuring with 0 specs (UNSPECIFIED) yields the natural height after the resize;
			// message what=1 sends it in arg2 with this item in obj.
			this.measure(0, 0);
			// 这里没有判断是否变长了, 要是变短了呢?

			int hn = this.getMeasuredHeight();
			Handler h = this.getViewHandler();
			Message m = h.obtainMessage(1, 0, hn, this);
			h.sendMessage(m);
		} else {
			// Without an image no height message is sent, so the item keeps its earlier size.
			iv.setBackgroundResource(R.drawable.default_image);
		}

	}

	private void showAudioDialog() {
	}

	@Override
	protected void setIvImage() {
		iv.setImageDrawable(drawable);
	}

	/**
	 * Each of the audio and video buttons shows only when it has a non-empty name. The time label
	 * also needs a non-empty time, and only in that case is audiopath stored. Hidden views use
	 * INVISIBLE, so they still take up layout space.
	 */
	public void setAudioOrVideo(Active active) {
		if (active != null) {
			if (active.getAudio() != null
					&& active.getAudio().getName() != null
					&& !"".equals(active.getAudio().getName())) {
				audioView.setVisibility(View.VISIBLE);
				String time = active.getAudio().getTime();
				if (time != null
						&& !"".equals(time)) {
					audioTimeView.setVisibility(View.VISIBLE);
					audioTimeView.setText(active.getAudio().getName() + "  "
							+ time + "''");
					audiopath = active.getAudio().getUrl();
				} else {
					audioTimeView.setVisibility(View.INVISIBLE);
				}
			} else {
				audioView.setVisibility(View.INVISIBLE);
				audioTimeView.setVisibility(View.INVISIBLE);
			}
			if (active.getVideo() != null
					&& active.getVideo().getName() != null
					&& !"".equals(active.getVideo().getName())) {
				videoView.setVisibility(View.VISIBLE);
				videoPath = active.getVideo().getUrl();
			} else {
				videoView.setVisibility(View.INVISIBLE);
			}
		} else {
			audioView.setVisibility(View.INVISIBLE);
			audioTimeView.setVisibility(View.INVISIBLE);
			videoView.setVisibility(View.INVISIBLE);
		}
	}

	public void recycle() {
		iv.setImageDrawable(null);
		drawable = null;
	}

	public int getItemWidth() {
		return ItemWidth;
	}

	public void setItemWidth(int itemWidth) {
		ItemWidth = itemWidth;
	}
	
	/**
	 * 播放音频
	 * 
	 * @param url
	 *            音频的url
	 */
	private void play(String url) {
		synchronized (ActiveDetailTopItem.class) {
			// After mediaStop the field is null, so a new player is built; otherwise reset() returns
			// the existing one to idle so setDataSource can be called again. Every item shares the
			// player, so a second tap while a clip prepares, on this item or another, waits for it
			// instead of resetting it midway, and so does mediaStop.
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
			} else {
				mediaPlayer.reset();
			}
			// The listener is set again on every play, so the icon restored on completion belongs
			// to the item that started this clip.
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							audioView.setImageResource(R.drawable.audio_play);
						}
					});
			// Errors are only logged and the player stays in whatever state the failure left it;
			// the next play resets it before reusing it.
			try {
				// A null or empty url still leaves the player reset with a new listener, but
				// nothing starts.
				if (url != null && !"".equals(url)) {
					mediaPlayer.setDataSource(url);
					mediaPlayer.prepare(); // 准备同步
					mediaPlayer.start(); // 开始播放
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 停止播放音频
	 */
	public static synchronized void mediaStop() {
		// After release the instance cannot be reused, which is why the field is cleared
		// afterwards.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

}
