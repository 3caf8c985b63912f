/*
 * Static helpers that empty the app's internal and external cache folders, sum a folder's size in
 * bytes and format a byte count.
 */
package com.lanvimex.yuexianghui.utils;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存大小计算与清除
 */
public class CacheUtil {

	/**
	 * 清除内部缓存 /data/data/包名/cache
	 */
	public static void cleanInternalCache(Context context) {
		deleteContents(context.getCacheDir());
	}

	/**
	 * 清除外部缓存 /sdcard/Android/data/包名/cache
	 */
	public static void cleanExternalCache(Context context) {
		deleteContents(context.getExternalCacheDir());
	}

	private static void deleteContents(File dir) {
		// A null folder, for example with external storage unavailable, or an unreadable one, does
		// nothing.
		File[] files = dir != null ? dir.listFiles() : null;
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Children are emptied first so the delete below can remove the folder; the top
				// folder itself is kept.
				deleteContents(file);
			}
			file.delete();
		}
	}

	/**
	 * 文件夹大小（字节），空为0
	 */
	public static long getFolderSize(File file) {
		if (file == null) {
			return 0;
		}
		File[] files = file.listFiles();
		if (files == null) {
			// listFiles returns null for a plain file, so its own length is used.
			return file.length();
		}
		long size = 0;
		for (File f : files) {
			size += getFolderSize(f);
		}
		return size;
	}

	/**
	 * 格式化大小，如 0B、12.30KB、4.56MB
	 */
	public static String getFormatSize(double size) {
		String[] units = {"KB", "MB", "GB", "TB"};
		if (size < 1024) {
			return (long) size + "B";
		}
		int i = -1;
		while (size >= 1024 && i < units.length - 1) {
			size /= 1024;
			i++;
		}
		// For example, 1536 becomes 1.5 after one division and gives "1.50KB", while 500 gives
		// "500B"; the loop stops at TB.
		return new BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[i];
	}
}
