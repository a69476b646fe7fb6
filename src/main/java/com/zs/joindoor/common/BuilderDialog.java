/*
 * Abstract two-button dialog. show inflates common_dialog into a new Dialog and wires its buttons.
 * The confirm button calls the subclass's positiveDo, which receives the dialog and must close it
 * itself. The other button calls negativeDo, which cancels by default. The dialog field is set
 * only in show, so cancel and negativeDo need show to have run first, and each show replaces the
 * previous dialog.
 */
package com.zs.joindoor.common;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zs.joindoor.R;

public abstract class BuilderDialog{
	private Context mContext;
	private Dialog dialog;
	public BuilderDialog(Context context) {
		mContext = context;
	}
	
	/**
	 * 该方法需要复写
	 */
	public abstract void positiveDo(Dialog dialog);

	/**
	 *  negative Button do something
	 */
	public void negativeDo() {
		cancel();
	}

	/**
	 *  关闭对话框
	 */
	public void cancel() {
		dialog.cancel();
	}

	/**
	 * @param title
	 * @param msg
	 * @param positive
	 * @param negative
	 * @param iscenter
	 */
	public void show(String title, String msg, String positive, String negative, boolean iscenter) {
		dialog = new Dialog(mContext,R.style.loaddialog);

		LayoutInflater factory = dialog.getLayoutInflater();
		View convertView = factory.inflate(R.layout.common_dialog, null);


		TextView titleTv = (TextView) convertView.findViewById(R.id.commondialog_title);
		titleTv.getPaint().setFakeBoldText(true);  
		titleTv.setText(title);

		TextView tipTv = (TextView) convertView.findViewById(R.id.commondialog_tipmsg);
		if (iscenter) {
			tipTv.setGravity(Gravity.CENTER);
		} else {
			tipTv.setGravity(Gravity.LEFT);
		}

		tipTv.setText(msg);

		Button okBtn = (Button) convertView.findViewById(R.id.commondialog_ok);
		okBtn.setText(positive);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				positiveDo(dialog);
			}
		});

		Button cancelBtn = (Button) convertView
				.findViewById(R.id.commondialog_cancel);
		cancelBtn.setText(negative);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				negativeDo();
			}
		});
		dialog.setContentView(convertView);
		// The back key can also cancel the dialog, and that path skips negativeDo.
		dialog.setCancelable(true);
		dialog.show();
	}
}
