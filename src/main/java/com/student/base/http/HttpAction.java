/*
 * Sends a synchronous form-encoded POST and returns the response body as a UTF-8 string, or null
 * on any exception or a status other than 200. syncConnect builds the body from the parameter map,
 * fixes its length, writes it, and then passes the connection to readResponse, which is public and
 * static so other code can read a connection the same way. The call blocks, so it has to run off
 * the main thread, as HttpAsyncTask does.
 */
package com.student.base.http;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 同步 POST 请求：表单参数按 UTF-8 编码，返回服务器应答正文，失败时返回 null
 */
public class HttpAction {
	private static final String TAG = "HttpAction";
	private static final String CHARSET = "UTF-8";

	protected Context context;

	public HttpAction(Context context) {
		this.context = context;
	}

	public String syncConnect(String url, Map<String, ?> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, ?> entry : params.entrySet()) {
					// Example: a map with a=1, b=null and c="x y" becomes a=1&b=&c=x+y; null
					// values are sent as empty strings, in the map's iteration order.
					if (body.length() > 0)
						body.append('&');
					Object value = entry.getValue();
					body.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
							.append(URLEncoder.encode(value == null ? "" : value.toString(), CHARSET));
				}
			}
			byte[] data = body.toString().getBytes(CHARSET);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
			// The length is counted in encoded bytes, not characters, so multi-byte UTF-8 text is
			// sized correctly.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			return readResponse(conn, url);
		} catch (Exception e) {
			// Any exception, such as a malformed URL, a timeout or an I/O error, is logged with
			// the URL and turned into null.
			Log.e(TAG, url + " : " + e);
			return null;
		} finally {
			// Runs after readResponse has read the whole body, because the return value is
			// computed before finally.
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * 读出应答正文（UTF-8），状态码不是 200 时返回 null
	 */
	public static String readResponse(HttpURLConnection conn, String url) throws IOException {
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			// Statuses such as 201 or 304 count as failure as well.
			Log.e(TAG, url + " -> " + conn.getResponseCode());
			return null;
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) != -1) {
			bos.write(buf, 0, len);
		}
		in.close();
		// The whole body is buffered before decoding, so a multi-byte character split across two
		// reads still decodes intact.
		return new String(bos.toByteArray(), CHARSET);
	}
}
