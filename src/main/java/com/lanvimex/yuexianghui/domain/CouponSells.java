package com.lanvimex.yuexianghui.domain;

/**
 * One coupon on sale in a store's detail.
 */
public class CouponSells {

	public String couponSellId;
	/**
	 * 0 or less means the coupon is free.
	 */
	public double price;
	public int salesAmount;
	public StoreDetailCoupon coupon;
}
