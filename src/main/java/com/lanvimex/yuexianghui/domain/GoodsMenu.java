package com.lanvimex.yuexianghui.domain;

/**
 * One entry of the goods category menu.
 */
public class GoodsMenu {

	public String shopProductTagId;
	public String name;
}
