/*
 * Product group pairing a tag ID and name with its list of ShopProducts.
 */
package com.lanvimex.yuexianghui.domain;

import java.util.List;

public class StoreGoodsClassify {

	public String shopProductTagId;
	public String name;
	public List<ShopProducts> shopProducts;

}
