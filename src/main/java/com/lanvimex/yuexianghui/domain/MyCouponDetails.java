/*
 * Held coupon detail answer: code and msg plus MyCouponDetailsData.
 */
package com.lanvimex.yuexianghui.domain;

/**
 * 我的优惠券详情
 */
public class MyCouponDetails extends BaseDomain {
	public MyCouponDetailsData data;
}
