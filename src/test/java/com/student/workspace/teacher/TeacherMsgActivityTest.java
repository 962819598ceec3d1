/*
 * Exercises TeacherMsgActivity, the teacher profile screen, reached from a list row or launched
 * directly with name and teacherId extras. The tests check the profile's shown data, follow and
 * unfollow against BackendServer's "follows" rows, the screen closing for an unknown id, and the
 * intents its ask and chat buttons start. profile logs in at most once per test through the home
 * field.
 */
package com.student.workspace.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.student.AppTestBase;
import com.student.workspace.home.TwActivity;
import com.student.workspace.main.HomeActivity;
import com.student.workspace.publicview.PublicViewActivity;
import com.zalvolin.student.R;

import java.util.Map;

import org.junit.Test;

import backend.BackendServer;

public class TeacherMsgActivityTest extends AppTestBase {
	HomeActivity home;

	/** Opens a teacher's profile the way its openers do (once logged in), waiting until it is shown. */
	private TeacherMsgActivity profile(String name, String teacherId) {
		if (home == null)
			home = login();
		TeacherMsgActivity a = launch(new Intent(context(), TeacherMsgActivity.class).putExtra("name", name).putExtra("teacherId", teacherId));
		// The wait ends either way: the profile becomes visible, or the screen finishes, as it
		// does for an unknown teacher.
		waitUntil(() -> a.isFinishing() || a.findViewById(R.id.visable_view).getVisibility() == View.VISIBLE);
		return a;
	}

	/**
	 * Scans the stored follow rows for one pairing the logged-in PHONE with this teacher id.
	 */
	private static boolean follows(String teacherId) {
		for (Map<String, Object> f : BackendServer.store().list("follows"))
			if (f.get("studentId").equals(PHONE) && f.get("teacherId").equals(teacherId))
				return true;
		return false;
	}

	private static String text(TeacherMsgActivity a, int id) {
		return texts(a.findViewById(id)).trim();
	}

	@Test
	public void rowOpensTheTeachersProfile() {
		home = login();
		((FragmentTabHost) home.findViewById(R.id.tabhost)).setCurrentTabByTag("名师");
		// Both the view and a loaded row are awaited, since the list lives in a fragment that is
		// built asynchronously.
		waitUntil(() -> home.findViewById(R.id.teacher_list) != null && ((ListView) home.findViewById(R.id.teacher_list)).getCount() > 0);
		ListView list = (ListView) home.findViewById(R.id.teacher_list);
		// Reads the answer count shown in row 1 before the click, to compare with the profile
		// later.
		String listed = ((TextView) list.getChildAt(1).findViewById(R.id.dts_text)).getText().toString();
		shadowOf(list).performItemClick(1);
		Intent open = waitForStarted(home);
		assertEquals("李静", open.getStringExtra("name"));
		TeacherMsgActivity a = launch(open);
		waitUntil(() -> a.findViewById(R.id.visable_view).getVisibility() == View.VISIBLE);
		String shown = texts(a);
		assertTrue(shown, shown.contains("李静\n在线\n") && shown.contains("物理、数学") && shown.contains("北京市海淀区")
				&& shown.contains("清华大学") && shown.contains("实验讲解\n知识点梳理") && shown.contains("实验讲得很好") && shown.contains("50%"));
		// This teacher starts with no followers.
		assertEquals("0", text(a, R.id.t_gz_num));
		assertEquals("1", text(a, R.id.fdxss));
		assertEquals("答题数：" + listed, text(a, R.id.dts)); // the list counts answers as the profile does
	}

	@Test
	public void followAndUnfollowChangeTheServersList() {
		TeacherMsgActivity a = profile("王磊", "1001");
		// This teacher starts out followed, so the first click unfollows.
		assertEquals("1", text(a, R.id.t_gz_num));
		a.findViewById(R.id.t_gz).performClick();
		waitUntil(() -> "已取消关注！".equals(latestToast()));
		assertEquals("0", text(a, R.id.t_gz_num));
		// The server's follow row is gone as well as the count dropping.
		assertTrue(!follows("1001"));
		a.findViewById(R.id.t_gz).performClick();
		waitUntil(() -> "关注成功！".equals(latestToast()));
		assertEquals("1", text(a, R.id.t_gz_num));
		assertTrue(follows("1001"));
		// a follow dropped elsewhere: the server refuses the unfollow and the screen keeps its state
		BackendServer.store().list("follows").removeIf(f -> f.get("teacherId").equals("1001"));
		a.findViewById(R.id.t_gz).performClick();
		waitUntil(() -> "还没有关注这位老师".equals(latestToast()));
		assertEquals("1", text(a, R.id.t_gz_num));
		// The heart icon stays on its pressed drawable, matching the kept count.
		assertEquals(R.drawable.love_press, shadowOf(((ImageView) a.findViewById(R.id.love_icon)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void offlineTeacherWithoutCommentsAndUnknownTeacher() {
		TeacherMsgActivity a = profile("孙浩", "1007");
		assertTrue(texts(a), texts(a).contains("孙浩\n离线\n") && texts(a).contains("暂无评价"));
		TeacherMsgActivity none = profile("无名", "9999");
		// Teacher id 9999 has no record, so the screen finishes instead of showing a profile.
		assertTrue(none.isFinishing());
		assertEquals("查无数据，请与管理员联系", latestToast());
	}

	@Test
	public void askAndChatOpenWithTheTeacher() {
		TeacherMsgActivity a = profile("王磊", "1001");
		a.findViewById(R.id.t_tw).performClick();
		Intent ask = shadowOf(a).getNextStartedActivity();
		assertEquals(TwActivity.class.getName(), ask.getComponent().getClassName());
		// The ask screen receives the teacher id, and the launched screen shows the teacher's
		// name.
		assertEquals("1001", ask.getStringExtra("teacherId"));
		assertTrue(texts(launch(ask)).contains("王磊"));
		a.findViewById(R.id.t_lt).performClick();
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(PublicViewActivity.class.getName(), chat.getComponent().getClassName());
		// The chat screen takes the teacher id as "id" and the name as "nickname", which it uses
		// in its title.
		assertEquals("1001", chat.getStringExtra("id"));
		assertEquals("王磊", chat.getStringExtra("nickname"));
		assertTrue(texts(launch(chat)).contains("与王磊聊天"));
	}
}
