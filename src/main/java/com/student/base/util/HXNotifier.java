/*
 * Posts a system notification for each incoming chat message. init has to run first to store the
 * application context and NotificationManager and, on Android O and later, to create the
 * high-importance channel; until then onNewMsg does nothing. Each message uses the same
 * notification id, so a new message replaces the earlier notification instead of adding another.
 */
package com.student.base.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.student.base.json.JSONComplie;
import com.student.workspace.main.HomeActivity;
import com.zalvolin.student.R;

import java.util.Map;

/**
 * 新聊天消息的系统通知（声音、震动），点击回到主页
 */
public class HXNotifier {
	private static final String CHANNEL_ID = "chat";
	private static final int NOTIFY_ID = 341;

	private Context appContext;
	private NotificationManager notificationManager;

	public void init(Context context) {
		appContext = context.getApplicationContext();
		notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel whose id already exists does not add a second one, so repeated
			// init calls keep a single channel.
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "聊天消息",
					NotificationManager.IMPORTANCE_HIGH));
		}
	}

	public void onNewMsg(EMMessage message) {
		if (notificationManager == null)
			return;
		// 发送方昵称在消息扩展属性 nickname 中
		String title = message.getStringAttribute("nickname", message.getFrom());
		String text;
		switch (message.getType()) {
		case IMAGE:
			text = "[图片]";
			break;
		case VOICE:
			text = "[语音]";
			break;
		default:
			// A text body that is a JSON object with a content key shows that value, so
			// {"content":"hi"} shows hi; any other text, or content that is null, shows the raw
			// body.
			String body = ((TextMessageBody) message.getBody()).getMessage();
			Map<String, Object> map = JSONComplie.jsonToMap(body);
			text = map != null && map.get("content") != null ? map.get("content").toString() : body;
			break;
		}
		Intent intent = new Intent(appContext, HomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification;
		// FLAG_IMMUTABLE is required from Android 12 on.
		PendingIntent pi = PendingIntent.getActivity(appContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// The builder that takes a channel id exists only from Android O, so older versions use
		// the single-argument constructor.
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? new Notification.Builder(appContext, CHANNEL_ID) : new Notification.Builder(appContext);
		// DEFAULT_ALL asks for the default sound, vibration and lights; on Android O and later the
		// channel's own settings govern these instead.
		builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(title + "发来了一条消息")
				.setContentText(text).setTicker(title + ": " + text).setAutoCancel(true)
				.setWhen(System.currentTimeMillis()).setDefaults(Notification.DEFAULT_ALL)
				.setContentIntent(pi);
		notificationManager.notify(NOTIFY_ID, builder.build());
	}
}
