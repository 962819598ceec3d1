/*
 * Resolves an image Uri to a file-system path and launches the system camera so that it writes its
 * photo to a fixed file under external storage. openCamara names that file from the "telephone"
 * value stored through SharedUtil and returns the same path, so the caller must keep the returned
 * string to find the image once the activity result for its requestCode arrives. The context
 * passed to openCamara must be an Activity.
 */
package com.student.base.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;

import java.io.File;

public class CamaraUtil {

	public static String getRealFilePath(Context context, Uri uri) {
		if (null == uri) {
			return null;
		}
		final String scheme = uri.getScheme();
		String data = null;
		// A Uri with no scheme is treated like a file Uri and its path is used as is.
		if (scheme == null) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			// For content Uris only the first row of the DATA column is read; other schemes fall
			// through and return null.
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { ImageColumns.DATA }, null, null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int index = cursor
							.getColumnIndex(ImageColumns.DATA);
					// getColumnIndex gives -1 when the provider has no DATA column, which leaves
					// the result null.
					if (index > -1) {
						data = cursor.getString(index);
					}
				}
				// Closed whenever the query returned a cursor, including when it held no rows.
				cursor.close();
			}
		}
		return data;
	}

	@SuppressLint("SimpleDateFormat")
	public static String openCamara(Context context,int requestCode) {
		// Stays empty when external storage is not mounted; in that case no camera intent is
		// started, so callers can test for "" to detect that.
		String str = "";
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File out = null;

			String kdyPath = Environment.getExternalStorageDirectory()
					+ File.separator + "kdy" + File.separator;
			File kdyDir = new File(kdyPath);
			if (!kdyDir.exists()) {
				kdyDir.mkdirs();
			}

			// kdyDir is a File whose string form has no trailing separator, so the separator is
			// added here before "image".
			String temp_path = kdyDir + File.separator + "image"
					+ File.separator;
			File file = new File(temp_path);
			if (kdyDir.exists()) {
				if (file.exists()) {
					out = new File(file, SharedUtil.getString(context, "telephone", "")+"icon" + ".jpg");
				} else {
					file.mkdir();
					out = new File(file, SharedUtil.getString(context, "telephone", "")+"icon" + ".jpg");
				}
			}
			// Built from the same pieces as out, so with a stored telephone of "123" both refer to
			// kdy/image/123icon.jpg; with no stored value the name is just icon.jpg.
			str = temp_path+SharedUtil.getString(context, "telephone", "")+"icon" + ".jpg";
			Uri mUri = Uri.fromFile(out);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
			// The cast throws ClassCastException when the context is not an Activity.
			Activity activity = (Activity) context;
			activity.startActivityForResult(intent, requestCode);
		}
		return str;
	}

}
