/*
 * Main screen hosting four tabs, with an unread badge on the third tab and sign-in to the push and
 * chat services. initView builds the tabs, starts or resumes the push service, and sets the push
 * alias to the stored phone. It then logs in to the chat server as "student"+phone with password
 * "kdy"+phone. If that first login fails, registerHX asks the backend to create the chat account;
 * on success, updateViews logs in once more with isFirst false, so a second failure does not
 * register again. The badge state lives in the static fields notice, msgNum and allmsg, which only
 * the static handler updates.
 */
package com.student.workspace.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.student.base.activity.BaseFragmentActivity;
import com.student.base.http.HttpAsyncTask;
import com.student.base.json.ObjectResponse;
import com.student.base.push.ExampleUtil;
import com.student.base.url.PostUrl;
import com.student.base.util.HXNotifier;
import com.student.base.util.MyToast;
import com.student.base.util.SharedUtil;
import com.student.workspace.dao.PushExtraDao;
import com.student.workspace.home.HomeFragment;
import com.student.workspace.mine.MineFragment;
import com.student.workspace.msg.MsgFragment;
import com.student.workspace.teacher.TeacherFragment;
import com.zalvolin.student.R;

import java.util.HashMap;
import java.util.Set;

/**
 * 主页面
 *
 */
@ContentView(R.layout.home_view)
public class HomeActivity extends BaseFragmentActivity implements EMEventListener {

	// 按钮上面的通知
	public static TextView notice;

	/**
	 * msgNum is the unread push-notice share of the badge, first read from PushExtraDao. allmsg is
	 * the number shown, made of chat unread count plus msgNum.
	 */
	public static int msgNum = 0;
	public static int allmsg = 0;

	/**
	 * Message codes read by the static handler; MSG_NOTICE and CLEAR_NOTICE are public, and
	 * LT_NOTICE is sent only from this class.
	 */
	public static final int MSG_NOTICE = 100;
	public static final int CLEAR_NOTICE = 101;
	private static final int LT_NOTICE = 102;

	// 主界面氛围4个Fragment
	@ViewInject(R.id.tabhost)
	private FragmentTabHost mTabHost;

	private LayoutInflater layoutInflater;

	private String phone;

	// 按钮名称
	private String mTextviewArray[] = { "首页", "名师", "消息", "我的" };

	// 4个按钮对应的Fragment
	private Class fragmentArray[] = { HomeFragment.class,
			TeacherFragment.class, MsgFragment.class, MineFragment.class };

	// 按钮图标
	private int mImageViewArray[] = { R.drawable.tab_home_btn,
			R.drawable.tab_teach_btn, R.drawable.tab_msg_btn,
			R.drawable.tab_mine_btn };

	private Dialog dialog;
	private static final int MSG_SET_ALIAS = 1001;

	HXNotifier notify;

