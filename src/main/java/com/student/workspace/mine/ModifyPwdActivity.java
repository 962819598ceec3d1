/*
 * Changes the student's password. modifyPwd reads the three fields, stops with a toast when any is
 * blank after trimming, and otherwise posts the telephone with the old password and both new
 * entries. On a successful reply, updateViews stores the new password in preferences and closes
 * the screen; on failure it shows the server's message and stays open.
 */
package com.student.workspace.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.student.base.activity.BaseActivity;
import com.student.base.http.HttpAsyncTask;
import com.student.base.json.Response;
import com.student.base.url.PostUrl;
import com.student.base.util.MyToast;
import com.student.base.util.SharedUtil;
import com.zalvolin.student.R;

import java.util.HashMap;

@ContentView(R.layout.modify_pwd)
public class ModifyPwdActivity extends BaseActivity{

	/**
	 * Kept as fields so that updateViews stores exactly the password that was sent, even if the
	 * field is edited while the request runs.
	 */
	String oldPassword;
	String newPassword;
	String newPasswordAgain;
	
	String phone;
	@ViewInject(R.id.old_pwd)
	EditText oldPwd;
	@ViewInject(R.id.new_pwd)
	EditText newPwd1;
	@ViewInject(R.id.again_pwd)
	EditText newPwd2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		ViewUtils.inject(this);
		// Unlike the other profile screens, the number comes from the launching Intent rather than
		// from preferences.
		phone = this.getIntent().getStringExtra("telephone");
	}
	
	public void modifyPwd(){
		oldPassword = oldPwd.getText().toString().trim();
		newPassword = newPwd1.getText().toString().trim();
		newPasswordAgain = newPwd2.getText().toString().trim();
		// Whitespace-only input counts as blank because of the trim above.
		if(oldPassword.equals("") || newPassword.equals("") || newPasswordAgain.equals("")){
			MyToast.showMessage(this, "信息尚未填写完整！");
		}else{
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("telephone", phone);
			map.put("oldPwd", oldPassword);
			map.put("newPwd1", newPassword);
			map.put("newPwd2", newPasswordAgain);
			HttpAsyncTask modifyPwdTask = new HttpAsyncTask(this,Response.class,this);
			modifyPwdTask.setSingleTaskAndShowProgressDialog(true);
			modifyPwdTask.setProgressMessage(R.string.progress_common);
			modifyPwdTask.send(PostUrl.getUrl("http://server.example", "/api/kdystudent/updatePassword.do"), map);
		}
	}

	@OnClick({R.id.modify_pwd_btn,R.id.title_left})
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.modify_pwd_btn:
			modifyPwd();
			break;
		default:
			break;
		}
	}

	@Override
	public void updateViewsFromAgreement(int agreement, Object result) {
		
	}

	@Override
	public void updateViews(Object result) {
		if (result == null) {
			MyToast.showMessage(this, R.string.net_error);
		} else {
			Response response = (Response) result;
			if (response.isFlag()) {
				MyToast.showMessage(this, response.getMsg());
				// Overwrites the stored pwd preference with the value that was sent.
				SharedUtil.putString(this, "pwd", newPassword);
				finish();
			} else {
				MyToast.showMessage(this, response.getMsg());
			}
		}
	}
}
