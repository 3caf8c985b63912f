/*
 * Holds only a shop identifier and serves as the element type of StoreDetailCoupon.shops.
 */
package com.lanvimex.yuexianghui.domain;

public class StoreDetailShops {


	public String shopId;
}
