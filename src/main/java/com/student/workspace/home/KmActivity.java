/*
 * Shows a list of subject names and hands the one the user taps back to the calling screen. The
 * list comes from LevelString: initView picks the full list or the student list from the
 * "isTeacher" extra, and then filterKm may replace it based on the "nj" grade extra. CustomAdapter
 * keeps its own reference to the final list and binds each row's name, icon (chosen by selectIcon)
 * and first-row divider. Tapping a row returns result code 1 with the subject in the "km" extra
 * and closes the screen.
 */
package com.student.workspace.home;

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
import com.student.base.activity.BaseActivity;
import com.student.base.util.LevelString;
import com.student.base.util.ViewHolder;
import com.student.base.view.PullToRefreshView;
import com.zalvolin.student.R;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.select_km_view)
public class KmActivity extends BaseActivity {

	@ViewInject(R.id.title_include)
	TextView title;
	@ViewInject(R.id.listview)
	ListView listView;

	@ViewInject(R.id.pullrefresh_view)
	PullToRefreshView refresh;
	@ViewInject(R.id.title_left)
	RelativeLayout backBtn;

	/**
	 * Backing list for the adapter; initView and filterKm replace it outright rather than changing
	 * its contents, and all of this happens before the adapter is built.
	 */
	List<String> data;

	CustomAdapter adapter;

	/**
	 * Grade passed in the "nj" extra; getStringExtra returns null when the extra is absent, so
	 * initView checks for null before filtering.
	 */
	String nj = "";

	@Override
	protected void initView() {
		ViewUtils.inject(this);
		data = new ArrayList<String>();
		backBtn.setVisibility(View.VISIBLE);
		nj = getIntent().getStringExtra("nj");
		title.setText("选择科目");
		refresh.setLock(true);
		if (getIntent().getBooleanExtra("isTeacher", false)) {
			data = LevelString.getAllKmList();
		} else {
			data = LevelString.getKmList();
		}
		// Filtering runs after the teacher/student choice, so a non-empty grade overrides either
		// list.
		if (nj != null && !nj.equals("")) {
			filterKm();
		}
		// The adapter is built only after filtering, so it receives the final list; a later
		// reassignment of data would not reach it, because the adapter holds its own reference.
		adapter = new CustomAdapter(data, this);
		listView.setAdapter(adapter);
	}

	/**
	 * Only an exact match on the primary-level value picks getXxList, and any other non-empty
	 * grade picks getZxList; an empty grade leaves data unchanged.
	 */
	public void filterKm() {
		if (nj.equals("小学")) {
			data = LevelString.getXxList();
		} else if (!nj.equals("")){
			data = LevelString.getZxList();
		}
	}

	@OnClick({ R.id.title_left, R.id.title_right })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;

		}
	}

	/**
	 * Matches the subject name by exact string equality; names not listed fall back to the same
	 * drawable as the last named case.
	 */
	public void selectIcon(ImageView img, String km) {
		if (km.equals("语文")) {
			img.setImageResource(R.drawable.yw);
		} else if (km.equals("数学")) {
			img.setImageResource(R.drawable.sx_km);
		} else if (km.equals("英语")) {
			img.setImageResource(R.drawable.eng);
		} else if (km.equals("物理")) {
			img.setImageResource(R.drawable.wl);
		} else if (km.equals("化学")) {
			img.setImageResource(R.drawable.hx);
		} else if (km.equals("地理")) {
			img.setImageResource(R.drawable.dl);
		} else if (km.equals("生物")) {
			img.setImageResource(R.drawable.sw);
		} else if (km.equals("历史")) {
			img.setImageResource(R.drawable.ls);
		} else if (km.equals("政治")) {
			img.setImageResource(R.drawable.zz);
		} else if (km.equals("咨询")) {
			img.setImageResource(R.drawable.zx);
		} else {
			img.setImageResource(R.drawable.zx);
		}
	}

	@Override
	public void updateViews(Object result) {

	}

	@Override
	public void updateViewsFromAgreement(int agreement, Object result) {

	}

	public class CustomAdapter extends BaseAdapter {

		List<String> datas;

		Context context;

		LayoutInflater inflater;

		public CustomAdapter(List<String> datas, Context context) {
			this.datas = datas;
			this.context = context;
		}

		public void updateViews(List<String> datas) {
			this.datas = datas;
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			final String data = datas.get(position);
			if (convertView == null) {
				inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.km_item, null);
			}

			RelativeLayout bar = ViewHolder.get(convertView, R.id.team_bar);
			// Rows are recycled, so the tag and the listener are reset on every bind, and the
			// click reads the subject from the view's tag.
			bar.setTag(data);
			bar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String str = (String) v.getTag();
					Intent intent = new Intent();
					intent.putExtra("km", str);
					// SqYdyActivity reads the "km" extra in onActivityResult under its request
					// code 1.
					KmActivity.this.setResult(1, intent);
					KmActivity.this.finish();
				}
			});
			TextView name = ViewHolder.get(convertView, R.id.name);
			ImageView firstLine = ViewHolder.get(convertView,
					R.id.first_line);
			ImageView icon = ViewHolder.get(convertView, R.id.km_icon);
			selectIcon(icon, data);
			// GONE must be set explicitly, because a recycled view may previously have been row 0.
			if (position == 0) {
				firstLine.setVisibility(View.VISIBLE);
			} else {
				firstLine.setVisibility(View.GONE);
			}
			name.setText(data);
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
