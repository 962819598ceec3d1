/*
 * Drives the home screen's 名师 tab end to end: paging, filtering and searching its teacher list.
 * openTab must run first, since it sets the home and tab fields that every later step reads. Each
 * step acts through views, gestures and picker screens, then waits for the list to settle. Results
 * are checked through the joined teacher names and the rendered row text. BackendServer.failNext
 * makes the next queryTeacher request fail, which exercises the error path.
 */
package com.student.workspace.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.student.AppTestBase;
import com.student.workspace.home.KmActivity;
import com.student.workspace.main.HomeActivity;
import com.student.workspace.mine.CityActivity;
import com.student.workspace.teacher.response.TeacherBean;
import com.zalvolin.student.R;

import org.junit.Test;

import backend.BackendServer;

public class TeacherFragmentTest extends AppTestBase {
	HomeActivity home;
	View tab;

	/** Logs in, opens the 名师 tab and waits for its first page. */
	private ListView openTab() {
		home = login();
		// Robolectric's TabHost keeps no tab widget to tap: the tab is chosen as a tap on it would
		((FragmentTabHost) home.findViewById(R.id.tabhost)).setCurrentTabByTag("名师");
		// The assignment inside the condition captures the fragment's view as soon as it exists,
		// so tab is set once the wait ends.
		waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag("名师") != null
				&& (tab = home.getSupportFragmentManager().findFragmentByTag("名师").getView()) != null);
		ListView list = (ListView) tab.findViewById(R.id.teacher_list);
		// The first page loads asynchronously, so reading the list before a row arrives would see
		// an empty list.
		waitUntil(() -> list.getCount() > 0);
		return list;
	}

	/** Drags a finger over the pull view: dy > 0 pulls down, dy < 0 pulls up. */
	private static void drag(View v, int dy) {
		long t = SystemClock.uptimeMillis();
		// A pull-down starts at 20 and ends at 20 + dy, and a pull-up starts at 20 - dy so the
		// finger ends at 20. For dy = -600 that runs from 620 to 20, keeping every coordinate
		// positive.
		int y = dy > 0 ? 20 : 20 - dy;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, y + dy / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, y + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, y + dy, 0));
	}

	/**
	 * Joins each row's real name with single spaces; trim drops the trailing space, so an empty
	 * list gives "".
	 */
	private static String names(ListView list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++)
			out.append(((TeacherBean) list.getItemAtPosition(i)).getRealName()).append(' ');
		return out.toString().trim();
	}

	/** Taps the row of a picker list that shows the label, returning the picker's result. */
	private static Intent pick(Activity picker, String label) {
		ListView list = (ListView) picker.findViewById(R.id.listview);
		// Waits for more than one row so the picker's rows have loaded before the search.
		waitUntil(() -> list.getCount() > 1);
		for (int i = 0; i < list.getCount(); i++) {
			// Rows are built through the adapter rather than read from visible children, so rows
			// scrolled off screen are checked too.
			View row = list.getAdapter().getView(i, null, list);
			// The newline after the label stops a prefix from matching: "北京" would not match a row
			// starting "北京市\n".
			if (texts(row).startsWith(label + "\n")) {
				row.findViewById(R.id.team_bar).performClick();
				assertTrue(picker.isFinishing());
				return shadowOf(picker).getResultIntent();
			}
		}
		throw new AssertionError(label + " not in " + texts(list));
	}

	/** Opens a filter picker from its button, picks the label and hands the answer back to the tab. */
	private void filter(int button, Class<?> picker, String label) {
		tab.findViewById(button).performClick();
		Intent request = waitForStarted(home);
		assertEquals(picker.getName(), request.getComponent().getClassName());
		Activity screen = launch(request);
		Intent answer = pick(screen, label);
		// Hands the picker's code and intent back for the very request that was started, as the
		// platform would after the picker finishes.
		shadowOf(home).receiveResult(request, shadowOf(screen).getResultCode(), answer);
	}

	@Test
	public void browsesPagesAndRefreshes() {
		ListView list = openTab();
		assertEquals("王磊 李静 张悦 陈晨 刘洋", names(list));
		String first = texts(list.getAdapter().getView(0, null, list)), third = texts(list.getAdapter().getView(2, null, list));
		assertTrue(first, first.contains("在线") && first.contains("北京大学") && first.contains("好评率100%") && first.contains("讲解耐心"));
		assertTrue(third, third.contains("离线") && third.contains("上海市杨浦区"));
		View pull = tab.findViewById(R.id.pullrefresh_view);
		// Scrolls to the last row and waits until it is shown before dragging up.
		list.setSelection(list.getCount() - 1);
		waitUntil(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		BackendServer.failNext("queryTeacher"); // a failed pull-up: the next one asks for the same page
		drag(pull, -600);
		waitUntil(() -> "服务器繁忙".equals(latestToast()));
		// The failed request leaves the first page's five rows in place.
		assertEquals(5, list.getCount());
		drag(pull, -600);
		// The retry appends a second page of three, giving eight.
		waitUntil(() -> list.getCount() == 8);
		assertEquals("王磊 李静 张悦 陈晨 刘洋 赵敏 孙浩 周婷", names(list));
		// Row 0's rendered view, which shows a rating, is passed in as the convert view for
		// position 5.
		String unrated = texts(list.getAdapter().getView(5, list.getAdapter().getView(0, null, list), list));
		assertFalse(unrated, unrated.contains("好评率")); // a recycled row keeps no other teacher's rating
		list.setSelection(list.getCount() - 1);
		waitUntil(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		drag(pull, -600);
		waitUntil(() -> "已加载到最后".equals(latestToast()));
		// The empty third page adds nothing and leaves eight rows.
		assertEquals(8, list.getCount());
		list.setSelection(0);
		waitUntil(() -> list.getFirstVisiblePosition() == 0);
		drag(pull, 600);
		// Pulling down at the top reloads only the first page, dropping back to five rows.
		waitUntil(() -> list.getCount() == 5);
	}

	@Test
	public void filtersBySubjectAreaAndSchool() {
		ListView list = openTab();
		filter(R.id.km_btn, KmActivity.class, "物理");
		waitUntil(() -> names(list).equals("王磊 李静"));
		filter(R.id.province_btn, CityActivity.class, "北京市");
		// Province and school apply on top of the subject already chosen, so all three narrow the
		// list together.
		filter(R.id.school_btn, SchooleActivity.class, "清华大学");
		waitUntil(() -> names(list).equals("李静"));
		// Each filter button shows its chosen label followed by a newline.
		assertTrue(texts(tab), texts(tab).contains("物理\n") && texts(tab).contains("北京市\n") && texts(tab).contains("清华大学\n"));
		filter(R.id.km_btn, KmActivity.class, "全部科目");
		// Resetting subject and school to their catch-all labels keeps the province filter, so
		// three teachers remain.
		filter(R.id.school_btn, SchooleActivity.class, "所有大学");
		waitUntil(() -> names(list).equals("王磊 李静 周婷"));
		filter(R.id.province_btn, CityActivity.class, "上海市");
		filter(R.id.km_btn, KmActivity.class, "数学");
		// A combination with no match empties the list and shows the 暂无数据 toast.
		waitUntil(() -> list.getCount() == 0 && "暂无数据".equals(latestToast()));
	}

	@Test
	public void searchesByNameAndCancels() {
		ListView list = openTab();
		EditText search = (EditText) tab.findViewById(R.id.search_edit);
		search.setText("李");
		tab.findViewById(R.id.search_btn).performClick();
		waitUntil(() -> names(list).equals("李静"));
		// While a search is active the search button reads 取消; a second click cancels, restoring
		// the first page and clearing the box.
		assertEquals("取消", texts(tab.findViewById(R.id.search_btn)).trim());
		tab.findViewById(R.id.search_btn).performClick();
		waitUntil(() -> list.getCount() == 5);
		assertFalse(texts(tab).contains("取消"));
		assertEquals("", search.getText().toString());
	}
}
