/*
 * Turns a picked Uri into a filesystem path: document URIs from the external storage, downloads
 * and media providers are resolved by their document ids, other content URIs by querying their
 * _data column, and file URIs by their path. When none of these gives a path, the content is
 * copied into the cache directory and that copy's path is returned, so the result is never null.
 */
package com.student.base.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 4.4 以上从相册返回的 Uri 取文件路径
 */
public class GetPathFromUri4kitkat {

	/**
	 * @return 文件路径；取不到路径时把内容复制到缓存目录，返回该文件路径
	 */
	public static String getPath(Context context, Uri uri) {
		String path = null;
		if (DocumentsContract.isDocumentUri(context, uri)) {
			// Document ids have the form type:id, such as image:42 or primary:DCIM/a.jpg; split[0]
			// is the type or volume and split[1] the rest.
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority)) {
				// Only the primary volume is resolved here; any other volume leaves path null,
				// which leads to the copy.
				if ("primary".equalsIgnoreCase(split[0]) && split.length > 1)
					path = Environment.getExternalStorageDirectory() + "/" + split[1];
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				try {
					// The downloads id has to be numeric; a non-numeric id fails parseLong, leaves
					// path null and leads to the copy.
					Uri contentUri = ContentUris.withAppendedId(
							Uri.parse("content://downloads/public_downloads"), Long.parseLong(split[0]));
					path = getDataColumn(context, contentUri, null, null);
				} catch (NumberFormatException e) {
				}
			} else if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
				Uri contentUri = null;
				if ("image".equals(split[0]))
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				else if ("video".equals(split[0]))
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				else if ("audio".equals(split[0]))
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				// Looks the file up in the media table by _id, so image:42 becomes _id=42 in the
				// images table; any other type leaves contentUri null.
				if (contentUri != null)
					path = getDataColumn(context, contentUri, "_id=?", new String[] { split[1] });
			}
		} else if ("content".equalsIgnoreCase(uri.getScheme())) {
			path = getDataColumn(context, uri, null, null);
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			path = uri.getPath();
		}
		if (path == null)
			path = copyToCache(context, uri);
		return path;
	}

	/**
	 * Returns the _data value of the first row, or null when there is no cursor, no row or no such
	 * column, or when the query throws; the cursor is closed in every case.
	 */
	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { "_data" }, selection,
					selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex("_data");
				if (index > -1)
					return cursor.getString(index);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	private static String copyToCache(Context context, Uri uri) {
		// A millisecond timestamp names each copy, so repeated picks produce separate files in the
		// cache.
		File out = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis());
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			FileOutputStream fos = new FileOutputStream(out);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				fos.write(buf, 0, len);
			}
			fos.close();
			in.close();
		} catch (Exception e) {
			// Failures are only logged, and the path of the output file is returned anyway.
			e.printStackTrace();
		}
		return out.getPath();
	}
}
