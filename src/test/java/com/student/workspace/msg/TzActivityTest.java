/*
 * Covers the notification and system-message screens reached from the messages tab. The tests
 * check listing, opening a notification by its type, read state feeding the home badge,
 * swipe-delete, mark-all-read and the result handed back on leaving. openEntry taps a tab entry
 * and launches the intent that tap started. Pushes come through the shared helper, while one
 * record is inserted straight into the store to show that another user's notification is neither
 * listed nor counted.
 */
package com.student.workspace.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.student.workspace.base.bean.PushExtra;
import com.student.workspace.dao.PushExtraDao;
import com.student.workspace.dao.SysPushExtraDao;
import com.student.workspace.home.GetGoldActivity;
import com.student.workspace.main.HomeActivity;
import com.student.workspace.mine.MyQuestionActvity;
import com.zalvolin.student.R;

import org.junit.Test;

public class TzActivityTest extends MsgTestBase {

	/** Opens an entry of the messages tab as a user taps it. */
	private static <T extends android.app.Activity> T openEntry(HomeActivity home, int position) {
		ListView list = openTab(home);
		list.performItemClick(null, position, position);
		return launch(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void notificationsOpenByTypeAndDelete() {
		HomeActivity home = login();
		PushExtra other = new PushExtra();
		other.setTelephone("13900000000");
		other.setContent("别人的通知");
		// This record belongs to another telephone number: four are stored, but three are shown,
		// and the badge counts only this user's 3.
		new PushExtraDao(context()).insert(other);
		push("1", "金币已到账", "{\"tradetype\":\"5\",\"nickname\":\"系统\",\"tradedate\":\"2024-05-01 10:00\"}");
		push("2", "王老师回答了你的问题", "{\"tradetype\":\"1\",\"nickname\":\"王老师\",\"questionId\":\"9\"}");
		push("3", "李老师回答了你的问题", "{\"tradetype\":\"2\",\"nickname\":\"李老师\"}");
		assertEquals("3", badge());
		TzActivity tz = openEntry(home, 0);
		ListView list = (ListView) tz.findViewById(R.id.swipelistview);
		waitUntil(() -> list.getCount() == 3);
		// Newest first: the third push is row 0 and the first push is row 2.
		assertTrue(row(list, 0), row(list, 0).contains("李老师") && row(list, 0).contains("李老师回答了你的问题"));
		assertTrue(row(list, 2), row(list, 2).contains("金币已到账") && row(list, 2).contains("2024-05-01 10:00"));

		list.performItemClick(null, 2, 2);
		// tradetype 5 opens GetGoldActivity and tradetype 1 opens MyQuestionActvity; each first
		// tap marks its row read, leaving 3 − 2 = 1 unread.
		assertEquals(GetGoldActivity.class.getName(), shadowOf(tz).getNextStartedActivity().getComponent().getClassName());
		list.performItemClick(null, 1, 1);
		assertEquals(MyQuestionActvity.class.getName(), shadowOf(tz).getNextStartedActivity().getComponent().getClassName());
		// 已读的再点一次不再减角标
		list.performItemClick(null, 1, 1);
		assertEquals(1, new PushExtraDao(context()).getUnReadSize());
		assertEquals("1", badge());

		// Deleting the last unread row leaves 0 unread, so the badge is hidden and reads "".
		swipeDelete(list, 0);
		assertEquals(2, list.getCount());
		assertEquals(2, new PushExtraDao(context()).queryPushExtraList().size());
		assertEquals("", badge());
		swipeDelete(list, 0);
		assertTrue(row(list, 0), list.getCount() == 1 && row(list, 0).contains("金币已到账"));
		tz.onBackPressed();
		Intent result = shadowOf(tz).getResultIntent();
		// Back returns result code 1 with a "num" extra equal to the unread count left, which is 0
		// here as in markAllRead.
		assertEquals(1, shadowOf(tz).getResultCode());
		assertEquals(0, result.getIntExtra("num", -1));
	}

	@Test
	public void markAllRead() {
		HomeActivity home = login();
		push("1", "王老师回答了你的问题", "{\"tradetype\":\"1\"}");
		push("2", "李老师回答了你的问题", "{\"tradetype\":\"1\"}");
		TzActivity tz = openEntry(home, 0);
		// title_right marks every notification read; title_left then returns the same result and
		// finishes.
		tz.findViewById(R.id.title_right).performClick();
		waitUntil(() -> "标记成功".equals(latestToast()));
		assertEquals(0, new PushExtraDao(context()).getUnReadSize());
		assertEquals("", badge());
		tz.findViewById(R.id.title_left).performClick();
		assertEquals(0, shadowOf(tz).getResultIntent().getIntExtra("num", -1));
		assertTrue(tz.isFinishing());
	}

	@Test
	public void systemMessagesListAndDelete() {
		HomeActivity home = login();
		push("1", "系统维护通知", "{\"tradedate\":\"2024-05-02 08:00\"}");
		push("2", "新版本上线", "{}");
		// System messages are listed newest first too; a push with empty extra JSON is still
		// listed, and swipe-delete removes the entry from the store as well.
		SysActivity sys = openEntry(home, 1);
		ListView list = (ListView) sys.findViewById(R.id.swipelistview);
		waitUntil(() -> list.getCount() == 2);
		assertTrue(row(list, 0), row(list, 0).contains("新版本上线"));
		assertTrue(row(list, 1), row(list, 1).contains("系统维护通知") && row(list, 1).contains("2024-05-02 08:00"));
		swipeDelete(list, 0);
		assertEquals(1, list.getCount());
		assertEquals("系统维护通知", new SysPushExtraDao(context()).queryPushExtraList().get(0).getContent());
		assertEquals(1, new SysPushExtraDao(context()).queryPushExtraList().size());
	}
}
