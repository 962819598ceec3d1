/*
 * Shows the user's orders in three swipeable tabs: all orders, orders with status "0" and orders
 * with status "1". Each tab has its own list, adapter, page counter and pull-to-refresh view, and
 * all three are filled through getOrder. A tab's answer comes back to updateViewsFromAgreement
 * under the same agreement number, 1, 2 or 3, which says which tab asked. An underline cursor
 * under the three header texts slides between tabs in onPageSelected, using distances worked out
 * once in initImageView.
 */
package com.student.workspace.mine;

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
import com.student.base.util.MyToast;
import com.student.base.util.SharedUtil;
import com.student.base.view.PullToRefreshView;
import com.student.workspace.mine.response.OrderBean;
import com.student.workspace.mine.response.OrderListResponse;
import com.zalvolin.student.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The layout comes from the ContentView annotation, and annotated fields are filled by
 * ViewUtils.inject in initView.
 */
@ContentView(R.layout.mine_order_viewpager)
public class MineOrderViewActvity extends BaseActivity {

	@ViewInject(R.id.title_left)
	RelativeLayout backBtn;
	@ViewInject(R.id.title_include)
	TextView title;
	@ViewInject(R.id.cursor)
	private ImageView imageView;
	/**
	 * Set in initImageView as the left margin that centers the cursor bitmap in the first third of
	 * the screen, and used as the cursor's starting x.
	 */
	private int offset = 0;// 偏移量
	private int bmpW;// 滑块图片宽度
	private int currIndex = 0;// 当前页卡编号
	@ViewInject(R.id.page1)
	private TextView text1;
	@ViewInject(R.id.page2)
	private TextView text2;
	@ViewInject(R.id.page3)
	private TextView text3;
	@ViewInject(R.id.vPager)
	private ViewPager viewPager;
	private List<View> views;
	private View view1, view2, view3;
	/**
	 * Read at the end of initView with an empty-string default, and sent as the userId parameter
	 * of every order request.
	 */
	String phone;

	ListView allList, reList, comList;
	/**
	 * Index 0 is all, 1 is "re" and 2 is "com", matching agreement numbers 1, 2 and 3 and status
	 * values "", "0" and "1".
	 */
	MineOrderAdapter allAdapter,reAdapter,comAdapter;
	List<OrderBean> allOrder,reOrder,comOrder;
	/**
	 * Page numbers sent as the offset parameter; footer pulls raise them, and header pulls and
	 * onResume put them back to 0.
	 */
	int allPage=0,rePage=0,comPage=0;
	/**
	 * Locked once a later page comes back empty, and unlocked whenever its tab is reset to page 0.
	 */
	PullToRefreshView allPullRefresh, rePullRefresh, comPullRefresh;

	@Override
	protected void onResume() {
		// Fresh empty lists are made for all three tabs, with their pages and footer locks reset,
		// but only the current tab is reloaded here. The other tabs reload from page 0 in
		// onPageSelected, which fetches whenever a tab's list is empty. This relies on initPage
		// having set the views and adapters.
		allOrder = new ArrayList<OrderBean>();
		reOrder = new ArrayList<OrderBean>();
		comOrder = new ArrayList<OrderBean>();
		allPage = rePage = comPage = 0;
		allPullRefresh.setDownLock(false);
		rePullRefresh.setDownLock(false);
		comPullRefresh.setDownLock(false);
		switch (currIndex) {
		case 0:
			allAdapter.updateViews(allOrder);
			getOrder(allPage, "", false, 1);
			break;
		case 1:
			reAdapter.updateViews(reOrder);
			getOrder(rePage, "0", false, 2);
			break;
		case 2:
			comAdapter.updateViews(comOrder);
			getOrder(comPage, "1", false, 3);
			break;
		default:
			break;
		}
		super.onResume();
	}

	@Override
	protected void initView() {
		// Must run first, because every step below reads injected fields.
		ViewUtils.inject(this);
		backBtn.setVisibility(View.VISIBLE);
		title.setText("我的订单");
		
		allOrder = new ArrayList<OrderBean>();
		reOrder = new ArrayList<OrderBean>();
		comOrder = new ArrayList<OrderBean>();
		initTextView();
		// Must come before initViewPager, because the page-change listener made there reads offset
		// and bmpW when it is constructed.
		initImageView();
		initViewPager();

		phone = SharedUtil.getString(this, "telephone", "");
	}

	/**
	 * 获取订单列表
	 * 
	 * @param offset 页码
	 * @param status 订单状态，空串表示全部
	 * @param isShowProgress 是否显示进度框
	 * @param agreement 请求编号
	 */
	public void getOrder(int offset, String status,
			boolean isShowProgress, int agreement) {
		// Each call makes a new task, so requests for different tabs can be in flight together and
		// are told apart only by agreement.
		HttpAsyncTask task = new HttpAsyncTask(this, agreement,
				OrderListResponse.class, this);
		task.setSingleTaskAndShowProgressDialog(isShowProgress);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", phone);
		// Callers pass "", "0" or "1"; the empty string leaves status out, so the all-orders
		// request sends only userId and offset.
		if (!status.equals("")) {
			map.put("status", status);
		}
		
		// The page number itself, not an item count; for example the third page sends "2".
		map.put("offset", offset + "");
		task.send(
				PostUrl.getUrl("http://service.example",
						"/app/coinorder/getMyOrder.do"), map);
	}

