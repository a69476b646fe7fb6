/*
 * Turns ScrollView position changes into callbacks: every change reports onAutoScroll, and once
 * getView has captured the child, also one of onBottom, onTop or onScroll.
 */
package com.zs.joindoor.common.wedgit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 瀑布流用的ScrollView: 每次滚动都报告新旧位置(onAutoScroll), 并报告到达顶部/底部.
 */
public class LazyScrollView extends ScrollView {

	private View view;// 唯一的子布局, 用于判断是否到底
	private OnScrollListener onScrollListener;

	public interface OnScrollListener {
		void onTop();

		void onScroll();

		void onBottom();

		void onAutoScroll(int l, int t, int oldl, int oldt);
	}

	public LazyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 取得子布局, 之后才能判断底部
	 */
	public void getView() {
		this.view = getChildAt(0);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener == null) {
			return;
		}
		if (view != null) {
			// Bottom is checked first: a child 2000 px tall in an 800 px viewport reports bottom
			// at scroll 1200, and a child shorter than the viewport reports bottom even at the
			// top.
			if (view.getMeasuredHeight() <= t + getHeight()) {
				onScrollListener.onBottom();
			} else if (t == 0) {
				onScrollListener.onTop();
			} else {
				onScrollListener.onScroll();
			}
		}
		onScrollListener.onAutoScroll(l, t, oldl, oldt);
	}
}
