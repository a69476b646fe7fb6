/*
 * Builds a themed loading dialog through createDialog, which sets the content view that setTitile
 * and setMessage later look up; onStart restarts the spinner each time the dialog is shown.
 */
package com.zs.joindoor.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zs.joindoor.R;

/**
 * 加载中对话框：转动的图片、提示信息和可选的标题。标题在 setTitile 之前不显示。
 */
public class CustomProgressDialog extends Dialog {

	private CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog customProgressDialog = new CustomProgressDialog(context, R.style.dialog);
		customProgressDialog.setContentView(R.layout.progressdialog);
		return customProgressDialog;
	}

	@Override
	protected void onStart() {
		super.onStart();
		//转圈动画（帧动画 progress_round）
		ImageView imageView = (ImageView) findViewById(R.id.loadingImageView);
		((AnimationDrawable) imageView.getBackground()).start();
	}

	public CustomProgressDialog setTitile(String strTitle) {
		// Works only after createDialog has set the layout, otherwise the view lookup finds
		// nothing.
		TextView tvTitle = (TextView) findViewById(R.id.progressdialog_title);
		tvTitle.setText(strTitle);
		tvTitle.setVisibility(View.VISIBLE);
		return this;
	}

	public CustomProgressDialog setMessage(String strMessage) {
		TextView tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
		tvMsg.setText(strMessage);
		return this;
	}
}
