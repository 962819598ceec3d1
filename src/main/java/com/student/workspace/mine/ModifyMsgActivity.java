/*
 * Edits one text field of the student profile, chosen by the type extra, and reports the new value
 * back to the calling screen. initView fills the editor from the username extra. The submit button
 * posts the telephone plus the edited field. On a successful reply, setRebackData returns the text
 * and closes the screen.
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
import com.student.base.json.Response;
import com.student.base.url.PostUrl;
import com.student.base.util.MyToast;
import com.student.base.util.SharedUtil;
import com.zalvolin.student.R;

import java.util.HashMap;

@ContentView(R.layout.modify_view)
public class ModifyMsgActivity extends BaseActivity{
	
	/**
	 * Type value that edits the nickname; type 1 edits the school.
	 */
	public final static int DEFAULT = 0;
	String value;
	String phone;
	String titleStr;
	@ViewInject(R.id.title_left)
	RelativeLayout backBtn;
	@ViewInject(R.id.title_include)
	TextView title;
	@ViewInject(R.id.edit_text)
	EditText editText;
	
	int type;
	
	@Override
	protected void initView() {
		ViewUtils.inject(this);
		backBtn.setVisibility(View.VISIBLE);
		Intent intent = getIntent();
		titleStr = intent.getStringExtra("title");
		value = intent.getStringExtra("username");
		phone = SharedUtil.getString(this, "telephone", "");
		// A missing type falls back to DEFAULT, which means nickname editing.
		type = intent.getIntExtra("type", DEFAULT);
		title.setText(titleStr + "修改");
		editText.setText(value);
	}
	
	public void modifyMsg(){
		HashMap<String, String> map = new HashMap<String, String>();
		HttpAsyncTask modifyTask = new HttpAsyncTask(this,Response.class,this);
		modifyTask.setSingleTaskAndShowProgressDialog(true);
		map.put("telephone", phone);
		// Any type other than 0 or 1 adds no field, so only the telephone is sent.
		switch (type) {
		case DEFAULT:
			map.put("nickname", editText.getText().toString());
			break;
		case 1:
			map.put("school", editText.getText().toString());
			break;
		default:
			break;
		}
		modifyTask.setProgressMessage(R.string.progress_modify);
		modifyTask.send(PostUrl.getUrl("http://server.example", "/api/kdystudent/updateInfo.do"), map);
	}

	@OnClick({R.id.title_left,R.id.submit_btn})
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.submit_btn:
			modifyMsg();
			break;
		default:
			break;
		}
	}
	
	public void setRebackData(){
		Intent intent = new Intent();
		switch (type) {
		case DEFAULT:
			intent.putExtra("username", editText.getText().toString());
			break;
		case 1:
			intent.putExtra("school", editText.getText().toString());
		default:
			break;
		}
		// The result code is the type itself, so the caller tells a nickname result (0) from a
		// school result (1) by resultCode. The extra key is username for 0 and school for 1.
		this.setResult(type, intent);
		finish();
	}

	@Override
	public void updateViewsFromAgreement(int agreement, Object result) {
		
	}

	@Override
	public void updateViews(Object result) {
		// On a null or refused reply the screen stays open, so the student can submit again.
		if(result == null){
			MyToast.showMessage(this, R.string.net_error);
		}else{
			Response response = (Response)result;
			if(response.isFlag()){
				setRebackData();
			}else{
				MyToast.showMessage(this, response.getMsg());
			}
		}
	}

}
