package com.lanvimex.yuexianghui.utils;

import android.util.Log;

/**
 * 日志工具类
 */
public class Logger {
	private static final String TAG = "yuexianghui";

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}
}
