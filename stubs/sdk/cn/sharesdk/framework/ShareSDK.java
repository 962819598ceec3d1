// Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK): one Platform per name, kept for the process.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

	private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

	public static void initSDK(Context context) {
		Log.d("ShareSDK", "init " + context.getPackageName());
	}

	/** The platform of that name, null for an unknown name. */
	public static synchronized Platform getPlatform(String name) {
		Platform p = platforms.get(name);
		if (p == null) {
			if (Wechat.NAME.equals(name)) {
				p = new Wechat();
			} else if (WechatMoments.NAME.equals(name)) {
				p = new WechatMoments();
			} else if (QQ.NAME.equals(name)) {
				p = new QQ();
			} else if (SinaWeibo.NAME.equals(name)) {
				p = new SinaWeibo();
			} else {
				return null;
			}
			platforms.put(name, p);
		}
		return p;
	}
}
