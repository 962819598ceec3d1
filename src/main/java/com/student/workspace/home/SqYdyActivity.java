/*
 * Collects a request for one-to-one tutoring: a name, a grade picked from a ListDialog, a subject
 * picked in KmActivity, and a remark. Grade and subject are linked: picking a grade clears the
 * subject, and the current grade is passed to KmActivity as "nj" so the subject list is filtered
 * by it. getYdyPost checks the required fields in order and posts them with the stored telephone
 * to the insertCoach endpoint. On success it shows a toast and closes the screen.
 */
package com.student.workspace.home;

import android.annotation.SuppressLint;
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
import com.student.base.dialog.ListDialog;
import com.student.base.http.AsyncUpdate;
import com.student.base.http.HttpAsyncTask;
import com.student.base.json.Response;
import com.student.base.url.PostUrl;
import com.student.base.util.LevelString;
import com.student.base.util.MyToast;
import com.student.base.util.SharedUtil;
import com.zalvolin.student.R;

import java.util.HashMap;

@ContentView(R.layout.sqydyfd_view)
@SuppressLint("SetJavaScriptEnabled")
public class SqYdyActivity extends BaseActivity {
	@ViewInject(R.id.title_include)
	TextView title;
	@ViewInject(R.id.title_left)
	RelativeLayout backBtn;

	@ViewInject(R.id.name_et)
	EditText nameEt;
	@ViewInject(R.id.nj_et)
	TextView njEt;
	@ViewInject(R.id.fd_et)
	TextView fdEt;
	@ViewInject(R.id.remark_et)
	EditText remarkEt;

	String name = "";
	String nj = "";
	String km = "";
	String mark = "";
	/**
	 * Read once from SharedUtil under "telephone" with an empty default, and sent as is.
	 */
	String phone;

	@Override
	protected void initView() {
		ViewUtils.inject(this);
		backBtn.setVisibility(View.VISIBLE);
		title.setText("申请一对一辅导");
		phone = SharedUtil.getString(this, "telephone", "");

	}

	public void getYdyPost() {
		// All fields are reread from the views at submit time, overwriting the nj value set by the
		// grade dialog.
		name = nameEt.getText().toString().trim();
		nj = njEt.getText().toString().trim();
		km = fdEt.getText().toString().trim();
		mark = remarkEt.getText().toString().trim();
		// Only the first missing field is reported; for example, an empty name and an empty grade
		// show just the name message.
		if (name.equals("")) {
			MyToast.showMessage(this, "请输入您的姓名");
		} else if (nj.equals("")) {
			MyToast.showMessage(this, "请选择年级");
		} else if (km.equals("")) {
			MyToast.showMessage(this, "请选择您要辅导的科目");
		}
		else {
			// This request uses its own callback, so the activity's empty updateViews plays no
			// part in it.
			HttpAsyncTask task = new HttpAsyncTask(this, Response.class,
					new AsyncUpdate() {

						@Override
						public void updateViewsFromAgreement(int agreement,
								Object result) {

						}

						@Override
						public void updateViews(Object result) {
							// On a network error the form stays open with its input, so the user
							// can resubmit.
							if (result == null) {
								MyToast.showMessage(SqYdyActivity.this,
										R.string.net_error);
							} else {
								Response response = (Response) result;
								if (response.isFlag()) {
									MyToast.showMessage(SqYdyActivity.this,
											"辅导申请已提交，我们将尽快电话联系您");
									finish();
								} else {
									MyToast.showMessage(SqYdyActivity.this,
											response.getMsg());
								}
							}

						}
					});
			task.setSingleTaskAndShowProgressDialog(true);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("telephone", phone);
			map.put("realName", name);
			map.put("studentGrade", nj);
			map.put("coachMajor", km);
			map.put("currentMark", mark);
			task.send(PostUrl.getUrl("http://service.example",
					"/vma-kdy/kdycoach/insertCoach.do"), map);
		}
	}

	@OnClick({ R.id.title_left, R.id.nj_select, R.id.fd_select, R.id.ydy_btn })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.nj_select:
			ListDialog dialog = new ListDialog(this, R.style.MyDialog,
					LevelString.getYdyLevelList(),
					new ListDialog.RefreshUIListener() {

						@Override
						public void refreshPriorityUI(String data) {
							nj = data;
							njEt.setText(nj);
							// A subject chosen for the previous grade may not be in the new
							// grade's list, so it is cleared.
							fdEt.setText("");
						}
					});
			dialog.setTitle("请选择年级");
			dialog.setTitleColor(getResources().getColor(R.color.tab_color_press));
			dialog.show();
			break;
		case R.id.fd_select:
			Intent intent = new Intent(this, KmActivity.class);
			// If no grade has been chosen yet, nj is empty and KmActivity skips filtering, showing
			// the student subject list because "isTeacher" is not set.
			intent.putExtra("nj", nj);
			startActivityForResult(intent, 1);
			break;
		case R.id.ydy_btn:
			getYdyPost();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// When KmActivity closes through its back button, no result intent is returned, so
			// data is null; the result code itself is not checked.
			if (data != null) {
				fdEt.setText(data.getStringExtra("km"));
			}
			break;
		}
	}

	@Override
	public void updateViews(Object result) {

	}

	@Override
	public void updateViewsFromAgreement(int agreement, Object result) {
		
	}

}
