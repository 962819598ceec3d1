/*
 * Collects feedback text and posts it to the server, with the stored telephone number as userid.
 * initView pre-fills the editor from an optional "content" extra. The submit button calls
 * submitFeedback. The server reply arrives in updateViews, which closes the screen on success or
 * otherwise shows the returned message.
 */
package com.student.workspace.mine;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.student.base.activity.BaseActivity;
import com.student.base.http.HttpAsyncTask;
import com.student.base.json.ObjectResponse;
import com.student.base.url.PostUrl;
import com.student.base.util.MyToast;
import com.student.base.util.SharedUtil;
import com.zalvolin.student.R;

import java.util.HashMap;

/**
 * 意见反馈
 */
@ContentView(R.layout.yjfk)
public class Yjfk extends BaseActivity {

	public static final int DEFAULT = 0;
	String content;
	String titleStr;

	@ViewInject(R.id.title_left)
	RelativeLayout backBtn;// 返回按钮
	@ViewInject(R.id.title_include)
	TextView title;// 标题
	@ViewInject(R.id.edit_text)
	EditText editText;

	String userName;

	@Override
	protected void initView() {
		ViewUtils.inject(this);
		backBtn.setVisibility(View.VISIBLE);
		Intent intent = this.getIntent();
		userName=SharedUtil.getString(this, "telephone", "");
		content = intent.getStringExtra("content");
		title.setText("意见反馈");
		editText.setText(content);
	}

	/* 提交意见反馈 */
	public void submitFeedback() {
		// The input is trimmed before the check, so whitespace alone counts as empty and no
		// request is sent.
		content = editText.getText().toString().trim();
		if (content.equals("")) {
			MyToast.showMessage(this, "请输入您的宝贵意见");
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
				map.put("userid", userName);
				map.put("content", content);
			// The task has no agreement number, so its reply goes to updateViews rather than
			// updateViewsFromAgreement.
			HttpAsyncTask task = new HttpAsyncTask(this,
					ObjectResponse.class, this);
			task.setSingleTaskAndShowProgressDialog(true);
			task.setProgressMessage(R.string.progress_common);
			task.send(PostUrl.getUrl("http://api.example", "/vma-kdy/kdyfeedback/insFeedback.do"), map);
		}
	}

	@OnClick({ R.id.title_left, R.id.submit_btn })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.submit_btn:
			submitFeedback();
			break;
		default:
			break;
		}
	}

	/**
	 * Left empty because no request here is made with an agreement number.
	 */
	@Override
	public void updateViewsFromAgreement(int agreement, Object result) {

	}

	@Override
	public void updateViews(Object result) {
		if (result == null) {
			MyToast.showMessage(this, R.string.net_error);
		} else {
			ObjectResponse res = (ObjectResponse) result;
			if (res.isFlag()) {
				// Success closes the screen. A failed flag keeps it open with the server's
				// message, so the text can be edited and sent again.
				finish();
				MyToast.showMessage(this, "意见已反馈，感谢您的关注！");
			} else {
				MyToast.showMessage(this, res.getMsg());
			}
		}
	}
}
