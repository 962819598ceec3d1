package com.student.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 上传前压缩图片
 */
public class PictureUtil {
	/** 压缩后长边不超过此像素 */
	private static final int MAX_SIDE = 1280;

	/**
	 * 把 srcPath 的图片缩小并按 quality 存为缓存目录下的 JPEG 文件 outName
	 * @return 压缩后文件的路径；不是图片时返回原路径
	 */
	public static String compressImage(Context context, String srcPath, String outName, int quality)
			throws FileNotFoundException {
		if (!new File(srcPath).exists())
			throw new FileNotFoundException(srcPath);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, opts);
		int sample = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
		if (bitmap == null)
			return srcPath;
		File out = new File(context.getCacheDir(), outName);
		FileOutputStream fos = new FileOutputStream(out);
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
		bitmap.recycle();
		try {
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.getPath();
	}
}
