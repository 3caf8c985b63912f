/*
 * Branch stores answer: code and msg plus a list of Store in data.
 */
package com.lanvimex.yuexianghui.domain;

import java.util.List;

/**
 * 商家分店列表（shop/branch-shops）
 */
public class CityBrandList extends BaseDomain {
	public List<Store> data;
}
