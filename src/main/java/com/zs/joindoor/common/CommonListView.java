/*
 * Adds paging to the pull-to-refresh list: its own scroll callbacks detect when the last row is
 * visible while fewer rows are loaded than setTotalCount reported, then call OnLoadMoreListener
 * once. isLoading blocks further requests until onLoadMoreComplete, and updateFooter derives the
 * footer from isLoading, totalCount and the adapter count.
 */
package com.zs.joindoor.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zs.joindoor.R;
import com.zs.joindoor.common.wedgit.MyListView;

/**
 * 列表公用控件: 下拉刷新(MyListView), 滑到底部自动加载下一页; 数量达到总数后显示加载完毕.
 */
public class CommonListView extends MyListView implements AbsListView.OnScrollListener {

	private View footerView;
	private View loadingLayout;// 正在加载
	private TextView doneTv;// 数据全部加载完毕

	private int totalCount;// 服务器上的总条数
	private boolean isLoading;// 已请求下一页, 等待onLoadMoreComplete

	private int scrollState = SCROLL_STATE_IDLE;
	private int firstVisibleItem;
	private int visibleItemCount;
	private int totalItemCount;

	private OnLoadMoreListener loadMoreListener;

	public interface OnLoadMoreListener {
		public void onLoadMore(int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	public CommonListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		footerView = LayoutInflater.from(context).inflate(R.layout.common_list_footer, null);
		loadingLayout = footerView.findViewById(R.id.footer_loading_layout);
		doneTv = (TextView) footerView.findViewById(R.id.footer_donetip);
		addFooterView(footerView, null, false);
		setOnScrollListener(this);
	}

	/**
	 * 在列表顶部加一条空白头部, 需在setAdapter之前调用
	 */
	public void addHeader() {
		View header = LayoutInflater.from(getContext()).inflate(R.layout.common_list_head, null);
		addHeaderView(header, null, false);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
		updateFooter();
	}

	public int getTotalCount() {
		return totalCount;
	}

	/**
	 * 下一页返回(或失败)后调用, 允许再次加载
	 */
	public void onLoadMoreComplete() {
		isLoading = false;
		updateFooter();
	}

	public void setDoneTvGone() {
		doneTv.setVisibility(View.GONE);
	}

	// 已加载的数据条数(不含头部和底部)
	private int getLoadedCount() {
		ListAdapter adapter = getAdapter();
		if (adapter == null) {
			return 0;
		}
		// getAdapter returns the wrapping adapter, whose count includes header and footer rows;
		// e.g. 22 rows with one header and one footer gives 20 loaded items.
		return adapter.getCount() - getHeaderViewsCount() - getFooterViewsCount();
	}

	private void updateFooter() {
		if (isLoading) {
			loadingLayout.setVisibility(View.VISIBLE);
			doneTv.setVisibility(View.GONE);
		} else {
			loadingLayout.setVisibility(View.GONE);
			// Total 45 with 45 loaded shows the tip; a total of 0 never does.
			if (totalCount > 0 && getLoadedCount() >= totalCount) {
				doneTv.setVisibility(View.VISIBLE);
			} else {
				doneTv.setVisibility(View.GONE);
			}
		}
	}

	// 滑到最后一项(底部)且还有未加载的数据时, 加载下一页
	private void loadMoreIfAtEnd() {
		// totalItemCount includes header and footer rows, e.g. first 15 plus 6 visible of 21
		// counts as the end; while totalCount is 0 the last test fails and nothing loads.
		if (loadMoreListener != null && !isLoading && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount
				&& getLoadedCount() < totalCount) {
			// Set before calling the listener so scroll events during the request cannot start a
			// second load; only onLoadMoreComplete clears it.
			isLoading = true;
			updateFooter();
			loadMoreListener.onLoadMore(firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
		this.totalItemCount = totalItemCount;
		// 只在用户滑动时加载, 布局刷新引起的onScroll不算
		if (scrollState != SCROLL_STATE_IDLE) {
			loadMoreIfAtEnd();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		// Also runs on the return to idle, using the positions from the last onScroll, so a fling
		// that stops at the end still loads.
		loadMoreIfAtEnd();
	}
}
