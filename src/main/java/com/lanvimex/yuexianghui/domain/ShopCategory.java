/*
 * Category entry holding its own sort key, sub-tag ID and name, plus one nested ShopCategoryTag.
 */
package com.lanvimex.yuexianghui.domain;

public class ShopCategory {

	public String sortIndex;
	public String shopCategorySubTagId;
	public String name;
	public ShopCategoryTag shopCategoryTag;
}
