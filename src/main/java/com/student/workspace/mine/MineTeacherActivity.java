/*
 * Shows a paged list of the student's teachers, either the followed ones or the coaching ones
 * depending on the teacher_type extra, with pull-down to reload and pull-up to load more. initView
 * wires the pull listeners and requests page zero. getTeacherList posts the student's phone, the
 * current offset and the type, and updateViews merges the reply into the data list that the inner
 * Adapter renders. The offset field is shared across these steps: the pull listeners move it
 * before a request, and updateViews moves it back when a request fails. Each row links to the
 * teacher's profile and to two further screens built from the teacher's name and id.
 */
package com.student.workspace.mine;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.student.base.activity.BaseActivity;
import com.student.base.http.HttpAsyncTask;
import com.student.base.url.PostUrl;
import com.student.base.util.ImageUtils;
import com.student.base.util.MyToast;
import com.student.base.util.SharedUtil;
import com.student.base.util.ViewHolder;
import com.student.base.view.PullToRefreshView;
import com.student.workspace.home.TwActivity;
import com.student.workspace.publicview.PublicViewActivity;
import com.student.workspace.teacher.TeacherMsgActivity;
import com.student.workspace.teacher.response.TeacherBean;
import com.student.workspace.teacher.response.TeacherResponse;
import com.zalvolin.student.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@ContentView(R.layout.mine_teacher)
public class MineTeacherActivity extends BaseActivity{
	
	@ViewInject(R.id.title_left)
	RelativeLayout backBtn;
	@ViewInject(R.id.title_include)
	TextView title;
	@ViewInject(R.id.listview)
	ListView listview;
	@ViewInject(R.id.pullrefresh_view)
	PullToRefreshView refresh;
	Adapter adapter;
	List<TeacherBean> data;
	/**
	 * Zero-based page index sent as offset; 0 means the first page, which replaces the list rather
	 * than appending to it.
	 */
	int offset = 0;
	/**
	 * The value "1" selects the no-followed-teachers message in updateViews; any other value gets
	 * the coaching message.
	 */
	String teacherType;
	/**
	 * Student id for the request, read from the telephone preference; it is an empty string if
	 * that preference was never stored.
	 */
	String phone;
	
	ImageLoader mImageLoader;
	DisplayImageOptions mOptions;
	
