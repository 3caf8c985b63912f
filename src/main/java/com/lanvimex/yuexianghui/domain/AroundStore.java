/*
 * Nearby stores answer: code and msg plus a list of Store in data.
 */
package com.lanvimex.yuexianghui.domain;

import java.util.List;

/**
 * 附近商家列表（shop/list）
 */
public class AroundStore extends BaseDomain {
	public List<Store> data;
}
