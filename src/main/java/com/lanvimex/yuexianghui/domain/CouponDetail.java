package com.lanvimex.yuexianghui.domain;

/**
 * Answer of the coupon sell detail.
 */
public class CouponDetail extends BaseDomain {

	public CouponSell data;
}
