/*
 * Checks the home screen's messages tab: the list it builds from stored pushes and chat
 * conversations, the screen each row opens, and how rows, the home badge and system notifications
 * follow new pushes and chat messages. The layout asserted is fixed: row 0 holds notifications,
 * row 1 system messages, row 2 customer service, then one row per teacher conversation. Data comes
 * through the shared push and receive helpers, either before the tab opens or while it shows.
 */
package com.student.workspace.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.student.workspace.main.HomeActivity;
import com.student.workspace.publicview.KfViewActivity;
import com.student.workspace.publicview.PublicViewActivity;

import org.junit.Test;

public class MsgFragmentTest extends MsgTestBase {

	@Test
	public void tabListsEntriesAndOpensThem() throws InterruptedException {
		HomeActivity home = login();
		// A push whose extra has a tradetype becomes a notification (row 0); one without a
		// tradetype becomes a system message (row 1).
		push("1", "老师回答了你的问题", "{\"tradetype\":\"1\",\"tradedate\":\"2024-05-01 10:00\",\"nickname\":\"王老师\"}");
		push("2", "系统维护通知", "{\"tradedate\":\"2024-05-02 08:00\"}");
		receive("teacher7", "张三", "你好");
		// Keeps the received and the sent message apart in time, so the two teacher rows sort in a
		// fixed order: the later conversation is row 3, the earlier one row 4.
		Thread.sleep(5);
		// 自己发给老师的消息带对方的名字和头像
		EMMessage own = EMMessage.createSendMessage(EMMessage.Type.TXT);
		// A sent message's row is titled from its toName attribute and shows the content field of
		// its JSON body.
		own.setAttribute("toName", "李四");
		own.setAttribute("toIcon", "l.png");
		own.addBody(new TextMessageBody("{\"content\":\"老师好\"}"));
		own.setReceipt("teacher8");
		EMChatManager.getInstance().sendMessage(own, null);
		ListView list = openTab(home);
		// Three fixed rows plus one per conversation: 3 + 2 = 5.
		assertEquals(5, list.getCount());
		String tz = row(list, 0);
		// A row's text ends with its unread count, here 1 for the single unread notification.
		assertTrue(tz, tz.contains("通知") && tz.contains("老师回答了你的问题") && tz.contains("2024-05-01 10:00\n") && tz.endsWith("\n1\n"));
		assertTrue(row(list, 1), row(list, 1).contains("系统消息") && row(list, 1).contains("系统维护通知"));
		assertTrue(row(list, 2), row(list, 2).contains("客服") && !row(list, 2).endsWith("1\n"));
		assertTrue(row(list, 3), row(list, 3).startsWith("李四\n") && row(list, 3).endsWith("老师好\n"));
		String teacher = row(list, 4);
		assertTrue(teacher, teacher.startsWith("张三\n") && teacher.contains("你好") && teacher.endsWith("\n1\n"));

		list.performItemClick(null, 0, 0);
		Intent tzIntent = shadowOf(home).getNextStartedActivity();
		assertEquals(TzActivity.class.getName(), tzIntent.getComponent().getClassName());
		list.performItemClick(null, 1, 1);
		assertEquals(SysActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		list.performItemClick(null, 2, 2);
		Intent kf = shadowOf(home).getNextStartedActivity();
		assertEquals(KfViewActivity.class.getName(), kf.getComponent().getClassName());
		assertEquals("客服", kf.getStringExtra("title"));
		list.performItemClick(null, 4, 4);
		Intent chat = shadowOf(home).getNextStartedActivity();
		assertEquals(PublicViewActivity.class.getName(), chat.getComponent().getClassName());
		// The chat intent is built from the received message: title and nickname come from its
		// nickname attribute, icon from teacherIcon, and id "7" from the sender "teacher7" less
		// its "teacher" prefix.
		assertEquals("与张三老师聊天", chat.getStringExtra("title"));
		assertEquals("张三", chat.getStringExtra("nickname"));
		assertEquals("t.png", chat.getStringExtra("icon"));
		assertEquals("7", chat.getStringExtra("id"));

		// 通知界面读完后返回的未读数
		TzActivity tzActivity = launch(tzIntent);
		((ListView) tzActivity.findViewById(com.zalvolin.student.R.id.swipelistview)).performItemClick(null, 0, 0);
		tzActivity.onBackPressed();
		// The notification screen's result is handed to the home screen by hand, after which the
		// notifications row no longer ends with an unread count of 1.
		shadowOf(home).receiveResult(tzIntent, shadowOf(tzActivity).getResultCode(), shadowOf(tzActivity).getResultIntent());
		waitUntil(() -> true);
		assertTrue(row(list, 0), !row(list, 0).endsWith("\n1\n"));
	}

	@Test
	public void newChatMessagesBadgeNotifyAndReload() {
		HomeActivity home = login();
		ListView list = openTab(home);
		NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		receive("teacher7", "张三", "你好");
		// With the tab open, a chat message raises the badge, posts a notification titled with the
		// sender's nickname, and adds a conversation row (3 + 1 = 4).
		assertEquals("1", badge());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("张三发来了一条消息", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("你好", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(4, list.getCount());
		assertTrue(row(list, 3), row(list, 3).contains("你好"));

		// 客服消息：客服一项标出未读和最后一条
		receive("admin", "客服", "在吗");
		// An admin message updates the customer-service row instead of adding one, so the count
		// stays 4.
		assertTrue(row(list, 2), row(list, 2).contains("在吗") && row(list, 2).endsWith("\n1\n"));
		assertEquals("在吗", shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(4, list.getCount());

		// 推送到达时正在显示的通知和系统消息两项随之更新
		push("1", "老师回答了你的问题", "{\"tradetype\":\"1\",\"tradedate\":\"2024-05-01 10:00\"}");
		push("2", "系统维护通知", "{\"tradedate\":\"2024-05-02 08:00\"}");
		// Pushes that arrive while the tab shows update rows 0 and 1 in place.
		assertTrue(row(list, 0), row(list, 0).contains("老师回答了你的问题") && row(list, 0).endsWith("\n1\n"));
		assertTrue(row(list, 1), row(list, 1).contains("系统维护通知"));
	}
}
