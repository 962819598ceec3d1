package com.student.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的容器，内容为布局中的唯一子控件（列表或 ScrollView）。
 * 头部与尾部在代码中生成；setLock(true) 时不能拉动，setDownLock(true) 时不能上拉加载
 */
public class PullToRefreshView extends LinearLayout {
	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private View mContentView;
	private LinearLayout mHeaderView, mFooterView;
	private TextView mHeaderText, mFooterText;
	private ProgressBar mHeaderProgress, mFooterProgress;
	private int mHeaderHeight, mFooterHeight;
	private int mTouchSlop;
	private int mLastMotionY;
	private int mPullState = PULL_NONE;
	private boolean mRefreshing = false;
	private boolean mLock = false;
	private boolean mDownLock = false;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderHeight = mFooterHeight = (int) (50 * getResources().getDisplayMetrics().density);
		mHeaderView = createBar();
		mHeaderProgress = (ProgressBar) mHeaderView.getChildAt(0);
		mHeaderText = (TextView) mHeaderView.getChildAt(1);
		mHeaderText.setText("下拉刷新");
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		params.topMargin = -mHeaderHeight;
		addView(mHeaderView, params);
	}

	private LinearLayout createBar() {
		LinearLayout bar = new LinearLayout(getContext());
		bar.setGravity(Gravity.CENTER);
		ProgressBar progress = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
		progress.setVisibility(View.GONE);
		bar.addView(progress);
		TextView text = new TextView(getContext());
		text.setPadding(mHeaderHeight / 5, 0, 0, 0);
		bar.addView(text);
		return bar;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mContentView = getChildAt(1);
		mFooterView = createBar();
		mFooterProgress = (ProgressBar) mFooterView.getChildAt(0);
		mFooterText = (TextView) mFooterView.getChildAt(1);
		mFooterText.setText("上拉加载更多");
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			if (canPull(y - mLastMotionY))
				return true;
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mLock || mRefreshing)
			return false;
		int y = (int) event.getRawY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mPullState == PULL_NONE && !canPull(y - mLastMotionY))
				break;
			int top = getHeaderTopMargin() + (y - mLastMotionY) / 2;
			mLastMotionY = y;
			if (mPullState == PULL_DOWN) {
				setHeaderTopMargin(Math.max(top, -mHeaderHeight));
				mHeaderText.setText(top >= 0 ? "松开刷新" : "下拉刷新");
			} else {
				setHeaderTopMargin(Math.min(top, -mHeaderHeight));
				mFooterText.setText(top <= -mHeaderHeight - mFooterHeight ? "松开加载" : "上拉加载更多");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int state = mPullState;
			mPullState = PULL_NONE;
			if (state == PULL_DOWN && getHeaderTopMargin() >= 0) {
				headerRefreshing();
				mOnHeaderRefreshListener.onHeaderRefresh(this);
			} else if (state == PULL_UP && getHeaderTopMargin() <= -mHeaderHeight - mFooterHeight) {
				footerRefreshing();
				mOnFooterRefreshListener.onFooterRefresh(this);
			} else if (state != PULL_NONE) {
				setHeaderTopMargin(-mHeaderHeight);
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 是否开始拉动：下拉要求内容在顶部，上拉要求在底部
	 */
	private boolean canPull(int deltaY) {
		if (mLock || mRefreshing)
			return false;
		if (deltaY > mTouchSlop && mOnHeaderRefreshListener != null && isContentTop()) {
			mPullState = PULL_DOWN;
			return true;
		}
		if (deltaY < -mTouchSlop && !mDownLock && mOnFooterRefreshListener != null && isContentBottom()) {
			mPullState = PULL_UP;
			return true;
		}
		return false;
	}

	private boolean isContentTop() {
		if (mContentView instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) mContentView;
			View first = list.getChildAt(0);
			return first == null || (list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop());
		}
		if (mContentView instanceof ScrollView)
			return mContentView.getScrollY() <= 0;
		return true;
	}

	private boolean isContentBottom() {
		if (mContentView instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) mContentView;
			View last = list.getChildAt(list.getChildCount() - 1);
			return last == null || (list.getLastVisiblePosition() == list.getCount() - 1
					&& last.getBottom() <= list.getHeight() - list.getPaddingBottom());
		}
		if (mContentView instanceof ScrollView) {
			View child = ((ScrollView) mContentView).getChildAt(0);
			return child == null || child.getMeasuredHeight() <= mContentView.getHeight() + mContentView.getScrollY();
		}
		return true;
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		mHeaderView.setLayoutParams(params);
	}

	/**
	 * 显示头部刷新状态，不调用监听（调用方自己发起请求）
	 */
	public void headerRefreshing() {
		mRefreshing = true;
		setHeaderTopMargin(0);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderText.setText("正在刷新...");
	}

	private void footerRefreshing() {
		mRefreshing = true;
		setHeaderTopMargin(-mHeaderHeight - mFooterHeight);
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterText.setText("正在加载...");
	}

	/**
	 * 头部刷新完成，未在刷新时无作用
	 */
	public void onHeaderRefreshComplete() {
		if (mHeaderProgress.getVisibility() != View.VISIBLE)
			return;
		mRefreshing = false;
		setHeaderTopMargin(-mHeaderHeight);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderText.setText("下拉刷新");
	}

	/**
	 * 尾部加载完成，未在加载时无作用
	 */
	public void onFooterRefreshComplete() {
		if (mFooterProgress.getVisibility() != View.VISIBLE)
			return;
		mRefreshing = false;
		setHeaderTopMargin(-mHeaderHeight);
		mFooterProgress.setVisibility(View.GONE);
		mFooterText.setText("上拉加载更多");
	}

	/**
	 * true 时不能下拉也不能上拉
	 */
	public void setLock(boolean lock) {
		mLock = lock;
	}

	/**
	 * true 时不能上拉加载更多（已没有更多数据）
	 */
	public void setDownLock(boolean downLock) {
		mDownLock = downLock;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}
}
