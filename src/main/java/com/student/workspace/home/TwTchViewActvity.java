/*
 * Hosts a three-tab ViewPager for choosing a teacher: followed, tutoring and recommended, each a
 * pull-to-refresh list with its own page counter. Requests go out through HttpAsyncTask tagged
 * with agreement 1, 2 or 3. updateViewsFromAgreement uses that number to route the response to the
 * matching tab's list, adapter and counter. Tab 0 loads at start, and the other tabs load when
 * first selected while empty. Picking a teacher ends the activity with result code 2 and extras
 * teacher and teacherId, while the back button ends it without a result.
 */
package com.student.workspace.home;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.student.base.util.DateUtil;
import com.student.base.util.MyToast;
import com.student.base.util.SharedUtil;
import com.student.base.view.PullToRefreshView;
import com.student.workspace.teacher.TeacherAdapter;
import com.student.workspace.teacher.response.TeacherBean;
import com.student.workspace.teacher.response.TeacherResponse;
import com.zalvolin.student.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@ContentView(R.layout.tw_viewpager)
public class TwTchViewActvity extends BaseActivity {

	@ViewInject(R.id.cursor)// 指示器
	private ImageView imageView;

	@ViewInject(R.id.vPager)
	private ViewPager viewPager;// 页卡内容

	@ViewInject(R.id.page1)
	private TextView text1;

	@ViewInject(R.id.page2)
	private TextView text2;

	@ViewInject(R.id.page3)
	private TextView text3;

	/**
	 * Left margin in pixels that centers the cursor bitmap inside one third of the screen. It is
	 * set in initImageView.
	 */
	private int offset = 0;// 动画图片偏移量
	private int currIndex = 0;// 当前页卡编号
	private int bmpW;// 动画图片宽度

	private View view1, view2, view3;// 各个页卡

	private List<View> views;// Tab页面列表

	@ViewInject(R.id.title_left)
	RelativeLayout backBtn;

	@ViewInject(R.id.title_include)
	TextView title;

	/**
	 * Per-tab objects: gz belongs to tab 0, fd to tab 1 and tj to tab 2. The data list backs tab
	 * 2.
	 */
	TeacherAdapter tjAdapter;
	TchAdapter gzAdapter, fdAdapter;
	String phone, major;

	ListView gzList, fdList, tjList;
	List<TeacherBean> gzData, fdData, data;
	PullToRefreshView gzRefresh, fdRefresh, tjRefresh;

	@Override
	protected void initView() {
		ViewUtils.inject(this);

		// The stored telephone is sent as studentId for the followed and tutoring lists.
		phone = SharedUtil.getString(this, "telephone", "");

		// May be null when the caller passes no major. getTjTeacherList then leaves that parameter
		// out.
		major = getIntent().getStringExtra("major");

		backBtn.setVisibility(View.VISIBLE);
		title.setText("向谁提问");
		data = new ArrayList<TeacherBean>();

		// Order matters here. initImageView must set offset and bmpW before initViewPager builds
		// the page listener, whose fields are computed from them at construction. The lists and
		// refresh views must also exist before the first response arrives.
		initTextView();
		initImageView();
		initViewPager();

		// Loads page 0 of tab 0 with a progress dialog. The other tabs load lazily on first
		// selection.
		getTeacherList("1", 1, gzP, true);
	}

	/**
	 * teacherType "1" requests tab 0's list and "2" requests tab 1's. agreement must match the tab
	 * (1 or 2) so the response updates the right list. offset carries the page counter, not an
	 * item index.
	 */
	public void getTeacherList(String teacherType, int agreement, int offset,
			boolean isShowProgress) {
		HttpAsyncTask task = new HttpAsyncTask(this, agreement,
				TeacherResponse.class, this);
		task.setSingleTaskAndShowProgressDialog(isShowProgress);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("studentId", phone);
		map.put("offset", offset + "");
		map.put("teacher_type", teacherType);
		task.send(PostUrl.getUrl("http://app-server.example", "/app/teacher/getFocusOrCoachTeacher.do"),
				map);
	}

