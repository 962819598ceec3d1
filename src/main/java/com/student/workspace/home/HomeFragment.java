/*
 * Home tab: a set of buttons that each open another screen, above an ad banner that loads from the
 * server and scrolls by itself. onCreateView reuses one cached root view. onActivityCreated wires
 * the buttons and banner widgets, and requests the banner only while no ads are held. updateViews
 * turns the reply into pages and indicator dots, pads short lists with copies and starts the pager
 * far into the page range. For more than one page it also starts a runnable that steps the pager
 * back and forth every three seconds. onPause and onResume stop and restart that runnable through
 * the shared handler.
 */
package com.student.workspace.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.student.base.fragment.BaseFragment;
import com.student.base.http.HttpAsyncTask;
import com.student.base.url.PostUrl;
import com.student.base.util.ImageUtils;
import com.student.base.util.MyToast;
import com.student.base.util.ViewPagerScroller;
import com.student.workspace.home.bean.AdBean;
import com.student.workspace.home.response.AdResponse;
import com.zalvolin.student.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeFragment extends BaseFragment {
	/**
	 * Delay in milliseconds between automatic page moves, used for the delayed post in onResume
	 * and for each re-post.
	 */
	private static final int TIME = 3000;
	/**
	 * Static, so every HomeFragment shares the handler that the latest initView created.
	 */
	private static Handler handler;
	private MyViewPager viewPager;
	/**
	 * Banner pages in adapter order; holds each ad twice when copies are added for short lists.
	 */
	private List<View> adViews;
	private View rootView; // 缓存Fragment view
	LinearLayout adGroup;  // 小点的布局
	LayoutInflater inflater; // 解释器
	RelativeLayout adView; // 广告
	List<AdBean> ads; // 广告集合
	/**
	 * One indicator dot per ad, never per copy, so its size is the ad count used in every modulo
	 * below.
	 */
	List<ImageView> adPoints;
	ImageLoaderConfiguration config;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	/**
	 * Direction of the auto-scroll bounce; true while stepping toward lower indexes.
	 */
	boolean isLeftScroll = false;
	private Runnable viewpagerRunnable;
	/**
	 * Dot count copied in initRunnable for the runnable's arithmetic.
	 */
	int size = 0;// 轮播广告图片个数
	
	LinearLayout getGoldBtn;
	LinearLayout yqBtn;
	ViewPagerScroller viewPagerScroller;
	ImageView twButton;
	ImageView ltButton;
	ImageView ydyButton;
	ImageView xxmjButton;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across calls so banner pages and dots survive. It must first
		// leave its old parent, because an Android view can have only one parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_home, null);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if(parent != null){
			parent.removeView(rootView);
		}
		
		// The lists are created once; later calls keep the loaded ads, which onActivityCreated
		// checks to skip a new request.
		if (ads == null) {
			ads = new ArrayList<AdBean>();
			adViews = new ArrayList<View>();
			adPoints = new ArrayList<ImageView>();
		}
		
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// initView runs on every activity creation and rebuilds the handler and pager setup. The
		// banner request runs only while no ads are held.
		initView();
		
		if (ads==null || ads.size()==0) {
			getBanner();
		}
		
		
	}
	
	/**
	 * 查找广告
	 */
	public void getBanner(){
		HashMap<String,String> map = new HashMap<String,String>();
		HttpAsyncTask task = new HttpAsyncTask(getActivity(), AdResponse.class,
				this);
		// No progress dialog; the reply goes to updateViews.
		task.setSingleTaskAndShowProgressDialog(false);
		task.send(PostUrl.getUrl("http://api.example", "/api/kdybanner/getBanner.do"), map);
	}
	
	
	/**
	 * 广告初始化
	 */
	public void initViewPager(){
		
		// A two-thread image loader configuration is built and handed to the shared ImageLoader
		// instance on each call.
		config = new ImageLoaderConfiguration.Builder(
				getActivity()).threadPoolSize(2).build();
		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(config);
		mOptions = ImageUtils.getBannerOption();
		
		viewPagerScroller = new ViewPagerScroller(getActivity());
		
		viewPager = (MyViewPager)rootView.findViewById(R.id.banner_pager);
		// The custom scroller is attached here, before updateViews sets any adapter.
		viewPagerScroller.initViewPagerScroll(viewPager);
		adView = (RelativeLayout)rootView.findViewById(R.id.banner_bar);
		adGroup = (LinearLayout)rootView.findViewById(R.id.viewGroup);
		// Kept for addAdView and addOtherView, which inflate each page with it.
		inflater = getActivity().getLayoutInflater();
		
	}
	
	public void initView(){
		
		getGoldBtn = (LinearLayout)rootView.findViewById(R.id.get_gold_bar);
		getGoldBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), GetGoldActivity.class);
				startActivity(intent);
			}
		});
		
		yqBtn = (LinearLayout)rootView.findViewById(R.id.get_gift_bar);
		yqBtn.setOnClickListener(new View.OnClickListener() { // 邀请
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), YqsdlActivity.class);
				startActivity(intent);
			}
		});
		
		twButton = (ImageView)rootView.findViewById(R.id.tw);
		twButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), TwActivity.class);
				startActivity(intent);
			}
		});
		
		ltButton = (ImageView)rootView.findViewById(R.id.lt);
		ltButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LtActivity.class);
				startActivity(intent);
			}
		});
		
		ydyButton = (ImageView)rootView.findViewById(R.id.ydy);
		ydyButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), YdyActivity.class);
				startActivity(intent);
			}
		});
		
		
		xxmjButton = (ImageView)rootView.findViewById(R.id.xxmj);
		xxmjButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), XxmjActvity.class);
				startActivity(intent);
			}
		});
		
		
		// A new Handler replaces the static one each time. initViewPager follows so the pager
		// fields exist before updateViews uses them.
		handler = new Handler();
		
		initViewPager();
		
	}
	
	/**
	 * 添加广告
	 * @param data
	 */
	public void addOtherView(AdBean data){
		
		// Builds a page that copies an ad without adding a dot, so padded lists still show one dot
		// per real ad.
		View pageView = inflater.inflate(R.layout.xdw_ad_view, null);
		final ImageView pageImage = (ImageView)pageView.findViewById(R.id.ad_image);
		final ProgressBar bar = (ProgressBar)pageView.findViewById(R.id.progressBar1);
		final TextView notice = (TextView)pageView.findViewById(R.id.notice_ggw);
		
		pageImage.setTag(data);
		pageImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AdBean item = (AdBean)v.getTag();
				String url = item.getOutUrl();
				// Redirect "0" leaves the tap with no action. Any other value opens UrlActivity
				// with only the url, whereas addAdView also passes title and content.
				if (item.getRedirect().equals("0")) {
					
				}else {
					Intent intent = new Intent(getActivity(), UrlActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
				}
			}
		});
		
		adViews.add(pageView);
		
		// The progress bar hides once loading completes or fails. A failure also shows the notice
		// text, and a cancellation leaves the bar visible.
		mImageLoader.displayImage(data.getUrl(), pageImage, mOptions, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String arg0, View arg1) {
			}
			
			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
				bar.setVisibility(View.GONE);
				notice.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
				bar.setVisibility(View.GONE);
			}
			
			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
				
			}
		});
	}
	
	/**
	 * 添加广告
	 * @param data
	 */
	@SuppressLint("NewApi")
	public void addAdView(AdBean data){
		
		View pageView = inflater.inflate(R.layout.xdw_ad_view, null);
		final ImageView pageImage = (ImageView)pageView.findViewById(R.id.ad_image);
		final ProgressBar bar = (ProgressBar)pageView.findViewById(R.id.progressBar1);
		final TextView notice = (TextView)pageView.findViewById(R.id.notice_ggw);
		
		pageImage.setTag(data);
		pageImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AdBean item = (AdBean)v.getTag();
				String url = item.getOutUrl();
				if (!item.getRedirect().equals("0")) {//外部连接
					Intent intent = new Intent(getActivity(), UrlActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("title", item.getPictureInstruct());
					intent.putExtra("content", item.getContent());
					startActivity(intent);
				}
			}
		});
		
		// Each real ad adds one dot with the u34 background and 5 pixels of right margin;
		// onPageSelected later swaps the backgrounds by page index.
		ImageView tag = new ImageView(getActivity());
		tag.setBackgroundResource(R.drawable.u34);
		LinearLayout.LayoutParams mp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, 
                LinearLayout.LayoutParams.WRAP_CONTENT);
		mp.setMargins(0, 0, 5, 0);
		adGroup.addView(tag,mp);
		adPoints.add(tag);
		
		adViews.add(pageView);
		
		mImageLoader.displayImage(data.getUrl(), pageImage, mOptions, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String arg0, View arg1) {
			}
			
			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
				bar.setVisibility(View.GONE);
				notice.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
				bar.setVisibility(View.GONE);
			}
			
			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
				
			}
		});
		
	}
	
	@Override
	public void onPause() {
		// Stops auto-scrolling while the fragment is paused; onResume posts it again.
		handler.removeCallbacks(viewpagerRunnable);
		super.onPause();
	}
	
	@Override
	public void onResume() {
		if (viewpagerRunnable!=null) {
			// Removing first keeps a resume from queuing a second copy of the runnable.
			handler.removeCallbacks(viewpagerRunnable);
            handler.postDelayed(viewpagerRunnable, TIME);
		}
		super.onResume();
	}
	
	protected void initRunnable() {
		// With one dot there is nothing to cycle, so no runnable is created and onResume stays
		// idle.
		size = adPoints.size();
		if (size == 1) {
         return;
		}
        viewpagerRunnable = new Runnable() {
 		public void run() {
 			// Bounces between the pages that map to dots 0 and size-1. Example with 3 dots
 			// starting at 60: 61, 62, then a turn since 62%3+1 is 3, then 61, 60, then a turn
 			// since 60%3-1 is -1, then 61, and so on.
 			int nowIndex = viewPager.getCurrentItem();
 			if (!isLeftScroll) {
 				if ((nowIndex%size+1) < size) {
                     viewPager.setCurrentItem(nowIndex + 1);
                 } else {
                     isLeftScroll = true;
                     viewPager.setCurrentItem(nowIndex - 1);
                 }
			}else {
				if ((nowIndex%size-1) < 0) {
                     isLeftScroll = false;
                     viewPager.setCurrentItem(nowIndex + 1);
                 } else {
                     viewPager.setCurrentItem(nowIndex - 1);
                 }
			}
 			// Re-posts itself, so it keeps running every TIME ms until onPause removes it.
 			handler.postDelayed(viewpagerRunnable, TIME);
 		}
 	};
       // post rather than postDelayed, so the first move does not wait TIME.
       handler.post(viewpagerRunnable);
	}
	
	
	@Override
	public void updateViews(Object result) {
		if (result == null) {
		    MyToast.showMessage(getActivity(), R.string.net_error);		
		} else {
			AdResponse response = (AdResponse)result;
			if (response.isFlag()) {
				// Old dots are removed and the ads list is replaced by the reply's list before
				// pages are built.
				adGroup.removeAllViews();
				ads.clear();
				ads = response.getData();
				int size = ads.size();
				if (size>0) {
					for (int i = 0; i < size; i++) {
						addAdView(ads.get(i));
					}
					
					// More than three pages go to the adapter as they are. Fewer get each ad
					// appended again as a dot-less copy when there are at least two. Example: 2
					// ads become 4 pages with 2 dots, and 3 ads become 6 pages with 3 dots.
					if (adViews.size() > 3) {
						viewPager.setAdapter(new MyViewPagerAdapter(adViews));
					}else {
                        
						if (size>1) {// 复制广告
							
							for (int i = 0; i < size; i++) {
								addOtherView(ads.get(i));
							}
							
						}else if (size == 1) {
							// A single ad turns off swiping on the pager.
							viewPager.setScanScroll(false);
						}
                         viewPager.setAdapter(new MyViewPagerAdapter(adViews));
						
					}
					
					// One page: show it at index 0, hide its lone dot and start no auto-scroll.
					if (adViews.size() == 1) {
						viewPager.setCurrentItem(0);
						adPoints.get(0).setVisibility(View.GONE);
					}else {
						// Example: 4 pages start at item 40, which is 0 modulo the 2 dots of a
						// two-ad banner.
						viewPager.setCurrentItem(adViews.size() * 10);
						viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
						
						initRunnable();
					}
				}
			}
		}
	}
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

			/**
			 * Dot count captured when the listener is built, after all dots for this reply were
			 * added.
			 */
			int size = adPoints.size();

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@SuppressLint("NewApi")
		@Override
		public void onPageSelected(int index) {
			// Highlights the dot at index modulo the dot count with u33 and resets the rest to
			// u34. Example: with 2 dots, page 41 highlights dot 1.
			for (int i = 0; i < size; i++) {
				if (index%size == i) {
					adPoints.get(i).setBackgroundResource(R.drawable.u33);
				}else {
					adPoints.get(i).setBackgroundResource(R.drawable.u34);
				}
			}
		}
	}
	
}