	@Override
	protected void initView() {
		ViewUtils.inject(this);
		mImageLoader = ImageLoader.getInstance();
		mOptions = ImageUtils.getImagetxTeacherOption();
		data = new ArrayList<TeacherBean>();
		phone = SharedUtil.getString(this, "telephone", "");
		teacherType = getIntent().getStringExtra("teacher_type");
		backBtn.setVisibility(View.VISIBLE);
		String titleStr = getIntent().getStringExtra("title");
		title.setText(titleStr);
		adapter = new Adapter(this,data);
		listview.setAdapter(adapter);
		refresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener(){

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// Reload from the first page and unlock pull-up, which updateViews locks once a
				// later page returns no rows.
				offset = 0;
				refresh.setDownLock(false);
				getTeacherList(false);
			}});
		refresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener(){

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// Advance before sending; if the request fails, updateViews steps it back. For
				// example, offset 2 failing returns to 1, so the next pull asks for page 2 again.
				offset ++;
				getTeacherList(false);
			}});
		// Only this first load shows a progress dialog; both pull listeners request without one.
		getTeacherList(true);
	}
	
	public void getTeacherList(boolean isShowProgress){
		HttpAsyncTask task = new HttpAsyncTask(this,TeacherResponse.class,this);
		task.setSingleTaskAndShowProgressDialog(isShowProgress);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("studentId", phone);
		map.put("offset", offset + "");
		map.put("teacher_type", teacherType);
		task.send(PostUrl.getUrl("http://server.example", "/api/kdyteacher/getFocusOrCoachTeacher.do"), map);
	}
	
	@OnClick({R.id.title_left})
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Renders TeacherBean rows from the list it is handed. updateViews swaps that reference, so
	 * after data is reassigned the adapter must be given the activity's current list.
	 */
	public class Adapter extends BaseAdapter{
		
		Context context;
		List<TeacherBean> data;
		LayoutInflater inflater;
		
		public Adapter(Context context,List<TeacherBean> data){
			this.context = context;
			this.data = data;
		}
		
		public void updateViews(List<TeacherBean> data){
			this.data = data;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TeacherBean item = data.get(position);
			// Inflate only when there is no recycled row; a recycled row keeps its old tags and
			// listeners until they are replaced below.
			if(convertView == null){
				inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.teacher_itemview, null);
			}
			ImageView icon = ViewHolder.get(convertView, R.id.teacher_icon);
			TextView name = ViewHolder.get(convertView, R.id.teacher_name);
			TextView status = ViewHolder.get(convertView, R.id.teacher_ol_state);
			RelativeLayout lt = ViewHolder.get(convertView, R.id.mine_lt);
			RelativeLayout tw = ViewHolder.get(convertView, R.id.mine_tw);
			
			mImageLoader.displayImage(item.getIconFilePath(), icon, mOptions);
			name.setText(item.getRealName());
			// Status "1" is shown as online on a blue badge; any other non-null value shows
			// offline on a gray badge.
			if(item.getOnlineStatus().equals("1")){
				status.setText("在线");
				status.setBackgroundResource(R.drawable.blue_bg);
			}else{
				status.setText("离线");
				status.setBackgroundResource(R.drawable.gray_bg);
			}
			// Each clickable view carries the current item as its tag, so the listeners read the
			// row's bean at click time and recycled rows point at the right teacher.
			lt.setTag(item);
			tw.setTag(item);
			icon.setTag(item);
			name.setTag(item);
			icon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					TeacherBean item = (TeacherBean)v.getTag();
					jumpToActivity(item.getRealName(),item.getTeacherId());
				}
			});
			name.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					TeacherBean item = (TeacherBean)v.getTag();
					jumpToActivity(item.getRealName(),item.getTeacherId());	
				}
			});
			// Opens the chat screen titled with the teacher's name, passing the name, avatar path
			// and teacher id.
			lt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					TeacherBean item = (TeacherBean)v.getTag();
					Intent intent = new Intent(MineTeacherActivity.this,PublicViewActivity.class);
					intent.putExtra("title", "与" + item.getRealName() + "老师聊天");
					intent.putExtra("nickname", item.getRealName());
					intent.putExtra("icon", item.getIconFilePath());
					intent.putExtra("id", item.getTeacherId());
					startActivity(intent);
				}
			});
			// Opens TwActivity with the teacher's name and id.
			tw.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					TeacherBean item = (TeacherBean)v.getTag();
					Intent intent = new Intent(MineTeacherActivity.this, TwActivity.class);
					intent.putExtra("teacher", item.getRealName());
					intent.putExtra("teacherId", item.getTeacherId());
					startActivity(intent);
				}
			});
			return convertView;
		}
		
	}
	
	/**
	 * Shared by the avatar and name taps: opens TeacherMsgActivity with the teacher's name and id.
	 */
	public void jumpToActivity(String name,String id){
		Intent intent = new Intent();
		intent.setClass(this, TeacherMsgActivity.class);
		intent.putExtra("name", name);
		intent.putExtra("teacherId", id);
		startActivity(intent);
	}

	@Override
	public void updateViewsFromAgreement(int agreement, Object result) {
		
	}

	@Override
	public void updateViews(Object result) {
		// Both completions are called whichever pull started the request, so neither indicator is
		// left running.
		refresh.onFooterRefreshComplete();
		refresh.onHeaderRefreshComplete();
		if(result == null){
			// A null result means the request failed; roll back the page advanced by the footer
			// listener so the same page is retried.
			if (offset > 0) offset--;
			MyToast.showMessage(this, R.string.net_error);
		}else{
			TeacherResponse response = (TeacherResponse)result;
			if(response.isFlag()){
				List<TeacherBean> teachers = response.getData();
				if(teachers != null && teachers.size() > 0){
					// Page zero replaces the list with the server's list object; later pages
					// append to whatever list is current.
					if(offset == 0){
						data = teachers;
					}else{
						data.addAll(teachers);
					}
					adapter.updateViews(data);
				}else{
					// An empty first page clears the list and tells the student there are no
					// teachers of this type. An empty later page means the end was reached, so
					// pull-up stays locked until the next pull-down.
					if(offset == 0){
						data = teachers != null ? teachers : new ArrayList<TeacherBean>();
						adapter.updateViews(data);
						if(teacherType.equals("1")){
							MyToast.showMessage(this, "没有关注老师，快去关注吧！");
						}else{
							MyToast.showMessage(this, "没有辅导你的老师~");
						}
					}else{
						refresh.setDownLock(true);
						MyToast.showMessage(this, "已经是最后一页了");
					}
				}
			}else{
				// A rejected page is rolled back the same way as a network failure.
				if (offset > 0) offset--;
				MyToast.showMessage(this, response.getMsg());
			}
		}
	}

}