	/**
	 * Runs alias setting on the main thread, both for the first call from initView and for delayed
	 * retries from mAliasCallback.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj, null, mAliasCallback);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		notify = new HXNotifier();
		notify.init(this);
	}

	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			// On result code 6002, and only while a network is connected, the same alias is
			// retried after 60 000 ms; every other code is ignored.
			case 6002:
				// 网络可用时一分钟后重新设置别名
				if (ExampleUtil.isConnected(getApplicationContext())) {
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(MSG_SET_ALIAS, alias),
							1000 * 60);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 給Tab按钮设置图标和文字
	 */
	private View getTabItemView(int index) {
		View view = layoutInflater.inflate(R.layout.tab_item_view, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		imageView.setImageResource(mImageViewArray[index]);
		TextView textView = (TextView) view.findViewById(R.id.textview);
		textView.setText(mTextviewArray[index]);
		// Only the tab at index 2 gets the badge view. Its count is capped at display, so 150
		// shows "99". A zero count leaves the badge as the layout defines it.
		if (index == 2) {
			notice = (TextView) view.findViewById(R.id.notice);
			PushExtraDao dao = new PushExtraDao(this);
			msgNum = dao.getUnReadSize();
			// Added rather than assigned, and allmsg is static, so any value left in it earlier in
			// the process stays in the total.
			allmsg += msgNum;
			if (allmsg > 0 && allmsg <= 99) {
				notice.setText(allmsg + "");
				notice.setVisibility(View.VISIBLE);
			} else if (allmsg > 99) {
				notice.setText("99");
				notice.setVisibility(View.VISIBLE);
			}
		}
		return view;
	}

	@Override
	public void updateViewsFromAgreement(int agreement, Object result) {
	}

	@Override
	public void updateViews(Object result) {
		if (result == null) {
			MyToast.showMessage(HomeActivity.this, R.string.net_error);
		} else {
			ObjectResponse response = (ObjectResponse) result;
			if (response.isFlag()) {
				// 服务器注册环信成功，需要重新登录一次
				Log.d("main", "注册成功，正在重新登录！");
				// isFirst is false here, so if this login also fails, onError does not call
				// registerHX again.
				loginHX("student" + phone, "kdy" + phone, false);
			} else {
				MyToast.showMessage(HomeActivity.this, "聊天服务器异常，请联系管理员！");
			}
		}
	}

	@Override
	protected void initView() {
		ViewUtils.inject(this);
		phone = SharedUtil.getString(this, "telephone", "");
		layoutInflater = LayoutInflater.from(this);
		// 实例化Tabhost组件
		mTabHost.setup(this, getSupportFragmentManager(), R.id.page_frame);
		int count = fragmentArray.length;
		for (int i = 0; i < count; i++) {
			// 新建切换选项
			TabHost.TabSpec spec = mTabHost.newTabSpec(mTextviewArray[i])
					.setIndicator(getTabItemView(i));
			mTabHost.addTab(spec, fragmentArray[i], null);
		}
		mTabHost.getTabWidget().setDividerDrawable(null);
		// 极光推送
		if (JPushInterface.isPushStopped(getApplicationContext())) {
			JPushInterface.resumePush(getApplicationContext());
		} else {
			JPushInterface.init(getApplicationContext());
		}
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, phone));
		loginHX("student" + phone, "kdy" + phone, true);
	}


	/**
	 * Static handler that keeps the badge in step on the main thread. It ignores every message
	 * while notice is null, which is before the tab is built or after onDestroy clears it.
	 */
	public static Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			if (notice != null) {
				switch (msg.what) {
				// Replaces the old push share with msgNum + arg1. Example: allmsg 5, msgNum 2,
				// arg1 3 gives allmsg 3, then msgNum 5, then allmsg 8.
				case MSG_NOTICE:
					// allmsg-msgNum
					allmsg -= msgNum;
					// 原来的消息数量减掉这次进入界面的数量，剩下的是还有的新消息
					// msgNum+new
					msgNum += msg.arg1;
					// 进入界面的消息全部读完，加上还有未读的消息等于总消息数
					allmsg += msgNum;
					if (allmsg > 0) {
						if (allmsg > 99) {
							notice.setText("99");
							notice.setVisibility(View.VISIBLE);
						} else {
							notice.setText(allmsg + "");
							notice.setVisibility(View.VISIBLE);
						}
					} else {
						// Clamps a total that fell to zero or below back to 0 and hides the badge.
						allmsg = 0;
						notice.setVisibility(View.GONE);
					}
					break;
				// Removes the push share entirely; with allmsg 8 and msgNum 5 the badge becomes 3.
				case CLEAR_NOTICE:
					// allmsg-msgNum
					allmsg -= msgNum;
					msgNum = 0;
					if (allmsg > 0) {
						if (allmsg > 99) {
							notice.setText("99");
							notice.setVisibility(View.VISIBLE);
						} else {
							notice.setText(allmsg + "");
							notice.setVisibility(View.VISIBLE);
						}
					} else {
						allmsg = 0;
						notice.setVisibility(View.GONE);
					}
					break;
				// Recomputes the total from the chat unread count plus msgNum; arg1 is not read in
				// this case.
				case LT_NOTICE:
					allmsg = EMChatManager.getInstance().getUnreadMsgsCount();
					allmsg += msgNum;
					if (allmsg > 0) {
						if (allmsg > 99) {
							notice.setText("99");
							notice.setVisibility(View.VISIBLE);
						} else {
							notice.setText(allmsg + "");
							notice.setVisibility(View.VISIBLE);
						}
					} else {
						allmsg = 0;
						notice.setVisibility(View.GONE);
					}
					// 消息界面重新加载数据
					MsgFragment.handler.sendEmptyMessage(100);
					break;
				}
			}
		};
	};


	/**
	 * 登录环信聊天服务器
	 */
	private void loginHX(String username, String pwd, final boolean isFirst) {
		// The SDK callbacks are not assumed to run on the UI thread, so onSuccess hops there via
		// runOnUiThread before loading conversations and updating the badge. It registers this
		// activity for new-message events only after a successful login.
		EMChatManager.getInstance().login(username, pwd, new EMCallBack() {

			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						EMChatManager.getInstance().loadAllConversations();
						Log.d("main", "登陆聊天服务器成功！");
						Message msg = Message.obtain();
						msg.what = LT_NOTICE;
						msg.arg1 = EMChatManager.getInstance()
								.getUnreadMsgsCount();
						handler.sendMessage(msg);
						EMChatManager.getInstance().registerEventListener(
								HomeActivity.this,
								new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage });
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
				Log.d("main", "登陆聊天服务器失败！正在尝试通过服务器注册环信账号！");
				if (isFirst) {
					registerHX();
				}
			}
		});
	}

	/**
	 * The task is built without a request id, and updateViews is the override here that reads an
	 * ObjectResponse and retries the login.
	 */
	public void registerHX() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("username", phone);
		map.put("client_type", "student");
		HttpAsyncTask hxTask = new HttpAsyncTask(HomeActivity.this,
				ObjectResponse.class, this);
		hxTask.setSingleTaskAndShowProgressDialog(false);
		hxTask.send(PostUrl.getUrl("http://service.example", "/api/hx/registerHx.do"),
				map);
	}

	@Override
	protected void onResume() {
		// Refreshes the badge from the chat unread count each time the screen returns to the
		// foreground.
		JPushInterface.onResume(this);
		Message msg = Message.obtain();
		msg.what = LT_NOTICE;
		msg.arg1 = 1;
		handler.sendMessage(msg);
		super.onResume();
	}

	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		switch (event.getEvent()) {
		case EventNewMessage: // 接收新消息
		{
			// 在主页通知
			EMMessage message = (EMMessage) event.getData();
			// Messages from "admin" skip the badge and make MsgFragment handle code 199. All other
			// messages refresh the badge. Both kinds raise a notification.
			if (message.getFrom().equals("admin")) {
				notify.onNewMsg(message);
				MsgFragment.handler.sendEmptyMessage(199);
			} else {
				Message msg = Message.obtain();
				msg.what = LT_NOTICE;
				msg.arg1 = 1;
				handler.sendMessage(msg);
				notify.onNewMsg(message);
			}
		}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		showDialog("系统提示", "是否退出？");
	}

	/**
	 * Cancels any earlier dialog so only one is shown. "Exit" logs out of chat and finishes the
	 * activity, while the other button opens the home screen and leaves this activity running.
	 */
	protected void showDialog(String title, String message) {
		if (dialog != null)
			dialog.cancel();
		AlertDialog.Builder dia = new AlertDialog.Builder(HomeActivity.this);
		dia.setTitle(title);
		dia.setMessage(message);
		dia.setPositiveButton("退出", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				EMChatManager.getInstance().logout();
				HomeActivity.this.finish();
			}
		});
		dia.setNegativeButton("后台运行", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				startActivity(intent);
			}
		});
		dialog = dia.show();
	}

	@Override
	protected void onDestroy() {
		EMChatManager.getInstance().unregisterEventListener(this);
		// Clears the static badge view only if it belongs to this instance, so a newer
		// HomeActivity keeps its badge; after clearing, the static handler ignores messages.
		if (notice != null && notice.getContext() == this)
			notice = null;
		EMChatManager.getInstance().logout();
		super.onDestroy();
	}
}
