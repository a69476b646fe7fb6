/*
 * Adds a pull-down header to a ListView. The header is measured once and hidden with a negative
 * top padding equal to its height. Touch events drive a four-state machine, and
 * changeHeaderViewByState redraws the header for the current state. A refresh starts only when a
 * listener is set and the finger is released past the header height; the header then stays open
 * until the owner calls onRefreshComplete.
 */
package com.zs.joindoor.common.wedgit;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zs.joindoor.R;

/**
 * 下拉刷新的ListView: 列表在最顶部时向下拉出头部, 拉过头部高度后松开即刷新.
 */
public class MyListView extends ListView {

	private final static int DONE = 0;// 头部收起
	private final static int PULL_TO_REFRESH = 1;// 下拉刷新
	private final static int RELEASE_TO_REFRESH = 2;// 松开刷新
	private final static int REFRESHING = 3;// 正在刷新

	// 手指移动距离与头部拉出距离之比
	private final static int RATIO = 3;

	private View headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;

	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;

	private int headContentHeight;

	private boolean isRecored;// 本次触摸的起点已记录
	private int startY;
	private boolean isBack;// 从松开刷新退回下拉刷新

	private int state;

	private OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = LayoutInflater.from(context).inflate(R.layout.head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);

		// 头部未加入布局前先量出高度, 用上边距把它藏到列表上方
		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		// With padding of minus its height the header row takes no visible space, so the list
		// looks unchanged until pulled.
		headView.setPadding(0, -headContentHeight, 0, 0);
		addHeaderView(headView, null, false);

		// Flips the arrow by half a turn; fillAfter keeps it at the end angle until
		// clearAnimation.
		animation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);

		reverseAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

		state = DONE;
		changeHeaderViewByState();
	}

	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			child.setLayoutParams(p);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int childHeightSpec;
		// A fixed height from the layout params is measured exactly; otherwise an unspecified spec
		// lets the header report its natural height.
		if (p.height > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a refresh listener all touch handling goes straight to the list.
		if (refreshListener != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A start point is taken only while the first row is on screen; isRecored stays
				// set until UP or CANCEL.
				if (getFirstVisiblePosition() == 0 && !isRecored) {
					isRecored = true;
					startY = (int) event.getY();
				}
				break;

			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();
				// 按下落在列表项上时, 列表从第一次移动才收到事件
				if (!isRecored && getFirstVisiblePosition() == 0) {
					isRecored = true;
					startY = tempY;
				}
				if (state != REFRESHING && isRecored) {
					int pull = (tempY - startY) / RATIO;
					if (state == RELEASE_TO_REFRESH) {
						// Keeps the list pinned at its first row while the header is pulled, so
						// the drag moves the header instead of scrolling.
						setSelection(0);
						if (pull > 0 && pull < headContentHeight) {
							// 往回推, 回到下拉刷新
							state = PULL_TO_REFRESH;
							isBack = true;
							changeHeaderViewByState();
						} else if (pull <= 0) {
							state = DONE;
							changeHeaderViewByState();
						}
					} else if (state == PULL_TO_REFRESH) {
						setSelection(0);
						// A pull of the header's full height, a finger movement three times as
						// far, arms the refresh.
						if (pull >= headContentHeight) {
							state = RELEASE_TO_REFRESH;
							changeHeaderViewByState();
						} else if (pull <= 0) {
							state = DONE;
							changeHeaderViewByState();
						}
					} else if (state == DONE) {
						if (pull > 0) {
							state = PULL_TO_REFRESH;
							changeHeaderViewByState();
						}
					}
					if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
						// With a 60 px header, pull 30 gives padding -30 and half the header
						// shows; pull 90 gives +30, stretching the space above it.
						headView.setPadding(0, pull - headContentHeight, 0, 0);
					}
				}
				break;

			case MotionEvent.ACTION_UP:
				if (state == PULL_TO_REFRESH) {
					state = DONE;
					changeHeaderViewByState();
				} else if (state == RELEASE_TO_REFRESH) {
					// Only a release from RELEASE_TO_REFRESH refreshes; the header stays open in
					// REFRESHING and moves are ignored until onRefreshComplete.
					state = REFRESHING;
					changeHeaderViewByState();
					refreshListener.onRefresh();
				}
				isRecored = false;
				isBack = false;
				break;

			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture only collapses the header and never starts a refresh;
				// REFRESHING is left as it is.
				if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
					state = DONE;
					changeHeaderViewByState();
				}
				isRecored = false;
				isBack = false;
				break;
			}
		}
		// Events are always passed on, so the list still scrolls and clicks while the header is
		// handled.
		return super.onTouchEvent(event);
	}

	// 按状态改变头部的显示
	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("松开刷新");
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(animation);
			break;
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("下拉刷新");
			arrowImageView.clearAnimation();
			// The reverse turn plays only when backing out of release state; isBack is cleared
			// here so it plays once.
			if (isBack) {
				isBack = false;
				arrowImageView.startAnimation(reverseAnimation);
			}
			break;
		case REFRESHING:
			// Zero padding holds the header fully open while refreshing.
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText("正在刷新...");
			break;
		case DONE:
			headView.setPadding(0, -headContentHeight, 0, 0);
			arrowImageView.clearAnimation();
			arrowImageView.setImageResource(R.drawable.arrow);
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("下拉刷新");
			break;
		}
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * 数据返回后收起头部, 并记下更新时间
	 */
	public void onRefreshComplete() {
		state = DONE;
		// Records the local time to the minute and returns to DONE, which hides the header again.
		lastUpdatedTextView.setText("最近更新:"
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		changeHeaderViewByState();
	}
}
