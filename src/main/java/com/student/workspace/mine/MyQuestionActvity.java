/*
 * Lists the questions of the user whose phone number is stored under "telephone", in four
 * swipeable tabs, each a pull-to-refresh list with its own adapter, list and page counter. Every
 * fetch goes through getQuestion with an agreement code from 1 to 4 naming the tab, and the HTTP
 * task hands the response to updateViewsFromAgreement with that code, which replaces the tab's
 * list on page 0 or appends later pages. Pull-down resets a tab's counter, pull-up advances it,
 * and selecting an empty tab fetches it. First-tab responses also set the badges on the second and
 * third headers.
 */
package com.student.workspace.mine;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.student.workspace.mine.response.QuestionBean;
import com.student.workspace.mine.response.QuestionResponse;
import com.zalvolin.student.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@ContentView(R.layout.xxmj_viewpager)
public class MyQuestionActvity extends BaseActivity {

	@ViewInject(R.id.title_include)
	TextView title;
	@ViewInject(R.id.title_left)
	RelativeLayout backBtn;

	/**
	 * Read from shared preferences by initData and sent as quserid; empty when nothing is stored,
	 * and requests still go out with that empty value.
	 */
	String phone;
	@ViewInject(R.id.vPager)
	private ViewPager viewPager;

	@ViewInject(R.id.page1)
	private LinearLayout page1;
	@ViewInject(R.id.page2)
	private RelativeLayout page2;
	@ViewInject(R.id.page3)
	private RelativeLayout page3;
	@ViewInject(R.id.page4)
	private LinearLayout page4;
	@ViewInject(R.id.p3_notice)
	TextView page3Notice;
	@ViewInject(R.id.p2_notice)
	TextView page2Notice;

	@ViewInject(R.id.text1)
	private TextView text1;
	@ViewInject(R.id.text2)
	private TextView text2;
	@ViewInject(R.id.text3)
	private TextView text3;
	@ViewInject(R.id.text4)
	private TextView text4;

	private View view1, view2, view3, view4;// 各个页卡

	private List<View> views;
	@ViewInject(R.id.cursor)
	private ImageView imageView;// 动画图片

	private int offset = 0;// 动画图片偏移量
	private int currIndex = 0;// 当前页卡编号
	private int bmpW;// 动画图片宽度
	/**
	 * Badge counts for the second (hand) and third (wait) headers, set from each successful
	 * first-tab response and lowered by one locally when those tabs reload.
	 */
	int waitCount = 0, handCount = 0;
	/**
	 * One player handed to all four adapters, so every tab plays through the same instance.
	 */
	MediaPlayer mMediaplayer;

	/**
	 * Per-tab state is kept in four parallel sets, in pager order 0 to 3: all statuses, status
	 * "3", status "4", status "5"; each set's list, adapter, refresh view and counter must stay
	 * matched with agreement codes 1 to 4.
	 */
	QuestionAdapter allAdapter, jdzAdapter, dpjAdapter, yjsAdapter;
	ListView allList, jdzList, dpjList, yjsList;
	PullToRefreshView allRefresh, jdzRefresh, dpjRefresh, yjsRefresh;
	List<QuestionBean> allQuestion, jdzQuestion, dpjQuestion, yjsQuestion;
	/**
	 * Page counters hold a page index, not a row count: each pull-up adds 1 and sends it as
	 * offset, so after two pull-ups the request carries "2".
	 */
	int allP, jdzP, dpjP, yjsP;
	/**
	 * Callback handed to every adapter; whichever adapter calls it, all four lists and counters
	 * are reset and only the visible tab is refetched.
	 */
	QuestionAdapter.RefreshUI listener;

