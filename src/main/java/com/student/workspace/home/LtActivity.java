/*
 * Lists teachers fetched page by page from the queryTeacher endpoint. Pulling down reloads from
 * page 0, and pulling up asks for the next page. getTeacher posts the current offset; the activity
 * is the HttpAsyncTask callback, so replies land in updateViews, which replaces or extends data
 * and pushes it to TeacherAdapter. The offset field is shared by both pull listeners and the reply
 * handler: it is raised before a page request and lowered again when that request fails. Each row
 * shows the teacher's details, an online status, and the advantage tags wrapped into rows. Its
 * chat button opens PublicViewActivity.
 */
package com.student.workspace.home;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.student.base.util.DateUtil;
import com.student.base.util.ImageUtils;
import com.student.base.util.MyToast;
import com.student.base.util.ScreenUtils;
import com.student.base.util.UnitTransformUtil;
import com.student.base.util.ViewHolder;
import com.student.base.view.PullToRefreshView;
import com.student.workspace.publicview.PublicViewActivity;
import com.student.workspace.teacher.response.TeacherBean;
import com.student.workspace.teacher.response.TeacherResponse;
import com.zalvolin.student.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@ContentView(R.layout.select_km_view)
public class LtActivity extends BaseActivity {

	@ViewInject(R.id.title_include)
	TextView title;
	@ViewInject(R.id.listview)
	ListView listView;

	@ViewInject(R.id.pullrefresh_view)
	PullToRefreshView pullRefresh;

	@ViewInject(R.id.title_left)
	RelativeLayout backBtn;

	List<TeacherBean> data;

	TeacherAdapter adapter;

	/**
	 * Page index sent as "offset"; 0 is the first page.
	 */
	int offset = 0;

