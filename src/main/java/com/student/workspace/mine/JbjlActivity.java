/*
 * Shows the coin transaction history of the student whose phone number is stored, in a
 * pull-to-refresh list loaded one page at a time. offset is the page number sent with each
 * request. Pulling down resets it to 0 and clears the list; pulling up advances it by one.
 * updateViews ends both refresh animations, then replaces or extends the list. When a page fails
 * it steps offset back, so the next pull-up asks for the same page again.
 */
package com.student.workspace.mine;

import android.view.View;
import android.widget.ListView;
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
import com.student.base.util.SharedUtil;
import com.student.base.view.PullToRefreshView;
import com.student.workspace.mine.response.JbjlBean;
import com.student.workspace.mine.response.JbjlResponse;
import com.zalvolin.student.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.jbjl_view)
public class JbjlActivity extends BaseActivity {
	@ViewInject(R.id.title_include)
	TextView title;
	@ViewInject(R.id.title_left)
	RelativeLayout backBtn;
	@ViewInject(R.id.pullrefresh_view)
	PullToRefreshView refresh;
	@ViewInject(R.id.listview)
	ListView listview;
	
	JbjlAdapter adapter;
	List<JbjlBean> data;

	String phone;
	
	/**
	 * A page index, not a row count: it goes up by one per pull-up.
	 */
	int offset = 0;

	@Override
	protected void initView() {
		ViewUtils.inject(this);
		backBtn.setVisibility(View.VISIBLE);
		title.setText("金币记录");
		
		data = new ArrayList<JbjlBean>();
		phone = SharedUtil.getString(this, "telephone", "");
		
		refresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				offset = 0;
				data.clear();
				adapter.updateViews(data);
				// Unlocks pulling up again, which the last-page case locks.
				refresh.setDownLock(false);
				getGoldMsg(false);
			}
		});
		
		refresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				offset++;
				getGoldMsg(false);
			}
		});
		
		adapter = new JbjlAdapter(this, data);
		listview.setAdapter(adapter);
		// Only this first load asks for the progress dialog; loads triggered by refreshing pass
		// false.
		getGoldMsg(true);
	}
	
	public void getGoldMsg(boolean isShowProgress){
		HttpAsyncTask task = new HttpAsyncTask(this, JbjlResponse.class, this);
		task.setSingleTaskAndShowProgressDialog(isShowProgress);
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", phone);
		map.put("offset", offset+"");
		task.send(PostUrl.getUrl("http://server.example", "/api/kdystudenttransaction/getStudentTransaction.do"), map);
	}

	@OnClick({R.id.title_left})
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

	@Override
	public void updateViews(Object obj) {
		refresh.onFooterRefreshComplete();
		refresh.onHeaderRefreshComplete();
		if(obj==null){
			// This undoes the increment from a failed pull-up. For example, pulling up from page 2
			// makes offset 3, and a failure drops it back to 2, so the next pull-up requests page
			// 3 again.
			if (offset > 0) offset--;
			MyToast.showMessage(this, R.string.net_error);
			return ;
		}
		JbjlResponse response = (JbjlResponse)obj;
		if(response.isFlag()){
			List<JbjlBean> tmp = response.getData();
			if(tmp==null||tmp.size()<=0){
				if(offset==0){
					MyToast.showMessage(this, "暂无金币记录");
				}else{
					// An empty page after the first means there is no more data. Pulling up stays
					// locked until a pull-down refresh.
					refresh.setDownLock(true);
					MyToast.showMessage(this, "已经是最后一页了");
				}
			}else{
				if(offset==0){
					// Page 0 replaces the list object itself, and later pages are appended to it.
					// The adapter is therefore handed the current list each time.
					data = tmp;
				}else{
					data.addAll(tmp);
				}	
				adapter.updateViews(data);
			}
		}else{
			if (offset > 0) offset--;
			MyToast.showMessage(this, response.getMsg());
		}
	}

}
