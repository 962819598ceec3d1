/*
 * Builds the message list: three fixed rows for notifications, system messages and customer
 * service, followed by one row per teacher chat, newest first. loadData reads the local
 * notification stores and the chat SDK's conversations into data, which the inner adapter renders.
 * A static handler lets other code ask the visible instance to reload everything or to refresh
 * only the service row. The instance registers itself in current when its view is created and
 * clears it when the view is destroyed.
 */
package com.student.workspace.msg;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.student.base.fragment.BaseFragment;
import com.student.base.json.JSONComplie;
import com.student.base.util.ImageUtils;
import com.student.base.util.SmileUtils;
import com.student.base.util.ViewHolder;
import com.student.workspace.base.bean.PushExtra;
import com.student.workspace.base.bean.SysPushExtra;
import com.student.workspace.dao.PushExtraDao;
import com.student.workspace.dao.SysPushExtraDao;
import com.student.workspace.publicview.KfViewActivity;
import com.student.workspace.publicview.PublicViewActivity;
import com.zalvolin.student.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 消息：通知、系统消息、客服，以及和老师的聊天
 */
public class MsgFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * Row types double as list positions: loadData adds the three fixed rows in this order, so
	 * TYPE_KF is also the index markKf reads and TYPE_TZ the index onActivityResult updates.
	 */
	private static final int TYPE_TZ = 0;
	private static final int TYPE_SYS = 1;
	private static final int TYPE_KF = 2;
	private static final int TYPE_TEACHER = 3;

	// 当前显示的消息界面，界面销毁后为 null
	private static MsgFragment current;

	/**
	 * 100：重新加载数据；199：客服有新消息。类加载时就创建，界面未显示时只忽略消息
	 */
	@SuppressLint("HandlerLeak")
	public static Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages that arrive while no view exists are dropped, not queued.
			if (current == null) {
				return;
			}
			switch (msg.what) {
			// 100 rebuilds every row; 199 refreshes only the customer service row.
			case 100:
				current.loadData();
				break;
			case 199:
				current.markKf();
				break;
			}
		}
	};

	private View rootView;
	private ListView listView;
	private MsgAdapter adapter;
	private List<MsgItem> data = new ArrayList<MsgItem>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is inflated once and kept when the view is recreated; detaching it from
		// any earlier parent lets it be returned again without already having a parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_msg, null);
			((TextView) rootView.findViewById(R.id.title_include)).setText("消息");
			listView = (ListView) rootView.findViewById(R.id.msg_list);
			adapter = new MsgAdapter();
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		// Registering here and reloading means each return to this screen shows fresh counts.
		current = this;
		loadData();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		if (current == this) {
			current = null;
		}
		super.onDestroyView();
	}

	/**
	 * 读取通知、系统消息和聊天会话
	 */
	public void loadData() {
		// A new list replaces the old one; the adapter reads the data field on every call, so it
		// sees the new list once notified.
		data = new ArrayList<MsgItem>();

		PushExtraDao tzDao = new PushExtraDao(getActivity());
		List<PushExtra> tzList = tzDao.queryPushExtraList();
		MsgItem tz = new MsgItem(TYPE_TZ, "通知", "暂无通知");
		tz.iconRes = R.drawable.tz_msg;
		// The unread count comes from the notification store whether or not any notification
		// exists.
		tz.num = tzDao.getUnReadSize();
		// The first entry of the query is the one whose content and time fill the row.
		if (tzList.size() > 0) {
			tz.content = tzList.get(0).getContent();
			tz.time = tzList.get(0).getTradedate();
		}
		data.add(tz);

		List<SysPushExtra> sysList = new SysPushExtraDao(getActivity()).queryPushExtraList();
		MsgItem sys = new MsgItem(TYPE_SYS, "系统消息", "暂无系统消息");
		sys.iconRes = R.drawable.xtxx;
		if (sysList.size() > 0) {
			sys.content = sysList.get(0).getContent();
			sys.time = sysList.get(0).getTradedate();
		}
		data.add(sys);

		MsgItem kf = new MsgItem(TYPE_KF, "客服", "有问题请联系客服");
		kf.iconRes = R.drawable.kf;
		// The conversation with user "admin" is the service chat; its unread count and last
		// message fill the row.
		EMConversation kfConversation = EMChatManager.getInstance().getConversation("admin");
		kf.num = kfConversation.getUnreadMsgCount();
		if (kfConversation.getLastMessage() != null) {
			setLastMessage(kf, kfConversation.getLastMessage());
		}
		data.add(kf);

		// 老师会话，最新的在前
		List<MsgItem> teachers = new ArrayList<MsgItem>();
		Map<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
		for (EMConversation c : conversations.values()) {
			String userName = c.getUserName();
			EMMessage last = c.getLastMessage();
			// Only conversations whose user name starts with "teacher" and that have a last
			// message become rows; for example "teacher42" gives the id "42".
			if (!userName.startsWith("teacher") || last == null) {
				continue;
			}
			MsgItem item = new MsgItem(TYPE_TEACHER, "", "");
			item.id = userName.substring("teacher".length());
			item.num = c.getUnreadMsgCount();
			// 收到的消息带老师的昵称和头像，自己发的消息带对方的
			if (last.getFrom().equals(userName)) {
				item.name = last.getStringAttribute("nickname", "");
				item.icon = last.getStringAttribute("teacherIcon", "");
			} else {
				item.name = last.getStringAttribute("toName", "");
				item.icon = last.getStringAttribute("toIcon", "");
			}
			setLastMessage(item, last);
			teachers.add(item);
		}
		Collections.sort(teachers, new Comparator<MsgItem>() {
			@Override
			public int compare(MsgItem lhs, MsgItem rhs) {
				// Compares the right item with the left on msgTime, giving descending order so the
				// latest chat comes first.
				return Long.valueOf(rhs.msgTime).compareTo(lhs.msgTime);
			}
		});
		data.addAll(teachers);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 客服有新消息
	 */
	public void markKf() {
		EMConversation c = EMChatManager.getInstance().getConversation("admin");
		// Precondition: loadData has run, so index TYPE_KF (2) holds the service row.
		MsgItem kf = data.get(TYPE_KF);
		kf.num = c.getUnreadMsgCount();
		if (c.getLastMessage() != null) {
			setLastMessage(kf, c.getLastMessage());
		}
		adapter.notifyDataSetChanged();
	}

	private void setLastMessage(MsgItem item, EMMessage last) {
		item.msgTime = last.getMsgTime();
		// The time text is year-month-day hour:minute in the CHINA locale.
		item.time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(last.getMsgTime()));
		if (last.getType() == EMMessage.Type.IMAGE) {
			item.content = "[图片]";
		} else if (last.getType() == EMMessage.Type.VOICE) {
			item.content = "[语音]";
		} else {
			// Any type other than image or voice is treated as text, and the body is cast
			// accordingly.
			String msg = ((TextMessageBody) last.getBody()).getMessage();
			Map<String, Object> map = JSONComplie.jsonToMap(msg);
			// Text may be a JSON object: its content field is shown if present, otherwise the raw
			// text.
			item.content = map == null || map.get("content") == null ? msg : map.get("content").toString();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MsgItem item = data.get(position);
		Intent intent;
		switch (item.type) {
		case TYPE_TZ:
			// Request code 1 lets onActivityResult take back the unread count.
			startActivityForResult(new Intent(getActivity(), TzActivity.class), 1);
			break;
		case TYPE_SYS:
			startActivity(new Intent(getActivity(), SysActivity.class));
			break;
		case TYPE_KF:
			intent = new Intent(getActivity(), KfViewActivity.class);
			intent.putExtra("title", "客服");
			startActivity(intent);
			break;
		// Any other type is a teacher row, carrying the id, name and icon taken from its
		// conversation.
		default:
			intent = new Intent(getActivity(), PublicViewActivity.class);
			intent.putExtra("title", "与" + item.name + "老师聊天");
			intent.putExtra("nickname", item.name);
			intent.putExtra("icon", item.icon);
			intent.putExtra("id", item.id);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// 通知界面返回未读数
		if (requestCode == 1 && intent != null && data.size() > TYPE_TZ) {
			// A missing num extra sets the count to 0.
			data.get(TYPE_TZ).num = intent.getIntExtra("num", 0);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Row model. Fields not set for a row keep Java defaults, and time starts as empty text so
	 * fixed rows without messages show no time.
	 */
	static class MsgItem {
		int type;
		String name;
		String content;
		String time = "";
		/**
		 * Raw message time in milliseconds, used only to sort teacher rows.
		 */
		long msgTime;
		int num;
		int iconRes;
		String icon;
		String id;

		MsgItem(int type, String name, String content) {
			this.type = type;
			this.name = name;
			this.content = content;
		}
	}

	class MsgAdapter extends BaseAdapter {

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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused as is; only a null convertView inflates a new one.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.msg_item, null);
			}
			MsgItem item = data.get(position);
			ImageView icon = ViewHolder.get(convertView, R.id.msg_icon);
			TextView name = ViewHolder.get(convertView, R.id.msg_name);
			TextView content = ViewHolder.get(convertView, R.id.msg_content);
			TextView time = ViewHolder.get(convertView, R.id.msg_time);
			TextView num = ViewHolder.get(convertView, R.id.msg_num);
			name.setText(item.name);
			// Null content becomes empty text before emoticon conversion.
			content.setText(SmileUtils.getSmiledText(getActivity(), item.content == null ? "" : item.content));
			time.setText(item.time == null ? "" : item.time);
			if (item.num > 0) {
				// Counts above 99 are capped, so 150 unread shows as 99.
				num.setText(item.num > 99 ? "99" : item.num + "");
				num.setVisibility(View.VISIBLE);
			} else {
				num.setVisibility(View.GONE);
			}
			if (item.type == TYPE_TEACHER) {
				String url = item.icon;
				// An icon without "http" is treated as a file name and prefixed with the upload
				// images base address; a null icon is passed on unchanged.
				if (url != null && !url.contains("http")) {
					url = "http://files.example/upload/images/" + url;
				}
				ImageLoader.getInstance().displayImage(url, icon, ImageUtils.getImagetxTeacherOption());
			} else {
				// Fixed rows use their drawable resource instead of a downloaded image.
				icon.setImageResource(item.iconRes);
			}
			return convertView;
		}
	}

}
