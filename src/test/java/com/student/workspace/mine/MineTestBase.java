package com.student.workspace.mine;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.student.AppTestBase;
import com.student.workspace.main.HomeActivity;
import com.student.workspace.mine.response.QuestionBean;
import com.zalvolin.student.R;

import java.time.Duration;
import java.util.Map;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import backend.BackendServer;

/** What the tests of the 我的 tab's question and teacher screens share. */
abstract class MineTestBase extends AppTestBase {
	/** Logs in, opens the 我的 tab and taps one of its buttons; returns the screen it starts. */
	<T extends Activity> T openFromMine(int button) {
		HomeActivity home = login();
		((FragmentTabHost) home.findViewById(R.id.tabhost)).setCurrentTab(3);
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(button).performClick();
		return launch(waitForStarted(home));
	}

	/** The row the list's adapter builds for a question id. */
	static View row(ListView list, int qid) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((QuestionBean) list.getAdapter().getItem(i)).getId() == qid)
				return list.getAdapter().getView(i, null, list);
		throw new AssertionError("no row for question " + qid);
	}

	static boolean rowShows(ListView list, int qid, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((QuestionBean) list.getAdapter().getItem(i)).getId() == qid)
				return texts(list.getAdapter().getView(i, null, list)).contains(text);
		return false;
	}

	/** The latest toast, once the posted ones are shown. */
	static String toast() {
		shadowOf(Looper.getMainLooper()).idle();
		return latestToast();
	}

	/** Plays question qid's voice from its row, closes the screen, and asserts that the row's frames stop. */
	static void closingStopsRowVoice(ActivityController<?> screen, ListView list, int qid, MediaPlayer player) {
		View row = row(list, qid);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		row.findViewById(R.id.voice_btn).performClick();
		waitUntil(player::isPlaying);
		screen.pause().stop().destroy();
		Drawable icon = ((ImageView) row.findViewById(R.id.lb)).getDrawable();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertSame(icon, ((ImageView) row.findViewById(R.id.lb)).getDrawable());
	}

	static Map<String, Object> question(int id) {
		return BackendServer.store().question(String.valueOf(id));
	}
}
