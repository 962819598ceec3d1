package com.student.base.util;

import android.util.Log;

import com.student.base.http.HttpAction;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * 文件上传：multipart/form-data POST，文件放在表单字段 file 中
 */
public class TestFileUpload {
	private static final String TAG = "TestFileUpload";

	/**
	 * @return 服务器应答（UTF-8），失败时返回 null
	 */
	public static String uploadFile(String url, String filePath) {
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = null;
		try {
			File file = new File(filePath);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.write(("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			FileInputStream in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			return HttpAction.readResponse(conn, url);
		} catch (Exception e) {
			Log.e(TAG, url + " : " + e);
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
