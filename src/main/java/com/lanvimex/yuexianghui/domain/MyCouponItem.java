/*
 * Coupon part of a held coupon: title, text fields and its stores.
 */
package com.lanvimex.yuexianghui.domain;

import java.util.List;

/**
 * 我的优惠券的券信息
 */
public class MyCouponItem {
	public String title;
	public String worthShow;
	public String buyInstruction;
	public String purpose;
	public List<Store> shops;
}
