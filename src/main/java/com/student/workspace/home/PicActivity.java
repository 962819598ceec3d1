/*
 * Shows a single image by hosting an ImageDetailFragment, built from the "url" extra, in the
 * addPicView frame. The title-right button returns result code 99 with "delete" set to true. That
 * button is hidden when the "look" extra is true, which leaves only the back button.
 */
package com.student.workspace.home;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.student.base.activity.BaseFragmentActivity;
import com.zalvolin.student.R;

@ContentView(R.layout.big_image_manager_view)
public class PicActivity extends BaseFragmentActivity {

	@ViewInject(R.id.addPicView)
	FrameLayout addView;

	Fragment farment;

	private FragmentManager fragmentManager;

	@ViewInject(R.id.title_right)
	RelativeLayout deleteBtn;

	String url;

	@Override
	protected void initView() {
		ViewUtils.inject(this);
		if (getIntent().getBooleanExtra("look", false)) {
			deleteBtn.setVisibility(View.GONE);
		}
		url = getIntent().getStringExtra("url");
		farment = ImageDetailFragment.newInstance(url);
		fragmentManager = getSupportFragmentManager();
		changeFragment(farment);
	}

	private void changeFragment(Fragment targetFragment) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// The fragment is added on first use and only shown if it is already attached; initView
		// calls this once, so the add branch is the one taken here.
		if (!targetFragment.isAdded()) {
			transaction.add(R.id.addPicView, targetFragment).show(targetFragment);
		} else {
			transaction.show(targetFragment);
		}
		transaction.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.commit();
	}

	@OnClick({ R.id.title_left, R.id.title_right })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right:
			Intent intent = new Intent();
			intent.putExtra("delete", true);
			// Callers recognise a delete request by code 99 and the "delete" extra; the back
			// button finishes without setting any result.
			setResult(99, intent);
			finish();
		}
	}

	@Override
	public void updateViews(Object result) {

	}

	@Override
	public void updateViewsFromAgreement(int agreement, Object result) {
		
	}

}
