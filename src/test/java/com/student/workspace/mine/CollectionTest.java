/*
 * Covers the collections screen ScActivity opened from the mine tab, with collection rows written
 * straight into the BackendServer store for PHONE. Tests find row views by question id through the
 * MineTestBase helpers and click their buttons. They then pass each screen result back to
 * ScActivity with receiveResult. Request code 99, from the rating path or sent by hand, makes the
 * list reload, and request code 1 opens a question's detail.
 */
package com.student.workspace.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.zalvolin.student.R;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import backend.BackendServer;

/** 我的收藏: the collected questions, uncollecting, rating and the detail from there. */
public class CollectionTest extends MineTestBase {
	/**
	 * A collection is a plain map keyed by studentId and qid, appended to the store's
	 * "collections" list.
	 */
	private static void collect(int qid) {
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("studentId", PHONE);
		c.put("qid", qid);
		BackendServer.store().list("collections").add(c);
	}

	/**
	 * qid is compared as text on both sides, so an entry stored as an Integer and one stored as a
	 * String both match.
	 */
	private static boolean collected(int qid) {
		return !BackendServer.store().find("collections", c -> String.valueOf(qid).equals(String.valueOf(c.get("qid")))).isEmpty();
	}

	@Test
	public void collectionsRateUncollectAndDetail() {
		collect(2);
		collect(4);
		ScActivity sc = openFromMine(R.id.sc);
		// Only questions 2 and 4 are added here, yet three rows are expected, so the store already
		// holds a collection for question 3.
		waitUntil(() -> sc.listView.getCount() == 3);
		assertTrue(texts(sc).contains("我的收藏"));
		// A selected sc_btn is how a row marks its question as collected.
		assertTrue(rowShows(sc.listView, 3, "解答完毕") && row(sc.listView, 3).findViewById(R.id.sc_btn).isSelected());

		// rating from the collections starts the rating screen through the collections screen
		row(sc.listView, 2).findViewById(R.id.pj_btn).performClick();
		ShadowActivity.IntentForResult open = shadowOf(sc).getNextStartedActivityForResult();
		// Rating is started for a result with request code 99, which is also the code sent by hand
		// below to force a reload.
		assertEquals(99, open.requestCode);
		PjActivity p = launch(open.intent);
		p.findViewById(R.id.img4).performClick();
		((EditText) p.findViewById(R.id.pj_ly)).setText("还不错");
		p.findViewById(R.id.title_right).performClick();
		waitUntil(p::isFinishing);
		// The rating screen's result is passed on by hand; tapping img4 must store level "4" on
		// question 2.
		shadowOf(sc).receiveResult(open.intent, 99, shadowOf(p).getResultIntent());
		waitUntil(() -> rowShows(sc.listView, 2, "解答完毕"));
		assertEquals("4", question(2).get("level"));

		row(sc.listView, 3).findViewById(R.id.sc_btn).performClick();
		// Uncollecting question 3 drops the list from three rows to two and removes its store
		// entry.
		waitUntil(() -> sc.listView.getCount() == 2);
		assertEquals("已取消收藏", toast());
		assertFalse(collected(3));

		row(sc.listView, 4).findViewById(R.id.item).performClick();
		open = shadowOf(sc).getNextStartedActivityForResult();
		// Opening a row's detail uses request code 1, distinct from the rating's 99.
		assertEquals(1, open.requestCode);
		QuestionMsgActivity d = launch(open.intent);
		assertTrue(d.findViewById(R.id.sc_btn).isSelected());
		d.findViewById(R.id.sc_btn).performClick();
		// the store changes before the reply that sets the 99 result reaches the screen
		waitUntil(() -> !d.findViewById(R.id.sc_btn).isSelected());
		assertFalse(collected(4));
		d.findViewById(R.id.title_left).performClick();
		// The detail's own result code and intent are forwarded, and the list falls to one row, so
		// that result brings a reload.
		shadowOf(sc).receiveResult(open.intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		waitUntil(() -> sc.listView.getCount() == 1);
		// a reload whose first page is empty empties the list
		BackendServer.store().list("collections").clear();
		shadowOf(sc).receiveResult(open.intent, 99, new Intent());
		waitUntil(() -> sc.listView.getCount() == 0);
	}

	@Test
	public void failedPullUpLoadsThatPageNext() {
		// With question 3 already in the store there are six collections, and only five show at
		// first, so the sixth needs another page.
		for (int qid : new int[] { 1, 2, 4, 5, 6 })
			collect(qid);
		ScActivity sc = openFromMine(R.id.sc);
		waitUntil(() -> sc.listView.getCount() == 5);
		// The next getColection request fails, so the first pull-up only shows a toast, and the
		// second must ask for the same page again to reach six rows.
		BackendServer.failNext("getColection");
		pullUp(sc.listView);
		waitUntil(() -> "服务器繁忙".equals(latestToast()));
		pullUp(sc.listView);
		waitUntil(() -> sc.listView.getCount() == 6);
	}

	@Test
	public void closingEndsARowsVoiceAnimation() {
		collect(4);
		login();
		// Built with a controller rather than launched, so the helper can drive the activity's
		// lifecycle with row 4 and the activity's media player.
		ActivityController<ScActivity> c = Robolectric.buildActivity(ScActivity.class).setup();
		// Two rows: question 3 from the store plus question 4 added above.
		waitUntil(() -> c.get().listView.getCount() == 2);
		closingStopsRowVoice(c, c.get().listView, 4, c.get().mMediaplayer);
	}
}
