/*
 * Product entry that keeps each price twice, as a double for arithmetic and as a separate display
 * string; the class does not derive one from the other.
 */
package com.lanvimex.yuexianghui.domain;

public class ShopProducts {
	
	public String shopProductId;
	public String productName;
	public int type;
	public double originalPrice;
	public double discountPrice;
	public String originalPriceShow;
	public String discountPriceShow;
	public String productUnit;
	public String productImage;
	public String description;

}