	/**
	 * Fetches tab 2's list. Unlike getTeacherList, it sends no studentId, adds the current time as
	 * refresh_time and includes major only when non-null.
	 */
	public void getTjTeacherList(int agreement, int offset,
			boolean isShowProgress) {
		HttpAsyncTask task = new HttpAsyncTask(this, agreement,
				TeacherResponse.class, this);
		task.setSingleTaskAndShowProgressDialog(isShowProgress);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("refresh_time", DateUtil.nowTime());
		if (major != null) {
			map.put("major", major);
		}
		map.put("offset", offset + "");
		task.send(
				PostUrl.getUrl("http://app-server.example",
						"/app/teacher/getIntroduceTeacher.do"), map);
	}

	/**
	 * 初始化头标
	 */
	public void initTextView() {
		text1.setOnClickListener(new MyOnClickListener(0));
		text2.setOnClickListener(new MyOnClickListener(1));
		text3.setOnClickListener(new MyOnClickListener(2));
	}

	/**
	 * 初始化指示器的宽度和初始位置
	 */
	public void initImageView() {
		imageView = (ImageView) findViewById(R.id.cursor);
		ViewGroup.LayoutParams para;
		para = imageView.getLayoutParams();

		// The cursor is fixed at 5 pixels tall and one third of the screen wide.
		para.height = 5;

		bmpW = BitmapFactory.decodeResource(getResources(),
				R.drawable.view_pager_bar).getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		para.width = screenW / 3;

		imageView.setLayoutParams(para);

		// Example: a 1080-pixel screen and a 200-pixel bitmap give a 360-pixel third, so the
		// offset is (360 - 200) / 2 = 80.
		offset = (screenW / 3 - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		imageView.setImageMatrix(matrix);// 设置动画初始位置
	}

	/**
	 * 初始化ViewPager
	 */
	public void initViewPager() {
		views = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		view1 = inflater.inflate(R.layout.list_view, null);
		view2 = inflater.inflate(R.layout.list_view, null);
		view3 = inflater.inflate(R.layout.list_view, null);
		views.add(view1);
		views.add(view2);
		views.add(view3);
		// All three inflated pages stay in the views list, so each list and its adapter survive
		// page switches.
		viewPager.setAdapter(new MyViewPagerAdapter(views));

		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

		initPage(view1, view2, view3);
		viewPager.setCurrentItem(0);
	}

	/**
	 * Page counters per tab, starting at 0. A header refresh resets one to 0 and a footer refresh
	 * advances it.
	 */
	int gzP = 0, fdP = 0, tjP = 0;

	public void initPage(View view1, View view2, View view3) {

		// Fresh lists replace any earlier ones, including the data list created in initView.
		gzData = new ArrayList<TeacherBean>();
		fdData = new ArrayList<TeacherBean>();
		data = new ArrayList<TeacherBean>();

		gzList = (ListView) view1.findViewById(R.id.listview);
		gzList.setDividerHeight(0);
		gzAdapter = new TchAdapter(this, gzData);
		gzList.setAdapter(gzAdapter);
		gzRefresh = (PullToRefreshView) view1
				.findViewById(R.id.pullrefresh_view);
		gzRefresh
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(
							PullToRefreshView view) {
						gzP = 0;
						// Clears the last-page lock that updateViewsFromAgreement sets when a
						// later page comes back empty.
						gzRefresh.setDownLock(false);
						getTeacherList("1", 1, gzP, false);
					}
				});
		gzRefresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// The counter advances before the request is sent; a failed response steps it back.
				gzP++;
				getTeacherList("1", 1, gzP, false);
			}
		});

		fdList = (ListView) view2.findViewById(R.id.listview);
		fdAdapter = new TchAdapter(this, fdData);
		fdList.setDividerHeight(0);
		fdList.setAdapter(fdAdapter);
		fdRefresh = (PullToRefreshView) view2
				.findViewById(R.id.pullrefresh_view);
		fdRefresh
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						fdP = 0;
						fdRefresh.setDownLock(false);
						getTeacherList("2", 2, fdP, false);
					}
				});
		fdRefresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				fdP++;
				getTeacherList("2", 2, fdP, false);
			}
		});

		tjList = (ListView) view3.findViewById(R.id.listview);
		tjList.setDividerHeight(0);
		// The recommended tab uses TeacherAdapter and relies on the item click below, not a row
		// button, to pick a teacher.
		tjAdapter = new TeacherAdapter(this, data);
		tjList.setAdapter(tjAdapter);
		tjRefresh = (PullToRefreshView) view3
				.findViewById(R.id.pullrefresh_view);
		tjRefresh
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						tjP = 0;
						tjRefresh.setDownLock(false);
						getTjTeacherList(3, tjP, false);
					}
				});
		tjRefresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				tjP++;
				getTjTeacherList(3, tjP, false);
			}
		});

		/*------------------------- 推荐老师 -------------------------------*/
		tjList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the clicked position in data. The result has the same shape as the one
				// returned by TchAdapter's button.
				String str = data.get(arg2).getRealName();
				Intent intent = new Intent();
				intent.putExtra("teacher", str);
				intent.putExtra("teacherId", data.get(arg2).getTeacherId());
				setResult(2, intent);
				TwTchViewActvity.this.finish();
			}
		});
	}

	@OnClick({ R.id.title_left })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			// Leaves without calling setResult, so the caller gets no teacher.
			finish();
			break;
		}
	}

	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Tapping a header only moves the pager. The page listener then handles colors, the
			// cursor and loading.
			viewPager.setCurrentItem(index);
		}
	};

	@Override
	public void updateViewsFromAgreement(int agreement, Object result) {

		// Both refresh indicators of the answering tab are stopped first, whatever the outcome.
		switch (agreement) {
		case 1:
			gzRefresh.onHeaderRefreshComplete();
			gzRefresh.onFooterRefreshComplete();
			break;
		case 2:
			fdRefresh.onHeaderRefreshComplete();
			fdRefresh.onFooterRefreshComplete();
			break;
		case 3:
			tjRefresh.onHeaderRefreshComplete();
			tjRefresh.onFooterRefreshComplete();
			break;
		}

		// A null result means the request failed. The tab's counter steps back, never below 0, so
		// the next footer pull asks for the same page again.
		if (result == null) {
			MyToast.showMessage(this, R.string.net_error);
			if (agreement == 1 && gzP > 0) gzP--;
			if (agreement == 2 && fdP > 0) fdP--;
			if (agreement == 3 && tjP > 0) tjP--;
		} else {

			switch (agreement) {
			case 1:
				TeacherResponse gzResponse = (TeacherResponse) result;
				if (gzResponse.isFlag()) {
					List<TeacherBean> teachers = gzResponse.getData();
					if (teachers != null && teachers.size() > 0) {
						// Page 0 replaces the list reference, so the adapter must be handed the
						// new list; later pages append to it. Example: a footer pull moves gzP
						// from 0 to 1, and those teachers are added after the first page's.
						if (gzP == 0) {
							gzData = teachers;
						} else {
							gzData.addAll(teachers);
						}
						gzAdapter.updateViews(gzData);
					} else {
						// An empty page 0 clears the tab and shows its empty message. An empty
						// later page locks footer refresh until the next header refresh.
						if (gzP == 0) {
							gzData.clear();
							gzAdapter.updateViews(gzData);
							MyToast.showMessage(this, "没有关注老师，快去关注吧！");
						} else {
							gzRefresh.setDownLock(true);
							MyToast.showMessage(this, "已经是最后一页了");
						}
					}
				} else {
					// When the flag is false, the returned message is shown and the counter is
					// rolled back as in the failure case.
					MyToast.showMessage(this, gzResponse.getMsg());
					if (gzP > 0) gzP--;
				}
				break;
			case 2:
				TeacherResponse fdResponse = (TeacherResponse) result;
				if (fdResponse.isFlag()) {
					List<TeacherBean> teachers = fdResponse.getData();
					if (teachers != null && teachers.size() > 0) {
						if (fdP == 0) {
							fdData = teachers;
						} else {
							fdData.addAll(teachers);
						}
						fdAdapter.updateViews(fdData);
					} else {
						if (fdP == 0) {
							fdData.clear();
							fdAdapter.updateViews(fdData);
							MyToast.showMessage(this, "没有辅导你的老师~");
						} else {
							fdRefresh.setDownLock(true);
							MyToast.showMessage(this, "已经是最后一页了");
						}
					}
				} else {
					MyToast.showMessage(this, fdResponse.getMsg());
					if (fdP > 0) fdP--;
				}
				break;
			case 3:
				TeacherResponse tjResponse = (TeacherResponse) result;
				if (tjResponse.isFlag()) {
					List<TeacherBean> teachers = tjResponse.getData();
					if (teachers != null && teachers.size() > 0) {
						if (tjP == 0) {
							data = teachers;
						} else {
							data.addAll(teachers);
						}
						tjAdapter.updateViews(data);
					} else {
						if (tjP == 0) {
							data.clear();
							tjAdapter.updateViews(data);
							MyToast.showMessage(this, "暂无推荐！");
						} else {
							tjRefresh.setDownLock(true);
							MyToast.showMessage(this, "已经是最后一页了");
						}
					}
				} else {
					MyToast.showMessage(this, tjResponse.getMsg());
					if (tjP > 0) tjP--;
				}
				break;
			}
		}
	}

	@Override
	public void updateViews(Object o) {

	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Computed once when the listener is built, so offset and bmpW must already be set. one is
		 * a full third-of-screen step, offset * 2 + bmpW. With the numbers above, that is 80 * 2 +
		 * 200 = 360, and two = 720 is the start of the third tab.
		 */
		int one = offset * 2 + bmpW;
		int two = one * 2;

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {

			Animation animation = null;
			switch (arg0) {
			case 0:
				text1.setTextColor(getResources().getColor(
						R.color.select_head_font));
				text2.setTextColor(getResources().getColor(R.color.head_font));
				text3.setTextColor(getResources().getColor(R.color.head_font));
				// Selecting a tab whose list is still empty fetches its current page with a
				// progress dialog.
				if (gzData.size() == 0) {
					getTeacherList("1", 1, gzP, true);
				}
				if (currIndex == 1) {
					// TranslateAnimation takes the from and to X positions, so the cursor slides
					// from the previous tab's position to this one.
					animation = new TranslateAnimation(one, 0, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, 0, 0, 0);
				}
				break;
			case 1:
				text1.setTextColor(getResources().getColor(R.color.head_font));
				text2.setTextColor(getResources().getColor(
						R.color.select_head_font));
				text3.setTextColor(getResources().getColor(R.color.head_font));
				if (fdData.size() == 0) {
					getTeacherList("2", 2, fdP, true);
				}
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, one, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, one, 0, 0);
				}
				break;
			case 2:
				text1.setTextColor(getResources().getColor(R.color.head_font));
				text2.setTextColor(getResources().getColor(R.color.head_font));
				text3.setTextColor(getResources().getColor(
						R.color.select_head_font));
				if (data.size() == 0) {
					getTjTeacherList(3, tjP, true);
				}
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, two, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, two, 0, 0);
				}
				break;
			}
			// Updated only after the switch, because the branches read the previous tab to choose
			// the animation start.
			currIndex = arg0;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			imageView.startAnimation(animation);
		}
	}

	public class MyViewPagerAdapter extends PagerAdapter {
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// This only detaches the view. It stays in mListViews and is reattached by
			// instantiateItem.
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is added at child index 0, and the view itself is the key that
			// isViewFromObject compares by identity.
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}
}
