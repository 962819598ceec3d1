/*
 * Feeds a fixed list of views to MyViewPager as an endlessly repeating carousel. getCount reports
 * Integer.MAX_VALUE when there is more than one view, and instantiateItem maps each pager position
 * to a list index by modulo. The page objects are the views themselves, so isViewFromObject
 * compares them by identity.
 */
package com.student.workspace.home;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import java.util.List;

public class MyViewPagerAdapter extends PagerAdapter {

	private List<View> list;
	/**
	 * The size is captured once at construction, so later changes to the list are not reflected in
	 * the count or the modulo.
	 */
	int size;

	public MyViewPagerAdapter(List<View> list) {
		this.list = list;
		size = list.size();
	}

	@Override
	public void destroyItem(View view, int position, Object object) {
		MyViewPager pViewPager = ((MyViewPager) view);
		pViewPager.removeView((View) object);

	}

	@Override
	public void finishUpdate(View arg0) {

	}

	@Override
	public int getCount() {
		// A single page does not loop; otherwise pages repeat endlessly
		return size == 1?1:Integer.MAX_VALUE;
	}

	@Override
	public Object instantiateItem(View view, int position) {
		MyViewPager pViewPager = ((MyViewPager) view);
		// For example, with 3 views, position 7 maps to index 1.
		int id = position%size;
		try{
			pViewPager.addView(list.get(id));
		}catch(Exception e){
		}
		return list.get(id);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {

	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View arg0) {

	}

}
