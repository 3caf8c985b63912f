/*
 * Splash screen that reads the guide flag and last chosen city from the "config" preferences,
 * starts location and after 500 ms opens the next screen. The guide screen wins over everything,
 * then city selection if no city is stored, otherwise the main screen, with a fade between them
 * before the splash closes.
 */
package com.lanvimex.yuexianghui.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.zenvinor.yuexh.R;
import com.baidu.mobstat.StatService;
import com.lanvimex.yuexianghui.utils.LocationUtil;

/**
 * 软件加载页面
 *
 */
public class LoadingActivity extends BaseActivity{

	// Handler延迟执行操作，并且指定这个操作在main thread中执行
	private Runnable loadingRunnable = new Runnable() {

		// Skips the jump entirely when the activity is already finishing, so a splash that was
		// closed during the delay opens nothing.
		@Override
		public void run() {
			//已经退出时不再跳转（按一次返回只是提示，不算退出）
			if (!isFinishing()) {// 如果没有退出
				Intent intent;
			
				if (needGuide) {// 如果需要引导页,就去GuideActivity
					intent = new Intent(LoadingActivity.this, GuideActivity.class);
				} else if (TextUtils.isEmpty(recentCityName)){// 如果不需要引导页，判断是否有最近登录的城市，如果没有，就去SelectCityActivity
					intent = new Intent(LoadingActivity.this, SelectCityActivity.class);
				} else {// 如果有最近选中的城市，就去主界面
					intent = new Intent(LoadingActivity.this, MainActivity.class);
				}

				startActivity(intent);// 启动界面
				// 实现一个淡入淡出的动画,overridePendingTransition方法调用在startActivity或者finish之后,设置当前Activity退出的动画和下一个Activity进入的动画
				// inAnimation:用于指定下一个Activity进入动画的资源ID
				// outAnimation:用于指定当前Activity退出动画的资源文件
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				finish();// 关闭当前界面
			}
		}
	 };

//	 用于保存用户选择的城市信息
	 private SharedPreferences sp;
//	 是否需要导航页,初始化值为true
	 private boolean needGuide;
//	 用户最近选择的城市名称,没有取到时为空字符串
	 private String recentCityName;


	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_loading);
		 // 加载初始化动作
		 init();
		 //开启定位
		 LocationUtil.startLocation();
	 }

	 /**
	  * 加载初始化动作
	  */
	 private void init() {
		 initData();
		 loadingMain();
	 }

	 /**
	  * 从sharePreferences读出用户选择的信息，为recentCityName赋值
	  */
	 private void initData() {
		 sp = getSharedPreferences("config", MODE_PRIVATE);
		 // 取出needGuide的值，默认需要引导页
		 needGuide = sp.getBoolean("needGuide", true);
		 // 用户最近选择的城市名称
		 recentCityName = sp.getString("recentCityName", "");
	 }

	 /**
	  * 跳转到主页面：
	  * 方法延迟500毫秒之后执行
	  */
	 private void loadingMain() {
		 // The Handler is created in onCreate on the main thread, so the runnable runs there 500
		 // ms later.
		 new Handler().postDelayed(loadingRunnable, 500);
	 }
	 
	 @Override
		protected void onResume() {
			super.onResume();
			// JPush and StatService each get matching resume and pause calls.
			JPushInterface.onResume(this);
			StatService.onResume(this);
		}
		@Override
		protected void onPause() {
			super.onPause();
			JPushInterface.onPause(this);
			StatService.onPause(this);

		}
}
