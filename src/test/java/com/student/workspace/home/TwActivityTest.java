/*
 * Exercises TwActivity, the question screen opened from the home tile. It covers the checks before
 * sending, the text counter, and choosing a subject and a teacher through child activities. It
 * also covers album and camera photos, recording and playing a voice note, a sent question that is
 * stored and charged, deleting a photo, and saving, reopening and deleting a draft. Child screens
 * are built from the started intent, and returnTo feeds their results back by hand. The backend
 * store is read directly to check saved questions and the gold balance.
 */
package com.student.workspace.home;

import static com.student.workspace.home.HomeTabTest.open;
import static com.student.workspace.home.HomeTabTest.row;
import static com.student.workspace.home.HomeTabTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.student.AppTestBase;
import com.student.workspace.main.HomeActivity;
import com.zalvolin.student.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import backend.BackendServer;

public class TwActivityTest extends AppTestBase {

	/** Picks a subject through KmActivity, as the 科目 row does. */
	private static void pickSubject(TwActivity tw, String subject) {
		// Rows are scanned for the matching name and its team_bar is tapped, which sets the result
		// and finishes KmActivity. If no row matches, nothing is tapped and returnTo fails.
		tw.findViewById(R.id.km_btn).performClick();
		Intent pick = shadowOf(tw).getNextStartedActivity();
		KmActivity km = launch(pick);
		ListView list = (ListView) km.findViewById(R.id.listview);
		for (int i = 0; i < list.getCount(); i++)
			if (subject.equals(((TextView) row(list, i, R.id.name)).getText().toString()))
				row(list, i, R.id.team_bar).performClick();
		returnTo(tw, pick, km);
	}

	private static void returnTo(Activity to, Intent request, Activity from) {
		// The child must have finished, with its result set, before that result is passed to the
		// parent's onActivityResult.
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	private static void png(File f, int rgb) throws IOException {
		// Writes a 64 by 48 PNG whose top-left pixel has the given colour, a real image the screen
		// can decode and upload.
		f.getParentFile().mkdirs();
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		img.setRGB(0, 0, rgb);
		ImageIO.write(img, "png", f);
	}

	/** Photo 1 from the album, photo 2 from the camera, each uploaded. */
	private static void addPhotos(TwActivity tw) throws IOException {
		// External storage is reported as mounted so the screen can use it for the photo files.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File album = Files.createTempDirectory("album").resolve("page.png").toFile();
		png(album, 0xff0000);
		tw.findViewById(R.id.tw_img_1).performClick();
		// xc in the picker dialog starts an ACTION_GET_CONTENT request, which is answered with the
		// album file's uri as data.
		ShadowDialog.getLatestDialog().findViewById(R.id.xc).performClick();
		Intent get = shadowOf(tw).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
		shadowOf(tw).receiveResult(get, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));
		// Slot 2 turns visible only after photo 1 has been taken in.
		waitUntil(() -> tw.findViewById(R.id.tw_img_2).getVisibility() == View.VISIBLE);

		tw.findViewById(R.id.tw_img_2).performClick();
		// xj starts the camera. The test writes the image to the EXTRA_OUTPUT path the screen
		// chose, then returns RESULT_OK with no data, as a camera does when given an output uri.
		ShadowDialog.getLatestDialog().findViewById(R.id.xj).performClick();
		Intent camera = shadowOf(tw).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		png(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 0x00ff00);
		shadowOf(tw).receiveResult(camera, Activity.RESULT_OK, null);
		// img2File stays empty until the second photo has been handled.
		waitUntil(() -> !tw.img2File.isEmpty());
	}

	/** Waits for the dialog asking the message and presses one of its buttons. */
	private static void answer(String message, int button) {
		// Polls until the latest alert shows exactly this message, since earlier dialogs may still
		// be the latest.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Runs the work the button posted before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<Map<String, Object>> drafts() {
		// Drafts are the stored questions whose draft field reads 0, whether it is stored as a
		// string or a number.
		return BackendServer.store().find("questions", q -> "0".equals(String.valueOf(q.get("draft"))));
	}

	@Test
	public void askChecksSubjectAndContentAndCountsText() {
		TwActivity tw = open(login(), R.id.tw);
		// Sending with no subject is refused first; with a subject but no voice, picture or text,
		// the second check refuses.
		tw.findViewById(R.id.title_right).performClick();
		assertEquals("请选择科目！", toast());
		pickSubject(tw, "物理");
		assertEquals("物理", ((TextView) tw.findViewById(R.id.tw_km_tv)).getText().toString());
		tw.findViewById(R.id.title_right).performClick();
		assertEquals("至少填写一项语音、图片或者文本", toast());

		EditText text = (EditText) tw.findViewById(R.id.tw_wt);
		TextView counter = (TextView) tw.findViewById(R.id.text_num);
		// 500 characters leave 0 of the allowance and turn the counter red; 3 characters leave 500
		// - 3 = 497 in the normal grey.
		text.setText(new String(new char[500]).replace('\0', '题'));
		assertEquals("0", counter.getText().toString());
		assertEquals(Color.RED, counter.getCurrentTextColor());
		text.setText("abc");
		assertEquals("497", counter.getText().toString());
		assertEquals(tw.getResources().getColor(R.color.set_content_gray), counter.getCurrentTextColor());
	}

