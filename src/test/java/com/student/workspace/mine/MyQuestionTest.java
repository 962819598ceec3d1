/*
 * Robolectric tests of 我的问题, which keeps one list per status tab (全部, 解答中, 待评价, 已结束) and pages
 * each by five. Tests open it from the 我的 tab or build it with a controller when the screen must
 * later be destroyed. Rows are rebuilt through the adapter after each change, so they show the
 * adapter's current data. The detail and rating screens are launched from the for-result intents
 * the list starts. Their results are handed back with receiveResult, which makes the list reload.
 */
package com.student.workspace.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.student.workspace.home.PicActivity;
import com.student.workspace.main.HomeActivity;
import com.student.workspace.publicview.PublicViewActivity;
import com.zalvolin.student.R;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import backend.BackendServer;

/** 我的问题: the four tabs, the detail, collecting, withdrawing, rating and the teacher chat. */
public class MyQuestionTest extends MineTestBase {

	/**
	 * Waits until the 全部 tab's first page of five has arrived, which every caller relies on before
	 * reading rows.
	 */
	private MyQuestionActvity myQuestions() {
		MyQuestionActvity a = openFromMine(R.id.mine_wt_btn);
		waitUntil(() -> a.allList.getCount() == 5);
		return a;
	}

	@Test
	public void tabsListByStatusWithBadgesAndPaging() throws Exception {
		MyQuestionActvity a = myQuestions();
		// newest first; the badges count the questions being answered (1) and waiting for a rating (2)
		assertTrue(texts(a.allList.getAdapter().getView(0, null, a.allList)).contains("《岳阳楼记》"));
		// Badges are read straight after the first load, so they arrive with the first page.
		assertEquals("1", a.page2Notice.getText().toString());
		assertEquals("2", a.page3Notice.getText().toString());
		// a failed pull-up leaves the page to the next one
		BackendServer.failNext("getQuestionList");
		// The pull that fails shows the busy toast, and the next pull asks for the same page.
		pullUp(a.allList);
		waitUntil(() -> "服务器繁忙".equals(latestToast()));
		pullUp(a.allList);
		// the reply ends the pull of the tab that asked, though another tab shows by then
		a.findViewById(R.id.page2).performClick();
		// Six in 全部 means the retried page brought the one remaining question, while the 解答中 tab
		// loaded its single one.
		waitUntil(() -> a.allList.getCount() == 6 && a.jdzList.getCount() == 1);
		// The loading footer of 全部 is gone, so its reply closed its own refresh even though
		// another tab was showing.
		assertFalse(texts(a.allRefresh).contains("正在加载"));
		a.findViewById(R.id.page1).performClick();
		pullUp(a.allList);
		// A third pull finds nothing more: it toasts 无数据 and leaves the six rows.
		waitUntil(() -> "无数据".equals(latestToast()));
		assertEquals(6, a.allList.getCount());

		a.findViewById(R.id.page2).performClick();
		waitUntil(() -> a.jdzList.getCount() == 1);
		assertTrue(rowShows(a.jdzList, 1, "解答中"));
		a.findViewById(R.id.page3).performClick();
		waitUntil(() -> a.dpjList.getCount() == 2);
		// Questions 2 and 6 both wait for a rating, and each row carries a 评价 button.
		assertTrue(rowShows(a.dpjList, 2, "待评价") && rowShows(a.dpjList, 6, "评价"));
		a.findViewById(R.id.page4).performClick();
		waitUntil(() -> a.yjsList.getCount() == 1);
		// A finished question shows 查看评价, which opens its rating rather than the rating form.
		assertTrue(rowShows(a.yjsList, 3, "解答完毕") && rowShows(a.yjsList, 3, "查看评价"));
	}

