/*
 * Reduced product view that keeps only the discount price, as both a double and a display string.
 */
package com.lanvimex.yuexianghui.domain;

public class ShopProductsItem {

	public String productName;
	public double discountPrice;
	public String discountPriceShow;
	public String productUnit;
	public String productImage;
	public String description;
}
