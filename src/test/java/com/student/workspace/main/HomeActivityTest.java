/*
 * Checks the home screen reached through login(). Its FragmentTabHost must put each of the four
 * tabs' fragments inside page_frame. The messages badge must count unread push records and follow
 * a new push, and back must ask before finishing. Push records are seeded through PushExtraDao
 * before login, so the home screen finds them at start.
 */
package com.student.workspace.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TextView;

import com.student.AppTestBase;
import com.student.base.push.PushReceiverTest;
import com.student.workspace.base.bean.PushExtra;
import com.student.workspace.dao.PushExtraDao;
import com.student.workspace.home.HomeFragment;
import com.student.workspace.mine.MineFragment;
import com.student.workspace.msg.MsgFragment;
import com.student.workspace.teacher.TeacherFragment;
import com.zalvolin.student.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class HomeActivityTest extends AppTestBase {
	@Test
	public void eachTabShowsItsFragment() {
		HomeActivity home = login();
		FragmentTabHost tabs = (FragmentTabHost) home.findViewById(R.id.tabhost);
		// names and shown are parallel arrays, so the tab labelled names[i] must show a fragment
		// of class shown[i].
		String[] names = { "首页", "名师", "消息", "我的" };
		Class<?>[] shown = { HomeFragment.class, TeacherFragment.class, MsgFragment.class, MineFragment.class };
		for (int i = 0; i < names.length; i++) {
			tabs.setCurrentTab(i);
			waitUntil(() -> true);
			// The tab's label doubles as the fragment's tag in the support FragmentManager.
			Fragment f = home.getSupportFragmentManager().findFragmentByTag(names[i]);
			assertTrue(names[i], shown[i].isInstance(f) && f.isVisible());
			// Comparing the view's parent with page_frame by identity proves the pages go into
			// that frame and nowhere else.
			assertTrue(names[i], f.getView().getParent() == home.findViewById(R.id.page_frame));
		}
	}

	@Test
	public void messagesBadgeCountsUnread() {
		PushExtraDao dao = new PushExtraDao(context());
		// Two records for PHONE are inserted before login, so the badge must read 2 when the
		// screen opens.
		for (int i = 0; i < 2; i++) {
			PushExtra p = new PushExtra();
			p.setTelephone(PHONE);
			dao.insert(p);
		}
		HomeActivity home = login();
		waitUntil(() -> true);
		// notice is a static field, and the root-view check makes sure it belongs to this
		// activity's window and not one left from an earlier test.
		TextView badge = HomeActivity.notice; // the messages tab's badge
		assertTrue(badge.getRootView() == home.getWindow().getDecorView());
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("2", badge.getText().toString());
		// A third push through the receiver helper raises the count from 2 to 3 without reopening
		// the screen.
		PushReceiverTest.push("m3", "王老师回答了你的问题", "{\"tradetype\":\"1\"}");
		assertEquals("3", badge.getText().toString());
	}

	@Test
	public void backAsksBeforeLeaving() {
		HomeActivity home = login();
		home.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出？", org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
		// Showing the dialog alone must not finish the activity; only its positive button does.
		assertFalse(home.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> true);
		assertTrue(home.isFinishing());
	}
}
