/*
 * Detail of one held coupon; remainingDays and every other value are strings, not numbers.
 */
package com.lanvimex.yuexianghui.domain;

/**
 * 我的优惠券详情数据
 */
public class MyCouponDetailsData {
	public MyCouponSell couponSell;
	public String remainingDays;
	/** 优惠券码 */
	public String promotionCode;
	public String sourceShow;
	public String creationTimeShow;
}
