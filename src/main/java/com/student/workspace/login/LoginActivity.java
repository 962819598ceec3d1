/*
 * Logs a student in with phone and password. On start it fills in the phone from preferences and,
 * unless opened with the zx flag, logs in automatically when both a phone and a password are
 * saved. A successful reply saves the credentials and the user record, opens HomeActivity and
 * closes this screen. A failed reply shows the server message.
 */
package com.student.workspace.login;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.student.base.activity.BaseActivity;
import com.student.base.http.HttpAsyncTask;
import com.student.base.url.PostUrl;
import com.student.base.util.MyToast;
import com.student.base.util.SharedUtil;
import com.student.workspace.dao.UserInfoDao;
import com.student.workspace.login.response.LoginResponse;
import com.student.workspace.main.HomeActivity;
import com.zalvolin.student.R;

import java.util.HashMap;

/**
 * 登录
 */
@ContentView(R.layout.login_view)
public class LoginActivity extends BaseActivity {
	@ViewInject(R.id.title_include)
	TextView title;
	// 手机号码
	@ViewInject(R.id.phone_et)
	EditText phoneEt;
	// 密码
	@ViewInject(R.id.pwd_et)
	EditText pwdEt;

	/**
	 * These hold the values sent by login(); updateViews saves these same fields, so they must
	 * still match what was sent.
	 */
	String phone;
	String pwd;

	@Override
	protected void initView() {
		ViewUtils.inject(this);
		title.setText("登录");
		phone = SharedUtil.getString(this, "telephone", "");
		pwd = SharedUtil.getString(this, "pwd", "");
		phoneEt.setText(phone);
		// 注销后（zx 为 true）忘掉密码，不再自动登录
		if (getIntent().getBooleanExtra("zx", false)) {
			SharedUtil.putString(this, "pwd", "");
		} else if (!phone.equals("") && !pwd.equals("")) {
			pwdEt.setText(pwd);
			// Auto-login sends the saved phone and pwd fields directly, without reading them back
			// from the edit texts.
			login();
		}
	}

	/**
	 * 登录
	 */
	public void login() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("telephone", phone);
		map.put("password", pwd);
		HttpAsyncTask task = new HttpAsyncTask(this, LoginResponse.class, this);
		task.setSingleTaskAndShowProgressDialog(true);
		task.setProgressMessage(R.string.progress_common);
		task.send(PostUrl.getUrl("http://service.example", "/api/kdystudent/login.do"), map);
	}

	@OnClick({ R.id.login_btn, R.id.forget_pwd })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			// Trimmed input overwrites the fields, so input made only of spaces counts as empty.
			phone = phoneEt.getText().toString().trim();
			pwd = pwdEt.getText().toString().trim();
			if (phone.equals("")) {
				MyToast.showMessage(this, "请输入手机号！");
			} else if (pwd.equals("")) {
				MyToast.showMessage(this, "请输入密码！");
			} else {
				login();
			}
			break;
		case R.id.forget_pwd:// 忘记密码
			startActivity(new Intent(this, ResetPwdActivity.class));
			break;
		}
	}

	@Override
	public void updateViews(Object result) {
		if (result == null) {
			MyToast.showMessage(this, R.string.net_error);
		} else {
			LoginResponse response = (LoginResponse) result;
			if (response.isFlag()) {
				// Credentials are saved only after the server accepts them, which is what enables
				// auto-login next time.
				SharedUtil.putString(this, "telephone", phone);
				SharedUtil.putString(this, "pwd", pwd);
				new UserInfoDao(this).addUserInfo(response.getData());
				// finish removes the login screen so that Back from the home screen does not
				// return to it.
				startActivity(new Intent(this, HomeActivity.class));
				finish();
			} else {
				MyToast.showMessage(this, response.getMsg());
			}
		}
	}

	@Override
	public void updateViewsFromAgreement(int agreement, Object result) {

	}

}
