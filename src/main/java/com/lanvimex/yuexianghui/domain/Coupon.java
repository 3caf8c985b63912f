/*
 * Coupon definition carried inside a CouponSell. worth is a double and is kept next to the string
 * worthShow; shops lists the stores it belongs to.
 */
package com.lanvimex.yuexianghui.domain;

import java.util.List;

/**
 * 优惠券；couponTypeId 1红 2、4蓝 3黄；shops为空表示已停售
 */
public class Coupon {
	public String title;
	public double worth;
	public String worthShow;
	public int couponTypeId;
	public String validDay;
	public String purpose;
	public String buyInstruction;
	public String notification;
	public List<Store> shops;
}
