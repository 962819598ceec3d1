/*
 * Support Fragment that meets AsyncUpdate with empty callbacks, so subclasses override only the
 * result callback they use.
 */
package com.student.base.fragment;

import android.support.v4.app.Fragment;

import com.student.base.http.AsyncUpdate;

/**
 * Fragment 基类，回调默认不做处理，子类按需重写
 */
public class BaseFragment extends Fragment implements AsyncUpdate {

	@Override
	public void updateViews(Object result) {
	}

	@Override
	public void updateViewsFromAgreement(int agreement, Object result) {
	}
}
