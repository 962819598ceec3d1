/*
 * Downloads a file over HTTP on a background thread into the app cache as tag.apk while a
 * horizontal progress dialog that cannot be cancelled is shown, then hands the file to the system
 * installer through a FileProvider content URI. onPreExecute creates the dialog that
 * onProgressUpdate and onPostExecute later use, so the task has to be started with execute, which
 * runs these steps in that order. A failed download shows a network error toast instead.
 */
package com.student.base.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.student.base.util.MyToast;
import com.zalvolin.student.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载安装包并显示进度，完成后打开系统安装界面。
 * tag 作为文件名（tag.apk），文件放在缓存目录，经 FileProvider（包名.fileprovider）交给安装程序
 */
public class DownloadAsyncTask extends AsyncTask<String, Integer, File> {
	private Context context;
	private String tag;
	private ProgressDialog dialog;

	public DownloadAsyncTask(Context context, String tag) {
		this.context = context;
		this.tag = tag;
	}

	@Override
	protected void onPreExecute() {
		dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setMessage(context.getText(R.string.progress_common));
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	protected File doInBackground(String... params) {
		HttpURLConnection conn = null;
		// The same tag always maps to the same file, so a new download overwrites the earlier one.
		File file = new File(context.getCacheDir(), tag + ".apk");
		try {
			conn = (HttpURLConnection) new URL(params[0]).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Any status other than 200, redirects included, returns null before the file is
			// opened.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			// getContentLength is -1 when the server sends no length, and then no progress is
			// published.
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int len, done = 0;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
				done += len;
				// Percentage done, for example 4,096,000 of 8,192,000 bytes gives 50.
				if (total > 0)
					publishProgress(done * 100 / total);
			}
			out.close();
			in.close();
			return file;
		} catch (Exception e) {
			Log.e("DownloadAsyncTask", "" + e);
			// Removes a partly written file so no half download stays in the cache.
			file.delete();
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		dialog.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(File file) {
		dialog.dismiss();
		if (file == null) {
			MyToast.showMessage(context, R.string.net_error);
			return;
		}
		// 打开安装界面
		Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
		// The URI above uses the package name plus .fileprovider as its authority, which has to
		// match a FileProvider declared for the app that covers the cache directory.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		// NEW_TASK lets the installer start from a context that is not an Activity, and the read
		// grant lets it open the content URI.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(intent);
	}
}
