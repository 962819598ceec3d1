// Stand-in for the JPush client (cn.jpush.android.api.JPushInterface): records init, stop and resume,
// the alias and tags, and answers the callback with success. The push service hands custom messages
// to the app's receiver as broadcasts with the action and extras named here.
package cn.jpush.android.api;

import java.util.Set;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

	private static final String TAG = "JPush";

	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";

	private static boolean inited;
	private static boolean stopped;
	private static String alias;
	private static Set<String> tags;

	public static synchronized void init(Context context) {
		inited = true;
		Log.d(TAG, "init " + context.getPackageName());
	}

	public static synchronized void stopPush(Context context) {
		stopped = true;
		Log.d(TAG, "push stopped");
	}

	public static synchronized void resumePush(Context context) {
		stopped = false;
		Log.d(TAG, "push resumed");
	}

	public static synchronized boolean isPushStopped(Context context) {
		return stopped;
	}

	/** A null alias or null tags leave that part as it was. */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		synchronized (JPushInterface.class) {
			if (alias != null) {
				JPushInterface.alias = alias;
			}
			if (tags != null) {
				JPushInterface.tags = tags;
			}
			Log.d(TAG, "alias " + JPushInterface.alias + ", tags " + JPushInterface.tags + (inited ? "" : " (before init)"));
		}
		if (callback != null) {
			callback.gotResult(0, alias, tags);
		}
	}

	public static void onResume(Context context) {
		Log.d(TAG, "resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "pause " + context.getClass().getSimpleName());
	}
}
