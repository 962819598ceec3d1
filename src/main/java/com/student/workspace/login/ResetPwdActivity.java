/*
 * Lets a user reset a forgotten password by phone number: one request asks the server to send a
 * verification code, and a second sends the phone, the code and the new password. Both requests go
 * through HttpAsyncTask with this activity as the callback. The integer passed to the task (1 for
 * the code, 2 for the reset) comes back as the agreement in updateViewsFromAgreement, which is how
 * the two replies are told apart. A successful code request starts a one-second countdown on the
 * code button, driven by handler and runnTimer, which initView creates.
 */
package com.student.workspace.login;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.student.base.activity.BaseActivity;
import com.student.base.http.HttpAsyncTask;
import com.student.base.json.Response;
import com.student.base.url.PostUrl;
import com.student.base.util.MyToast;
import com.zalvolin.student.R;

import java.util.HashMap;

/**
 * 重置密码
 */
@ContentView(R.layout.forget_pwd)
public class ResetPwdActivity extends BaseActivity {
	// 返回主页面按钮
	@ViewInject(R.id.title_left)
	RelativeLayout backBtn;
	// 手机号码
	@ViewInject(R.id.re_phone)
	EditText rePhoneEt;
	// 验证码
	@ViewInject(R.id.yzm_et)
	EditText yzmEt;
	// 密码
	@ViewInject(R.id.pwd_et)
	EditText pwdEt;
	// 重置密码按钮
	@ViewInject(R.id.reset_pwd_btn)
	Button resetPwdBtn;
	// 获取验证码按钮
	@ViewInject(R.id.get_yzm_btn)
	Button getYzmBtn;
	// 手机号码
	String phone;
	// 验证码
	String yzm;
	// 密码
	String pwd;
	// 计时器处理
	private Handler handler;
	// 计时器线程
	private Runnable runnTimer;
	// 计时器
	private int time = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		// Fills the @ViewInject fields and binds the @OnClick handler, so it must run before any
		// view field or the timer is used.
		ViewUtils.inject(this);
		handler = new Handler();
		initRunnable();
	}

	/**
	 * Each run shows the remaining seconds, decrements and reposts itself one second later, so the
	 * label goes 60, 59, … 0 over 61 ticks. The run after 0 restores the label and makes the
	 * button clickable again.
	 */
	private void initRunnable() {
		runnTimer = new Runnable() {

			@Override
			public void run() {
				if (time >= 0) {
					getYzmBtn.setText(time + "秒");
					time--;
					handler.postDelayed(runnTimer, 1000);
				} else {
					// Resetting to 60 lets the next successful code request count down again from
					// the full minute.
					time = 60;
					getYzmBtn.setText("获取");
					getYzmBtn.setClickable(true);
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		// Drops any queued tick so the runnable never touches the button after the activity is
		// gone.
		handler.removeCallbacks(runnTimer);
		super.onDestroy();
	}

	@Override
	public void updateViews(Object result) {
	}

	/**
	 * 点击重置密码
	 */
	public void resetPwd() {
		phone = rePhoneEt.getText().toString().trim();
		yzm = yzmEt.getText().toString().trim();
		pwd = pwdEt.getText().toString().trim();
		// Fields are checked in the order phone, code, password; only the first empty one is
		// reported, and no request is sent.
		if (phone.equals("")) {
			MyToast.showMessage(ResetPwdActivity.this, "请输入手机号！");
		} else if (yzm.equals("")) {
			MyToast.showMessage(ResetPwdActivity.this, "请输入验证码！");
		} else if (pwd.equals("")) {
			MyToast.showMessage(ResetPwdActivity.this, "请输入密码！");
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("telephone", phone);
			map.put("newPwd", pwd);
			map.put("check_code", yzm);
			// Request id 2 routes the reply to case 2 in updateViewsFromAgreement.
			HttpAsyncTask resetTask = new HttpAsyncTask(ResetPwdActivity.this,
					2, Response.class, this);
			resetTask.setSingleTaskAndShowProgressDialog(true);
			resetTask.setProgressMessage(R.string.progress_common);
			resetTask.send(
					PostUrl.getUrl("http://service.example",
							"/api/kdystudent/forgetPassword.do"), map);
		}
	}

	/**
	 * 获取验证码
	 */
	public void getYzm() {
		phone = rePhoneEt.getText().toString().trim();
		if (phone.equals("")) {
			MyToast.showMessage(ResetPwdActivity.this, "请先输入手机号！");
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("username", phone);
			map.put("client_type", "student");
			// Request id 1 routes the reply to case 1 in updateViewsFromAgreement.
			HttpAsyncTask getYzmTask = new HttpAsyncTask(ResetPwdActivity.this,
					1, Response.class, this);
			getYzmTask.setSingleTaskAndShowProgressDialog(true);
			getYzmTask.setProgressMessage(R.string.progress_getyzm);
			getYzmTask.send(
					PostUrl.getUrl("http://service.example",
							"/api/kdycheckcode/getCheckCode.do"), map);
		}
	}

	@Override
	public void updateViewsFromAgreement(int agreement, Object result) {
		// A null result is treated as a network failure for either request.
		if (result == null) {
			MyToast.showMessage(ResetPwdActivity.this, R.string.net_error);
		} else {
			switch (agreement) {
			case 1:
				Response response = (Response) result;
				if (response.isFlag()) {
					handler.post(runnTimer);
					// The button stays unclickable while the countdown runs, so a second code
					// request can't start a second timer; runnTimer re-enables it at the end.
					getYzmBtn.setClickable(false);
					MyToast.showMessage(ResetPwdActivity.this,
							response.getMsg());
				} else {
					MyToast.showMessage(ResetPwdActivity.this,
							response.getMsg());
				}
				break;
			case 2:
				Response resetResponse = (Response) result;
				if (resetResponse.isFlag()) {
					MyToast.showMessage(ResetPwdActivity.this,
							resetResponse.getMsg());
					// The screen closes only on success; after a failure the fields stay filled
					// for another try.
					finish();
				} else {
					MyToast.showMessage(ResetPwdActivity.this,
							resetResponse.getMsg());
				}
				break;
			}
		}
	}

	@OnClick({ R.id.get_yzm_btn, R.id.reset_pwd_btn, R.id.title_left })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_yzm_btn:
			getYzm();
			break;
		case R.id.reset_pwd_btn:
			resetPwd();
			break;
		case R.id.title_left:
			finish();
			break;
		}
	}
}
