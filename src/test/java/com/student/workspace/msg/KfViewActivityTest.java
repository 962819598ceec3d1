/*
 * Drives the customer-service chat screen end to end under Robolectric. The first test logs in,
 * taps the third messages-tab entry and launches the intent that tap started. It then sends text,
 * an emoji, a photo and a voice clip into the "admin" conversation, and a reply arrives last.
 * Every step waits on the list's row count, so the steps must keep this order, and row indexes 0
 * to 4 follow it. A second test checks that short, cancelled or abandoned recordings send nothing
 * and leave the level image on its first frame. A third checks the toasts for a failed send and a
 * failed chat login.
 */
package com.student.workspace.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.student.base.dialog.ImgDialog;
import com.student.workspace.main.HomeActivity;
import com.student.workspace.publicview.KfViewActivity;
import com.zalvolin.student.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class KfViewActivityTest extends MsgTestBase {

	@Test
	public void chatWithCustomerService() throws Exception {
		HomeActivity home = login();
		// Position 2 of the messages tab is the customer-service entry; the intent it starts is
		// captured from the home shadow and launched, so the screen gets the same extras a real
		// tap gives it.
		openTab(home).performItemClick(null, 2, 2);
		KfViewActivity kf = launch(shadowOf(home).getNextStartedActivity());
		assertTrue(texts(kf).contains("客服"));
		ListView list = (ListView) kf.findViewById(R.id.listview);
		EditText edit = (EditText) kf.findViewById(R.id.chat_edit);
		// Messages sent and received on this screen are expected in the "admin" conversation; the
		// photo and reply steps read its last message, unread count and statuses.
		EMConversation admin = EMChatManager.getInstance().getConversation("admin");

		// 文字
		edit.setText("你好");
		// While the edit box holds text the image button is hidden; after a send the box is
		// cleared and the button shows again.
		assertEquals(View.GONE, kf.findViewById(R.id.btn_image).getVisibility());
		kf.findViewById(R.id.btn_send).performClick();
		// Sending finishes asynchronously, so each step waits on the row count before reading a
		// row; rows keep send order, with index 0 being the first text.
		waitUntil(() -> list.getCount() == 1);
		assertTrue(row(list, 0), row(list, 0).contains("你好"));
		assertEquals("", edit.getText().toString());
		assertEquals(View.VISIBLE, kf.findViewById(R.id.btn_image).getVisibility());

		// 表情：两个表情，删除键删掉整个表情
		kf.findViewById(R.id.btn_biaoq).performClick();
		waitUntil(() -> kf.findViewById(R.id.ll_face_container).getVisibility() == View.VISIBLE);
		ViewPager pager = (ViewPager) kf.findViewById(R.id.vPager);
		GridView faces = (GridView) pager.getChildAt(0).findViewById(R.id.gridview);
		faces.performItemClick(null, 0, 0);
		faces.performItemClick(null, 1, 1);
		// Grid cell i inserts the code for face i+1, and the last cell is the delete key:
		// "[ee_1][ee_2]" loses its whole last code and leaves "[ee_1]".
		faces.performItemClick(null, faces.getCount() - 1, 0);
		assertEquals("[ee_1]", edit.getText().toString());
		kf.findViewById(R.id.btn_send).performClick();
		waitUntil(() -> list.getCount() == 2);
		assertTrue(row(list, 1), row(list, 1).contains("[ee_1]"));

		// 图片：相册取消时返回不带图片的结果，什么也不发
		kf.findViewById(R.id.btn_image).performClick();
		((ImgDialog) ShadowDialog.getLatestDialog()).getXc().performClick();
		// A cancelled pick whose Intent has no data must add nothing, so the count still reaches
		// exactly 3 after the next, real photo.
		shadowOf(kf).receiveResult(shadowOf(kf).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, new Intent());
		// 图片：从相册选
		File photo = new File(context().getCacheDir(), "p.png");
		// An empty file is enough for the picked Uri to point at something that exists.
		new FileOutputStream(photo).close();
		kf.findViewById(R.id.btn_image).performClick();
		((ImgDialog) ShadowDialog.getLatestDialog()).getXc().performClick();
		Intent pick = shadowOf(kf).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(kf).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		waitUntil(() -> list.getCount() == 3);
		assertEquals(EMMessage.Type.IMAGE, admin.getLastMessage().getType());

		// 语音：按住两秒
		kf.findViewById(R.id.voice_btn).performClick();
		waitUntil(() -> kf.findViewById(R.id.yy_btn).getVisibility() == View.VISIBLE);
		View yy = kf.findViewById(R.id.yy_btn);
		long t = SystemClock.uptimeMillis();
		// Pressing the talk button starts a recording and shows the voice_bg overlay; the screen's
		// startTime is set by then and is read below.
		yy.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		waitUntil(() -> kf.findViewById(R.id.voice_bg).getVisibility() == View.VISIBLE);
		// 录音机写出的文件（Robolectric 的录音机不写文件）
		java.lang.reflect.Field start = KfViewActivity.class.getDeclaredField("startTime");
		start.setAccessible(true);
		// The path is external storage, then kdy/voice/, then startTime followed by "voice.mp3".
		new FileOutputStream(Environment.getExternalStorageDirectory() + "/kdy/voice/" + start.getLong(kf) + "voice.mp3").close();
		// The hold lasts 1100 ms of real time, and the row then shows a length of 1''.
		Thread.sleep(1100);
		yy.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 5, 5, 0));
		waitUntil(() -> list.getCount() == 4);
		assertTrue(row(list, 3), row(list, 3).contains("1''"));
		assertEquals(View.GONE, kf.findViewById(R.id.voice_bg).getVisibility());

		// 客服回复：显示在左边，已读
		receive("admin", "客服", "请问有什么问题");
		waitUntil(() -> list.getCount() == 5);
		assertTrue(row(list, 4), row(list, 4).contains("请问有什么问题"));
		// Received rows use IMVT_COM_MSG and sent rows use IMVT_TO_MSG.
		assertEquals(ChatMsgViewAdapter.IMsgViewType.IMVT_COM_MSG, list.getAdapter().getItemViewType(4));
		assertEquals(ChatMsgViewAdapter.IMsgViewType.IMVT_TO_MSG, list.getAdapter().getItemViewType(0));
		// The reply arrives while the screen is open, so it counts as read; every message in the
		// conversation, sent or received, ends in SUCCESS.
		assertEquals(0, admin.getUnreadMsgCount());
		for (EMMessage m : admin.getAllMessages())
			assertEquals(EMMessage.Status.SUCCESS, m.status);
	}

	@Test
	public void shortOrCancelledVoiceIsNotSent() {
		HomeActivity home = login();
		openTab(home).performItemClick(null, 2, 2);
		// Built through an ActivityController so the test can later pause, stop and destroy the
		// screen while a recording runs.
		ActivityController<KfViewActivity> screen = Robolectric.buildActivity(KfViewActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		KfViewActivity kf = screen.get();
		kf.findViewById(R.id.voice_btn).performClick();
		View yy = kf.findViewById(R.id.yy_btn);
		long t = SystemClock.uptimeMillis();
		yy.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		waitUntil(() -> true);
		// Released after 500 ms, the recording is too short: voice_notice shows, and once the
		// looper has advanced 600 ms the overlay is gone.
		yy.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(View.VISIBLE, kf.findViewById(R.id.voice_notice).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(View.GONE, kf.findViewById(R.id.voice_bg).getVisibility());

		// 手势被取消、录音中离开：录音停止，电平动画停在第一帧
		ImageView level = (ImageView) kf.findViewById(R.id.voice_progress);
		yy.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_DOWN, 5, 5, 0));
		waitUntil(() -> true);
		// A cancelled gesture stops the recording like a release; after 700 ms the overlay is
		// hidden and the level image is back on amp1.
		yy.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_CANCEL, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		assertEquals(View.GONE, kf.findViewById(R.id.voice_bg).getVisibility());
		assertEquals(R.drawable.amp1, shadowOf(level.getDrawable()).getCreatedFromResId());
		yy.dispatchTouchEvent(MotionEvent.obtain(t, t + 4000, MotionEvent.ACTION_DOWN, 5, 5, 0));
		waitUntil(() -> true);
		// Leaving the screen during a recording also stops it and resets the level image.
		screen.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		assertEquals(R.drawable.amp1, shadowOf(level.getDrawable()).getCreatedFromResId());
		// None of the three recordings in this test produced a message.
		assertEquals(0, EMChatManager.getInstance().getConversation("admin").getAllMessages().size());
	}

	@Test
	public void failedSendAndLoginAreTold() throws Exception {
		HomeActivity home = login();
		openTab(home).performItemClick(null, 2, 2);
		Intent open = shadowOf(home).getNextStartedActivity();
		KfViewActivity kf = launch(open);
		// 聊天服务器已登出（如主页退出时）：发送失败要提示
		EMChatManager.getInstance().logout();
		((EditText) kf.findViewById(R.id.chat_edit)).setText("你好");
		kf.findViewById(R.id.btn_send).performClick();
		waitUntil(() -> "发送失败，请重新发送！".equals(latestToast()));
		// 登录聊天服务器失败（聊天 SDK 回到未初始化，登录即失败）：提示并关闭
		java.lang.reflect.Field app = EMChat.class.getDeclaredField("appContext");
		app.setAccessible(true);
		// With the SDK's appContext cleared, relaunching the same intent makes the chat login
		// fail; the screen shows a toast and finishes.
		app.set(EMChat.getInstance(), null);
		KfViewActivity again = launch(open);
		waitUntil(() -> "登录聊天服务器失败，请稍后重试！".equals(latestToast()) && again.isFinishing());
	}
}
