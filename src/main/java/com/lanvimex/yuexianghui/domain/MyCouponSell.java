/*
 * Sale part of a held coupon, with its price as a double.
 */
package com.lanvimex.yuexianghui.domain;

/**
 * 我的优惠券所属的售卖信息，其中的券为MyCouponItem
 */
public class MyCouponSell {
	public String couponSellId;
	public double price;
	public String priceShow;
	public MyCouponItem coupon;
}
