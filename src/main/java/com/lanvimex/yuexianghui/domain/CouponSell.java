/*
 * Data of a CouponDetail answer; price is a double, and priceShow is a separate string.
 */
package com.lanvimex.yuexianghui.domain;

/**
 * 优惠券的一次售卖：价格、已售和剩余数量
 */
public class CouponSell {
	public String couponSellId;
	// 0表示免费领取
	public double price;
	public String priceShow;
	public int salesAmount;
	public int surplusAmount;
	public Coupon coupon;
}