	@Override
	protected void initView() {
		// Must run first, since everything below uses the injected views.
		ViewUtils.inject(this);

		backBtn.setVisibility(View.VISIBLE);
		title.setText("我的问题");
		mMediaplayer = new MediaPlayer();
		listener = new QuestionAdapter.RefreshUI() {

			@Override
			public void updataViews() {
				// initData swaps in new empty lists for every tab, so the tabs not shown now have
				// size 0 and reload the next time they are selected; each adapter keeps its old
				// list until a response reaches it.
				initData();
				switch (currIndex) {
				case 0:
					allP = 0;
					getQuestion("", allP + "", 1, false);
					allRefresh.headerRefreshing();
					allRefresh.setDownLock(false);
					break;
				case 1:
					jdzP = 0;
					getQuestion("3", jdzP + "", 2, false);
					jdzRefresh.setDownLock(false);
					jdzRefresh.headerRefreshing();
					// The second tab's badge drops by one before the server answers; for example
					// 100 becomes 99 and still shows "99", while 1 becomes 0 and hides the badge.
					handCount--;
					if (handCount >= 99) {
						page2Notice.setText("99");
					} else if (handCount <= 0) {
						page2Notice.setVisibility(View.GONE);
					} else {
						page2Notice.setText(handCount + "");
					}

					break;
				case 2:
					dpjP = 0;
					getQuestion("4", dpjP + "", 3, false);
					dpjRefresh.setDownLock(false);
					dpjRefresh.headerRefreshing();
					waitCount--;
					if (waitCount >= 99) {
						page3Notice.setText("99");
					} else if (waitCount <= 0) {
						page3Notice.setVisibility(View.GONE);
					} else {
						page3Notice.setText(waitCount + "");
					}
					break;
				case 3:
					yjsP = 0;
					getQuestion("5", yjsP + "", 4, false);
					yjsRefresh.setDownLock(false);
					yjsRefresh.headerRefreshing();
					break;
				}
			}
		};
		// Order matters: the listener and lists must exist before initViewPager builds the
		// adapters, and initImageView must set offset and bmpW before initViewPager creates the
		// page-change listener, whose field initializers read them.
		initData();
		initTextView();
		initImageView();
		initViewPager();
		// First load of tab 0, with the progress dialog; the other tabs load only when selected.
		getQuestion("", "0", 1, true);
	}

	/**
	 * Replaces all four lists with new empty ones rather than clearing them and zeroes every
	 * counter; it also rereads the phone number, so getQuestion must not run before the first
	 * call.
	 */
	public void initData() {
		phone = SharedUtil.getString(this, "telephone", "");
		allQuestion = new ArrayList<QuestionBean>();
		jdzQuestion = new ArrayList<QuestionBean>();
		dpjQuestion = new ArrayList<QuestionBean>();
		yjsQuestion = new ArrayList<QuestionBean>();
		allP = 0;
		jdzP = 0;
		dpjP = 0;
		yjsP = 0;
	}

	public void getQuestion(String type, String offset, int agreement,
			boolean isShowProgressBar) {
		// The agreement code travels with the task and comes back to updateViewsFromAgreement,
		// which picks the tab from it; a mismatched code would fill the wrong list.
		HttpAsyncTask task = new HttpAsyncTask(this, agreement,
				QuestionResponse.class, this);
		task.setSingleTaskAndShowProgressDialog(isShowProgressBar);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("quserid", phone);
		// An empty type leaves qstatus out, which is how the first tab asks for questions of every
		// status.
		if (!type.equals("")) {
			map.put("qstatus", type);
		}
		map.put("draft", "1");
		map.put("offset", offset);
		// Set to the current time on each call, so every page of a listing carries a different end
		// time.
		map.put("qtimeEnd", DateUtil.nowTime());
		task.send(PostUrl.getUrl("http://api.example",
				"/app/kdyquestion/getQuestionList.do"), map);
	}

	/**
	 * 初始化头标
	 */
	public void initTextView() {
		// A header click only moves the pager; loading, highlighting and the cursor slide happen
		// in onPageSelected.
		page1.setOnClickListener(new MyOnClickListener(0));
		page2.setOnClickListener(new MyOnClickListener(1));
		page3.setOnClickListener(new MyOnClickListener(2));
		page4.setOnClickListener(new MyOnClickListener(3));
		text1.setText("全部");
		text2.setText("解答中");
		text3.setText("待评价");
		text4.setText("已结束");
	}

