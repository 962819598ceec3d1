/*
 * Shows stored system push messages in a list whose rows can be swiped open to reveal a delete
 * button. initView injects the views, builds an empty list and adapter, sets up the swipe menu,
 * then starts the load. The load is posted to the activity's handler: it replaces the data field
 * with the DAO query result and sends message 1, and the handler then passes that list to
 * adapter.updateViews. From then on the activity and the adapter hold the same list object, so a
 * swipe delete that removes an entry from data also changes what the adapter shows.
 */
package com.student.workspace.msg;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.student.base.activity.BaseActivity;
import com.student.base.util.UnitTransformUtil;
import com.student.base.view.swipeview.SwipeMenu;
import com.student.base.view.swipeview.SwipeMenuCreator;
import com.student.base.view.swipeview.SwipeMenuItem;
import com.student.base.view.swipeview.SwipeMenuListView;
import com.student.workspace.base.bean.SysPushExtra;
import com.student.workspace.dao.SysPushExtraDao;
import com.zalvolin.student.R;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.sys_view)
@SuppressLint("HandlerLeak")
public class SysActivity extends BaseActivity {
	@ViewInject(R.id.swipelistview)
	SwipeMenuListView listview;
	
	SysAdapter adapter;
	List<SysPushExtra> data;
	/**
	 * Created with no looper argument, so it is bound to the thread that builds the activity;
	 * posted runnables and messages run there in order.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Message 1 is sent only after data has been reassigned, so the adapter receives
				// the queried list rather than the empty one made in initView.
				adapter.updateViews(data);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void updateViews(Object result) {

	}

	@Override
	protected void initView() {
		// Must run before listview is used; until injection the field is null and setAdapter would
		// throw.
		ViewUtils.inject(this);
		data = new ArrayList<SysPushExtra>();
		adapter = new SysAdapter(this, data);
		listview.setAdapter(adapter);
		initSwipe();
		getPushMsgList();

	}
	
	public void getPushMsgList(){
		handler.post(new Runnable() {
			@Override
			public void run() {
				SysPushExtraDao dao = new SysPushExtraDao(getApplicationContext());
				// This replaces the list the adapter was built with; until message 1 is handled,
				// the adapter still shows the old empty list.
				data = dao.queryPushExtraList();
				handler.sendEmptyMessage(1);
			}
		});
	}
	
	public void initSwipe(){
		// 设置每个滑动菜单
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem
						.setBackground(getResources().getDrawable(R.color.red));
				deleteItem.setWidth(UnitTransformUtil.dip2px(SysActivity.this, 70));
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(17);
				deleteItem.setTitleColor(getResources().getColor(R.color.white));
				menu.addMenuItem(deleteItem);
			}
		};
		listview.setMenuCreator(creator);

		listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				SysPushExtraDao dao = new SysPushExtraDao(getApplicationContext());
				// The database row is deleted by the item's id before the item is removed from the
				// shared list; position indexes that same list, so the list entry and the database
				// row stay in step.
				dao.delete(data.get(position).get_id());
				data.remove(position);
				adapter.notifyDataSetChanged();
			}
		});

		listview.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
			@Override
			public void onSwipeStart(int position) {
			}

			@Override
			public void onSwipeEnd(int position) {
			}
		});
	}

	@Override
	public void updateViewsFromAgreement(int agreement, Object result) {
		
	}
	
	
	/**
	 * The title's left button only closes the screen; no result is returned.
	 */
	@OnClick({ R.id.title_left})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
	
		}
	}

}
