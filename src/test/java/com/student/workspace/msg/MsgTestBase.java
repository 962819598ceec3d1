package com.student.workspace.msg;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.student.AppTestBase;
import com.student.workspace.main.HomeActivity;
import com.zalvolin.student.R;

/** What the messages tests share: push delivery, chat delivery, the tab, a swipe. */
abstract class MsgTestBase extends AppTestBase {

	/** The push service's broadcast of a custom message to the app's receiver. */
	static void push(String id, String content, String extraJson) {
		Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
		intent.addCategory("com.zalvolin.student");
		intent.setPackage("com.zalvolin.student");
		intent.putExtra(JPushInterface.EXTRA_MSG_ID, id);
		intent.putExtra(JPushInterface.EXTRA_MESSAGE, content);
		intent.putExtra(JPushInterface.EXTRA_EXTRA, extraJson);
		context().sendBroadcast(intent);
		waitUntil(() -> true);
	}

	/** A text message from a peer reaching the logged-in student through the chat server. */
	static EMMessage receive(String from, String nickname, String text) {
		EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		m.setFrom(from);
		m.setAttribute("nickname", nickname);
		m.setAttribute("teacherIcon", "t.png");
		m.addBody(new TextMessageBody("{\"content\":\"" + text + "\"}"));
		EMChatManager.getInstance().receiveMessage(m);
		waitUntil(() -> true);
		return m;
	}

	static ListView openTab(HomeActivity home) {
		// the host's tab indicators are not clickable under Robolectric: the tap selects the tab
		((FragmentTabHost) home.findViewById(R.id.tabhost)).setCurrentTab(2);
		waitUntil(() -> home.findViewById(R.id.msg_list) != null);
		return (ListView) home.findViewById(R.id.msg_list);
	}

	/** The shown text of the list's row at a position. */
	static String row(ListView list, int position) {
		waitUntil(() -> list.getCount() > position);
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition())
			list.setSelection(position);
		waitUntil(() -> list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition());
		return texts(list.getChildAt(position - list.getFirstVisiblePosition()));
	}

	/** Swipes a row to the left and taps the revealed 删除. */
	static void swipeDelete(ListView list, int position) {
		waitUntil(() -> list.getChildCount() > position);
		View row = list.getChildAt(position);
		float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() * 0.9f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x - 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x - 100, y, 0));
		find(row, "删除").performClick();
		waitUntil(() -> true);
	}

	static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	static String badge() {
		waitUntil(() -> true);
		return HomeActivity.notice.getVisibility() == View.VISIBLE ? HomeActivity.notice.getText().toString() : "";
	}
}
