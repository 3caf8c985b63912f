/*
 * remainingDays is a string, so its sign must be parsed before use.
 */
package com.lanvimex.yuexianghui.domain;

/**
 * 用户持有的一张优惠券
 */
public class MyCouponItemObject {
	public String userCouponId;
	public MyCouponSell couponSell;
	/** 剩余有效天数，负数表示已过期 */
	public String remainingDays;
}
