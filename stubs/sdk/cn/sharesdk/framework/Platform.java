// Stand-in for ShareSDK: a share target. share logs the params it was given and reports completion
// to the listener, if one is set; the last params stay readable.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.LinkedHashMap;

import android.util.Log;

public abstract class Platform {

	public static final int SHARE_WEBPAGE = 4;
	private static final int ACTION_SHARE = 9;

	private final String name;
	private PlatformActionListener listener;
	private ShareParams lastShared;

	protected Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		lastShared = params;
		Log.i("ShareSDK", name + " share " + params.values);
		if (listener != null) {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		}
	}

	/** The params of the last share, null before one. */
	public ShareParams getLastShared() {
		return lastShared;
	}

	public static class ShareParams {
		private final LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();

		public Object get(String key) {
			return values.get(key);
		}

		public void setTitle(String title) {
			values.put("title", title);
		}

		public void setText(String text) {
			values.put("text", text);
		}

		public void setImageUrl(String imageUrl) {
			values.put("imageUrl", imageUrl);
		}

		public void setUrl(String url) {
			values.put("url", url);
		}

		public void setTitleUrl(String titleUrl) {
			values.put("titleUrl", titleUrl);
		}

		public void setSite(String site) {
			values.put("site", site);
		}

		public void setSiteUrl(String siteUrl) {
			values.put("siteUrl", siteUrl);
		}

		public void setShareType(int shareType) {
			values.put("shareType", shareType);
		}
	}
}
