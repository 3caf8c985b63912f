/*
 * Shows short toasts on the application context, so callers need no Activity. information() shows
 * a fixed message for features not yet available.
 */
package com.lanvimex.yuexianghui.utils;

import android.widget.Toast;

import com.lanvimex.yuexianghui.application.AppContext;

/**
 * Toast工具类
 * @TODO 输出Toast
 *
 */
public class ToastUtil {
	public static void show(String msg){
		AppContext instance = AppContext.instance;
		Toast.makeText(instance, msg, Toast.LENGTH_SHORT).show();
	}
	public static void information(){
		AppContext instance = AppContext.instance;
		Toast.makeText(instance, "不要点我啊~~程序猿们正在死命完善此功能", Toast.LENGTH_SHORT).show();
	}
}
