/*
 * Shows four tabbed lists of study articles in a ViewPager, each filled from the same server
 * endpoint with a different category string. initView wires the tab headers, sizes the sliding
 * cursor, builds the four pages with their adapters and requests the first category. Each request
 * carries an agreement number from 1 to 4 that updateViewsFromAgreement uses to pick which list
 * and adapter receive the reply. Selecting a page recolors the headers, slides the cursor from the
 * previous tab and fetches that tab's list only while its data is still empty.
 */
package com.student.workspace.home;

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
import com.student.base.json.ObjectResponse;
import com.student.base.url.PostUrl;
import com.student.base.util.MyToast;
import com.zalvolin.student.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.xxmj_viewpager)
public class XxmjActvity extends BaseActivity{
	@ViewInject(R.id.title_left)
	RelativeLayout backBtn;
	@ViewInject(R.id.title_include)
	TextView title;
	
	/**
	 * The four page views in tab order, handed to MyViewPagerAdapter.
	 */
	private List<View> views;
	@ViewInject(R.id.text1)
	private TextView text1;
	@ViewInject(R.id.page1)
	private LinearLayout page1;
	@ViewInject(R.id.text2)
	private TextView text2;
	@ViewInject(R.id.page2)
	private RelativeLayout page2;
	@ViewInject(R.id.text3)
	private TextView text3;
	@ViewInject(R.id.page3)
	private RelativeLayout page3;
	@ViewInject(R.id.text4)
	private TextView text4;
	@ViewInject(R.id.page4)
	private LinearLayout page4;
	
	//每个页面分标题listview
	ListView tjList;
	XxmjAdapter tjAdapter;//推荐
	List<Map<String, ?>> tjData;
	ListView ffList;//学习方法
	XxmjAdapter ffAdapter;
	List<Map<String, ?>> ffData;
	ListView jqList;//应试技巧
	XxmjAdapter jqAdapter;
	List<Map<String, ?>> jqData;
	ListView zsList;//知识宝典
	XxmjAdapter zsAdapter;
	List<Map<String, ?>> zsData;
	
	//四个页面
	private View view1,view2,view3,view4;
	@ViewInject(R.id.vPager)
	private  ViewPager mPager;
	@ViewInject(R.id.cursor)
	private  ImageView imageView;
	/**
	 * offset is the cursor's left margin inside one tab slot, currIndex the page the cursor
	 * currently sits under, and bmpW the width of the cursor bitmap.
	 */
	private int offset=0,currIndex=0,bmpW;
	@Override
	protected void initView() {
		ViewUtils.inject(this);
		backBtn.setVisibility(View.VISIBLE);
		title.setText("学习秘籍");
		initTextView();
		// initImageView must run before initViewPager, because the page-change listener created
		// there reads offset and bmpW once, when it is constructed.
		initImageView();
		initViewPager();
		// Only the first tab is fetched up front; the others load when first selected.
		getXxmjMsg("推荐",1,true);
	}
	
