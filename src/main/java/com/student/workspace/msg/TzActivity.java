/*
 * Lists notification messages (PushExtra) with a read state and supports swipe delete, tap to
 * open, and marking every message read. Loading works as in the system list: a runnable posted to
 * the handler replaces data with the DAO query and sends message 1, which passes the list to the
 * adapter. Whenever an unread message is deleted or opened, HomeActivity.handler gets MSG_NOTICE
 * with arg1 set to -1. Marking all as read sends it CLEAR_NOTICE instead. Leaving the screen
 * through back() queries the DAO for the unread count and returns it as the activity result.
 */
package com.student.workspace.msg;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.student.base.activity.BaseActivity;
import com.student.base.util.MyToast;
import com.student.base.util.UnitTransformUtil;
import com.student.base.view.swipeview.SwipeMenu;
import com.student.base.view.swipeview.SwipeMenuCreator;
import com.student.base.view.swipeview.SwipeMenuItem;
import com.student.base.view.swipeview.SwipeMenuListView;
import com.student.workspace.base.bean.PushExtra;
import com.student.workspace.dao.PushExtraDao;
import com.student.workspace.home.GetGoldActivity;
import com.student.workspace.main.HomeActivity;
import com.student.workspace.mine.MyQuestionActvity;
import com.zalvolin.student.R;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.tz_view)
@SuppressLint("HandlerLeak")
public class TzActivity extends BaseActivity {
	@ViewInject(R.id.swipelistview)
	SwipeMenuListView listview;
	/**
	 * Message 1 only redraws after a load. Message 2 comes at the end of mark-all-read and also
	 * shows a toast confirming the marking.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				adapter.updateViews(data);
				break;
			case 2:
				adapter.updateViews(data);
				MyToast.showMessage(TzActivity.this, "标记成功");
				break;
			default:
				break;
			}
		}
	};

	TzAdapter adapter;
	List<PushExtra> data;

	@Override
	public void updateViewsFromAgreement(int agreement, Object result) {
		
	}

	@Override
	public void updateViews(Object result) {
		
	}
	
	@Override
	protected void initView() {
		ViewUtils.inject(this);
		data = new ArrayList<PushExtra>();
		adapter = new TzAdapter(this, data);
		listview.setAdapter(adapter);
		initSwipe();
		getPushMsgList();
		
	}
	
	public void getPushMsgList(){
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				PushExtraDao dao = new PushExtraDao(getApplicationContext());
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
				deleteItem.setWidth(UnitTransformUtil.dip2px(TzActivity.this, 70));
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
				PushExtraDao dao = new PushExtraDao(getApplicationContext());
				// The read check reads data.get(position) after the database delete but before
				// data.remove. Removing first would make the check look at the next message.
				dao.delete(data.get(position).get_id());
				if(data.get(position).getIsRead() == 0){
					Message msg = Message.obtain();
					// arg1 of -1 tells HomeActivity's handler that one unread message is gone.
					// Deleting a message that was already read sends nothing.
					msg.what = HomeActivity.MSG_NOTICE;
					msg.arg1 = -1;
					HomeActivity.handler.sendMessage(msg);
				}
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
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				PushExtraDao dao = new PushExtraDao(getApplicationContext());
				int isRead = data.get(arg2).getIsRead();
				// Only an unread message is set to 1, written back, redrawn and reported to
				// HomeActivity. Tapping a read message goes straight to navigation.
				if (isRead == 0) {// 没有读
					data.get(arg2).setIsRead(1);
					dao.update(data.get(arg2));
					adapter.updateViews(data);
					Message msg = Message.obtain();
					msg.what = HomeActivity.MSG_NOTICE;
					msg.arg1 = -1;
					HomeActivity.handler.sendMessage(msg);
				}
				// Re-reads the row at the tapped index from the database, so the target relies on
				// the query order matching the displayed list.
				PushExtra item = dao.queryPushExtraList().get(arg2);
				// A trade type of "5" opens GetGoldActivity and any other value opens
				// MyQuestionActvity. The item is not passed to either screen.
				if(item.getTradetype().equals("5")){
					Intent i = new Intent(TzActivity.this,GetGoldActivity.class);
					startActivity(i);
				}else{
					Intent i = new Intent(TzActivity.this,MyQuestionActvity.class);
					startActivity(i);
				}
			}
		});
	}
	
	
	@OnClick({ R.id.title_left, R.id.title_right})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			back();
			break;
		case R.id.title_right:
			// Posted to the handler so the loop, the writes and the two messages run in order on
			// the handler's thread. Only messages still at 0 are updated in the database. The
			// redraw and toast come after HomeActivity has been sent CLEAR_NOTICE.
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					for(int i = 0; i < data.size() ;i++){
						if(data.get(i).getIsRead() == 0){
							data.get(i).setIsRead(1);
							PushExtraDao dao = new PushExtraDao(getApplicationContext());
							dao.update(data.get(i));
						}
					}
					Message msg = Message.obtain();
					msg.what = HomeActivity.CLEAR_NOTICE;
					HomeActivity.handler.sendMessage(msg);
					handler.sendEmptyMessage(2);
				}
			});
	
			break;
		}
	}
	
	/**
	 * The count comes from the database, not the in-memory list. With 3 unread messages, opening
	 * one and then leaving returns num = 2 under result code 1.
	 */
	public void back(){
		PushExtraDao dao = new PushExtraDao(getApplicationContext());
		Intent result = new Intent();
		result.putExtra("num", dao.getUnReadSize());
		setResult(1, result);
		finish();
	}
	
	/**
	 * Routes the system back key through back(), so it returns the unread count the same way the
	 * title button does.
	 */
	@Override
	public void onBackPressed() {
		back();
	}

}
