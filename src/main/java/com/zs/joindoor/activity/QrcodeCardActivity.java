/*
 * Shows a QR business card screen with a title bar, a save button and a share button, all routed
 * through onClick. Save writes the bundled qrcode_icon drawable as a JPEG into the camera album
 * folder on a worker thread. A progress dialog stays up until the worker dismisses it on the UI
 * thread, and nothing is written if the target file already exists. Share opens a share dialog
 * with a picture URL taken from string resources, and the left title label finishes the activity.
 */
package com.zs.joindoor.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zs.joindoor.R;
import com.zs.joindoor.common.BaseActivity;
import com.zs.joindoor.common.GoQrcodeSharesDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class QrcodeCardActivity extends BaseActivity{
	private TextView titleLeftView, titleLabelView, titleRightView;
	private ImageView savePicView, shareView;
	/**
	 * Computed once when the class loads from the external storage root. Both the existence check
	 * in onClick and saveFile use it, so they always agree on the file location.
	 */
	private static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/DCIM/camera/";
	private File myCaptureFile;
	private String fileName = "maxcard.jpg";
	private Bitmap bitmap;
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode_card);
		
		initView();
		initData();
	}

	private void initView(){
		titleLeftView = (TextView) findViewById(R.id.title_left);
		titleLeftView.setOnClickListener(this);
		
		titleLabelView = (TextView) findViewById(R.id.title_label);
		titleLabelView.setText("二维码名片");
		
		titleRightView = (TextView) findViewById(R.id.title_right);
		titleRightView.setVisibility(View.GONE);
		
		savePicView = (ImageView) findViewById(R.id.save);
		savePicView.setOnClickListener(this);
		
		shareView = (ImageView) findViewById(R.id.share);
		shareView.setOnClickListener(this);
	}
	
	private void initData() {
		
	}
	/**
	 * 保存图片
	 */
	private Runnable saveFileRunnable = new Runnable(){
		@Override
		public void run() {
			// Runs on the thread started by onClick, so decoding and writing stay off the UI
			// thread. Both outcomes post back with runOnUiThread because the dialog and the toasts
			// must be touched on the UI thread.
			try {
				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.qrcode_icon);
				saveFile(bitmap, fileName);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(progressDialog != null && progressDialog.isShowing())
							progressDialog.dismiss();
						showToast("图片保存成功");	
					}
				});
			} catch (IOException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(progressDialog != null && progressDialog.isShowing())
							progressDialog.dismiss();
						showToast("图片保存失败");	
					}
				});
				e.printStackTrace();
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save:
			// The file name is fixed, so once maxcard.jpg exists, from this screen or any other
			// source, later taps only report its path.
			File find = new File(ALBUM_PATH, fileName);
			if (!find.exists()) {
				// Assigned before the thread starts so the runnable can find the dialog to dismiss
				// it; the final true makes the dialog indeterminate.
				progressDialog = ProgressDialog
						.show(this, "保存图片", "图片正在保存中，请稍等...",true);
				new Thread(saveFileRunnable).start();
			} else {
				showToast("图片已下载！"+find.getAbsolutePath());
			}
			break;
		case R.id.share:
			String picUrl = getString(R.string.qrcode_card_pic_url);
			GoQrcodeSharesDialog gsDialog = new GoQrcodeSharesDialog(this, "","",picUrl,1,"","");
			gsDialog.show();
			break;
		case R.id.title_left:
			finish();
			break;

		default:
			break;
		}
		// Runs after every case, including after finish() for the title label.
		super.onClick(v);
	}
	
	/**
	 * Any IOException from opening or writing propagates to saveFileRunnable, which shows the
	 * failure toast. If mkdirs cannot create the folder, FileOutputStream throws
	 * FileNotFoundException, which is an IOException.
	 */
	private void saveFile(Bitmap bm, String fileName) throws IOException {
		File dirFile = new File(ALBUM_PATH);
		if (!dirFile.exists()) {
			// mkdirs also creates the parent DCIM directory when it is missing.
			dirFile.mkdirs();
		}
		// ALBUM_PATH ends in a slash, so concatenation gives the same path as new File(ALBUM_PATH,
		// fileName) in onClick.
		myCaptureFile = new File(ALBUM_PATH + fileName);
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));
		bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		bos.flush();
		bos.close();
	}
	
}
