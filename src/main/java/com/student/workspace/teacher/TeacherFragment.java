/*
 * Lists teachers filtered by subject, region, university and a name keyword, with pull-down
 * refresh and pull-up paging. The filter state lives in the text of three label TextViews and the
 * search box. getTeacher reads them, leaves out any parameter whose label still shows its "all"
 * text, and sends the page number as offset. Picker screens return their choice to
 * onActivityResult, which writes it into the label and reloads from page 0. updateViews replaces
 * data on page 0 and appends on later pages; an empty later page locks further footer loading. The
 * first load runs through handler message 0, sent in onActivityCreated.
 */
package com.student.workspace.teacher;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.student.base.fragment.BaseFragment;
import com.student.base.http.HttpAsyncTask;
import com.student.base.url.PostUrl;
import com.student.base.util.DateUtil;
import com.student.base.util.MyToast;
import com.student.base.view.PullToRefreshView;
import com.student.workspace.home.KmActivity;
import com.student.workspace.mine.CityActivity;
import com.student.workspace.teacher.response.TeacherBean;
import com.student.workspace.teacher.response.TeacherResponse;
import com.zalvolin.student.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 首页加载的老师的显示和请求
 */
public class TeacherFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	public static final int AGREEMENT1 = 0;
	private View rootView;
	LinearLayout kmBtn;
	LinearLayout provinceBtn;
	LinearLayout schoolBtn;

	ListView listview;

	TeacherAdapter adapter;

	List<TeacherBean> data;

	TextView km;
	TextView school;
	TextView province;
	String kmStr;
	String provinceId;
	String schoolStr;
	RelativeLayout editBar;
	boolean isSearchState = false;
	EditText searchEdit;

	TextView cancleBtn;
	PullToRefreshView pullRefresh;

	/**
	 * 分页参数
	 */
	int offset = 0;

	/**
	 * 搜索按钮状态：true 为搜索，false 为取消
	 */
	boolean isSearch = true;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				km.setText("全部科目");
				province.setText("全部地区");
				school.setText("所有大学");
				searchEdit.setText("");
				cancleBtn.setText("搜索");
				isSearch = true;
				offset = 0;
				pullRefresh.setDownLock(false);
				getTeacher();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is inflated once and kept when the view is recreated. It is detached from
		// its old parent because a view cannot be added to a second parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_teacher, null);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		// data outlives view recreation, so a reused fragment keeps its rows; initView then builds
		// a new adapter over that same list.
		if (data == null) {
			data = new ArrayList<TeacherBean>();
		}
		initView();
		return rootView;
	}

	/**
	 * 获取老师列表
	 */
	public void getTeacher() {
		HashMap<String, String> map = new HashMap<String, String>();
		// The label text doubles as the filter value: "全部科目" means no subject filter, so major is
		// sent only for a real choice. The area and school labels work the same way, each with its
		// own "all" string.
		kmStr = km.getText().toString().trim();
		if (!kmStr.equals("全部科目")) {
			map.put("major", kmStr);
		}
		if (!province.getText().toString().trim().equals("全部地区")) {
			map.put("area_name", province.getText().toString().trim());
		}
		schoolStr = school.getText().toString().trim();
		if (!schoolStr.equals("所有大学")) {
			map.put("school_name", schoolStr);
		}
		// Typed text is sent even while the button still reads "搜索", for example when a picker
		// change triggers the reload.
		if (!searchEdit.getText().toString().trim().equals("")) {
			map.put("truename_keyword", searchEdit.getText().toString().trim());
		}
		map.put("refresh_time", DateUtil.nowTime());
		// Here offset counts pages: a footer refresh adds 1 (taken back if that load fails), and any
		// new query resets it to 0.
		map.put("offset", offset + "");
		// Results arrive in updateViews, where null is reported as a network error.
		HttpAsyncTask task = new HttpAsyncTask(getActivity(),
				TeacherResponse.class, this);
		task.setSingleTaskAndShowProgressDialog(true);
		task.send(
				PostUrl.getUrl("http://api.example",
						"/app/teacher/queryTeacher.do"), map);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i("TeacherFragment", "onActivityCreated");
		// Runs after onCreateView has bound the views that message 0 writes to.
		handler.sendEmptyMessage(0);
	}

	/**
	 * 更新数据
	 * 
	 * @param result
	 */
	public void updateViews(Object result) {
		super.updateViews(result);
		// Both indicators are closed on every reply, whichever gesture started the load.
		pullRefresh.onFooterRefreshComplete();
		pullRefresh.onHeaderRefreshComplete();
		if (result == null) {
			// At page 0 nothing is undone, so a failed first load leaves the previous rows on
			// screen.
			if (offset > 0) offset--;
			MyToast.showMessage(getActivity(), R.string.net_error);
		} else {
			TeacherResponse response = (TeacherResponse) result;
			if (response.isFlag()) {
				List<TeacherBean> teachers = response.getData();
				if (teachers.size() > 0) {
					if (offset == 0) {
						// Page 0 replaces the list object itself and passes the new reference to
						// the adapter, so both share one list for later appends.
						data = teachers;
					} else {
						data.addAll(teachers);
					}
					adapter.updateViews(data);
				} else {// 没有数据的情况下
					if (offset == 0) {
						data.clear();
						adapter.updateViews(data);
						MyToast.showMessage(getActivity(), "暂无数据");
					} else {
						// An empty later page marks the end. The footer stays locked until a new
						// query unlocks it, and offset stays on the empty page's number.
						pullRefresh.setDownLock(true);
						MyToast.showMessage(getActivity(), "已加载到最后");
					}
				}
			} else {
				if (offset > 0) offset--;
				MyToast.showMessage(getActivity(), response.getMsg());
			}
		}
	}

	@Override
	public void onPause() {
		Log.i("TeacherFragment", "onPause");
		super.onPause();
	}

	@Override
	public void onResume() {
		Log.i("TeacherFragment", "onResume");
		super.onResume();
	}

	/**
	 * 加载控件
	 */
	private void initView() {
		pullRefresh = (PullToRefreshView) rootView
				.findViewById(R.id.pullrefresh_view);
		pullRefresh
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						offset = 0;
						pullRefresh.setDownLock(false);
						getTeacher();
					}
				});
		pullRefresh
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						offset++;
						getTeacher();
					}
				});

		// Request codes 1, 3 and 4 used by these pickers are matched in onActivityResult to tell
		// which one answered.
		kmBtn = (LinearLayout) rootView.findViewById(R.id.km_btn);
		kmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), KmActivity.class);
				intent.putExtra("isTeacher", true);
				startActivityForResult(intent, 1);
			}
		});

		provinceBtn = (LinearLayout) rootView.findViewById(R.id.province_btn);
		provinceBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CityActivity.class);
				intent.putExtra("selectProvince", true);
				startActivityForResult(intent, 3);
			}
		});

		schoolBtn = (LinearLayout) rootView.findViewById(R.id.school_btn);
		schoolBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						SchooleActivity.class);
				startActivityForResult(intent, 4);
			}
		});

		school = (TextView) rootView.findViewById(R.id.school_tv);
		province = (TextView) rootView.findViewById(R.id.province_tv);
		km = (TextView) rootView.findViewById(R.id.km_tv);
		listview = (ListView) rootView.findViewById(R.id.teacher_list);
		listview.setOnItemClickListener(this);
		adapter = new TeacherAdapter(getActivity(), data);
		listview.setAdapter(adapter);

		editBar = (RelativeLayout) rootView.findViewById(R.id.edit_bar);
		cancleBtn = (TextView) rootView.findViewById(R.id.search_btn);
		searchEdit = (EditText) rootView.findViewById(R.id.search_edit);
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Clearing the box, whether by hand or through setText, returns the button to
				// search mode.
				if (s.toString().equals("")) {
					cancleBtn.setText("搜索");
					isSearch = true;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		cancleBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In search mode the button switches to "取消" only when there is text; an empty
				// search just reloads page 0 with the current filters. In cancel mode it clears
				// the keyword, and the reload runs without it.
				if (isSearch) {
					if (!searchEdit.getText().toString().trim().equals("")) {
						cancleBtn.setText("取消");
						isSearch = false;
					}
					offset = 0;
					pullRefresh.setDownLock(false);
					getTeacher();
				} else {
					isSearch = true;
					searchEdit.setText("");
					cancleBtn.setText("搜索");
					offset = 0;
					pullRefresh.setDownLock(false);
					getTeacher();
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only requestCode is checked. A picker that closes without an intent gives null data and
		// leaves the filters unchanged.
		switch (requestCode) {
		case 1:
			if (data != null) {
				km.setText(data.getStringExtra("km"));
				offset = 0;
				pullRefresh.setDownLock(false);
				getTeacher();
			}
			break;
		case 3:
			if (data != null) {
				province.setText(data.getStringExtra("province"));
				// provinceId is stored, but getTeacher sends the province label text as area_name.
				provinceId = data.getStringExtra("provinceId");
				offset = 0;
				pullRefresh.setDownLock(false);
				getTeacher();
			}
			break;
		case 4:
			if (data != null) {
				school.setText(data.getStringExtra("school"));
				offset = 0;
				pullRefresh.setDownLock(false);
				getTeacher();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), TeacherMsgActivity.class);
		// position indexes data directly, matching the row the adapter drew at that position.
		intent.putExtra("name", data.get(position).getRealName());
		intent.putExtra("teacherId", data.get(position).getTeacherId());
		startActivity(intent);
	}

}
