/*
 * Shows an about screen. On creation it fills in the title and a version line locally, then posts
 * an empty request for the about-us record. The reply arrives in updateViews, which writes the qq,
 * phone, mail and content values of the returned map into their text views. The title-bar back
 * button just closes the screen.
 */
package com.student.workspace.mine;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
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
import com.zalvolin.student.R;

import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.gy_view)
public class AboutActivity extends BaseActivity {
	@ViewInject(R.id.title_include)
	TextView title;
	@ViewInject(R.id.edit_text)
	TextView content;
	@ViewInject(R.id.email)
	TextView email;
	@ViewInject(R.id.kfqq)
	TextView kfqq;
	@ViewInject(R.id.phone)
	TextView phone;
	@ViewInject(R.id.version_name)
	TextView versionName;
	@ViewInject(R.id.title_left)
	RelativeLayout backBtn;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void initView() {
		ViewUtils.inject(this);
		backBtn.setVisibility(View.VISIBLE);
		title.setText("关于");
		// The label is the app name with the installed versionName appended directly, with no
		// separator. getVersion returns null if the package lookup fails.
		versionName.setText(getText(R.string.app_name)+getVersion());
		getAbout();
	}
	
	public void getAbout(){
		Map<String, String> map = new HashMap<String, String>();
		HttpAsyncTask task = new HttpAsyncTask(this, ObjectResponse.class, this);
		task.setSingleTaskAndShowProgressDialog(false);
		// The request carries no parameters and no progress dialog is asked for.
		task.send(PostUrl.getUrl("http://server.example", "/api/kdyaboutus/getAboutUs.do"), map);
	}
	
	// 获取当前版本号
	private String getVersion() {
		PackageManager pm = this.getPackageManager();
		String version = null;
		try {
			PackageInfo packInfo = pm.getPackageInfo(this.getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	@OnClick(R.id.title_left)
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		}
	}

	@Override
	public void updateViewsFromAgreement(int whichAgreement, Object obj) {

	}
	@SuppressWarnings("unchecked")
	@Override
	public void updateViews(Object obj) {
		// A null reply is treated as a network failure. A reply whose flag is false leaves the
		// fields unchanged and shows no message.
		if(obj==null){
			MyToast.showMessage(this, R.string.net_error);
			return ;
		}
		ObjectResponse response = (ObjectResponse)obj;
		if(response.isFlag()){
			// The data is cast to a string map. A missing key yields null, which TextView.setText
			// shows as empty text.
			Map<String ,String> about = (Map<String, String>)response.getData();
			kfqq.setText(about.get("qq"));
			phone.setText(about.get("phone"));
			email.setText(about.get("mail"));
			content.setText(about.get("content"));
		}
		
	}
	
}
