/*
 * Starts shared services for the process and holds static state. The constructor and onCreate both
 * store this instance for getAppContext; onCreate then forces AsyncTask to load, configures the
 * image loader, records the package name, prepares the Easemob chat SDK and starts ShareSDK. Chat
 * SDK init runs only when the name getAppName finds for this process equals the hard-coded package
 * name. A success flag and an id sit in static fields that any code can read and write.
 */
package com.student.base.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import cn.sharesdk.framework.ShareSDK;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chat.TextMessageBody;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.student.base.json.JSONComplie;
import com.zalvolin.student.R;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BaseApplication extends Application {
	public static String packageName = null;
	private static Context appContext = null;
	private static final String TAG = "JPush";

	/**
	 * Sets the static context at construction, so getAppContext() returns it even before onCreate runs.
	 */
	public BaseApplication() {
		appContext = this;
	}

	@Override
	public void onCreate() {
		Log.d(TAG, "[BaseApplication] onCreate");
		super.onCreate();

		// Load AsyncTask on the main thread
		try {
			// Loading the class runs its static initializer here on the main thread, rather than
			// on whichever thread touches it first.
			Class.forName("android.os.AsyncTask");
		} catch (Exception e) {
			e.printStackTrace();
		}
		appContext = this;
		// Must run before any code loads images through ImageLoader.getInstance().
		initImageLoader(getApplicationContext());

		packageName = getPackageName();
		EMChat.getInstance().setDebugMode(true);// 在做打包混淆时，关闭debug模式，避免消耗不必要的资源
		initHXsdk();// 初始化环信

		ShareSDK.initSDK(getApplicationContext());

	}


	/**
	 * Auto-login is switched off before the process check, so it applies in every process. A null
	 * name from getAppName is treated like a secondary process, and the SDK is then not
	 * initialized.
	 */
	private void initHXsdk() {
		// 关闭自动登录
		EMChat.getInstance().setAutoLogin(false);
		int pid = android.os.Process.myPid();
		String processAppName = getAppName(pid);
		// 只在以包名为名的主进程中初始化环信SDK，避免在其他进程中被重复初始化
		if (processAppName == null
				|| !processAppName.equalsIgnoreCase("com.zalvolin.student")) {
			Log.e(TAG, "enter the service process!");

			// 不是主进程，直接返回
			return;
		} else {
			EMChat.getInstance().init(appContext);
		}
	}

	/**
	 * Registers notification text callbacks with the chat SDK. A new message's body is cast to
	 * TextMessageBody and its text parsed as JSON; a null map gives the generic text, otherwise
	 * the map's nickname entry names the sender.
	 */
	private void setNotify() {
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		options.setNotifyText(new OnMessageNotifyListener() {
			@Override
			public String onNewMessageNotify(EMMessage message) {
				TextMessageBody ms = (TextMessageBody) message.getBody();
				String msg = ms.getMessage();
				Map<String, Object> msgMap = JSONComplie.jsonToMap(msg);
				if (msgMap == null) {
					return ("您有新的消息");
				} else {
					return (msgMap.get("nickname").toString() + "发来了一条消息");

				}
			}

			@Override
			public String onLatestMessageNotify(EMMessage message,
					int fromUsersNum, int messageNum) {

				// With 2 senders and 5 messages this returns 2个老师发来了5条私信.
				return ("" + fromUsersNum + "个老师发来了" + messageNum + "条私信");
			}

			@Override
			public String onSetNotificationTitle(EMMessage message) {
				return null;
			}

			@Override
			public int onSetSmallIcon(EMMessage message) {
				return R.drawable.ic_launcher;
			}
		});
	}

	/**
	 * 获取指定进程的进程名
	 */
	private String getAppName(int pID) {
		String processName = null;
		ActivityManager am = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		List l = am.getRunningAppProcesses();
		Iterator i = l.iterator();
		PackageManager pm = this.getPackageManager();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i
					.next());
			// The label lookup treats the process name as a package name. When that throws, the
			// empty catch skips the entry before processName is set, so a process whose name is
			// not an installed package ends with null. Otherwise the first pid match is returned.
			try {
				if (info.pid == pID) {
					pm.getApplicationLabel(pm
							.getApplicationInfo(info.processName,
									PackageManager.GET_META_DATA));
					processName = info.processName;
					return processName;
				}
			} catch (Exception e) {
			}
		}
		return processName;
	}

	/**
	 * Worker threads run at priority 3 (NORM_PRIORITY 5 minus 2). Memory keeps one decoded size
	 * per image, disc cache files are named by the MD5 of the URI, and LIFO serves the newest
	 * request first.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}

	public static Context getAppContext() {
		return appContext;
	}

	/**
	 * These are static, so a value set by one caller stays for the life of the process until it is
	 * set again.
	 */
	private static boolean isWxSuccess = false;

	public static boolean isWxSuccess() {
		return isWxSuccess;
	}

	/**
	 * 微信支付是否成功
	 * 
	 * @param isWxSuccess
	 */
	public static void setWxSuccess(boolean isWxSuccess) {
		BaseApplication.isWxSuccess = isWxSuccess;
	}

	private static String wxZfId = "";

	public static String getWxZfId() {
		return wxZfId;
	}

	public static void setWxZfId(String wxZfId) {
		BaseApplication.wxZfId = wxZfId;
	}

}
