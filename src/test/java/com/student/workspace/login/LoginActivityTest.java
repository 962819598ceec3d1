/*
 * Drives the login screen under Robolectric against the in-process BackendServer. It checks that
 * the manifest's launcher is LoginActivity, that the seeded account reaches HomeActivity and is
 * remembered, that bad input is refused, and that the SMS password reset works. Each test starts
 * activities with Robolectric.buildActivity or the base class's launch, types into EditText fields
 * by view id and clicks. It then polls with waitUntil, because the app's replies arrive
 * asynchronously. Server-side state such as stored passwords and SMS codes is read back through
 * BackendServer.store(), and the static tryLogin helper is used by two tests here.
 */
package com.student.workspace.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import com.easemob.chat.EMChat;
import com.student.AppTestBase;
import com.student.base.application.BaseApplication;
import com.student.base.util.SharedUtil;
import com.student.workspace.dao.UserInfoDao;
import com.student.workspace.main.HomeActivity;
import com.zalvolin.student.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

public class LoginActivityTest extends AppTestBase {
	@Test
	public void launcherComesUpFromManifest() {
		// Resolving an implicit MAIN/LAUNCHER intent limited to the app's own package proves the
		// launcher comes from the manifest rather than from a direct class reference.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context().getPackageName());
		ResolveInfo found = context().getPackageManager().resolveActivity(main, 0);
		assertEquals(LoginActivity.class.getName(), found.activityInfo.name);
		// the host created the manifest's application, which started the chat SDK
		assertTrue(context() instanceof BaseApplication);
		// assertSame compares identity, so an SDK set up with an activity context or a wrapper
		// around the application would fail here.
		assertSame(context(), EMChat.getInstance().getAppContext());
		// Launching by the resolved class name ties the started screen to what the manifest
		// declared, not to LoginActivity.class.
		LoginActivity login = launch(main.setClassName(context(), found.activityInfo.name));
		assertTrue(texts(login), texts(login).contains("登录"));
	}

	@Test
	public void seededAccountLogsInToHome() {
		HomeActivity home = login();
		String shown = texts(home);
		// texts(home) is also the failure message, so a missing tab label prints everything the
		// screen showed.
		assertTrue(shown, shown.contains("首页") && shown.contains("名师") && shown.contains("消息") && shown.contains("我的"));
		// The typed password is kept in shared preferences under "pwd", and the server's nickname
		// lands in the local UserInfoDao row for PHONE.
		assertEquals(PASSWORD, SharedUtil.getString(context(), "pwd", ""));
		assertEquals(BackendServer.store().user(PHONE).get("nickname"), new UserInfoDao(context()).queryUserInfo(PHONE).get(0).getNickname());

		// the saved account logs in by itself, but not after logout ("zx")
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// waitForStarted polls until the fresh login screen starts another activity, which the
		// saved account alone must route to HomeActivity.
		assertEquals(HomeActivity.class.getName(), waitForStarted(again).getComponent().getClassName());
		LoginActivity out = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("zx", true)).setup().get();
		// The always-true waitUntil is a settle step, so a late automatic start would still show
		// up in the assertion below.
		waitUntil(() -> true);
		assertNull(shadowOf(out).getNextStartedActivity());
		// The phone field is still prefilled from the saved account even though the automatic
		// login is held back.
		assertEquals(PHONE, ((EditText) out.findViewById(R.id.phone_et)).getText().toString());
		// and the next plain start waits at the login screen too
		LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
		waitUntil(() -> true);
		assertNull(shadowOf(next).getNextStartedActivity());
		assertEquals(PHONE, ((EditText) next.findViewById(R.id.phone_et)).getText().toString());
	}

	/** Fills the login form, taps login and waits for a toast or the next screen. */
	static LoginActivity tryLogin(String phone, String pwd) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.phone_et)).setText(phone);
		((EditText) login.findViewById(R.id.pwd_et)).setText(pwd);
		// Clearing the recorded toasts first keeps a toast from an earlier attempt from ending the
		// wait below.
		ShadowToast.reset();
		login.findViewById(R.id.login_btn).performClick();
		// A successful login finishes the activity, while a refusal leaves it open and shows a
		// toast, so either outcome ends the wait.
		waitUntil(() -> login.isFinishing() || latestToast() != null);
		return login;
	}

	@Test
	public void wrongPasswordAndEmptyFieldsAreRefused() {
		// "000000" differs from the seeded PASSWORD, so the server refuses it and no next activity
		// is started.
		LoginActivity wrong = tryLogin(PHONE, "000000");
		assertEquals("密码错误", latestToast());
		assertNull(shadowOf(wrong).getNextStartedActivity());
		// The empty phone and the empty password are tried separately, each with the other field
		// valid, so each field's own message is checked.
		tryLogin("", PASSWORD);
		assertEquals("请输入手机号！", latestToast());
		LoginActivity empty = tryLogin(PHONE, "");
		assertEquals("请输入密码！", latestToast());
		assertNull(shadowOf(empty).getNextStartedActivity());
	}

	@Test
	public void forgottenPasswordIsResetWithTheSmsCode() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forget_pwd).performClick();
		// Launching the recorded intent gives the test the real ResetPwdActivity instance to type
		// into.
		ResetPwdActivity reset = launch(shadowOf(login).getNextStartedActivity());
		((EditText) reset.findViewById(R.id.re_phone)).setText(PHONE);
		reset.findViewById(R.id.get_yzm_btn).performClick();
		// The code is created on the server and read straight from its store, and the toast shows
		// the app got the reply before the fields are filled.
		waitUntil(() -> BackendServer.store().smsCode(PHONE) != null && latestToast() != null);
		String code = BackendServer.store().smsCode(PHONE);
		((EditText) reset.findViewById(R.id.pwd_et)).setText("654321");
		((EditText) reset.findViewById(R.id.yzm_et)).setText(code.equals("000000") ? "111111" : "000000");
		reset.findViewById(R.id.reset_pwd_btn).performClick();
		// The wrong code must be rejected before the right one is tried, so the reset cannot pass
		// on any input.
		waitUntil(() -> "验证码错误".equals(latestToast()));
		((EditText) reset.findViewById(R.id.yzm_et)).setText(code);
		reset.findViewById(R.id.reset_pwd_btn).performClick();
		// The reset screen finishing is the sign that the new password was accepted.
		waitUntil(reset::isFinishing);

		// After the reset the old PASSWORD is refused, and 654321 logs in, which the finishing
		// login screen shows.
		tryLogin(PHONE, PASSWORD);
		assertEquals("密码错误", latestToast());
		assertTrue(tryLogin(PHONE, "654321").isFinishing());
	}
}
