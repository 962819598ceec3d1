package com.student.workspace.login;

import static org.junit.Assert.assertTrue;

import com.student.AppTestBase;
import com.student.workspace.main.HomeActivity;

import org.junit.Test;

public class LoginActivityTest extends AppTestBase {
	@Test
	public void seededAccountLogsInToHome() {
		HomeActivity home = login();
		String shown = texts(home);
		assertTrue(shown, shown.contains("首页") && shown.contains("名师") && shown.contains("消息") && shown.contains("我的"));
	}
}
