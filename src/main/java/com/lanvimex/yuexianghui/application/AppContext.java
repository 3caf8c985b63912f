/*
 * Process-wide state held in the Application. onCreate stores the instance in a static field,
 * loads the city list from assets, and restores the current city from the config preferences. It
 * then starts image loading, push and location setup. Other code reaches this state through
 * AppContext.instance. The logged-in user is read lazily from the same preferences and written
 * back by setUser.
 */
package com.lanvimex.yuexianghui.application;

import android.app.Application;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baidu.location.LocationClient;
import com.lanvimex.yuexianghui.domain.City;
import com.lanvimex.yuexianghui.domain.User;
import com.lanvimex.yuexianghui.listener.BaiduLocationListener;
import com.lanvimex.yuexianghui.utils.CharacterToPinyinUtil;
import com.lanvimex.yuexianghui.utils.ImageLoaderUtil;
import com.lanvimex.yuexianghui.utils.JPushUtil;
import com.lanvimex.yuexianghui.utils.LocationUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 全局应用上下文：城市列表、当前城市、定位结果和登录用户
 */
public class AppContext extends Application {

	/**
	 * Set first in onCreate, so the init steps after it can already use it.
	 */
	public static AppContext instance;

	// 所有城市，来自assets/cities.txt（每行"id,名称"）
	public List<City> cities = new ArrayList<City>();

	// 当前选择的城市，不为空
	public City currentCity;

	// 定位到的城市，定位成功前为空
	public City cityLoc;

	public DisplayImageOptions options;

	public LocationClient mBaiduLocationClient;

	public BaiduLocationListener mBaiduLocationListener;

	/**
	 * Cached on the first getCurrentUser and replaced by setUser.
	 */
	private User user;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		initCities();
		initCurrentCity();
		ImageLoaderUtil.initImageLoader();
		JPushUtil.init();
		// 定位监听器持有cities，必须在城市列表建好之后创建
		LocationUtil.initBaiduLocation();
	}

	private void initCities() {
		CharacterToPinyinUtil pinyin = CharacterToPinyinUtil.getInstance();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					getAssets().open("cities.txt"), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines with fewer than two comma parts, blank ones included, are skipped. A
				// non-numeric id throws NumberFormatException, which the IOException catch does
				// not handle.
				String[] parts = line.trim().split(",");
				if (parts.length < 2) {
					continue;
				}
				City city = new City();
				city.cityId = Integer.parseInt(parts[0]);
				city.cityName = parts[1];
				// Takes the first letter of the pinyin spelling and uppercases it; a spelling
				// starting with g gives G, and anything outside A to Z becomes #.
				String letter = pinyin.getSelling(city.cityName).substring(0, 1).toUpperCase();
				city.sortLetters = letter.matches("[A-Z]") ? letter : "#";
				cities.add(city);
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 恢复上次选择的城市（SelectCityActivity保存的currentCityName/currentCityId），首次运行为广州市
	 */
	private void initCurrentCity() {
		SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
		currentCity = new City();
		currentCity.cityName = sp.getString("currentCityName", "广州市");
		// Name and id default separately, so each falls back on its own if the other was saved.
		currentCity.cityId = sp.getInt("currentCityId", 3);
	}

	/**
	 * 当前用户，未登录时token为空
	 */
	public User getCurrentUser() {
		// Built once from preferences. Empty stored strings come back as null, so a logged-out
		// user has a null token.
		if (user == null) {
			SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
			user = new User();
			user.account = emptyToNull(sp.getString("username", null));
			// mobileNumber is not stored separately; it always equals the stored username here.
			user.mobileNumber = user.account;
			user.nickname = emptyToNull(sp.getString("nickname", null));
			user.password = emptyToNull(sp.getString("password", null));
			user.token = emptyToNull(sp.getString("token", null));
		}
		return user;
	}

	/**
	 * 保存登录用户，退出登录时传入空的User
	 */
	public void setUser(User user) {
		// Fills whichever of account and mobileNumber is missing from the other, so a user
		// carrying only a mobile number is still saved under username.
		if (user.account == null) {
			user.account = user.mobileNumber;
		}
		if (user.mobileNumber == null) {
			user.mobileNumber = user.account;
		}
		this.user = user;
		// commit writes synchronously. The same object becomes the cached user, so getCurrentUser
		// returns it until the process restarts.
		getSharedPreferences("config", MODE_PRIVATE).edit()
				.putString("username", user.account)
				.putString("nickname", user.nickname)
				.putString("password", user.password)
				.putString("token", user.token)
				.commit();
	}

	/**
	 * Turns both null and "" into null, so callers need only one check.
	 */
	private static String emptyToNull(String s) {
		return TextUtils.isEmpty(s) ? null : s;
	}
}