	/**
	 * 初始化动画
	 */
	public void initImageView() {
		imageView = (ImageView) findViewById(R.id.cursor);

		ViewGroup.LayoutParams para = imageView
				.getLayoutParams();
		// Height is 5 pixels, not density-scaled units.
		para.height = 5;

		bmpW = BitmapFactory.decodeResource(getResources(),
				R.drawable.view_pager_bar).getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		para.width = screenW / 4;

		imageView.setLayoutParams(para);
		// Example: on a 1080-pixel screen with a 60-pixel bar image the cursor view is 270 wide
		// and offset is (270 - 60) / 2 = 105, which centres the bar under the first header.
		offset = (screenW / 4 - bmpW) / 2;// 计算偏移量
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
		// All four pages inflate the same layout, so each holds a ListView with id listview and a
		// PullToRefreshView with id pullrefresh_view, looked up per page in initPage.
		view1 = inflater.inflate(R.layout.list_view, null);
		view2 = inflater.inflate(R.layout.list_view, null);
		view3 = inflater.inflate(R.layout.list_view, null);
		view4 = inflater.inflate(R.layout.list_view, null);
		views.add(view1);
		views.add(view2);
		views.add(view3);
		views.add(view4);
		viewPager.setAdapter(new MyViewPagerAdapter(views));
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

		initPage(view1, view2, view3, view4);
		viewPager.setCurrentItem(0);
	}

