/*
 * Fetches a list of university names from the server and returns the one the user taps to the
 * screen that opened it. initView injects the views, attaches an adapter over an empty list and
 * sends the request. The reply arrives in updateViews, which puts "所有大学" first and hands the list
 * to the adapter. Tapping a row sets result code 4 with the name in the "school" extra and closes
 * the screen. The back button closes it with no result data.
 */
package com.student.workspace.teacher;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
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
import com.student.base.util.ViewHolder;
import com.zalvolin.student.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@ContentView(R.layout.school_view)
public class SchooleActivity extends BaseActivity {

	@ViewInject(R.id.title_left)
	RelativeLayout backBtn;
	@ViewInject(R.id.title_include)
	TextView title;

	@ViewInject(R.id.search_edit)
	EditText edit;

	List<String> schools;
	@ViewInject(R.id.listview)
	ListView listview;

	CustomAdapter adapter;

	@Override
	protected void initView() {
		// Fields marked @ViewInject stay null until this injection runs, so it must come before
		// any use of backBtn, title or listview below.
		ViewUtils.inject(this);
		backBtn.setVisibility(View.VISIBLE);
		title.setText("选择大学");
		schools = new ArrayList<String>();
		// The adapter starts on this empty list; updateViews later swaps in the server's list
		// instead of filling this one.
		adapter = new CustomAdapter(schools, this);
		listview.setAdapter(adapter);
		getColledge();
	}

	@OnClick(R.id.title_left)
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取大学列表
	 * 
	 */
	public void getColledge() {
		HashMap<String, String> map = new HashMap<String, String>();
		HttpAsyncTask task = new HttpAsyncTask(this, ObjectResponse.class, this);
		task.setSingleTaskAndShowProgressDialog(true);
		// Results come back through updateViews, where a null result is reported as a network
		// error.
		task.send(
				PostUrl.getUrl("http://api.example",
						"/app/teacher/getAllTeacherSchool.do"), map);
	}

	@Override
	public void updateViews(Object result) {
		if (result == null) {
			MyToast.showMessage(this, R.string.net_error);
		} else {
			ObjectResponse response = (ObjectResponse) result;
			if (response.isFlag()) {
				// The data is cast unchecked to a list of names. "所有大学" goes first because
				// TeacherFragment treats that exact label as meaning no school filter.
				schools = (List<String>) response.getData();
				schools.add(0, "所有大学");
				adapter.updateViews(schools);
			} else {
				MyToast.showMessage(this, response.getMsg());
			}
		}

	}

	@Override
	public void updateViewsFromAgreement(int agreement, Object result) {

	}

	public class CustomAdapter extends BaseAdapter {

		List<String> datas;

		public CustomAdapter(List<String> datas, Context context) {
			this.datas = datas;
			this.context = context;
		}

		public void updateViews(List<String> datas) {
			this.datas = datas;
			notifyDataSetChanged();
		}

		Context context;
		LayoutInflater inflater;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final String data = datas.get(position);
			if (convertView == null) {
				inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.list_dialog_item, null);
			}
			RelativeLayout bar = ViewHolder.get(convertView, R.id.team_bar);
			// The name is stored as the bar's tag so the click listener reads the row's current
			// school, even after the row view has been reused for another position.
			bar.setTag(data);
			bar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getTag() == null) return;
					Intent intent = new Intent();
					intent.putExtra("school", (String)v.getTag());
					// TeacherFragment starts this screen with request code 4 and reads only the
					// "school" extra; it does not check this result code.
					setResult(4, intent);
					SchooleActivity.this.finish();
				}
			});
			TextView nameText = ViewHolder.get(convertView, R.id.name);
			// A null entry shows "没数据"; its tag is null, so tapping it picks nothing.
			nameText.setText(data == null ? "没数据" : data);
			return convertView;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	}
}
