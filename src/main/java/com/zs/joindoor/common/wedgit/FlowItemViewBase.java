/*
 * Base for flow-list items that load their picture off the UI thread. LoadImage and Reload each
 * start a thread that decodes the file named by setFileName through CacheMgr, store the result in
 * drawable, then post back to the UI thread. LoadImage calls setStyle whether or not the read
 * worked, while Reload calls setIvImage only when a drawable exists. The context passed to a
 * constructor must be an Activity, because both threads cast it to post that callback. Subclasses
 * report layout changes through the Handler set with setViewHandler.
 */
package com.zs.joindoor.common.wedgit;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zs.joindoor.common.CacheMgr;

public abstract class FlowItemViewBase extends LinearLayout {

	protected Drawable drawable; // LoadImageThread线程读取的图片
	private String fileName;// LoadImageThread线程读取的图片路径
	private Context context;
	private Handler ViewHandler;

	public Handler getViewHandler() {
		return ViewHandler;
	}

	public void setViewHandler(Handler viewHandler) {
		ViewHandler = viewHandler;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

	public FlowItemViewBase(Context context, int rownum) {
		super(context);
		this.context = context;
		// iniLayout runs here before the subclass constructor body, so subclass fields are still
		// unset and no layout is inflated yet; implementations must tolerate that.
		iniLayout();
	}

	public FlowItemViewBase(Context context) {
		super(context);
		this.context = context;
		iniLayout();
	}

	public FlowItemViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		iniLayout();
	}

	public void Reload() {
		ReloadImageThread rit = new ReloadImageThread();
		rit.start();
	}

	/**
	 * 子线程读取本地图片
	 * 
	 */
	public void LoadImage() {
		LoadImageThread lit = new LoadImageThread();
		lit.start();
	}

	/**
	 * 子线程读取本地图片
	 * 
	 */
	class LoadImageThread extends Thread {
		public void run() {
			try {
				drawable = Drawable.createFromStream(CacheMgr.GetResource(
						fileName, 30 * 24 * 3600, context), fileName);
			} catch (Exception e) {
				// On a failed read drawable keeps its previous value and setStyle still runs, so
				// subclasses show their default image when it is null.
				e.printStackTrace();
			}
			((Activity) context).runOnUiThread(new Runnable() {
				public void run() {
					setStyle();
				}
			});
		}
	}

	/**
	 * 子线程读取本地图片
	 * 
	 */
	class ReloadImageThread extends Thread {
		public void run() {
			try {
				drawable = Drawable.createFromStream(CacheMgr.GetResource(
						fileName, 30 * 24 * 3600, context), fileName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			((Activity) context).runOnUiThread(new Runnable() {
				public void run() {
					if (drawable != null) {
						setIvImage();
					}
				}
			});
		}
	}

	protected abstract void iniLayout();

	protected abstract void setStyle();

	protected abstract void setIvImage();

	public abstract void recycle();
}
