/*
 * Turns each custom JPush message into a stored row and then signals the UI through static
 * Handlers. The extra JSON decides the branch, and the phone number saved in SharedUtil is stored
 * with every row. HomeActivity.handler and MsgFragment.handler are dereferenced without checks, so
 * both have to be non-null when a message arrives.
 */
package com.student.base.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.student.base.json.JSONComplie;
import com.student.base.util.SharedUtil;
import com.student.workspace.base.bean.PushExtra;
import com.student.workspace.base.bean.SysPushExtra;
import com.student.workspace.dao.PushExtraDao;
import com.student.workspace.dao.SysPushExtraDao;
import com.student.workspace.main.HomeActivity;
import com.student.workspace.msg.MsgFragment;

import java.util.Map;

/**
 * 极光推送自定义消息：消息正文为 content，附加字段（JSON）为
 * tradedate、questionId、nickname、img_address、teacherId、tradetype；
 * 没有 tradetype 的是系统消息，存为 SysPushExtra，其余存为 PushExtra 并更新主页角标；
 * 两者都让正在显示的消息界面重新加载
 */
public class PushReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other broadcast action is ignored.
		if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()))
			return;
		Bundle bundle = intent.getExtras();
		if (bundle == null)
			return;
		String content = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		String notifyId = bundle.getString(JPushInterface.EXTRA_MSG_ID);
		// A missing or non-object extra gives a null map, so get returns null for every key and
		// the message takes the system branch.
		Map<String, Object> extra = JSONComplie.jsonToMap(bundle.getString(JPushInterface.EXTRA_EXTRA));
		// Empty string when no phone number has been saved.
		String telephone = SharedUtil.getString(context, "telephone", "");
		String tradetype = get(extra, "tradetype");
		Log.d(TAG, "[PushReceiver] " + content + " " + extra);
		// Both null and an empty tradetype count as a system message.
		if (tradetype == null || tradetype.equals("")) {
			// 系统消息
			SysPushExtra sys = new SysPushExtra();
			sys.setContent(content);
			sys.setTradedate(get(extra, "tradedate"));
			sys.setTelephone(telephone);
			sys.setNotifyId(notifyId);
			// 0 marks the row unread; the other branch does the same.
			sys.setIsRead(0);
			new SysPushExtraDao(context).insert(sys);
		} else {
			PushExtra push = new PushExtra();
			push.setContent(content);
			push.setTradedate(get(extra, "tradedate"));
			push.setQuestionId(get(extra, "questionId"));
			push.setNickname(get(extra, "nickname"));
			push.setImg_address(get(extra, "img_address"));
			push.setTeacherId(get(extra, "teacherId"));
			push.setTradetype(tradetype);
			push.setTelephone(telephone);
			push.setNotifyId(notifyId);
			push.setIsRead(0);
			new PushExtraDao(context).insert(push);
			// 主页消息角标加一
			Message msg = Message.obtain();
			msg.what = HomeActivity.MSG_NOTICE;
			msg.arg1 = 1;
			// Runs after the row is saved, so the row stays stored even if this send throws.
			HomeActivity.handler.sendMessage(msg);
		}
		// 消息界面显示时重新加载
		MsgFragment.handler.sendEmptyMessage(100);
	}

	/**
	 * Turns any JSON value into text, so a number such as 12 becomes "12"; a null map, a missing
	 * key and JSON null all give null.
	 */
	private static String get(Map<String, Object> map, String key) {
		Object value = map == null ? null : map.get(key);
		return value == null ? null : value.toString();
	}
}