	@Test
	public void questionAskedInHomeTabShowsUp() {
		HomeActivity home = login();
		home.findViewById(R.id.tw).performClick();
		Activity tw = launch(waitForStarted(home));
		tw.findViewById(R.id.km_btn).performClick();
		ShadowActivity.IntentForResult km = shadowOf(tw).getNextStartedActivityForResult();
		// The subject picker's result is faked with a chosen subject, which a question needs
		// before it can be sent.
		shadowOf(tw).receiveResult(km.intent, Activity.RESULT_OK, new Intent().putExtra("km", "化学"));
		((EditText) tw.findViewById(R.id.tw_wt)).setText("氧化还原反应怎么配平？");
		tw.findViewById(R.id.title_right).performClick();
		// Submitting is asynchronous, so the test waits until the store holds the new question.
		waitUntil(() -> !BackendServer.store().find("questions", x -> "氧化还原反应怎么配平？".equals(x.get("content"))).isEmpty());

		((FragmentTabHost) home.findViewById(R.id.tabhost)).setCurrentTab(3);
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.mine_wt_btn).performClick();
		MyQuestionActvity a = launch(waitForStarted(home));
		// The count is still five because the list pages by five; the new question comes first as
		// the newest.
		waitUntil(() -> a.allList.getCount() == 5);
		String first = texts(a.allList.getAdapter().getView(0, null, a.allList));
		assertTrue(first, first.contains("氧化还原反应怎么配平？") && first.contains("待认领"));
	}

	@Test
	public void detailShowsPicturesAndPlaysVoice() throws Exception {
		MyQuestionActvity a = myQuestions();
		// the row's own picture opens the big picture too
		row(a.allList, 4).findViewById(R.id.pic1).performClick();
		Intent pic = shadowOf(a).getNextStartedActivity();
		assertEquals(PicActivity.class.getName(), pic.getComponent().getClassName());
		// The row's picture and the detail's picture are asserted with different address prefixes
		// for the same file.
		assertEquals("http://app.example/upload/kdy/q4_1.jpg", pic.getStringExtra("url"));

		row(a.allList, 4).findViewById(R.id.item).performClick();
		ShadowActivity.IntentForResult open = shadowOf(a).getNextStartedActivityForResult();
		// Request code 1 is the one the list uses for opening a question's detail.
		assertEquals(1, open.requestCode);
		// A controller is kept so the detail can be paused, stopped and destroyed later in the
		// test.
		ActivityController<QuestionMsgActivity> dc = Robolectric.buildActivity(QuestionMsgActivity.class, open.intent).setup();
		QuestionMsgActivity d = dc.get();
		String shown = texts(d);
		assertTrue(shown, shown.contains("问题详情") && shown.contains("待解答") && shown.contains("铁和稀硫酸") && shown.contains("5''"));
		d.findViewById(R.id.pic1).performClick();
		pic = shadowOf(d).getNextStartedActivity();
		assertEquals("http://api.example/upload/kdy/q4_1.jpg", pic.getStringExtra("url"));
		assertTrue(pic.getBooleanExtra("look", false));

		String voice = "http://api.example/upload/kdy/q4_voice.mp3";
		// ShadowMediaPlayer needs media info registered for a data source; the 5000 ms duration
		// keeps the voice playing through the checks below.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(d, Uri.parse(voice)), new ShadowMediaPlayer.MediaInfo(5000, 0));
		d.findViewById(R.id.voice_btn).performClick();
		// The player is a private field, read by reflection so the test can poll isPlaying.
		Field f = QuestionMsgActivity.class.getDeclaredField("mMediaPlayer");
		f.setAccessible(true);
		MediaPlayer player = (MediaPlayer) f.get(d);
		waitUntil(player::isPlaying);
		// After 300 ms the playing animation has reached frame f2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		ImageView lb = (ImageView) d.findViewById(R.id.lb);
		assertEquals(R.drawable.chatto_voice_playing_f2, shadowOf(lb.getDrawable()).getCreatedFromResId());
		// closing the screen ends the animation
		dc.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// Another 300 ms after destroy still shows f2, so the frames stopped advancing when the
		// screen closed.
		assertEquals(R.drawable.chatto_voice_playing_f2, shadowOf(lb.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void closingTheListEndsARowsVoiceAnimation() {
		login();
		// Built with a controller because closingStopsRowVoice destroys the screen through it;
		// question 4 has the voice that gets played.
		ActivityController<MyQuestionActvity> c = Robolectric.buildActivity(MyQuestionActvity.class).setup();
		waitUntil(() -> c.get().allList.getCount() == 5);
		closingStopsRowVoice(c, c.get().allList, 4, c.get().mMediaplayer);
	}

	@Test
	public void collectAndUncollectFromListAndDetail() {
		MyQuestionActvity a = myQuestions();
		row(a.allList, 5).findViewById(R.id.sc_btn).performClick();
		// Collecting is confirmed by the toast and by exactly one collections record for the
		// question.
		waitUntil(() -> "收藏成功".equals(latestToast()));
		assertEquals(1, BackendServer.store().find("collections", c -> "5".equals(String.valueOf(c.get("qid")))).size());
		View star = row(a.allList, 5).findViewById(R.id.sc_btn);
		// A row rebuilt after the reply shows the star selected, so the adapter's item holds the
		// new state.
		assertTrue(star.isSelected());
		star.performClick();
		// Tapping the selected star uncollects, which removes the record.
		waitUntil(() -> "已取消收藏".equals(latestToast()));
		assertTrue(BackendServer.store().find("collections", c -> "5".equals(String.valueOf(c.get("qid")))).isEmpty());
		assertFalse(row(a.allList, 5).findViewById(R.id.sc_btn).isSelected());

		row(a.allList, 4).findViewById(R.id.item).performClick();
		QuestionMsgActivity d = launch(shadowOf(a).getNextStartedActivityForResult().intent);
		d.findViewById(R.id.sc_btn).performClick();
		waitUntil(() -> d.findViewById(R.id.sc_btn).isSelected());
		assertEquals(1, BackendServer.store().find("collections", c -> "4".equals(String.valueOf(c.get("qid")))).size());
		// Result code 99 tells the list, on return, that the question changed.
		assertEquals(99, shadowOf(d).getResultCode());
		d.findViewById(R.id.sc_btn).performClick();
		waitUntil(() -> !d.findViewById(R.id.sc_btn).isSelected());
		assertTrue(BackendServer.store().find("collections", c -> "4".equals(String.valueOf(c.get("qid")))).isEmpty());
	}

	@Test
	public void withdrawFromListAndDetailShowsWithdrawn() {
		// The balance is read before withdrawing so the refund can be checked.
		int gold = BackendServer.store().gold(PHONE);
		MyQuestionActvity a = myQuestions();
		// On a row that is still unclaimed, pj_btn withdraws the question rather than rating it.
		row(a.allList, 5).findViewById(R.id.pj_btn).performClick();
		waitUntil(() -> rowShows(a.allList, 5, "已撤销"));
		assertEquals("问题已撤销", latestToast());
		assertEquals(View.GONE, row(a.allList, 5).findViewById(R.id.pj_btn).getVisibility());
		assertEquals(0, ((Number) question(5).get("qstatus")).intValue());
		// Withdrawing sets qstatus to 0 and gives back 10 gold.
		assertEquals(gold + 10, BackendServer.store().gold(PHONE));

		row(a.allList, 4).findViewById(R.id.item).performClick();
		ShadowActivity.IntentForResult open = shadowOf(a).getNextStartedActivityForResult();
		QuestionMsgActivity d = launch(open.intent);
		d.findViewById(R.id.pj_btn).performClick();
		// The detail's button withdraws and then closes the detail with result 99.
		waitUntil(d::isFinishing);
		assertEquals(99, shadowOf(d).getResultCode());
		shadowOf(a).receiveResult(open.intent, 99, shadowOf(d).getResultIntent());
		// Handing result 99 back reloads the list, which then shows the question withdrawn.
		waitUntil(() -> rowShows(a.allList, 4, "已撤销"));
	}

	/** Opens the rating screen from the 评价 button of a question on the 待评价 tab. */
	private PjActivity rate(MyQuestionActvity a, int qid) {
		a.findViewById(R.id.page3).performClick();
		waitUntil(() -> a.dpjList.getCount() > 0);
		row(a.dpjList, qid).findViewById(R.id.pj_btn).performClick();
		ShadowActivity.IntentForResult open = shadowOf(a).getNextStartedActivityForResult();
		// Request code 99 marks a rating, and the id extra is the question id as a string.
		assertEquals(99, open.requestCode);
		assertEquals(String.valueOf(qid), open.intent.getStringExtra("id"));
		return launch(open.intent);
	}

	@Test
	public void ratingChecksStarsCommentAndReason() {
		PjActivity p = rate(myQuestions(), 2);
		p.findViewById(R.id.title_right).performClick();
		// With no star chosen, submitting only toasts.
		assertEquals("请选择星级！", toast());
		p.findViewById(R.id.img2).performClick();
		// Two stars count as a bad rating, which shows the reason notice and requires a reason.
		assertEquals(View.VISIBLE, p.findViewById(R.id.cp_notice).getVisibility());
		p.findViewById(R.id.title_right).performClick();
		assertEquals("请选择或填写差评理由！", toast());
		p.findViewById(R.id.qt).performClick();
		p.findViewById(R.id.title_right).performClick();
		// Choosing 其他 requires the other reason to be typed.
		assertEquals("请填写其他差评理由", toast());
		p.findViewById(R.id.img5).performClick();
		// Five stars hide the reason notice again; what is checked then is the comment.
		assertEquals(View.GONE, p.findViewById(R.id.cp_notice).getVisibility());
		p.findViewById(R.id.title_right).performClick();
		assertEquals("评论不能为空", toast());
		assertFalse(p.isFinishing());
		// No attempt was sent, so the screen stays open and the question keeps status 4.
		assertEquals(4, ((Number) question(2).get("qstatus")).intValue());
	}

	@Test
	public void ratedQuestionsShowFinishedAndTheirRating() {
		MyQuestionActvity a = myQuestions();
		PjActivity p = rate(a, 2);
		p.findViewById(R.id.img5).performClick();
		((EditText) p.findViewById(R.id.pj_ly)).setText("讲得很透彻");
		p.findViewById(R.id.title_right).performClick();
		waitUntil(p::isFinishing);
		assertEquals("评论成功！", latestToast());
		// A good rating with a comment moves the question to status 5 and stores the comment.
		assertEquals(5, ((Number) question(2).get("qstatus")).intValue());
		assertEquals("讲得很透彻", question(2).get("comment"));
		shadowOf(a).receiveResult(new Intent(a, PjActivity.class), 99, shadowOf(p).getResultIntent());
		waitUntil(() -> a.dpjList.getCount() == 1);
		// After the reload one question is left in 待评价, and its badge drops from 2 to 1.
		assertEquals("1", a.page3Notice.getText().toString());

		p = rate(a, 6);
		p.findViewById(R.id.img2).performClick();
		p.findViewById(R.id.jdyw).performClick();
		p.findViewById(R.id.title_right).performClick();
		waitUntil(p::isFinishing);
		// A bad rating with a listed reason is accepted without a comment; the reason goes to
		// badComment and the level is stored as the string "2".
		assertEquals("解答有误", question(6).get("badComment"));
		assertEquals("2", question(6).get("level"));
		// the reload of the emptied tab empties its list
		shadowOf(a).receiveResult(new Intent(a, PjActivity.class), 99, shadowOf(p).getResultIntent());
		waitUntil(() -> a.dpjList.getCount() == 0);

		a.findViewById(R.id.page1).performClick();
		waitUntil(() -> rowShows(a.allList, 2, "解答完毕"));
		a.findViewById(R.id.page4).performClick();
		// 已结束 now holds question 3 and the two just rated.
		waitUntil(() -> a.yjsList.getCount() == 3);
		row(a.yjsList, 6).findViewById(R.id.pj_btn).performClick();
		PjMsgActivity m = launch(shadowOf(a).getNextStartedActivity());
		waitUntil(() -> texts(m).contains("差评！"));
		assertTrue(texts(m).contains("解答有误"));
		// The rating screen selects the stars up to the level, so with level 2 the second star is
		// selected and the third is not.
		assertTrue(m.findViewById(R.id.img2).isSelected() && !m.findViewById(R.id.img3).isSelected());

		row(a.yjsList, 3).findViewById(R.id.pj_btn).performClick();
		PjMsgActivity seeded = launch(shadowOf(a).getNextStartedActivity());
		waitUntil(() -> texts(seeded).contains("好评！"));
		String shown = texts(seeded);
		// The seeded rating shows its comment, time and the reply.
		assertTrue(shown, shown.contains("讲得很清楚，谢谢老师！") && shown.contains("2024-03-08 21:30:00") && shown.contains("【评价回复】现在完成时"));
	}

	@Test
	public void answeredQuestionOpensChatWithItsTeacher() {
		MyQuestionActvity a = myQuestions();
		// A question being answered opens the chat with its teacher instead of the detail.
		row(a.allList, 1).findViewById(R.id.item).performClick();
		Intent chat = waitForStarted(a);
		assertEquals(PublicViewActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("与王磊老师聊天", chat.getStringExtra("title"));
		assertEquals("1001", chat.getStringExtra("id"));
	}
}
