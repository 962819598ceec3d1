package com.student.base.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 放慢 ViewPager 自动翻页的滚动速度
 */
public class ViewPagerScroller extends Scroller {
	private int mScrollDuration = 1000;// 滑动时间

	public ViewPagerScroller(Context context) {
		super(context);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, mScrollDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, mScrollDuration);
	}

	/**
	 * 用本 Scroller 替换 ViewPager 的 mScroller
	 */
	public void initViewPagerScroll(ViewPager viewPager) {
		try {
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			field.set(viewPager, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
