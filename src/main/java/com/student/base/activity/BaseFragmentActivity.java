/*
 * Same lifecycle contract as BaseActivity, but on the support-library FragmentActivity so
 * subclasses can host support Fragments; initView and both result callbacks stay abstract.
 */
package com.student.base.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.student.base.http.AsyncUpdate;

/**
 * 含 Fragment 页面的基类：onCreate 后调用 initView
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements AsyncUpdate {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, so the window and any saved state are ready before initView
		// builds the views.
		initView();
	}

	/**
	 * 初始化界面
	 */
	protected abstract void initView();

	@Override
	public abstract void updateViews(Object result);

	@Override
	public abstract void updateViewsFromAgreement(int agreement, Object result);
}
