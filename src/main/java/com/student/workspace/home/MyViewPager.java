/*
 * A ViewPager whose swiping can be switched off: while the flag is false both touch hooks return
 * false, so the pager neither intercepts nor consumes drags and stays on its page.
 */
package com.student.workspace.home;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以禁止左右滑动的ViewPager（只有一张广告时不让滑动）
 */
public class MyViewPager extends ViewPager {

	/**
	 * Starts true, so the pager swipes normally until setScanScroll(false) is called.
	 */
	private boolean isCanScroll = true;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param isCanScroll false 时不响应滑动
	 */
	public void setScanScroll(boolean isCanScroll) {
		this.isCanScroll = isCanScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Short-circuit evaluation skips the super call entirely when scrolling is off, so the
		// pager's own drag tracking never sees the event.
		return isCanScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return isCanScroll && super.onTouchEvent(ev);
	}

}
