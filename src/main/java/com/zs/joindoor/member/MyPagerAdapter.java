/*
 * Pages a fixed list of views; each view is both the page and its key object, so isViewFromObject
 * is an identity test.
 */
package com.zs.joindoor.member;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 会员专享中商品、活动两页的ViewPager适配器，每页就是传入的一个View。
 */
public class MyPagerAdapter extends PagerAdapter {
	private List<View> mListViews;

	public MyPagerAdapter(List<View> mListViews) {
		this.mListViews = mListViews;
	}

	@Override
	public int getCount() {
		return mListViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(mListViews.get(position), 0);
		return mListViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view is only detached from the pager and stays in the list, so the same instance is
		// added again when the page returns.
		container.removeView(mListViews.get(position));
	}
}