	public void initTextView() {
		// Each header text moves the pager to its own tab, and the pager's listener then does the
		// loading and cursor work.
		text1.setOnClickListener(new MyOnClickListener(0));
		text2.setOnClickListener(new MyOnClickListener(1));
		text3.setOnClickListener(new MyOnClickListener(2));
	}

	/**
	 * 初始化图片，设置滑块
	 */
	public void initImageView() {
		imageView = (ImageView) findViewById(R.id.cursor);
		ViewGroup.LayoutParams para;
		para = imageView.getLayoutParams();
		// Layout parameters are in pixels, so the cursor is 5 px tall on every density.
		para.height = 5;

		bmpW = BitmapFactory.decodeResource(getResources(),
				R.drawable.view_pager_bar).getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Example: with screenW 1080 and bmpW 60, the cursor view is 360 wide and offset = (360 -
		// 60) / 2 = 150.
		para.width = screenW / 3;
		imageView.setLayoutParams(para);
		offset = (screenW / 3 - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		// Draws the bitmap at x = offset inside the cursor view, which is where the first tab's
		// underline starts.
		matrix.postTranslate(offset, 0);
		imageView.setImageMatrix(matrix);// 设置动画初始位置
	}

	/**
	 * 初始化viewpager
	 */
	public void initViewPager() {
		views = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		// The same layout is inflated three times, so each tab has its own listview and
		// pullrefresh_view, found by id within that tab's view.
		view1 = inflater.inflate(R.layout.list_view, null);				
		view2 = inflater.inflate(R.layout.list_view, null);
		view3 = inflater.inflate(R.layout.list_view, null);
		views.add(view1);
		views.add(view2);
		views.add(view3);
		viewPager.setAdapter(new MyViewPagerAdapter(views));
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		initPage(view1, view2, view3);
		viewPager.setCurrentItem(0);
	}

	/**
	 * Wires the three tabs the same way; they differ only in their list, page counter, status
	 * value and agreement number.
	 */
	public void initPage(View view1, View view2, View view3) {
		allList = (ListView) view1.findViewById(R.id.listview);
		allPullRefresh = (PullToRefreshView) view1
				.findViewById(R.id.pullrefresh_view);
		allPullRefresh
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						// A header pull starts over: page 0, footer unlocked and the shown list
						// emptied before the request, so page 0 then replaces the list.
						allPage = 0;
						allPullRefresh.setDownLock(false);
						allOrder.clear();
						allAdapter.updateViews(allOrder);
						getOrder(allPage, "", false, 1);
					}
				});
		allPullRefresh
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						// The page is raised before the request; if the request fails,
						// updateViewsFromAgreement lowers it again.
						allPage += 1;
						getOrder(allPage, "", false, 1);
					}
				});
		// The adapter starts with the current list object; later updateViews calls hand it
		// whichever list the field holds by then.
		allAdapter = new MineOrderAdapter(this, allOrder);
		allList.setAdapter(allAdapter);

		reList = (ListView) view2.findViewById(R.id.listview);

		rePullRefresh = (PullToRefreshView) view2
				.findViewById(R.id.pullrefresh_view);
		rePullRefresh
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						rePage = 0;
						rePullRefresh.setDownLock(false);
						reOrder.clear();
						reAdapter.updateViews(reOrder);
						getOrder(rePage, "0", false, 2);
					}
				});
		rePullRefresh
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						rePage += 1;
						getOrder(rePage, "0", false, 2);
					}
				});
		reAdapter = new MineOrderAdapter(this, reOrder);
		reList.setAdapter(reAdapter);

		comList = (ListView) view3.findViewById(R.id.listview);
		comPullRefresh = (PullToRefreshView) view3
				.findViewById(R.id.pullrefresh_view);
		comPullRefresh
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						comPage = 0;
						comPullRefresh.setDownLock(false);
						comOrder.clear();
						comAdapter.updateViews(comOrder);
						getOrder(comPage, "1", false, 3);
					}
				});
		comPullRefresh
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						comPage += 1;
						getOrder(comPage, "1", false, 3);
					}
				});
		comAdapter = new MineOrderAdapter(this, comOrder);
		comList.setAdapter(comAdapter);
	}

	@OnClick(R.id.title_left)
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void updateViews(Object result) {

	}

	@Override
	public void updateViewsFromAgreement(int agreement, Object result) {
		// Spinners are stopped on the tab named by agreement, which asked. The whole switch runs
		// before the null check, so a failed request still clears them.
		switch (agreement) {
		case 1:
			allPullRefresh.onFooterRefreshComplete();
			allPullRefresh.onHeaderRefreshComplete();
			break;
		case 2:
			rePullRefresh.onFooterRefreshComplete();
			rePullRefresh.onHeaderRefreshComplete();
			break;
		case 3:
			comPullRefresh.onFooterRefreshComplete();
			comPullRefresh.onHeaderRefreshComplete();
			break;
		default:
			break;
		}
		
		if(result == null){
			MyToast.showMessage(MineOrderViewActvity.this, R.string.net_error);
			// No page arrived, so the page the footer pull advanced is asked again next time.
			if (agreement == 1 && allPage > 0) allPage--;
			else if (agreement == 2 && rePage > 0) rePage--;
			else if (agreement == 3 && comPage > 0) comPage--;
			return;
		}
		switch (agreement) {
		case 1:
			// Example: a footer pull has set allPage to 2 and the answer has flag true but no
			// data. Nothing is appended, "已经最后一页了" is shown, the footer is locked, and allPage
			// stays 2. If flag is false, allPage falls back to 1.
			OrderListResponse allOrderRes =(OrderListResponse) result;
			if (allOrderRes.isFlag()) {
				List<OrderBean> tmp = allOrderRes.getData();
				if (tmp != null && tmp.size()>0) {
					// Page 0 replaces the list rather than appending to it, so a header refresh or
					// an onResume reload does not repeat rows.
					if(allPage==0){
						allOrder = tmp;
					}else{
						allOrder.addAll(tmp);
					}
					allAdapter.updateViews(allOrder);
				}else{
					if(allPage==0){
						MyToast.showMessage(MineOrderViewActvity.this, "暂无订单");
					}else{
						MyToast.showMessage(MineOrderViewActvity.this, "已经最后一页了");
						allPullRefresh.setDownLock(true);
					}
				}
			} else if (allPage > 0) {
				allPage--;
			}
			break;
		case 2:
			// Same handling as case 1, for the status "0" tab and rePage.
			OrderListResponse reOrderRes =(OrderListResponse) result;
			if (reOrderRes.isFlag()) {
				List<OrderBean> tmp = reOrderRes.getData();
				if (tmp != null && tmp.size()>0) {
					if(rePage==0){
						reOrder = tmp;
					}else{
						reOrder.addAll(tmp);
					}
					reAdapter.updateViews(reOrder);
				}else{
					if(rePage==0){
						MyToast.showMessage(MineOrderViewActvity.this, "暂无订单");
					}else{
						MyToast.showMessage(MineOrderViewActvity.this, "已经最后一页了");
						rePullRefresh.setDownLock(true);
					}
				}
			} else if (rePage > 0) {
				rePage--;
			}
			break;
		case 3:
			// Same handling as case 1, for the status "1" tab and comPage.
			OrderListResponse comOrderRes =(OrderListResponse) result;
			if (comOrderRes.isFlag()) {
				List<OrderBean> tmp = comOrderRes.getData();
				if (tmp != null && tmp.size()>0) {
					if(comPage==0){
						comOrder = tmp;
					}else{
						comOrder.addAll(tmp);
					}
					comAdapter.updateViews(comOrder);
				}else{
					if(comPage==0){
						MyToast.showMessage(MineOrderViewActvity.this, "暂无订单");
					}else{
						MyToast.showMessage(MineOrderViewActvity.this, "已经最后一页了");
						comPullRefresh.setDownLock(true);
					}
				}
			} else if (comPage > 0) {
				comPage--;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 头标点击监听
	 */
	private class MyOnClickListener implements View.OnClickListener {
		/**
		 * Pager page to show, from 0 to 2.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
	};

	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Example: with offset 150 and bmpW 60, one = 360 and two = 720, the x where the cursor
		 * starts for the second and third tabs.
		 */
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量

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
				// Loads only when the tab has no rows yet, and shows a progress dialog, unlike the
				// pull-refresh requests, which pass false.
				if (allOrder.size() == 0) {
					getOrder(allPage, "", true, 1);
				}
				// The cursor slides from the previous tab's x, chosen by the old currIndex, to
				// this tab's x.
				if (currIndex == 1) {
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
				if (reOrder.size() == 0) {
					getOrder(rePage, "0", true, 2);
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
				if (comOrder.size()==0) {
					getOrder(comPage, "1", true, 3);
				}
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, two, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, two, 0, 0);
				}
				break;
			}
			// Saved before the animation starts, so the next selection moves from here and
			// onResume reloads this tab.
			currIndex = arg0;
			// Without fill-after, the cursor would snap back to its first position when the 300 ms
			// animation ends.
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
			// Only detaches the view; the three tab views stay in mListViews and are added again
			// as they are, never inflated again.
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The view object itself is returned as the page key, which is what isViewFromObject
			// compares below.
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Identity is enough, because instantiateItem returns the view itself as the key.
			return arg0 == arg1;
		}
	}

}
