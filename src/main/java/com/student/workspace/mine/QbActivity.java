/*
 * Shows the user's coin balance. onResume calls getMyNum every time the screen comes to the front.
 * That call posts the stored telephone as "username", and updateViews displays "coinRemain" when
 * the response succeeds. If the result is null or the flag is false, getLocalNum shows the gold
 * amount from the first UserInfoDao record instead. Two buttons open the coin record and top-up
 * screens.
 */
package com.student.workspace.mine;

import android.content.Intent;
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
import com.student.base.util.SharedUtil;
import com.student.workspace.dao.UserInfoDao;
import com.zalvolin.student.R;

import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.qb_view)
public class QbActivity extends BaseActivity {

	@ViewInject(R.id.title_left)
	RelativeLayout backBtn;
	@ViewInject(R.id.title_include)
	TextView title;
	@ViewInject(R.id.jb_num)
	TextView goldNumText;
	@ViewInject(R.id.by_num)
	TextView dayText;

	String goldNum;
	String phone ;

	@Override
	protected void initView() {
		ViewUtils.inject(this);
		backBtn.setVisibility(View.VISIBLE);
		title.setText("我的钱包");
		// The phone is read once here; getMyNum reuses it on every resume.
		phone = SharedUtil.getString(this, "telephone", "");

	}

	@Override
	public void updateViewsFromAgreement(int agreementType, Object result) {

	}

	@Override
	public void updateViews(Object result) {
		if (result == null) {
			MyToast.showMessage(this, R.string.net_error);
			// On a network failure, the locally stored balance is still shown after the error
			// toast.
			getLocalNum();
		} else {
			ObjectResponse response = (ObjectResponse) result;
			if (response.isFlag()) {
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) response
						.getData();
				// The balance is shown as the server value's toString form, without any
				// formatting.
				goldNum =map.get("coinRemain").toString();
				goldNumText.setText(goldNum); 
			} else {
				// fall back to the locally stored amount
				getLocalNum();
			}
		}
	}
	
	public void getMyNum() {
		HttpAsyncTask asyncTask = new HttpAsyncTask(this, ObjectResponse.class,
				this);
		asyncTask.setSingleTaskAndShowProgressDialog(false);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("username", phone);
		String url = PostUrl.getUrl("http://api.example",
				"/vma-kdy/kdystudenttransaction/getStudentTransactionRemain.do");
		asyncTask.send(url, paramsMap);

	}

	public void getLocalNum() {
		UserInfoDao dao=new UserInfoDao(this);
		// Reads the first stored user record, and concatenating with "" turns the amount into
		// text.
		goldNum = dao.findFirst().getGoldAmount() + "";
		goldNumText.setText(goldNum);
	}

	@Override
	protected void onResume() {
		// Fetching on each resume means the balance is reloaded, for example, after returning from
		// CzActivity.
		getMyNum();
		super.onResume();
	}

	@OnClick({ R.id.title_left, R.id.jb ,R.id.cz_btn})
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.jb:
			Intent jbjl = new Intent();
			jbjl.setClass(this, JbjlActivity.class);
			startActivity(jbjl);
			break;
		case R.id.cz_btn:
			Intent cz = new Intent();
			cz.setClass(this, CzActivity.class);
			startActivity(cz);
			break;
		default:
			break;

		}
	}

}
