package com.lanvimex.yuexianghui.domain;

/**
 * A goods category row: its name keys the goods map, imageUrl is a drawable id.
 */
public class GoodsTitle {

	public String name;
	public String imageUrl;
}
