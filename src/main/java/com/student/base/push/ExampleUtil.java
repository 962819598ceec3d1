/*
 * Checks whether the active network is connected; when there is no active network at all,
 * getActiveNetworkInfo gives null and the result is false.
 */
package com.student.base.push;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 推送相关工具
 */
public class ExampleUtil {

	/**
	 * 网络是否可用
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
