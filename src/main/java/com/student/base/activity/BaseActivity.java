/*
 * Base for plain activities that receive request results through AsyncUpdate; subclasses must
 * supply initView and both result callbacks.
 */
package com.student.base.activity;

import android.app.Activity;
import android.os.Bundle;

import com.student.base.http.AsyncUpdate;

/**
 * 所有页面的基类：onCreate 后调用 initView，子类在 initView 中注入布局
 */
public abstract class BaseActivity extends Activity implements AsyncUpdate {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, so initView can call setContentView and look up views.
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