	/**
	 * Wires page i to list set i; the four blocks differ only in status string, agreement code and
	 * counter, and must stay in header order.
	 */
	public void initPage(View view1, View view2, View view3, View view4) {
		allList = (ListView) view1.findViewById(R.id.listview);
		allAdapter = new QuestionAdapter(this, allQuestion, mMediaplayer,
				listener);
		allRefresh = (PullToRefreshView) view1
				.findViewById(R.id.pullrefresh_view);
		allRefresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// Pull-down reloads page 0 and unlocks pull-up, which an earlier empty page may
				// have locked.
				allP = 0;
				getQuestion("", allP + "", 1, false);
				allRefresh.setDownLock(false);
			}
		});
		allRefresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// The counter is advanced before the request; a null or unsuccessful answer makes
				// updateViewsFromAgreement step it back.
				allP++;
				getQuestion("", allP + "", 1, false);
			}
		});
		allList.setAdapter(allAdapter);

		jdzList = (ListView) view2.findViewById(R.id.listview);
		jdzAdapter = new QuestionAdapter(this, jdzQuestion, mMediaplayer,
				listener);
		jdzRefresh = (PullToRefreshView) view2
				.findViewById(R.id.pullrefresh_view);
		jdzRefresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				jdzP = 0;
				getQuestion("3", jdzP + "", 2, false);
				jdzRefresh.setDownLock(false);
			}
		});
		jdzRefresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				jdzP++;
				getQuestion("3", jdzP + "", 2, false);
			}
		});
		jdzList.setAdapter(jdzAdapter);

		dpjList = (ListView) view3.findViewById(R.id.listview);
		dpjAdapter = new QuestionAdapter(this, dpjQuestion, mMediaplayer,
				listener);
		dpjRefresh = (PullToRefreshView) view3
				.findViewById(R.id.pullrefresh_view);
		dpjRefresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				dpjP = 0;
				getQuestion("4", dpjP + "", 3, false);
				dpjRefresh.setDownLock(false);
			}
		});
		dpjRefresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				dpjP++;
				getQuestion("4", dpjP + "", 3, false);
			}
		});
		dpjList.setAdapter(dpjAdapter);

		yjsList = (ListView) view4.findViewById(R.id.listview);
		yjsAdapter = new QuestionAdapter(this, yjsQuestion, mMediaplayer,
				listener);
		yjsRefresh = (PullToRefreshView) view4
				.findViewById(R.id.pullrefresh_view);
		yjsRefresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				yjsP = 0;
				getQuestion("5", yjsP + "", 4, false);
				yjsRefresh.setDownLock(false);
			}
		});
		yjsRefresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				yjsP++;
				getQuestion("5", yjsP + "", 4, false);
			}
		});
		yjsList.setAdapter(yjsAdapter);
	}

	@OnClick({ R.id.title_left })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Responses for this screen arrive through updateViewsFromAgreement, which carries the tab
	 * code; this override leaves the views as they are.
	 */
	@Override
	public void updateViews(Object result) {

	}

	@Override
	public void updateViewsFromAgreement(int agreement, Object result) {
		// This stops both indicators on the tab that asked, before the null check, so a failed
		// request does not leave them spinning, even when another tab is shown by now.
		switch (agreement) {
		case 1:
			allRefresh.onFooterRefreshComplete();
			allRefresh.onHeaderRefreshComplete();
			break;
		case 2:
			jdzRefresh.onHeaderRefreshComplete();
			jdzRefresh.onFooterRefreshComplete();
			break;
		case 3:
			dpjRefresh.onHeaderRefreshComplete();
			dpjRefresh.onFooterRefreshComplete();
			break;
		case 4:
			yjsRefresh.onHeaderRefreshComplete();
			yjsRefresh.onFooterRefreshComplete();
			break;
		}
		if (result == null) {
			// The asking tab's failed page is asked for again by its next pull-up.
			if (agreement == 1 && allP > 0) allP--;
			if (agreement == 2 && jdzP > 0) jdzP--;
			if (agreement == 3 && dpjP > 0) dpjP--;
			if (agreement == 4 && yjsP > 0) yjsP--;
			MyToast.showMessage(this, R.string.net_error);
			return;
		}
		switch (agreement) {
		case 1:// 全部
			// The cast holds because every request here is created with QuestionResponse as its
			// result class.
			QuestionResponse allRe = (QuestionResponse) result;
			if (allRe.isFlag()) {
				// Only the first tab's response feeds the badges; any count of 99 or more shows as
				// "99", and 0 hides the badge.
				waitCount = allRe.getData().getWait_comment_count();
				handCount = allRe.getData().getHand_count();
				if (waitCount != 0) {
					page3Notice.setVisibility(View.VISIBLE);
					if (waitCount >= 99) {
						page3Notice.setText("99");
					} else {
						page3Notice.setText(waitCount + "");
					}
				} else {
					page3Notice.setVisibility(View.GONE);
				}
				if (handCount != 0) {
					page2Notice.setVisibility(View.VISIBLE);
					if (handCount >= 99) {
						page2Notice.setText("99");
					} else {
						page2Notice.setText(handCount + "");
					}
				} else {
					page2Notice.setVisibility(View.GONE);
				}

				List<QuestionBean> allBean = allRe.getData().getKdyQuestions();
				if (allBean.size() > 0) {
					if (allP == 0) {
						// Page 0 takes the response's own list, which later pages then grow with
						// addAll; for example with allP at 2 the third page's items are appended
						// to it.
						allQuestion = allBean;
					} else {
						allQuestion.addAll(allBean);
					}
					allAdapter.updateViews(allQuestion);
				} else {
					// An empty first page empties the list. An empty page locks pull-up paging
					// until a header refresh or a reload unlocks it.
					if (allP == 0) {
						allQuestion = allBean;
						allAdapter.updateViews(allQuestion);
					}
					allRefresh.setDownLock(true);
					MyToast.showMessage(this, "无数据");
				}
			} else {
				// isFlag false means the server refused; the counter steps back as for a null
				// result, so the same page is asked for again, and the server's message is shown.
				if (allP > 0) allP--;
				MyToast.showMessage(this, allRe.getMsg());
			}
			break;
		case 2:// 解答中
			// Cases 2 to 4 follow case 1 without the badge update.
			QuestionResponse jdzRe = (QuestionResponse) result;
			if (jdzRe.isFlag()) {
				List<QuestionBean> jdzBean = jdzRe.getData().getKdyQuestions();
				if (jdzBean.size() > 0) {
					if (jdzP == 0) {
						jdzQuestion = jdzBean;
					} else {
						jdzQuestion.addAll(jdzBean);
					}
					jdzAdapter.updateViews(jdzQuestion);
				} else {
					if (jdzP == 0) {
						jdzQuestion = jdzBean;
						jdzAdapter.updateViews(jdzQuestion);
					}
					jdzRefresh.setDownLock(true);
					MyToast.showMessage(this, "无数据");
				}
			} else {
				if (jdzP > 0) jdzP--;
				MyToast.showMessage(this, jdzRe.getMsg());
			}
			break;
		case 3:// 待评价
			QuestionResponse dpjRe = (QuestionResponse) result;
			if (dpjRe.isFlag()) {
				List<QuestionBean> dpjBean = dpjRe.getData().getKdyQuestions();
				if (dpjBean.size() > 0) {
					if (dpjP == 0) {
						dpjQuestion = dpjBean;
					} else {
						dpjQuestion.addAll(dpjBean);
					}
					dpjAdapter.updateViews(dpjQuestion);
				} else {
					if (dpjP == 0) {
						dpjQuestion = dpjBean;
						dpjAdapter.updateViews(dpjQuestion);
					}
					dpjRefresh.setDownLock(true);
					MyToast.showMessage(this, "无数据");
				}
			} else {
				if (dpjP > 0) dpjP--;
				MyToast.showMessage(this, dpjRe.getMsg());
			}
			break;
		case 4:// 已结束
			QuestionResponse yjsRe = (QuestionResponse) result;
			if (yjsRe.isFlag()) {
				List<QuestionBean> yjsBean = yjsRe.getData().getKdyQuestions();
				if (yjsBean.size() > 0) {
					if (yjsP == 0) {
						yjsQuestion = yjsBean;
					} else {
						yjsQuestion.addAll(yjsBean);
					}
					yjsAdapter.updateViews(yjsQuestion);
				} else {
					if (yjsP == 0) {
						yjsQuestion = yjsBean;
						yjsAdapter.updateViews(yjsQuestion);
					}
					yjsRefresh.setDownLock(true);
					MyToast.showMessage(this, "无数据");
				}
			} else {
				if (yjsP > 0) yjsP--;
				MyToast.showMessage(this, yjsRe.getMsg());
			}
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 99 with data triggers a reload. initData resets the page counters,
		// so the current tab refetches from page 0.
		if (data != null && resultCode == 99) {
			initData();
			switch (currIndex) {
			case 0:
				getQuestion("", allP + "", 1, false);
				allRefresh.setDownLock(false);
				break;
			case 1:
				getQuestion("3", jdzP + "", 2, false);
				jdzRefresh.setDownLock(false);
				break;
			case 2:
				dpjP = 0;
				// Returning with result 99 while on the third tab lowers its badge by one, as a
				// refresh of that tab through the adapter callback does.
				waitCount--;
				if (waitCount >= 99) {
					page3Notice.setText("99");
				} else if (waitCount <= 0) {
					page3Notice.setVisibility(View.GONE);
				} else {
					page3Notice.setText(waitCount + "");
				}
				getQuestion("4", dpjP + "", 3, false);
				dpjRefresh.setDownLock(false);
				break;
			case 3:
				getQuestion("5", yjsP + "", 4, false);
				yjsRefresh.setDownLock(false);
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The one player is shared by all four adapters, so it is stopped and released here, and
		// their voice animations ended, before the activity goes away.
		if (mMediaplayer != null && mMediaplayer.isPlaying()) {
			mMediaplayer.stop();
		}
		mMediaplayer.release();
		// Removes any pending post of each adapter's itf runnable from that adapter's handler.
		allAdapter.handler.removeCallbacks(allAdapter.itf);
		jdzAdapter.handler.removeCallbacks(jdzAdapter.itf);
		dpjAdapter.handler.removeCallbacks(dpjAdapter.itf);
		yjsAdapter.handler.removeCallbacks(yjsAdapter.itf);
		super.onDestroy();
	}

	/**
	 * 头标点击监听
	 */
	private class MyOnClickListener implements View.OnClickListener {
		/**
		 * Page this header selects, fixed at construction.
		 */
		private int index = 0;

		public MyOnClickListener(int position) {

			index = position;
		}

		@Override
		public void onClick(View v) {

			viewPager.setCurrentItem(index);
		}
	}

	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * These initializers run when initViewPager creates the listener, reading offset and bmpW
		 * set just before by initImageView; with offset 105 and bmpW 60, one is 270, two 540 and
		 * three 810, the x of each header slot.
		 */
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量
		int three = one * 3;

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Each case highlights the chosen header, fetches the tab with a progress dialog if
			// its list is empty, and builds a slide from the previous tab's x to the new one.
			Animation animation = null;
			switch (arg0) {
			case 0:
				text1.setTextColor(getResources().getColor(
						R.color.select_head_font));

				text2.setTextColor(getResources().getColor(R.color.head_font));
				text3.setTextColor(getResources().getColor(R.color.head_font));
				text4.setTextColor(getResources().getColor(R.color.head_font));
				if (allQuestion.size() == 0) {
					getQuestion("", "0", 1, true);
				}
				if (currIndex == 1) {
					// Moves into the first tab end at x 0, while moves out of it start at offset.
					animation = new TranslateAnimation(one, 0, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, 0, 0, 0);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(three, 0, 0, 0);
				}
				break;
			case 1:
				text1.setTextColor(getResources().getColor(R.color.head_font));
				text2.setTextColor(getResources().getColor(
						R.color.select_head_font));

				text3.setTextColor(getResources().getColor(R.color.head_font));
				text4.setTextColor(getResources().getColor(R.color.head_font));
				if (jdzQuestion.size() == 0) {
					getQuestion("3", "0", 2, true);
				}
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, one, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, one, 0, 0);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(three, one, 0, 0);
				}
				break;
			case 2:
				text1.setTextColor(getResources().getColor(R.color.head_font));
				text2.setTextColor(getResources().getColor(R.color.head_font));
				text3.setTextColor(getResources().getColor(
						R.color.select_head_font));
				text4.setTextColor(getResources().getColor(R.color.head_font));
				if (dpjQuestion.size() == 0) {
					getQuestion("4", "0", 3, true);
				}
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, two, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, two, 0, 0);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(three, two, 0, 0);
				}
				break;
			case 3:
				text1.setTextColor(getResources().getColor(R.color.head_font));
				text2.setTextColor(getResources().getColor(R.color.head_font));
				text3.setTextColor(getResources().getColor(R.color.head_font));
				text4.setTextColor(getResources().getColor(
						R.color.select_head_font));
				if (yjsQuestion.size() == 0) {
					getQuestion("5", "0", 4, true);
				}
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, three, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, three, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, three, 0, 0);
				}
				break;
			}
			// Stored after the switch, because every case reads the old index to choose the
			// slide's start.
			currIndex = arg0;
			// The slide lasts 300 ms.
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			imageView.startAnimation(animation);
		}
	}

	/**
	 * 定义adapter
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		/**
		 * Holds the four prebuilt pages; the pager reuses these same View objects, so a page's
		 * list contents survive being removed and added back.
		 */
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int arg1, Object arg2) {
			container.removeView(mListViews.get(arg1));// 删除页卡
		}

		@Override
		public Object instantiateItem(ViewGroup container, int arg1) { // 这个方法用来实例化页卡
			// The stored view is both added and returned as the key, so isViewFromObject can match
			// by identity.
			container.addView(mListViews.get(arg1), 0);// 添加页卡
			return mListViews.get(arg1);
		}

		@Override
		public int getCount() {
			return mListViews.size();// 返回页卡的数量
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

}
