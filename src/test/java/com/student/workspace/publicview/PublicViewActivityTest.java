/*
 * Exercises the one-to-one chat with a teacher. chat() logs in and builds the screen from the
 * extras a teacher's profile would pass, keeping its controller in screen. The tests send text, an
 * emoji, album and camera photos and a voice clip; receive a teacher's text and voice clip and
 * play it; and check that short or failed recordings, missing or cancelled photos and a lost or
 * failed chat login send nothing and show toasts. rows() renders each adapter position as one
 * line, so a whole conversation compares as one string. holdToTalk presses, optionally writes the
 * recorder's file, waits and releases.
 */
package com.student.workspace.publicview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.student.AppTestBase;
import com.student.base.dialog.ImgDialog;
import com.zalvolin.student.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class PublicViewActivityTest extends AppTestBase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Kept so a test can pause, stop and destroy the screen that chat() built.
	 */
	ActivityController<PublicViewActivity> screen;

	/** Logs in and opens the chat with 王磊 as his profile's chat button does. */
	private PublicViewActivity chat() {
		login();
		// The conversation id is "teacher" plus the id extra, so "1001" chats in "teacher1001";
		// the nickname extra becomes each sent message's toName.
		screen = Robolectric.buildActivity(PublicViewActivity.class, new Intent(context(), PublicViewActivity.class).putExtra("title", "与王磊聊天")
				.putExtra("nickname", "王磊").putExtra("icon", "http://images.example/upload/images/teacher1001.png").putExtra("id", "1001")).setup();
		PublicViewActivity a = screen.get();
		// The adapter is set only after loading, so tests wait for it before reading rows.
		waitUntil(() -> ((ListView) a.findViewById(R.id.listview)).getAdapter() != null);
		return a;
	}

	/** One line a message as the list shows it: whose side, then its text, "photo" or the voice length. */
	private static String rows(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.listview);
		ListAdapter adapter = list.getAdapter();
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			// View type 1 is a sent row and every other type is labelled teacher. A row whose
			// tv_img_bar is hidden is text; otherwise a visible tv_img means a photo, and anything
			// else is a voice clip with its length, as in "teacher:voice 3''".
			out.append(adapter.getItemViewType(i) == 1 ? "me:" : "teacher:");
			if (row.findViewById(R.id.tv_img_bar).getVisibility() != View.VISIBLE)
				out.append(((TextView) row.findViewById(R.id.tv_chatcontent)).getText());
			else if (row.findViewById(R.id.tv_img).getVisibility() == View.VISIBLE)
				out.append("photo");
			else
				out.append("voice ").append(((TextView) row.findViewById(R.id.tv_vioce_length)).getText());
			out.append('\n');
		}
		return out.toString();
	}

	private static void idleFor(long ms) {
		// Advances the main looper's clock by ms and runs the tasks that fall due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
		// Runs whatever the touch posted to the main looper before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Holds the talk button for ms (the screen times it by the wall clock); the recorder's file is written when recorded is true. */
	private static void holdToTalk(PublicViewActivity a, long ms, boolean recorded) throws IOException, InterruptedException {
		View talk = a.findViewById(R.id.yy_btn);
		touch(talk, MotionEvent.ACTION_DOWN);
		assertEquals(View.VISIBLE, a.findViewById(R.id.voice_bg).getVisibility());
		if (recorded) // the shadowed recorder writes nothing: the test writes what it would have recorded
			Files.write(new File(Environment.getExternalStorageDirectory(), "kdy/voice/" + a.startTime + "voice.mp3").toPath(), new byte[] { 1, 2, 3 });
		idleFor(ms);
		// Looper time drives the posted tasks and real time drives the measured length, so both
		// move forward by ms.
		Thread.sleep(ms);
		touch(talk, MotionEvent.ACTION_UP);
	}

	private File photo() throws IOException {
		File f = new File(tmp.getRoot(), "photo.png");
		// Copies a real PNG from the app's resources so the photo decodes.
		Files.copy(new File("src/main/res/drawable-nodpi/ee_1.png").toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return f;
	}

	/** Taps the image button and then the dialog's album or camera choice; returns the picker's intent. */
	private static Intent pickPhoto(PublicViewActivity a, boolean album) {
		a.findViewById(R.id.btn_image).performClick();
		ImgDialog dialog = (ImgDialog) ShadowDialog.getLatestDialog();
		(album ? dialog.getXc() : dialog.getXj()).performClick();
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	@Test
	public void sendsTextEmojiPhotosAndVoiceInOrder() throws Exception {
		PublicViewActivity a = chat();
		assertEquals("与王磊聊天", ((TextView) a.findViewById(R.id.title_include)).getText().toString());
		EditText edit = (EditText) a.findViewById(R.id.chat_edit);
		edit.setText("老师好");
		assertEquals(View.GONE, a.findViewById(R.id.btn_image).getVisibility());
		a.findViewById(R.id.btn_send).performClick();
		waitUntil(() -> rows(a).equals("me:老师好\n"));
		assertEquals("", edit.getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_image).getVisibility());

		a.findViewById(R.id.btn_biaoq).performClick();
		waitUntil(() -> a.findViewById(R.id.ll_face_container).getVisibility() == View.VISIBLE);
		ViewPager pager = (ViewPager) a.findViewById(R.id.vPager);
		waitUntil(() -> pager.getChildCount() > 0);
		GridView faces = (GridView) pager.getChildAt(0).findViewById(R.id.gridview);
		// The first page has 21 cells, with the delete key at 20; tapping 2 then 0 gives
		// "[ee_3][ee_1]" before the delete.
		assertEquals(21, faces.getCount());
		faces.performItemClick(null, 2, 2);
		faces.performItemClick(null, 0, 0);
		faces.performItemClick(null, 20, 20); // delete key: drops the whole last code
		assertEquals("[ee_3]", edit.getText().toString());
		a.findViewById(R.id.btn_send).performClick();
		waitUntil(() -> rows(a).endsWith("me:[ee_3]\n"));
		ListView list = (ListView) a.findViewById(R.id.listview);
		TextView emoji = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_chatcontent);
		// The sent emoji is drawn as exactly one ImageSpan.
		assertEquals(1, ((Spanned) emoji.getText()).getSpans(0, emoji.length(), ImageSpan.class).length);

		shadowOf(a).receiveResult(pickPhoto(a, true), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
		// The camera choice needs mounted external storage; its intent names the output file in
		// EXTRA_OUTPUT, so the test copies the photo there and returns a null Intent.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent camera = pickPhoto(a, false);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.copy(photo().toPath(), shot.toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);

		a.findViewById(R.id.voice_btn).performClick();
		waitUntil(() -> a.findViewById(R.id.yy_btn).getVisibility() == View.VISIBLE);
		// Voice mode swaps the edit bar for the talk button.
		assertEquals(View.GONE, a.findViewById(R.id.edit_bar).getVisibility());
		holdToTalk(a, 1100, true);
		// All five messages show on the student's side in send order.
		waitUntil(() -> rows(a).equals("me:老师好\nme:[ee_3]\nme:photo\nme:photo\nme:voice 1''\n"));
		// Every message in "teacher1001" is addressed there, has succeeded, and carries toName
		// from the nickname extra.
		for (EMMessage m : EMChatManager.getInstance().getConversation("teacher1001").getAllMessages())
			assertTrue(m.getTo().equals("teacher1001") && m.status == EMMessage.Status.SUCCESS && m.getStringAttribute("toName", "").equals("王磊"));
	}

	@Test
	public void teachersMessagesArriveOnHisSideAndVoicePlays() throws Exception {
		PublicViewActivity a = chat();
		((EditText) a.findViewById(R.id.chat_edit)).setText("在吗");
		a.findViewById(R.id.btn_send).performClick();
		EMMessage reply = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		reply.setFrom("teacher1001");
		reply.setAttribute("teacherIcon", "teacher1001.png");
		reply.addBody(new TextMessageBody("{\"content\":\"在的\"}"));
		// Replies from "teacher1001" arrive while the screen is open, so they land on the
		// teacher's side and leave no unread count.
		EMChatManager.getInstance().receiveMessage(reply);
		File note = tmp.newFile("note.mp3");
		EMMessage voice = EMMessage.createReceiveMessage(EMMessage.Type.VOICE);
		voice.setFrom("teacher1001");
		voice.setAttribute("teacherIcon", "teacher1001.png");
		voice.addBody(new VoiceMessageBody(note, 3));
		EMChatManager.getInstance().receiveMessage(voice);
		waitUntil(() -> rows(a).equals("me:在吗\nteacher:在的\nteacher:voice 3''\n"));
		assertEquals(0, EMChatManager.getInstance().getConversation("teacher1001").getUnreadMsgCount());

		// Gives ShadowMediaPlayer a 3000 ms clip for the note's path, so playback can prepare and
		// run to its end.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context(), Uri.parse(note.getPath())), new ShadowMediaPlayer.MediaInfo(3000, 0));
		ListView list = (ListView) a.findViewById(R.id.listview);
		View row = list.getAdapter().getView(2, null, list);
		ImageView icon = (ImageView) row.findViewById(R.id.tv_voice);
		row.findViewById(R.id.tv_img_bar).performClick();
		boolean[] animated = new boolean[1];
		// Each check advances the looper 100 ms; the flag remembers that frame f2 was seen, and
		// the wait ends only when the icon is back on its resting drawable after that.
		waitUntil(() -> {
			idleFor(100);
			int shown = shadowOf(icon.getDrawable()).getCreatedFromResId();
			animated[0] |= shown == R.drawable.chatto_voice_playing_f2;
			return animated[0] && shown == R.drawable.chatto_voice_playing; // played to its end
		});
	}

	@Test
	public void failedRecordingsAndPhotosSendNothing() throws Exception {
		PublicViewActivity a = chat();
		a.findViewById(R.id.voice_btn).performClick();
		// A 400 ms hold is too short: the notice shows, and after 600 ms the overlay is gone.
		holdToTalk(a, 400, true);
		assertEquals(View.VISIBLE, a.findViewById(R.id.voice_notice).getVisibility());
		idleFor(600);
		assertEquals(View.GONE, a.findViewById(R.id.voice_bg).getVisibility());
		// Holding 1100 ms without a recorded file gives the recording-failed toast.
		holdToTalk(a, 1100, false);
		waitUntil(() -> "语音录制失败，请重新尝试！".equals(latestToast()));
		// An album result pointing at a missing file gives the photo-missing toast.
		shadowOf(a).receiveResult(pickPhoto(a, true), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(tmp.getRoot(), "gone.png"))));
		waitUntil(() -> "照片不存在或已被清除！".equals(latestToast()));
		shadowOf(a).receiveResult(pickPhoto(a, true), Activity.RESULT_CANCELED, null);
		// Cancelled album picks, with a null or an empty Intent, and a cancelled camera pick add
		// nothing, so the list stays empty.
		shadowOf(a).receiveResult(pickPhoto(a, true), Activity.RESULT_CANCELED, new Intent()); // a picker's empty answer
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(a).receiveResult(pickPhoto(a, false), Activity.RESULT_CANCELED, null);
		idleFor(100);
		assertEquals("", rows(a));
	}

	@Test
	public void cancelledOrLeftRecordingStops() throws Exception {
		PublicViewActivity a = chat();
		a.findViewById(R.id.voice_btn).performClick();
		touch(a.findViewById(R.id.yy_btn), MotionEvent.ACTION_DOWN);
		// Cancel stops the recording and voiceAmp is back to 1 after 700 ms; the same holds when
		// the screen is destroyed during a recording.
		touch(a.findViewById(R.id.yy_btn), MotionEvent.ACTION_CANCEL);
		idleFor(700);
		assertEquals(View.GONE, a.findViewById(R.id.voice_bg).getVisibility());
		assertEquals(1, a.voiceAmp);
		touch(a.findViewById(R.id.yy_btn), MotionEvent.ACTION_DOWN);
		screen.pause().stop().destroy();
		idleFor(700);
		assertEquals(1, a.voiceAmp);
		assertEquals("", rows(a));
	}

	@Test
	public void failedSendAndLoginAreTold() throws Exception {
		PublicViewActivity a = chat();
		// Once logged out, the send fails and a toast says so.
		EMChatManager.getInstance().logout(); // as when the home screen quits
		((EditText) a.findViewById(R.id.chat_edit)).setText("在吗");
		a.findViewById(R.id.btn_send).performClick();
		waitUntil(() -> "发送失败，请重新发送！".equals(latestToast()));
		java.lang.reflect.Field app = EMChat.class.getDeclaredField("appContext");
		app.setAccessible(true);
		app.set(EMChat.getInstance(), null); // the chat SDK back to uninitialised: a login fails
		// Relaunching the same intent after appContext is cleared makes the chat login fail; the
		// screen shows a toast and finishes.
		PublicViewActivity again = launch(a.getIntent());
		waitUntil(() -> "登录聊天服务器失败，请稍后重试！".equals(latestToast()) && again.isFinishing());
	}
}
