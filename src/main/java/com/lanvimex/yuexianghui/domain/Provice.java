/*
 * Province record holding its ID, its name and a list of CityEntity objects, which stays null
 * until something sets it.
 */
package com.lanvimex.yuexianghui.domain;

import java.util.List;

public class Provice {
	
	public String provinceID;
	public String provinceName;
	
	public List<CityEntity> cityEntitys;
}
