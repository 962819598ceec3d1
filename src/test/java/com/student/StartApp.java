package com.student;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import com.zalvolin.student.R;

import org.junit.Test;

/**
 * The start: the launcher from the manifest, under Robolectric, with the backend stand-in running.
 * Prints the screen; given -Dphone and -Dpassword it logs in and prints the home screen.
 * Run: mvn -B test -Dtest=StartApp [-Dphone=13800000000 -Dpassword=123456]
 */
public class StartApp extends AppTestBase {
	@Test
	public void start() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context().getPackageName());
		ResolveInfo launcher = context().getPackageManager().resolveActivity(main, 0);
		Activity screen = launch(main.setClassName(context(), launcher.activityInfo.name));
		print(context().getClass().getSimpleName() + " started " + screen.getClass().getSimpleName(), screen);
		String phone = System.getProperty("phone"), password = System.getProperty("password");
		if (phone == null || password == null)
			return;
		((EditText) screen.findViewById(R.id.phone_et)).setText(phone);
		((EditText) screen.findViewById(R.id.pwd_et)).setText(password);
		screen.findViewById(R.id.login_btn).performClick();
		waitUntil(() -> screen.isFinishing() || latestToast() != null);
		if (!screen.isFinishing()) {
			System.out.println("Login refused: " + latestToast());
			return;
		}
		Activity home = launch(org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity());
		waitUntil(() -> true);
		print("Logged in as " + phone + ": " + home.getClass().getSimpleName(), home);
	}

	private static void print(String title, Activity screen) {
		System.out.println("==== " + title + " ====\n" + texts(screen) + "====");
	}
}