	/**
	 * 获取秘籍信息
	 * isShowProgressBar 是否显示加载进度条
	 * */
	public void getXxmjMsg(String type,int agreement,boolean isShowProgressBar) {
		// The agreement comes back with the result, so it must match the tab's case in
		// updateViewsFromAgreement (1 to 4 in tab order).
		HttpAsyncTask task = new HttpAsyncTask(XxmjActvity.this, agreement, ObjectResponse.class, this);
		task.setSingleTaskAndShowProgressDialog(isShowProgressBar);
		HashMap<String, String> map = new HashMap<String, String>();
		// The category goes out as the "programa" form field.
		map.put("programa", type);
		task.send(PostUrl.getUrl("http://kdy.example", "/vma-kdy/kdylearnsecret/getLearnSecret.do"),map);
	}
	public void initTextView() {
		// Tapping a header only moves the pager; the recoloring and loading then happen in
		// onPageSelected.
		page1.setOnClickListener(new MyOnClickListener(0));
		page2.setOnClickListener(new MyOnClickListener(1));
		page3.setOnClickListener(new MyOnClickListener(2));
		page4.setOnClickListener(new MyOnClickListener(3));
	}
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;
		public MyOnClickListener(int i) {
			index = i;
		}
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	};
	public void initImageView() {
		imageView = (ImageView) findViewById(R.id.cursor);
		ViewGroup.LayoutParams para = imageView.getLayoutParams();
		// The cursor is forced to 5 pixels tall and one quarter of the screen wide.
		para.height = 5;
		bmpW = BitmapFactory.decodeResource(getResources(),
				R.drawable.view_pager_bar).getWidth();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		para.width = screenW / 4;
		imageView.setLayoutParams(para);
		// Centers the bitmap in the first quarter. With a 1080-pixel screen and a 100-pixel
		// bitmap, 1080 / 4 = 270 and offset = (270 - 100) / 2 = 85.
		offset = (screenW / 4 - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		imageView.setImageMatrix(matrix);
	}
	public void initViewPager() {
		views = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();

		// The four pages share one layout; initPage finds a separate ListView inside each.
		view1 = inflater.inflate(R.layout.xxmj_list_view, null);
		view2 = inflater.inflate(R.layout.xxmj_list_view, null);
		view3 = inflater.inflate(R.layout.xxmj_list_view, null);
		view4 = inflater.inflate(R.layout.xxmj_list_view, null);
		views.add(view1);
		views.add(view2);
		views.add(view3);
		views.add(view4);
		mPager.setAdapter(new MyViewPagerAdapter(views));
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		initPage(view1, view2, view3,view4);
		mPager.setCurrentItem(0);
	}
	public void initPage(View view1, View view2,  View view3, View view4) {
		// Each list starts as a fresh empty ArrayList, which onPageSelected treats as not yet
		// loaded.
		tjData=new ArrayList<Map<String,?>>();
		ffData=new ArrayList<Map<String,?>>();
		jqData=new ArrayList<Map<String,?>>();
		zsData=new ArrayList<Map<String,?>>();
		
		tjList = (ListView) view1.findViewById(R.id.listview);
		tjAdapter=new XxmjAdapter(XxmjActvity.this, tjData);
		tjList.setDividerHeight(0);
		tjList.setAdapter(tjAdapter);
		
		ffList = (ListView) view2.findViewById(R.id.listview);
		ffAdapter=new XxmjAdapter(XxmjActvity.this, ffData);
		ffList.setAdapter(ffAdapter);
		
		jqList = (ListView) view3.findViewById(R.id.listview);
		jqAdapter=new XxmjAdapter(XxmjActvity.this, jqData);
		jqList.setAdapter(jqAdapter);
		
		zsList = (ListView) view4.findViewById(R.id.listview);
		zsAdapter=new XxmjAdapter(XxmjActvity.this, zsData);
		zsList.setAdapter(zsAdapter);
	}
	@OnClick(R.id.title_left)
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
	 * 适配器
	 * */
	public class MyViewPagerAdapter extends PagerAdapter {
		private List<View> mListViews;
		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}
		/**
		 * The same View objects stay in mListViews for the pager's life, so removing and re-adding
		 * them reuses each page instead of inflating it again; isViewFromObject can compare by
		 * identity because instantiateItem returns the view itself.
		 */
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}
		public int getCount() {
			return mListViews.size();
		}
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}
	/**
	 * pager滑动事件监听器
	 * */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * one is the cursor's travel per tab, two margins plus the bitmap width: with the numbers
		 * above, 85 * 2 + 100 = 270, a quarter of the screen. two and three are the positions
		 * under the third and fourth tabs. All three are fixed when the listener is built.
		 */
		int one = offset * 2 + bmpW;
		int two = one * 2;
		int three = one * 3;
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}
		/**
		 * Colors the chosen header, asks for its list if it is still empty, then builds a
		 * translate animation from the previous tab's position to the new one.
		 */
		public void onPageSelected(int arg0) {
			Animation animation = null;
			switch (arg0) {
			case 0:
				text1.setTextColor(getResources().getColor(R.color.select_head_font));
				text2.setTextColor(getResources().getColor(R.color.head_font));
				text3.setTextColor(getResources().getColor(R.color.head_font));
				text4.setTextColor(getResources().getColor(R.color.head_font));
				// An empty list means not loaded, so returning to a tab whose reply was an empty
				// list sends the request again.
				if(tjData.size()==0){
					getXxmjMsg("推荐",1,true);
				}
				if (currIndex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, 0, 0, 0);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(three, 0, 0, 0);
				}
				break;
			case 1:
				text1.setTextColor(getResources().getColor(R.color.head_font));
				text2.setTextColor(getResources().getColor(R.color.select_head_font));
				text3.setTextColor(getResources().getColor(R.color.head_font));
				text4.setTextColor(getResources().getColor(R.color.head_font));
				if(ffData.size()==0){
					getXxmjMsg("学习方法",2,true);
				}
				// Coming from tab 0 the start x is offset rather than 0, the margin set up in
				// initImageView.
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
				text3.setTextColor(getResources().getColor(R.color.select_head_font));
				text4.setTextColor(getResources().getColor(R.color.head_font));
				if(jqData.size()==0){
					getXxmjMsg("应试技巧",3,true);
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
				text4.setTextColor(getResources().getColor(R.color.select_head_font));
				if(zsData.size()==0){
					getXxmjMsg("知识宝典",4,true);
				}
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, three, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, three, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, three, 0, 0);
				}
				break;
			default:
				break;
			}
			// currIndex is updated here so the next selection measures from this tab; setFillAfter
			// keeps the cursor at its end position once the 300 ms slide finishes.
			currIndex = arg0;
			animation.setFillAfter(true);
			animation.setDuration(300);
			imageView.startAnimation(animation);
		}
		public void onPageScrollStateChanged(int arg0) {
		}
	}
	@Override
	public void updateViews(Object result) {
		
	}
	@Override
	public void updateViewsFromAgreement(int agreement, Object result) {
		// A null result means the request failed; a response whose flag is false changes nothing
		// and shows nothing.
		if (result == null) {
			MyToast.showMessage(XxmjActvity.this, R.string.net_error);
		}else{
			ObjectResponse response =(ObjectResponse) result;
			if(response.isFlag()){
				switch (agreement) {
				case 1:
					// The reply list replaces the field as well as the adapter data, so the empty
					// check in onPageSelected sees what was loaded.
					tjData=(List<Map<String, ?>>) response.getData();
					tjAdapter.updateViews(tjData);
					break;
				case 2:
					ffData=(List<Map<String, ?>>) response.getData();
					ffAdapter.updateViews(ffData);
					break;
				case 3:
					jqData=(List<Map<String, ?>>) response.getData();
					jqAdapter.updateViews(jqData);
					break;
				case 4:
					zsData=(List<Map<String, ?>>) response.getData();
					zsAdapter.updateViews(zsData);
					break;
				default:
					break;
				}
			}
		}
	}
}