	@Test
	public void askWithTeacherPhotosAndVoiceIsStoredAndCharged() throws IOException {
		TwActivity tw = open(login(), R.id.tw);
		pickSubject(tw, "数学");
		tw.findViewById(R.id.tch_btn).performClick();
		Intent pick = shadowOf(tw).getNextStartedActivity();
		assertEquals("数学", pick.getStringExtra("major"));
		TwTchViewActvity tch = launch(pick);
		// Two followed teachers fill the first tab; picking row 0 sets the teacher whose id 1001
		// is later stored with the question.
		waitUntil(() -> tch.gzList.getCount() == 2); // followed teachers
		row(tch.gzList, 0, R.id.teacher_btn).performClick();
		returnTo(tw, pick, tch);
		assertEquals("王磊", ((TextView) tw.findViewById(R.id.tw_tch_tv)).getText().toString());
		((EditText) tw.findViewById(R.id.tw_wt)).setText("这道函数题怎么做？");
		addPhotos(tw);

		// hold to record a voice note over a second; the recorder is shadowed, so its file is put in place
		View hold = tw.findViewById(R.id.yy_btn);
		long t = SystemClock.uptimeMillis();
		// ACTION_DOWN on the hold button starts recording and shows the voice_bg overlay.
		hold.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, tw.findViewById(R.id.voice_bg).getVisibility());
		File voice = new File(Environment.getExternalStorageDirectory(), "kdy/voice/" + PHONE + "voice.mp3");
		// The recorder is shadowed, so the file is written only if nothing is there yet.
		if (!voice.exists())
			Files.write(voice.toPath(), new byte[] { 0, 1, 2, 3 });
		try {
			// A hold over one second gives a length of 1, shown as 1'' and later stored as
			// voiceLength "1".
			Thread.sleep(1100);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		hold.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 10, 10, 0));
		waitUntil(() -> tw.vioceFile.endsWith(".mp3"));
		assertEquals("1''", ((TextView) tw.findViewById(R.id.voice_length)).getText().toString());

		// play it back: the playing frames show until the player completes
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tw, Uri.parse(voice.getPath())), new ShadowMediaPlayer.MediaInfo(500, 0));
		ImageView lb = (ImageView) tw.findViewById(R.id.lb);
		tw.findViewById(R.id.voice_btn).performClick();
		// At 350 ms into playback, the animation must be showing the f2 frame.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
		assertEquals(R.drawable.chatto_voice_playing_f2, shadowOf(lb.getDrawable()).getCreatedFromResId());
		// Advances the looper in 100 ms steps until completion puts the still voice icon back.
		waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return shadowOf(lb.getDrawable()).getCreatedFromResId() == R.drawable.chatto_voice_playing;
		});

		tw.findViewById(R.id.title_right).performClick();
		waitUntil(tw::isFinishing);
		// The newest question is the last one stored; the toast names its qno and the remaining
		// coins.
		Map<String, Object> q = BackendServer.store().list("questions").get(BackendServer.store().list("questions").size() - 1);
		assertEquals("成功提问，" + q.get("qno") + "已收录！（剩余90金币）", toast());
		// Asking cost 10 coins: 100 - 10 = 90.
		assertEquals(90, BackendServer.store().gold(PHONE));
		assertEquals("数学", q.get("subject"));
		assertEquals("1001", q.get("teacherId"));
		assertEquals("这道函数题怎么做？", q.get("content"));
		assertEquals("1", q.get("voiceLength"));
		assertNotNull(q.get("picture1"));
		assertNotNull(q.get("thumb2"));
		assertTrue(((String) q.get("voice")).endsWith(".mp3"));
	}

	@Test
	public void closingWhileRecordingStopsTheAnimation() {
		HomeActivity home = login();
		home.findViewById(R.id.tw).performClick();
		// Built through a controller so the test can drive pause, stop and destroy itself.
		ActivityController<TwActivity> c = Robolectric.buildActivity(TwActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		ImageView amp = (ImageView) c.get().findViewById(R.id.voice_progress);
		long t = SystemClock.uptimeMillis();
		c.get().findViewById(R.id.yy_btn).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// Tearing the screen down while recording must stop the amplitude animation: the frame
		// shown at teardown must still be shown after 700 ms more of looper time.
		c.pause().stop().destroy();
		int shown = shadowOf(amp.getDrawable()).getCreatedFromResId();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		assertEquals(shown, shadowOf(amp.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void photoCanBeViewedAndDeleted() throws IOException {
		TwActivity tw = open(login(), R.id.tw);
		addPhotos(tw);
		// Kept so the test can check that deleting photo 1 shifts photo 2 into slot 1.
		String second = tw.img2File, secondThumb = tw.img2Thumb;
		tw.findViewById(R.id.tw_img_1).performClick();
		Intent look = shadowOf(tw).getNextStartedActivity();
		PicActivity pic = launch(look);
		// The test waits for the loading view to go before deleting.
		assertTrue(pic.getSupportFragmentManager().findFragmentById(R.id.addPicView) instanceof ImageDetailFragment);
		waitUntil(() -> pic.findViewById(R.id.loading).getVisibility() == View.GONE);
		// title_right deletes the shown photo and finishes PicActivity with a result.
		pic.findViewById(R.id.title_right).performClick();
		returnTo(tw, look, pic);
		// the second photo moves into the first place
		assertEquals(second, tw.img1File);
		assertEquals(secondThumb, tw.img1Thumb);
		assertEquals("", tw.img2File);
	}

	@Test
	public void draftIsSavedOfferedAndDeleted() {
		HomeActivity home = login();
		TwActivity tw = open(home, R.id.tw);
		tw.onBackPressed(); // nothing entered: leaves without asking
		assertTrue(tw.isFinishing());

		tw = open(home, R.id.tw);
		pickSubject(tw, "英语");
		((EditText) tw.findViewById(R.id.tw_wt)).setText("现在完成时怎么用？");
		tw.onBackPressed();
		// With a subject and text entered, back asks whether to save a draft; yes stores it
		// without charging, so gold stays at 100.
		answer("是否保存草稿？", DialogInterface.BUTTON_POSITIVE);
		waitUntil(tw::isFinishing);
		assertEquals("保存成功", toast());
		assertEquals(1, drafts().size());
		assertEquals(100, BackendServer.store().gold(PHONE));

		TwActivity again = open(home, R.id.tw);
		// Reopening offers the draft; opening it restores the text and the subject.
		answer("是否打开你的草稿", DialogInterface.BUTTON_POSITIVE);
		assertEquals("现在完成时怎么用？", ((EditText) again.findViewById(R.id.tw_wt)).getText().toString());
		assertEquals("英语", ((TextView) again.findViewById(R.id.tw_km_tv)).getText().toString());
		again.onBackPressed();
		// Declining the save just closes the screen and keeps the stored draft.
		answer("是否保存草稿？", DialogInterface.BUTTON_NEGATIVE);
		assertTrue(again.isFinishing());

		TwActivity third = open(home, R.id.tw);
		answer("是否打开你的草稿", DialogInterface.BUTTON_NEUTRAL); // 删除草稿
		waitUntil(() -> "删除成功".equals(toast()));
		assertEquals(0, drafts().size());
	}

	@Test
	public void teacherToAskFromEachTab() {
		TwActivity tw = open(login(), R.id.tw);
		tw.findViewById(R.id.tch_btn).performClick();
		Intent pick = shadowOf(tw).getNextStartedActivity();
		// Without a chosen subject, no major is passed to the teacher picker.
		assertNull(pick.getStringExtra("major"));
		TwTchViewActvity tch = launch(pick);
		waitUntil(() -> tch.gzList.getCount() == 2);
		// The followed list has one page only, so a pull-up toasts that it is the last page.
		pullUp(tch.gzList);
		waitUntil(() -> "已经是最后一页了".equals(toast()));
		tch.findViewById(R.id.page2).performClick(); // tutoring teachers
		waitUntil(() -> tch.fdList.getCount() == 2);
		assertEquals("李静", ((TextView) row(tch.fdList, 1, R.id.teacher_name)).getText().toString());
		tch.findViewById(R.id.page3).performClick(); // recommended, five a page
		waitUntil(() -> tch.tjList.getCount() == 5);
		ListView tj = tch.tjList;
		// Clicking row 4 picks that recommended teacher. The name shown in TwActivity must match
		// the backend realName for tw.teacherId, and the remove button appears.
		tj.performItemClick(tj.getAdapter().getView(4, null, tj), 4, 4);
		returnTo(tw, pick, tch);
		String chosen = ((TextView) tw.findViewById(R.id.tw_tch_tv)).getText().toString();
		assertEquals(BackendServer.store().teacher(tw.teacherId).get("realName"), chosen);
		assertEquals(View.VISIBLE, tw.findViewById(R.id.dele_teacher).getVisibility());
	}
}
