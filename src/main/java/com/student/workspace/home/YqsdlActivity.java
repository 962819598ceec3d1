/*
 * Shows the logged-in user's invitation code and lets them share it. The user record is looked up
 * locally by the phone number saved at login. Share content is fetched from the server only on the
 * first invite tap, kept in shareData, and passed with the phone and code to the share dialog.
 * Later taps reuse the cached content without another request.
 */
package com.student.workspace.home;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.student.base.activity.BaseActivity;
import com.student.base.http.HttpAsyncTask;
import com.student.base.url.PostUrl;
import com.student.base.util.MyToast;
import com.student.base.util.ShareSdkUtil;
import com.student.base.util.SharedUtil;
import com.student.workspace.base.bean.UserInfo;
import com.student.workspace.dao.UserInfoDao;
import com.student.workspace.home.bean.ShareBean;
import com.student.workspace.home.response.ShareResponse;
import com.zalvolin.student.R;

import java.util.HashMap;

/**
 * 邀请送大礼：显示邀请码，分享带邀请码的链接
 */
@ContentView(R.layout.yqsdl_view)
public class YqsdlActivity extends BaseActivity {
	@ViewInject(R.id.title_include)
	TextView title;
	@ViewInject(R.id.title_left)
	RelativeLayout backBtn;
	@ViewInject(R.id.yqm)
	TextView yqm;// 邀请码

	UserInfo me;
	ShareBean shareData;
	ShareSdkUtil shareSdk;

	@Override
	protected void initView() {
		ViewUtils.inject(this);
		backBtn.setVisibility(View.VISIBLE);
		title.setText("邀请好友");
		shareSdk = new ShareSdkUtil();
		// Precondition: a stored user row must exist for the saved telephone, because the first
		// element of the query result is taken with get(0).
		me = new UserInfoDao(this).queryUserInfo(SharedUtil.getString(this, "telephone", "")).get(0);
		yqm.setText(me.getInvitationCode());
	}

	// 分享内容
	public void getShare() {
		HashMap<String, String> map = new HashMap<String, String>();
		// Request number 2 tags this reply; updateViewsFromAgreement acts only when agreement is
		// 2.
		HttpAsyncTask task = new HttpAsyncTask(this, 2, ShareResponse.class, this);
		task.setSingleTaskAndShowProgressDialog(true);
		task.setProgressMessage(R.string.progress_common);
		task.send(PostUrl.getUrl("http://api.example", "/api/kdyshare/getShare.do"), map);
	}

	/**
	 * 分享
	 */
	public void fx() {
		// Needs shareData set: onClick calls this directly only when shareData is non-null,
		// otherwise it is called after a successful fetch.
		shareSdk.showShareDialog(this, shareData, me.getTelephone(), me.getInvitationCode());
	}

	@OnClick({ R.id.title_left, R.id.yq_btn })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.yq_btn:// 邀请好友
			// The first tap fetches and the dialog opens from the reply; later taps open it at
			// once.
			if (shareData == null) {
				getShare();
			} else {
				fx();
			}
			break;
		}
	}

	@Override
	public void updateViewsFromAgreement(int agreement, Object result) {
		if (result == null) {
			MyToast.showMessage(this, R.string.net_error);
			return;
		}
		// Replies with any other number are ignored after the null check.
		if (agreement == 2) {
			ShareResponse response = (ShareResponse) result;
			if (response.isFlag() && response.getData() != null) {
				shareData = response.getData();
				fx();
			} else {
				MyToast.showMessage(this, response.getMsg());
			}
		}
	}

	@Override
	public void updateViews(Object result) {

	}

}
