/*
 * Sends custom push broadcasts the way the push service delivers them and checks where the
 * receiver files each one. The message whose extra carries a trade type, question, nickname and
 * teacher becomes one unread PushExtra row for the signed-in telephone, with the message id as its
 * notify id. The message with only a trade date becomes one SysPushExtra row, unread.
 */
package com.student.base.push;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.student.AppTestBase;
import com.student.base.util.SharedUtil;
import com.student.workspace.base.bean.PushExtra;
import com.student.workspace.base.bean.SysPushExtra;
import com.student.workspace.dao.PushExtraDao;
import com.student.workspace.dao.SysPushExtraDao;

import java.util.List;

import org.junit.Test;

public class PushReceiverTest extends AppTestBase {
	/** As the push service delivers a custom message: a broadcast to the app's manifest receiver. */
	public static void push(String id, String content, String extra) {
		// The receiver reads the message id, text and JSON extra from these three extras of the
		// received-message action.
		Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
		intent.addCategory(context().getPackageName());
		intent.putExtra(JPushInterface.EXTRA_MSG_ID, id);
		intent.putExtra(JPushInterface.EXTRA_MESSAGE, content);
		intent.putExtra(JPushInterface.EXTRA_EXTRA, extra);
		context().sendBroadcast(intent);
		// A condition that always holds makes waitUntil run the main looper once, so the
		// receiver's posted work is done before the caller checks the DAOs.
		waitUntil(() -> true);
	}

	@Test
	public void messagesAreStoredUnread() {
		// Stored pushes are tied to the telephone in shared settings, so it is set before the
		// broadcasts arrive.
		SharedUtil.putString(context(), "telephone", PHONE);
		push("m1", "王老师回答了你的问题", "{\"tradetype\":\"1\",\"questionId\":\"7\",\"nickname\":\"王老师\",\"teacherId\":\"t1\",\"tradedate\":\"2024-05-01 10:00:00\"}");
		push("m2", "系统维护通知", "{\"tradedate\":\"2024-05-02 10:00:00\"}");

		PushExtraDao pushes = new PushExtraDao(context());
		assertEquals(1, pushes.getUnReadSize());
		PushExtra p = pushes.queryPushExtraList().get(0);
		// The fields joined with bars are compared in one assertion: content, question id,
		// nickname, teacher id, trade type, and m1 as the notify id.
		assertEquals("王老师回答了你的问题|7|王老师|t1|1|m1", p.getContent() + "|" + p.getQuestionId() + "|" + p.getNickname()
				+ "|" + p.getTeacherId() + "|" + p.getTradetype() + "|" + p.getNotifyId());

		List<SysPushExtra> sys = new SysPushExtraDao(context()).queryPushExtraList();
		assertEquals(1, sys.size());
		assertEquals("系统维护通知", sys.get(0).getContent());
		assertEquals(0, sys.get(0).getIsRead());
	}
}
