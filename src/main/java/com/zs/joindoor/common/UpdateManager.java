/*
 * Drives an in-app upgrade for an Activity. The caller sets the message, title, APK URL and the
 * forced and optional flags, then calls checkUpdate, which shows a must-update prompt, an optional
 * prompt, or both. Accepting opens a progress dialog and starts a thread that streams the APK to
 * external storage. That thread posts progress, done or failed codes to mhandler, which updates
 * the bar on the UI thread and launches the installer when done. Plain codes go to the handler
 * from setHandler: 400 with no network, 3 when the user goes on without updating, and 4 when a
 * forced update is declined or a download is cancelled; a failure sends 4 if forced, else 3.
 */
package com.zs.joindoor.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zs.joindoor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpdateManager {

	private Activity mContext;
	private Dialog noticeDialog;
	private Dialog downloadDialog;
	/**
	 * Default source; setApkUrl replaces it, and the download thread reads whatever value is set
	 * when it runs.
	 */
	private String apkUrl = "http://192.168.1.29:7771/wap/install.aspx";
	private String appVid;
	private String appKey;
	private ProgressBar mProgressBar;
	
	/**
	 * The APK is always saved under one fixed name, so each download replaces the previous file.
	 */
	private final String savePath = android.os.Environment.getExternalStorageDirectory() + "/UpdateVersion/";  
	private final String saveFileName = savePath + "storemanager.apk";
	private Handler handler;

	/**
	 * Set by the download dialog's cancel button on the UI thread and polled by the download
	 * thread after each chunk; nothing in this class sets it back to false.
	 */
	private Boolean interceptFlag = false;
	private Thread downloadApkThread = null;
	/**
	 * A percentage written by the download thread and read by mhandler whenever a DOWNLOAD_ING
	 * message is handled.
	 */
	private int progress = 0;
	private final int DOWNLOAD_ING = 1;
	private final int DOWNLOAD_OVER = 2;
	private final int DOWNLOAD_FAIL = 3;
	public boolean needFocusUpdate = false;// 是否必须更新
	private boolean canUpdate = false;
	private String updateMsg = "";
	private String titleMsg = "";

	private final String TAG = "版本更新";

	
	
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setUpdateMsg(String updateMsg) {
		this.updateMsg = updateMsg;
	}

	public void setTitleMsg(String titleMsg) {
		this.titleMsg = titleMsg;
	}

	public void setNeedFocusUpdate(boolean needFocusUpdate) {
		this.needFocusUpdate = needFocusUpdate;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public void setCanUpdate(boolean canUpdate) {
		this.canUpdate = canUpdate;
	}

	public UpdateManager(Activity context) {
		mContext = context;
	}
	
	// 网络判断, true 网络已经连接, false 网络没有连接
	public boolean checkNetwork(Context ctx) {
		// Returns true only when an active network exists and reports isAvailable; with no active
		// network it returns false.
		boolean result = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivityManager.getActiveNetworkInfo() != null) {
			result = connectivityManager.getActiveNetworkInfo().isAvailable();
		} else {
			result = false;
		}

		return result;
	}

	/**
	 * The two flags are checked independently. With neither set, no dialog is shown and the
	 * handler gets no message.
	 */
	public void checkUpdate() {
		// 如果当前网络没有连接,则结束
		if (!checkNetwork(mContext)) {

			if (handler != null) {
				handler.sendEmptyMessage(400);
			}
		} else {

			if (needFocusUpdate) {
				showMustUpdateDialog(updateMsg);
			}

			if (canUpdate) {
				showNoticeDialog(updateMsg);
			}
		}
	}

	// 强制更新
	private void showMustUpdateDialog(String updateContent) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(titleMsg);
		builder.setMessage(updateContent);
		builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				noticeDialog.dismiss();
				showDownloadDialog();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				noticeDialog.dismiss();
				// Declining finishes the Activity before telling the handler. The flag is read
				// again at click time, and it is true when checkUpdate chose this dialog, so code
				// 4 is sent.
				mContext.finish();
				if (handler != null) {
					if (needFocusUpdate) {
						handler.sendEmptyMessage(4);
					} else {
						handler.sendEmptyMessage(3);
					}
				}
			}
		});
		noticeDialog = builder.create();
		// Not cancellable, so the user must press one of the two buttons.
		noticeDialog.setCancelable(false);
		noticeDialog.show();
	}

	// 提示更新
	private void showNoticeDialog(String updateContent) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(titleMsg);
		builder.setMessage(updateContent);
		builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				noticeDialog.dismiss();
				showDownloadDialog();
			}
		});

		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				noticeDialog.dismiss();
				if (handler != null) {
					handler.sendEmptyMessage(3);
				}
			}
		});
		noticeDialog = builder.create();
		noticeDialog.setCancelable(false);
		noticeDialog.show();
	}

	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件更新");

		final LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.progress, null);
		// The progress layout must hold a ProgressBar with id updateProgress; it is kept in a
		// field so mhandler can update it.
		mProgressBar = (ProgressBar) v.findViewById(R.id.updateProgress);

		builder.setView(v);

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				downloadDialog.dismiss();
				// Cancel only raises the flag; the thread sees it after writing its current chunk.
				interceptFlag = true;
				if (handler != null) {
					handler.sendEmptyMessage(4);
				}
			}
		});

		downloadDialog = builder.create();
		downloadDialog.show();
		
		// The download starts as soon as the dialog is shown.
		downloadLatestVersionApk();
	}
	
	
	private void downloadLatestVersionApk() {
		downloadApkThread = new Thread(downloadApkRunnable);
		downloadApkThread.start();
	}

	private Runnable downloadApkRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				URL url = new URL(apkUrl);
				
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				int length = conn.getContentLength();// 获取文件大小
				
				Log.e(TAG , "总字节数:" + length);
				
				InputStream is = conn.getInputStream();

				File file = new File(savePath);
				if (!file.exists()) {
					file.mkdir();
				}
				File apkFile = new File(saveFileName);
				FileOutputStream out = new FileOutputStream(apkFile);
				int count = 0;
				byte[] buffer = new byte[1024];
				// Each pass reads a chunk, posts progress, then writes the chunk. A read of 0 or
				// -1 posts DOWNLOAD_OVER and leaves the loop.
				do {
					int readnum = is.read(buffer);
					count += readnum;
					// Bytes so far over total, times 100; for example, 512,000 of 2,048,000 bytes
					// gives 25.
					progress = (int) (((float) count / length) * 100);// 计算当前已经下载的百分比
					
					Log.e(TAG , "下载进度" + progress);
					
					// The bar is set from the shared progress field when the message is handled,
					// so it shows the latest value rather than the value at posting time.
					mhandler.sendEmptyMessage(DOWNLOAD_ING);// 更新进度
					if (readnum <= 0) {// 下载完成
						mhandler.sendEmptyMessage(DOWNLOAD_OVER);// 下载完成
						break;
					}
					out.write(buffer, 0, readnum);// 写入本地文件
				} while (!interceptFlag);// 点击取消正好结束


				is.close();// 关闭资源
				out.close();

			} catch (MalformedURLException e) {
				e.printStackTrace();
				// A bad URL, or a connect, read or write error, posts DOWNLOAD_FAIL; mhandler then
				// closes the dialog and tells the caller.
				mhandler.sendEmptyMessage(DOWNLOAD_FAIL);
			} catch (IOException e) {
				e.printStackTrace();
				mhandler.sendEmptyMessage(DOWNLOAD_FAIL);
			}
		}
	};

	/**
	 * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
	 * creates UpdateManager. That thread must be the UI thread for these view updates to run
	 * there.
	 */
	private Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DOWNLOAD_ING:
				// 更新进度
				mProgressBar.setProgress(progress);
				break;
			case DOWNLOAD_OVER:
				// 安装文件
				downloadDialog.dismiss();
				installApk();
				break;
			case DOWNLOAD_FAIL:
				// As the must-update dialog's cancel: a forced update ends the app, otherwise it goes on.
				downloadDialog.dismiss();
				Toast.makeText(mContext, "下载失败，请稍后重试。", Toast.LENGTH_SHORT).show();
				if (handler != null) {
					handler.sendEmptyMessage(needFocusUpdate ? 4 : 3);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Does nothing if the APK file is absent. Otherwise it opens the file with an ACTION_VIEW
	 * intent carrying the package-archive MIME type, which hands it to the system installer.
	 */
	public void installApk() {
		File file = new File(saveFileName);
		if (!file.exists()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + file.toString()),"application/vnd.android.package-archive");
		
		
		mContext.startActivity(intent);
	}
}
