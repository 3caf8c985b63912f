/*
 * Turns off JPush debug mode, then initializes the push SDK with the application-wide AppContext
 * instance.
 */
package com.lanvimex.yuexianghui.utils;

import cn.jpush.android.api.JPushInterface;

import com.lanvimex.yuexianghui.application.AppContext;

/**
 * 极光推送初始化
 *
 */
public class JPushUtil {
	public static void init(){
		AppContext instance = AppContext.instance;
		JPushInterface.setDebugMode(false); 	//设置调试模式
		JPushInterface.init(instance);     		// 初始化极光推送
	}
	
	
}
