/*
 * Exercises the mine tab and the screens behind it: personal info, nickname and school editing,
 * avatar upload, province and city, password change and logout. Each change is checked both on
 * screen and in the BackendServer store. openMine logs in, switches the tab host to index 3 and
 * fills the home field that openUserMsg and giveBack rely on, so every test calls it first. Child
 * screens are launched from the intents their opener recorded, and giveBack carries each result
 * back by hand. student() reads the live server row for PHONE, so assertions see what the app
 * actually sent.
 */
package com.student.workspace.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentTabHost;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChat;
import com.student.AppTestBase;
import com.student.base.dialog.ImgDialog;
import com.student.base.dialog.ListDialog;
import com.student.base.util.SharedUtil;
import com.student.workspace.dao.UserInfoDao;
import com.student.workspace.login.LoginActivity;
import com.student.workspace.main.HomeActivity;
import com.zalvolin.student.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import backend.BackendServer;
import cn.jpush.android.api.JPushInterface;

/** The 我的 tab, personal info, nickname/school, city, password and log out. */
public class MineProfileTest extends AppTestBase {

	/**
	 * Filled by openMine and used by the other helpers; null until then.
	 */
	private HomeActivity home;

	private MineFragment openMine() {
		home = login();
		((FragmentTabHost) home.findViewById(R.id.tabhost)).setCurrentTab(3);
		// The fragment is attached after the tab switch, not at once, so the tag lookup is polled.
		waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag("我的") != null);
		return (MineFragment) home.getSupportFragmentManager().findFragmentByTag("我的");
	}

	/** Taps 个人设置 on the mine tab and opens the screen it starts. */
	private UserMsgActivity openUserMsg(MineFragment mine) {
		mine.getView().findViewById(R.id.mine_grxx).performClick();
		// peek leaves the request queued, so giveBack can take it again when the screen returns.
		UserMsgActivity msg = launch(shadowOf(home).peekNextStartedActivityForResult().intent);
		// The nickname hint is set only when the user data arrives, so it marks the screen as
		// loaded.
		waitUntil(() -> msg.ncText.getHint() != null);
		return msg;
	}

	/** Hands a finished screen's result back to the one that started it. */
	private static void giveBack(Activity opener, Activity done) {
		// getNextStartedActivityForResult consumes the opener's next recorded request, so requests
		// still queued ahead of this one would be answered instead.
		IntentForResult started = shadowOf(opener).getNextStartedActivityForResult();
		shadowOf(opener).receiveResult(started.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	private static void clickRow(ListView list, String name) {
		// Rows are built through the adapter's getView instead of read from the ListView's
		// children, so rows not laid out yet can still be found and clicked.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			if (name.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
				row.findViewById(R.id.team_bar).performClick();
				return;
			}
		}
		// Reaching here means no row's name matched exactly.
		throw new AssertionError("no row " + name);
	}

	private static Map<String, Object> student() {
		return BackendServer.store().user(PHONE);
	}

	@Test
	public void mineTabShowsNameAndCountsAndOpensItsScreens() {
		MineFragment mine = openMine();
		// The counters show "0" until the server reply is applied, so a different question count
		// marks the reply as in.
		waitUntil(() -> !"0".equals(mine.wtText.getText().toString())); // the layout shows 0 until the reply
		assertEquals("小明", mine.nickname.getText().toString());
		// The three counters are joined with spaces so one assertion covers all of them.
		assertEquals("6 2 2", mine.wtText.getText() + " " + mine.gzText.getText() + " " + mine.fdText.getText());
		// Each pair is a view id on the mine tab and the activity its click must start;
		// mine_gz_btn and mine_fd_btn both open MineTeacherActivity and differ only in the
		// teacher_type extra checked below.
		Object[][] routes = { { R.id.title_right, SettingActivity.class }, { R.id.mine_wt_btn, MyQuestionActvity.class },
				{ R.id.mine_gz_btn, MineTeacherActivity.class }, { R.id.mine_fd_btn, MineTeacherActivity.class },
				{ R.id.dd, MineOrderViewActvity.class }, { R.id.qb, QbActivity.class }, { R.id.yhq, YhqActivity.class },
				{ R.id.sc, ScActivity.class }, { R.id.mine_grxx, UserMsgActivity.class } };
		for (Object[] r : routes) {
			mine.getView().findViewById((Integer) r[0]).performClick();
			// get consumes each started intent, so every route's check sees only its own click.
			Intent next = shadowOf(home).getNextStartedActivity();
			assertEquals(((Class<?>) r[1]).getName(), next.getComponent().getClassName());
			if ((Integer) r[0] == R.id.mine_fd_btn)
				assertEquals("2", next.getStringExtra("teacher_type"));
		}
	}

	@Test
	public void personalInfoShowsTheStudentAndSavesTheGrade() {
		UserMsgActivity msg = openUserMsg(openMine());
		assertEquals("13800000000 北京市海淀区 初二 北京市第一中学", msg.telephoneText.getHint() + " " + msg.addrText.getHint() + " "
				+ msg.njText.getHint() + " " + msg.xxText.getHint());
		msg.findViewById(R.id.nj).performClick();
		ListDialog dialog = (ListDialog) ShadowDialog.getLatestDialog();
		// The grade picked in the ListDialog must reach both the hint and the server's grade
		// field.
		clickRow((ListView) dialog.findViewById(R.id.listview), "高一");
		waitUntil(() -> "高一".equals(String.valueOf(msg.njText.getHint())));
		assertEquals("高一", student().get("grade"));
	}

	@Test
	public void personalInfoFallsBackToTheStoredRowWhenTheServerRefuses() {
		MineFragment mine = openMine();
		// The users list is emptied after login, so the server cannot answer for this phone, yet
		// the screen still shows the nickname and grade stored locally.
		BackendServer.store().list("users").clear();
		UserMsgActivity msg = openUserMsg(mine);
		assertEquals("小明 初二", msg.ncText.getHint() + " " + msg.njText.getHint());
		msg.onBackPressed();
		giveBack(home, msg);
		// After the failed load the mine tab and the local image address must be unchanged.
		assertEquals("小明 avatar_13800000000.png", mine.nickname.getText() + " "
				+ new UserInfoDao(home).queryUserInfo(PHONE).get(0).getImgAddress());
	}

	@Test
	public void newAvatarIsUploadedSavedAndShownOnTheMineTab() throws Exception {
		// External storage is reported mounted before the screen opens.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MineFragment mine = openMine();
		UserMsgActivity msg = openUserMsg(mine);
		// The avatar tap opens ImgDialog, and getXc starts the album, which the next request shows
		// as a GET_CONTENT intent.
		msg.findViewById(R.id.user_icon).performClick();
		((ImgDialog) ShadowDialog.getLatestDialog()).getXc().performClick();
		// the album hands back a picture file, the crop screen its bitmap
		Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		// The picked picture is written as a real PNG, so the crop request can carry its file Uri.
		File file = new File(context().getCacheDir(), "album.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		IntentForResult album = shadowOf(msg).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
		shadowOf(msg).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		IntentForResult crop = shadowOf(msg).getNextStartedActivityForResult();
		// The Uri the album returns must be the data of the crop request that follows.
		assertEquals(Uri.fromFile(file), crop.intent.getData());
		shadowOf(msg).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		// The crop result carries the bitmap in the "data" extra, and the upload is done once the
		// server's imgAddress leaves its seeded value.
		waitUntil(() -> !"avatar_13800000000.png".equals(student().get("imgAddress")));
		String saved = (String) student().get("imgAddress");
		msg.findViewById(R.id.title_left).performClick();
		giveBack(home, msg);
		// After the round trip the local UserInfoDao row holds the same new name as the server.
		assertEquals(saved, new UserInfoDao(home).queryUserInfo(PHONE).get(0).getImgAddress());
		// the address the mine tab builds from the stored name serves the uploaded file
		try (InputStream in = new URL("http://api.example/upload/kdy/" + saved).openStream()) {
			// Reading one byte proves the upload path built from the stored name serves content.
			assertTrue(in.read() >= 0);
		}
	}

	@Test
	public void editedNicknameAndSchoolShowOnReturn() {
		MineFragment mine = openMine();
		UserMsgActivity msg = openUserMsg(mine);
		// Each row holds the clicked view's key, the text typed and the store key read back, with
		// "shool" spelled as the store holds it.
		String[][] edits = { { "nc", "小明同学", "nickname" }, { "xx", "北京四中", "shool" } };
		for (String[] e : edits) {
			msg.findViewById(e[0].equals("nc") ? R.id.nc : R.id.xx).performClick();
			// peek keeps the request queued, so giveBack answers this modify screen.
			ModifyMsgActivity modify = launch(shadowOf(msg).peekNextStartedActivityForResult().intent);
			((EditText) modify.findViewById(R.id.edit_text)).setText(e[1]);
			modify.findViewById(R.id.submit_btn).performClick();
			waitUntil(modify::isFinishing);
			giveBack(msg, modify);
			assertEquals(e[1], student().get(e[2]));
		}
		// Both edits show on the info screen before it is left.
		assertEquals("小明同学 北京四中", msg.ncText.getHint() + " " + msg.xxText.getHint());
		msg.onBackPressed();
		giveBack(home, msg);
		// Only after the info screen returns do the mine tab and the local table show the new
		// nickname.
		assertEquals("小明同学", mine.nickname.getText().toString());
		assertEquals("小明同学", new UserInfoDao(home).queryUserInfo(PHONE).get(0).getNickname());
		mine.getView().findViewById(R.id.mine_grxx).performClick();
		// Reopening personal info passes the new nickname as an extra, so the mine tab keeps it
		// for the next start.
		assertEquals("小明同学", shadowOf(home).peekNextStartedActivityForResult().intent.getStringExtra("nickname"));
	}

	@Test
	public void provinceThenCityIsSaved() {
		UserMsgActivity msg = openUserMsg(openMine());
		msg.findViewById(R.id.cs).performClick();
		CityActivity city = launch(shadowOf(msg).peekNextStartedActivityForResult().intent);
		ListView list = (ListView) city.findViewById(R.id.listview);
		// Five provinces load first, and choosing one swaps the same list to its three cities and
		// retitles the screen.
		waitUntil(() -> list.getAdapter().getCount() == 5);
		clickRow(list, "上海市");
		waitUntil(() -> city.title.getText().toString().equals("选择城市"));
		assertEquals(3, list.getAdapter().getCount());
		clickRow(list, "浦东新区");
		waitUntil(city::isFinishing);
		giveBack(msg, city);
		// The hint joins province and city with no separator, while the store keeps them in two
		// fields.
		assertEquals("上海市浦东新区", msg.addrText.getHint().toString());
		assertEquals("上海市 浦东新区", student().get("province") + " " + student().get("city"));
	}

	@Test
	public void passwordChangesOnlyWithTheRightOldOne() {
		UserMsgActivity msg = openUserMsg(openMine());
		msg.findViewById(R.id.xgmm).performClick();
		ModifyPwdActivity pwd = launch(shadowOf(msg).peekNextStartedActivityForResult().intent);
		// In order: a blank new password, a wrong old one, then the right one; the stored password
		// stays PASSWORD while i < 2 and becomes 654321 on the third try.
		String[][] tries = { { "123456", "", "" }, { "000000", "654321", "654321" }, { "123456", "654321", "654321" } };
		String[] toasts = { "信息尚未填写完整！", "原密码错误", "密码修改成功" };
		for (int i = 0; i < tries.length; i++) {
			((EditText) pwd.findViewById(R.id.old_pwd)).setText(tries[i][0]);
			((EditText) pwd.findViewById(R.id.new_pwd)).setText(tries[i][1]);
			((EditText) pwd.findViewById(R.id.again_pwd)).setText(tries[i][2]);
			pwd.findViewById(R.id.modify_pwd_btn).performClick();
			// Copied to a local because the lambda cannot capture the changing loop index i.
			String want = toasts[i];
			waitUntil(() -> want.equals(latestToast()));
			assertEquals(i < 2 ? PASSWORD : "654321", student().get("password"));
		}
		assertTrue(pwd.isFinishing());
		// A successful change also overwrites the saved login password in preferences.
		assertEquals("654321", SharedUtil.getString(pwd, "pwd", ""));
	}

	@Test
	public void logoutStopsPushAndChatAndLoginDoesNotReturnByItself() {
		MineFragment mine = openMine();
		UserMsgActivity msg = openUserMsg(mine);
		// Chat is logged in at this point, so the false below shows the logout ended the session.
		assertTrue(EMChat.getInstance().isLoggedIn());
		msg.findViewById(R.id.tc).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(msg::isFinishing);
		// After confirming, the server row's online flag is "1", push is stopped and chat is
		// logged out.
		assertEquals("1", student().get("online"));
		assertTrue(JPushInterface.isPushStopped(msg));
		assertFalse(EMChat.getInstance().isLoggedIn());
		giveBack(home, msg);
		// The info screen's result finishes the home screen and starts login with the zx extra.
		assertTrue(home.isFinishing());
		Intent back = shadowOf(home).getNextStartedActivity();
		assertTrue(back.getBooleanExtra("zx", false));
		while (shadowOf(home).getNextStartedActivity() != null)
			; // the earlier screens of this test
		LoginActivity login = launch(back);
		// A full second of wall time gives any automatic login room to start; none must, the flag
		// stays "1" and the password field stays empty.
		long end = System.currentTimeMillis() + 1000;
		waitUntil(() -> System.currentTimeMillis() > end);
		assertEquals("1", student().get("online"));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("", ((EditText) login.findViewById(R.id.pwd_et)).getText().toString());
	}
}
