/*
 * Logs the seeded student in and walks the home screen's tiles end to end against the test
 * backend: the banner pages and their share dialog, the daily gold sign-in, invitation sharing,
 * the learning-tips tabs, the paged teacher list for chat, and the one-to-one tutoring form. A
 * tile is tapped on HomeActivity and the intent it starts is built into the next activity. Replies
 * are awaited with waitUntil, and sharing is checked through the params each ShareSDK platform
 * last received. open, row and toast are also used by TwActivityTest.
 */
package com.student.workspace.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.student.AppTestBase;
import com.student.base.http.HttpAsyncTask;
import com.student.workspace.home.bean.AdBean;
import com.student.workspace.main.HomeActivity;
import com.student.workspace.publicview.PublicViewActivity;
import com.zalvolin.student.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class HomeTabTest extends AppTestBase {

	/**
	 * The link every share path is expected to carry: the seeded invitation code, with the seeded
	 * telephone as nickname.
	 */
	private static final String INVITE = "http://www.example/kdy/invite.html?invitationCode=KDY8A3F&nickname=" + PHONE;

	/** Taps a home tile and opens the screen it starts. */
	static <T extends android.app.Activity> T open(HomeActivity home, int tile) {
		// Robolectric only records a started intent, so launch builds the target activity from it.
		home.findViewById(tile).performClick();
		return launch(shadowOf(home).getNextStartedActivity());
	}

	/** The view of the given id in row i of a list, as its adapter binds it. */
	static View row(ListView list, int i, int id) {
		// Binding row i afresh with no recycled view gives the row as the adapter would show it,
		// even if the list never laid it out.
		return list.getAdapter().getView(i, null, list).findViewById(id);
	}

	/** Toasts are posted to the main looper: the latest after it ran. */
	static String toast() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return latestToast();
	}

	/** Scrolls the list to its end and pulls it up: loads the next page. */
	/** Taps a share button; the params the platform was handed by that tap. */
	private static Platform.ShareParams share(View button, String platform) {
		// Reading the platform's last params before and after the tap and requiring different
		// objects proves that this tap shared, not an earlier one.
		Platform.ShareParams before = ShareSDK.getPlatform(platform).getLastShared();
		button.performClick();
		Platform.ShareParams sp = ShareSDK.getPlatform(platform).getLastShared();
		assertNotSame(before, sp);
		return sp;
	}

	/** The shown banner page of the given title, or null. */
	private static View banner(ViewGroup pager, String title) {
		// Only pages the pager has attached as children are searched; each ad image carries its
		// AdBean as tag, matched on its picture text.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View image = pager.getChildAt(i).findViewById(R.id.ad_image);
			if (title.equals(((AdBean) image.getTag()).getPictureInstruct()))
				return image;
		}
		return null;
	}

	@Test
	public void bannerOpensPageThatSharesWithItsTitle() {
		HomeActivity home = login();
		ViewGroup dots = (ViewGroup) home.findViewById(R.id.viewGroup);
		// Four indicator dots mean the four banners have loaded.
		waitUntil(() -> dots.getChildCount() == 4);
		ViewPager pager = (ViewPager) home.findViewById(R.id.banner_pager);
		// Jumps without animation to the position two past the start of the current group of four,
		// for example from 9 to 9 - 9 % 4 + 2 = 10, so the pager attaches the pages around it.
		pager.setCurrentItem(pager.getCurrentItem() - pager.getCurrentItem() % 4 + 2, false);
		waitUntil(() -> banner(pager, "每日签到领金币") != null);
		banner(pager, "每日签到领金币").performClick(); // redirect "0": nothing opens
		assertEquals(null, shadowOf(home).getNextStartedActivity());
		banner(pager, "名师一对一辅导").performClick();
		Intent page = shadowOf(home).getNextStartedActivity();
		assertEquals("http://www.example/kdy/banner/2.html", page.getStringExtra("url"));

		// The banner's url is loaded into the WebView, and title_right opens the share dialog,
		// whose params must carry the banner's title, text and url.
		UrlActivity url = launch(page);
		assertEquals("http://www.example/kdy/banner/2.html", shadowOf((WebView) url.findViewById(R.id.webview)).getLastLoadedUrl());
		url.findViewById(R.id.title_right).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.wxchat) != null);
		Platform.ShareParams sp = share(ShadowDialog.getLatestDialog().findViewById(R.id.wxchat), Wechat.NAME);
		assertEquals("名师一对一辅导", sp.get("title"));
		assertEquals("为你匹配合适的老师。", sp.get("text"));
		assertEquals("http://www.example/kdy/banner/2.html", sp.get("url"));
	}

	@Test
	public void dailySignInPaysTheDayOnce() {
		HomeActivity home = login();
		// A new account starts on day 1 of sign-in, worth 5 coins.
		GetGoldActivity gold = open(home, R.id.get_gold_bar);
		TextView day = (TextView) gold.findViewById(R.id.day_num);
		waitUntil(() -> day.getText().length() > 0);
		assertEquals("第1天", day.getText().toString());
		assertEquals("5金币", ((TextView) gold.findViewById(R.id.qd_coin_num)).getText().toString());
		Button claim = (Button) gold.findViewById(R.id.lq_jb);
		claim.performClick();
		waitUntil(() -> "今天已经领过了".equals(claim.getText().toString()));
		assertEquals("领取成功！获得5个金币", latestToast());
		// The starting 100 coins plus the 5 claimed make 105, and one gold record of 5 coins is
		// written.
		assertEquals(105, BackendServer.store().gold(PHONE));
		Map<String, Object> record = BackendServer.store().list("goldRecords").get(0);
		assertEquals(5, record.get("coinNum"));

		// the same day again: shown as signed, and a claim is refused
		GetGoldActivity again = open(home, R.id.get_gold_bar);
		// On the second visit the get view turns visible, showing that today is already signed.
		waitUntil(() -> again.findViewById(R.id.get).getVisibility() == View.VISIBLE);
		again.findViewById(R.id.lq_jb).performClick();
		// The backend refuses a second claim on the same day, so the balance stays at 105.
		waitUntil(() -> "领取失败！请稍后再试！".equals(latestToast()));
		assertEquals(105, BackendServer.store().gold(PHONE));
	}

	@Test
	public void shareButtonsCarryTheInvitationCode() {
		GetGoldActivity gold = open(login(), R.id.get_gold_bar);
		// Waits for HttpAsyncTask's shared processing dialog to close, so the page's request has
		// finished before the buttons are tapped.
		waitUntil(() -> !HttpAsyncTask.myProcessingDialog.isShowing());
		// Each platform takes the link in its own field: url for the two WeChat targets, titleUrl
		// for QQ, and the end of the text for Weibo.
		assertEquals(INVITE, share(gold.findViewById(R.id.wxchat), Wechat.NAME).get("url"));
		assertEquals(INVITE, share(gold.findViewById(R.id.wechat_friends), WechatMoments.NAME).get("url"));
		assertEquals(INVITE, share(gold.findViewById(R.id.qq), QQ.NAME).get("titleUrl"));
		assertTrue(((String) share(gold.findViewById(R.id.webo), SinaWeibo.NAME).get("text")).endsWith(INVITE));
	}

	@Test
	public void inviteFriendsSharesTheCode() {
		YqsdlActivity invite = open(login(), R.id.get_gift_bar);
		assertEquals("KDY8A3F", ((TextView) invite.findViewById(R.id.yqm)).getText().toString());
		invite.findViewById(R.id.yq_btn).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.qq) != null);
		assertEquals(INVITE, share(ShadowDialog.getLatestDialog().findViewById(R.id.qq), QQ.NAME).get("titleUrl"));
	}

	@Test
	public void learningTipsByTab() {
		XxmjActvity tips = open(login(), R.id.xxmj);
		// The first tab fills with three tips; its row 0 title is checked as bound.
		waitUntil(() -> tips.tjList.getAdapter().getCount() == 3);
		assertEquals("初中物理公式汇总", ((TextView) row(tips.tjList, 0, R.id.mj_title)).getText().toString());
		tips.findViewById(R.id.page2).performClick(); // 学习方法
		waitUntil(() -> tips.ffList.getAdapter().getCount() == 2);
		row(tips.ffList, 1, R.id.mj_item_btn).performClick(); // no outUrl
		assertEquals("暂无详情", toast());
		// A tip with an outUrl starts a page carrying that url and the tip's title as extras.
		row(tips.ffList, 0, R.id.mj_item_btn).performClick();
		Intent page = shadowOf(tips).getNextStartedActivity();
		assertEquals("http://www.example/kdy/tips/1.html", page.getStringExtra("url"));
		assertEquals("错题本的正确用法", page.getStringExtra("title"));
	}

	@Test
	public void teachersToChatWithArePaged() {
		LtActivity lt = open(login(), R.id.lt);
		ListView list = (ListView) lt.findViewById(R.id.listview);
		// The first page brings five teachers.
		waitUntil(() -> list.getAdapter().getCount() == 5);
		// The next queryTeacher call fails, so the first pull-up shows the busy toast and the list
		// stays at five rows.
		BackendServer.failNext("queryTeacher");
		pullUp(list);
		waitUntil(() -> "服务器繁忙".equals(latestToast()));
		pullUp(list); // the failed page is asked again
		// The retry brings the remaining three teachers: 5 + 3 = 8.
		waitUntil(() -> list.getAdapter().getCount() == 8);
		pullUp(list);
		// One more pull-up finds nothing, toasts that the end is reached, and leaves eight rows.
		waitUntil(() -> "已加载到最后".equals(latestToast()));
		assertEquals(8, list.getAdapter().getCount());
		// Row 1's chat button starts PublicViewActivity with teacher id 1002 and a title built
		// from the teacher's nickname.
		row(list, 1, R.id.lt_btn).performClick();
		Intent chat = shadowOf(lt).getNextStartedActivity();
		assertEquals(PublicViewActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("1002", chat.getStringExtra("id"));
		assertEquals("与" + chat.getStringExtra("nickname") + "老师聊天", chat.getStringExtra("title"));
	}

	@Test
	public void oneToOneApplicationChecksItsFields() {
		YdyActivity ydy = open(login(), R.id.ydy);
		// The page URL is loaded only after the screen's request returns, so the test waits until
		// the WebView reports it.
		waitUntil(() -> "http://www.example/kdy/onetoone.html".equals(shadowOf((WebView) ydy.findViewById(R.id.webview)).getLastLoadedUrl()));
		ydy.findViewById(R.id.sq_btn).performClick();
		SqYdyActivity sq = launch(shadowOf(ydy).getNextStartedActivity());
		// Each submit checks the fields in order, name, then grade, then subject, and toasts the
		// first one missing.
		sq.findViewById(R.id.ydy_btn).performClick();
		assertEquals("请输入您的姓名", toast());
		((EditText) sq.findViewById(R.id.name_et)).setText("小明妈妈");
		sq.findViewById(R.id.ydy_btn).performClick();
		assertEquals("请选择年级", toast());
		sq.findViewById(R.id.nj_select).performClick();
		// The grade picker is a list in a dialog; tapping row 0 picks the primary-school grade.
		ListView grades = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		row(grades, 0, R.id.team_bar).performClick(); // 小学
		sq.findViewById(R.id.ydy_btn).performClick();
		assertEquals("请选择您要辅导的科目", toast());

		sq.findViewById(R.id.fd_select).performClick();
		// The subject picker receives the chosen grade as nj and offers three subjects for it.
		Intent pick = shadowOf(sq).getNextStartedActivity();
		assertEquals("小学", pick.getStringExtra("nj"));
		KmActivity km = launch(pick);
		ListView subjects = (ListView) km.findViewById(R.id.listview);
		assertEquals(3, subjects.getAdapter().getCount()); // 语文 数学 英语
		row(subjects, 1, R.id.team_bar).performClick();
		assertTrue(km.isFinishing());
		// Robolectric does not deliver activity results, so KmActivity's result is handed back to
		// SqYdyActivity by hand.
		shadowOf(sq).receiveResult(pick, shadowOf(km).getResultCode(), shadowOf(km).getResultIntent());
		assertEquals("数学", ((TextView) sq.findViewById(R.id.fd_et)).getText().toString());
		sq.findViewById(R.id.ydy_btn).performClick();
		// With every field set, the form goes to the backend; the screen closes on success, and
		// the stored application holds the grade, subject and telephone.
		waitUntil(sq::isFinishing);
		assertEquals("辅导申请已提交，我们将尽快电话联系您", latestToast());
		Map<String, Object> applied = BackendServer.store().list("coachApplications").get(0);
		assertEquals("小学", applied.get("studentGrade"));
		assertEquals("数学", applied.get("coachMajor"));
		assertEquals(PHONE, applied.get("telephone"));
	}
}
