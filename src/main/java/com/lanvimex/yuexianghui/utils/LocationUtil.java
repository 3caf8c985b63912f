/*
 * Wraps one Baidu LocationClient stored on AppContext. initBaiduLocation creates the client and
 * its listener and registers the listener. startLocation, stopLocation, requestLocation and
 * isStarted all read that same field, so initBaiduLocation must be called first. startLocation
 * builds and applies a fresh option set on every call before starting.
 */
package com.lanvimex.yuexianghui.utils;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.lanvimex.yuexianghui.application.AppContext;
import com.lanvimex.yuexianghui.listener.BaiduLocationListener;

/**
 * 百度定位工具类
 *
 */
public class LocationUtil {
	private static LocationClientOption.LocationMode DEFAULT_LOCATION_MODE = LocationClientOption.LocationMode.Hight_Accuracy;
	private static String DEFAULT_COOR_TYPE = "bd09ll";
	/**
	 * 5 * 60 * 1000 = 300000 ms, the five-minute interval between repeated fixes passed to
	 * setScanSpan.
	 */
	private static int DEFAULT_SCAN_SPAN = 5* 60 * 1000;
	private static boolean DEFAULT_ISNEED_ADDRESS = true;
	
	/**
	 * 初始化百度SDK
	 */
	public static void initBaiduLocation() {
		AppContext instance = AppContext.instance;
		SDKInitializer.initialize(instance); // 先初始化地图SDK
		instance.mBaiduLocationClient = new LocationClient(instance); // 创建Location实例
		instance.mBaiduLocationListener = new BaiduLocationListener(instance); // 创建Location监听器
		instance.mBaiduLocationClient.registerLocationListener(instance.mBaiduLocationListener); // 注册Location监听器
	}
	
	/**
	 * 启动百度定位
	 */
	public static void startLocation(){
		AppContext instance = AppContext.instance;
		// 创建的Location配置类实例,并设置
		LocationClientOption locationClientOption = new LocationClientOption();
		locationClientOption.setOpenGps(true); // 打开GPS
		locationClientOption.setLocationMode(DEFAULT_LOCATION_MODE); // 高精准定位模式
		locationClientOption.setCoorType(DEFAULT_COOR_TYPE); // 百度坐标为"bd09ll"
		locationClientOption.setScanSpan(DEFAULT_SCAN_SPAN); // 定时定位间隔5分钟
		locationClientOption.setIsNeedAddress(DEFAULT_ISNEED_ADDRESS); // 启用详细地址需要
		locationClientOption.setTimeOut(10000);
		locationClientOption.setNeedDeviceDirect(true);
		
		// 将配置绑定到当前定位实例(BaiduLocationClient)中
		instance.mBaiduLocationClient.setLocOption(locationClientOption);
		// 开始定位
		instance.mBaiduLocationClient.start();
	}

	/**
	 * 停止百度定位
	 */
	public static void stopLocation(){
		AppContext instance = AppContext.instance;
		// Stopping keeps the client and its registered listener, so startLocation can restart it
		// without reinitializing.
		instance.mBaiduLocationClient.stop();
	}

	/**
	 * 请求定位
	 * 指定一次定位
	 * @return
	 */
	public static int requestLocation(){
		AppContext instance = AppContext.instance;
		// Returns the Baidu client's request code unchanged; the location itself arrives through
		// the registered BaiduLocationListener, not through this value.
		return instance.mBaiduLocationClient.requestLocation();
	}
	
	/**
	 * 判断定位是否启动
	 * @return
	 */
	public static boolean isStarted(){
		AppContext instance = AppContext.instance;
		return instance.mBaiduLocationClient.isStarted();
	}
}