	@Override
	protected void initView() {
		ViewUtils.inject(this);
		pullRefresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// Resetting to page 0 also clears the down lock that updateViews sets when an
				// empty later page comes back, so paging can resume.
				offset = 0;
				pullRefresh.setDownLock(false);
				getTeacher(false);
			}
		});
		pullRefresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// The offset is raised before sending; updateViews lowers it again if the request
				// fails.
				offset++;
				getTeacher(false);
			}
		});
		backBtn.setVisibility(View.VISIBLE);
		title.setText("聊天");
		data = new ArrayList<TeacherBean>();
		adapter = new TeacherAdapter(this, data);
		listView.setAdapter(adapter);
		// Only this first load passes true; the pull listeners pass false.
		getTeacher(true);
	}

	public void getTeacher(boolean isShowProgress) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("refresh_time", DateUtil.nowTime());
		map.put("offset", offset + "");
		// The activity itself is the callback, so the reply arrives in updateViews below.
		HttpAsyncTask task = new HttpAsyncTask(this, TeacherResponse.class,
				this);
		task.setSingleTaskAndShowProgressDialog(isShowProgress);
		task.send(PostUrl.getUrl("http://service.example", "/vma-kdy/kdyteacher/queryTeacher.do"),
						map);
	}

	@OnClick({ R.id.title_left, R.id.title_right })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;

		}
	}

	@Override
	public void updateViews(Object result) {
		// Both completions are called whatever triggered the request, so whichever pull indicator
		// is active stops.
		pullRefresh.onFooterRefreshComplete();
		pullRefresh.onHeaderRefreshComplete();
		// A null result is treated as a network error, and the offset is rolled back; for example,
		// offset 3 becomes 2, so the next pull-up asks for page 3 again.
		if (result == null) {
			MyToast.showMessage(this, R.string.net_error);
			if (offset > 0) offset--;
		} else {
			TeacherResponse response = (TeacherResponse) result;
			if (response.isFlag()) {
				List<TeacherBean> teachers = response.getData();
				if (teachers.size() > 0) {
					// On page 0 the response's list becomes data itself, so later pages are
					// appended into that same list object.
					if (offset == 0) {
						data = teachers;
					} else {
						data.addAll(teachers);
					}
					adapter.updateViews(data);
				} else {
					// An empty first page clears the list. An empty later page sets the down lock
					// and leaves offset on that page; only the header listener clears the lock and
					// resets offset.
					if (offset == 0) {
						data.clear();
						adapter.updateViews(data);
						MyToast.showMessage(this, "暂无数据");
					} else {
						pullRefresh.setDownLock(true);
						MyToast.showMessage(this, "已加载到最后");
					}
				}
			} else {
				// The server rejected the request: show its message and roll the offset back as
				// for a network error.
				MyToast.showMessage(this, response.getMsg());
				if (offset > 0) offset--;
			}
		}

	}

	@Override
	public void updateViewsFromAgreement(int agreement, Object result) {
		
	}

	public class TeacherAdapter extends BaseAdapter {

		Context context;

		LayoutInflater inflater;

		private ImageLoader mImageLoader;
		private DisplayImageOptions mOptions;

		int tagGap;
		int widthX;

		List<TeacherBean> data;

		/**
		 * tagGap is 10dp in pixels, used as the gap after each tag; widthX is the screen width in
		 * pixels.
		 */
		public TeacherAdapter(Context context, List<TeacherBean> data) {
			this.context = context;
			this.data = data;
			tagGap = UnitTransformUtil.dip2px(context, 10);
			widthX = ScreenUtils.getScreenDispaly(context)[0];
			mImageLoader = ImageLoader.getInstance();
			mOptions = ImageUtils.getImagetxTeacherOption();
		}
		
		public void updateViews(List<TeacherBean> data){
			this.data = data;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView,
				final ViewGroup parent) {
			// Row views are recycled, so every field, listener and tag row is rebound here for
			// this position.
			TeacherBean item = data.get(position);
			if (convertView == null) {
				inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.lt_teacher_item_view,
						null);
			}
			ImageView tIcon = ViewHolder.get(convertView, R.id.teacher_icon);
			mImageLoader.displayImage(item.getIconFilePath(), tIcon, mOptions);
			TextView tName = ViewHolder.get(convertView, R.id.teacher_name);
			TextView dx = ViewHolder.get(convertView, R.id.teacher_colloge);
			TextView xl = ViewHolder.get(convertView, R.id.teacher_xl);
			TextView wz = ViewHolder.get(convertView, R.id.teacher_wz);
			TextView jj = ViewHolder.get(convertView, R.id.teacher_jj);
			TextView statusTv = ViewHolder.get(convertView, R.id.status);
			LinearLayout ltBtn = ViewHolder.get(convertView, R.id.lt_btn);
			ltBtn.setTag(item);
			ltBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TeacherBean t = (TeacherBean) v.getTag();
					Intent intent = new Intent(LtActivity.this,
							PublicViewActivity.class);
					// The chat screen gets the title built from the real name, the name again as
					// nickname, the icon path and the teacher id.
					intent.putExtra("title", "与" + t.getRealName() + "老师聊天");
					intent.putExtra("nickname", t.getRealName());
					intent.putExtra("icon", t.getIconFilePath());
					intent.putExtra("id", t.getTeacherId());
					startActivity(intent);
				}
			});
			// Only the exact value "0" counts as offline; any other status shows as online.
			if (item.getOnlineStatus().equals("0")) {
				statusTv.setBackgroundResource(R.drawable.gray_bg);
				statusTv.setText("离线");
			} else {
				statusTv.setBackgroundResource(R.drawable.blue_bg);
				statusTv.setText("在线");
			}
			ImageView firstLine = ViewHolder.get(convertView, R.id.first_line);
			if (position == 0) {
				firstLine.setVisibility(View.VISIBLE);
			} else {
				firstLine.setVisibility(View.GONE);
			}

			LinearLayout ysBar = ViewHolder.get(convertView, R.id.flowlayout);
			// A recycled row still holds the tag rows of the previous teacher, so they are removed
			// before rebuilding.
			ysBar.removeAllViews();

			tName.setText(item.getRealName());
			dx.setText(item.getSchoolName());
			xl.setText(item.getProfessionalName());
			wz.setText(item.getProviceName() + item.getCityName());
			jj.setText(item.getPersonalIntroduce());

			String ys = item.getPersonalAdvantage();
			// For example, "A;B;C" gives three tags, and an empty string gives one empty tag,
			// because splitting "" yields [""].
			String[] ysList = ys.split(";");
			ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			LinearLayout bar = addHorizontalBar();
			ysBar.addView(bar, lp);
			// The width budget is the full screen width, not the measured width of the row
			// container.
			int remainingWidth = widthX;
			// Wrap the advantage tags into new rows when the remaining width runs out
			for (int i = 0; i < ysList.length; i++) {
				LayoutInflater itemInflater = LayoutInflater.from(context);
				View v = itemInflater.inflate(R.layout.bg_text, null);
				TextView view = (TextView) v.findViewById(R.id.bg_bq);
				view.setText(ysList[i]);
				// UNSPECIFIED specs measure the tag at its natural text width before it is
				// attached to any parent.
				int w = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
				int h = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
				view.measure(w, h);
				int width = view.getMeasuredWidth();
				// The test is strict. For example, with widthX 1080 and tagGap 30, tags of 400,
				// 400 and 300: 430 < 1080 leaves 650; 430 < 650 leaves 220; 330 is not < 220, so a
				// new row starts with 750 left.
				if (tagGap + width < remainingWidth) {
					bar.addView(v);
					remainingWidth = remainingWidth - width - tagGap;
				} else {
					bar = addHorizontalBar();
					// A tag wider than the screen still goes alone into a fresh row, and
					// remainingWidth turns negative, so the next tag also starts a new row.
					remainingWidth = widthX;
					bar.addView(v);
					remainingWidth = remainingWidth - width - tagGap;
					ysBar.addView(bar, lp);
				}
			}
			return convertView;
		}

		/**
		 * Only creates the row; the caller attaches it to ysBar with the shared layout params.
		 */
		public LinearLayout addHorizontalBar() {
			LinearLayout addbar = new LinearLayout(context);
			addbar.setOrientation(LinearLayout.HORIZONTAL);
			return addbar;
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

	}

}
