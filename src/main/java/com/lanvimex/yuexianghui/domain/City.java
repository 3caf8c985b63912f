/*
 * AppContext fills cityId, cityName and sortLetters for each line of cities.txt; other fields keep
 * their defaults there.
 */
package com.lanvimex.yuexianghui.domain;

/**
 * 城市；定位结果也用它保存坐标和地址
 */
public class City {
	public int cityId;
	public String cityName;
	public double latitude;
	public double longtitude;
	public String address;
	// 拼音首字母（大写），用于排序和字母索引
	public String sortLetters;
}
