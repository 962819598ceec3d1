/*
 * Robolectric tests of the teacher list screen that two 我的 tab buttons open, one for followed
 * teachers and one for tutoring teachers. Each test opens MineTeacherActivity, waits with
 * waitUntil for the backend's asynchronous reply, then reads the rows through the adapter or the
 * intents a tap starts. Tests change BackendServer's store before opening a screen, and failNext
 * makes the next call of the named endpoint fail.
 */
package com.student.workspace.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.student.workspace.home.TwActivity;
import com.student.workspace.publicview.PublicViewActivity;
import com.zalvolin.student.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import backend.BackendServer;

/** 我关注的老师 and 辅导我的老师: the teacher lists and asking or chatting from a row. */
public class MineTeacherTest extends MineTestBase {
	@Test
	public void followedTeachersToChatOrAsk() {
		MineTeacherActivity m = openFromMine(R.id.mine_gz_btn);
		// The followed list starts with two teachers, and its rows are read only after both have
		// arrived.
		waitUntil(() -> m.listview.getCount() == 2);
		String shown = texts(m);
		assertTrue(shown, shown.contains("我关注的老师") && shown.contains("王磊") && shown.contains("张悦") && !shown.contains("李静"));
		// A row built through the adapter carries its button listeners, so taps work without
		// laying the list out.
		View row = m.listview.getAdapter().getView(0, null, m.listview);
		row.findViewById(R.id.mine_lt).performClick();
		// getNextStartedActivity consumes the intent, so the chat intent must be read before the
		// 提问 tap starts another.
		Intent chat = shadowOf(m).getNextStartedActivity();
		assertEquals(PublicViewActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("与王磊老师聊天", chat.getStringExtra("title"));
		assertEquals("1001", chat.getStringExtra("id"));
		row.findViewById(R.id.mine_tw).performClick();
		Intent ask = shadowOf(m).getNextStartedActivity();
		assertEquals(TwActivity.class.getName(), ask.getComponent().getClassName());
		assertEquals("王磊", ask.getStringExtra("teacher"));
		assertEquals("1001", ask.getStringExtra("teacherId"));
	}

	@Test
	public void failedPullUpAsksTheSamePageAgain() {
		// These four follows and the two already shown make six, one more than the five the first
		// load brings.
		for (String id : new String[] { "1002", "1004", "1005", "1006" })
			BackendServer.store().list("follows").add(new HashMap<String, Object>(Map.of("studentId", PHONE, "teacherId", id)));
		MineTeacherActivity m = openFromMine(R.id.mine_gz_btn);
		waitUntil(() -> m.listview.getCount() == 5);
		// Only the next getFocusOrCoachTeacher call fails, so the first pull-up ends in the busy
		// toast and the second is served.
		BackendServer.failNext("getFocusOrCoachTeacher");
		pullUp(m.listview);
		waitUntil(() -> "服务器繁忙".equals(latestToast()));
		pullUp(m.listview);
		// A count of six shows the failed pull did not move the page on: the retry asks for page
		// two again and gets the sixth teacher.
		waitUntil(() -> m.listview.getCount() == 6);
	}

	@Test
	public void tutoringTeachersAndNoFollowedOnes() {
		MineTeacherActivity m = openFromMine(R.id.mine_fd_btn);
		waitUntil(() -> m.listview.getCount() == 2);
		String shown = texts(m);
		assertTrue(shown, shown.contains("辅导我的老师") && shown.contains("王磊") && shown.contains("李静") && !shown.contains("张悦"));

		BackendServer.store().list("follows").clear();
		// The screen is launched directly with the followed list's extras, because no follows are
		// left to list.
		MineTeacherActivity none = launch(new Intent(context(), MineTeacherActivity.class)
				.putExtra("title", "我关注的老师").putExtra("teacher_type", "1"));
		waitUntil(() -> "没有关注老师，快去关注吧！".equals(latestToast()));
		// The empty reply only toasts, and the list stays at zero rows.
		assertEquals(0, none.listview.getCount());
	}
}
