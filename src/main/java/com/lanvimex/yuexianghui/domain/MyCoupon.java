/*
 * Held coupons answer: code and msg plus a list of MyCouponItemObject.
 */
package com.lanvimex.yuexianghui.domain;

import java.util.List;

/**
 * 我的优惠券列表(未消费/已消费)
 */
public class MyCoupon extends BaseDomain {
	public List<MyCouponItemObject> data;
}
