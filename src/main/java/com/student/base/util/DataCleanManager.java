/*
 * Deletes every file under a directory tree but keeps the directories themselves; a path that is
 * missing or is a plain file lists as null, and nothing is deleted.
 */
package com.student.base.util;

import android.content.Context;

import java.io.File;

/**
 * 清除缓存：删除目录下的文件，保留目录
 */
public class DataCleanManager {

	/** 清除应用内部缓存 /data/data/包名/cache */
	public static void cleanInternalCache(Context context) {
		deleteFiles(context.getCacheDir());
	}

	/** 清除自定义目录下的文件 */
	public static void cleanCustomCache(String dirPath) {
		deleteFiles(new File(dirPath));
	}

	private static void deleteFiles(File dir) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (f.isDirectory())
				deleteFiles(f);
			else
				f.delete();
		}
	}
}
