package com.student.base.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的键值（登录手机号 telephone、密码 pwd 等）
 */
public class SharedUtil {
	private static final String NAME = "kdy_student";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defValue) {
		return getSp(context).getString(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		getSp(context).edit().putString(key, value).commit();
	}
}
