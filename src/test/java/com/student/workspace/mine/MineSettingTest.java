/*
 * Tests SettingActivity and the About and feedback screens it opens: sharing, version check, cache
 * clearing, About content and feedback. Server data such as share info, version, contacts and
 * feedback lives in the BackendServer store, so tests change it there or read it back.
 * alertMessage returns the latest alert's message only while that alert shows, so a wait can tell
 * a new dialog from none.
 */
package com.student.workspace.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.student.AppTestBase;
import com.student.base.dialog.ShareDialog;
import com.zalvolin.student.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import backend.BackendServer;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

/** Settings (share, version check, cache, About, feedback), About and feedback. */
public class MineSettingTest extends AppTestBase {

	/** The settings screen as the mine tab's title button opens it. */
	private SettingActivity openSettings() {
		login();
		return launch(new Intent(context(), SettingActivity.class));
	}

	private static String alertMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Null for no dialog and for a dismissed one, so a stale dialog from an earlier click
		// never ends a wait.
		return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
	}

	@Test
	public void shareSendsTheServersShareInfoWithTheInvitationCode() {
		SettingActivity set = openSettings();
		set.findViewById(R.id.fx).performClick();
		// The share dialog appears only after the server's share info arrives, hence the wait on
		// its type.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog);
		((ShareDialog) ShadowDialog.getLatestDialog()).getWchat().performClick();
		// The platform keeps the last shared content, whose URL must carry the account's
		// invitation code and PHONE.
		Object url = ShareSDK.getPlatform(Wechat.NAME).getLastShared().get("url");
		assertEquals("http://www.example/kdy/invite.html?invitationCode=KDY8A3F&nickname=" + PHONE, url);
	}

	@Test
	public void newerVersionIsDownloadedElseTheAppIsCurrent() throws Exception {
		SettingActivity set = openSettings();
		// The app reports 1.0, below the 1.1 the server offers, so the first check offers an
		// update.
		assertEquals("1.0", set.getPackageManager().getPackageInfo(set.getPackageName(), 0).versionName);
		set.findViewById(R.id.jcbb).performClick();
		waitUntil(() -> alertMessage() != null);
		assertTrue(alertMessage().startsWith("1. 提问支持两张图片"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming downloads the package and starts a VIEW intent to install it.
		Intent install = waitForStarted(set);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The downloaded file is opened as a zip, and its version.txt names the package and the
		// version the server served.
		File apk = new File(set.getCacheDir(), "version.apk");
		try (ZipFile zip = new ZipFile(apk)) {
			String named = new String(zip.getInputStream(zip.getEntry("version.txt")).readAllBytes(), StandardCharsets.UTF_8);
			assertEquals("student-1.1.apk 1.1", named);
		}
		// the same version as the app's: it is current
		BackendServer.store().obj("version").put("versionNo", "1.0");
		set.findViewById(R.id.jcbb).performClick();
		waitUntil(() -> "您当前已是最新版本！".equals(alertMessage()));
	}

	@Test
	public void clearingTheCacheEmptiesItsFolders() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SettingActivity set = openSettings();
		File cached = new File(set.getCacheDir(), "pic.jpg");
		// One 100-byte file goes in the cache dir and one under kdy/voice on external storage, so
		// both places are covered.
		File voice = new File(Environment.getExternalStorageDirectory(), "kdy/voice/a.amr");
		voice.getParentFile().mkdirs();
		Files.write(cached.toPath(), new byte[100]);
		Files.write(voice.toPath(), new byte[100]);
		set.findViewById(R.id.qchc).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The toast text ends in a space, which equals must match.
		waitUntil(() -> "缓存已清除 ".equals(latestToast()));
		assertFalse(cached.exists() || voice.exists());
		// The files are deleted but the voice folder itself stays.
		assertTrue(voice.getParentFile().isDirectory());
	}

	@Test
	public void aboutShowsTheServersContactsAndTheAppVersion() {
		SettingActivity set = openSettings();
		set.findViewById(R.id.gy).performClick();
		AboutActivity about = launch(shadowOf(set).getNextStartedActivity());
		// The contact fields fill when the server reply arrives, so non-empty kfqq text marks the
		// screen as loaded.
		waitUntil(() -> about.kfqq.getText().length() > 0);
		// The three contacts come from the server, and the version text ends with the package's
		// versionName 1.0.
		assertEquals("800012345 400-000-0000 service@example.com 学生端1.0", about.kfqq.getText() + " "
				+ about.phone.getText() + " " + about.email.getText() + " " + about.versionName.getText());
		assertTrue(about.content.getText().toString().startsWith("本应用为中小学生提供在线答疑"));
	}

	@Test
	public void feedbackIsStoredAndAnEmptyOneRefused() {
		SettingActivity set = openSettings();
		set.findViewById(R.id.yjfk).performClick();
		Yjfk yjfk = launch(shadowOf(set).getNextStartedActivity());
		List<Map<String, Object>> kept = BackendServer.store().list("feedback");
		((EditText) yjfk.findViewById(R.id.edit_text)).setText("  ");
		yjfk.findViewById(R.id.submit_btn).performClick();
		waitUntil(() -> "请输入您的宝贵意见".equals(latestToast()));
		((EditText) yjfk.findViewById(R.id.edit_text)).setText("希望增加错题本");
		yjfk.findViewById(R.id.submit_btn).performClick();
		waitUntil(yjfk::isFinishing);
		// Only the second submission is stored, with PHONE as its userid.
		assertEquals(1, kept.size());
		assertEquals(PHONE + " 希望增加错题本", kept.get(0).get("userid") + " " + kept.get(0).get("content"));
		assertEquals("意见已反馈，感谢您的关注！", latestToast());
	}
}
