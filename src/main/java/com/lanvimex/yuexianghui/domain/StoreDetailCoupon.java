/*
 * Coupon record whose type ID and worth are numbers, each paired with a display string, plus a
 * list of the shops it names.
 */
package com.lanvimex.yuexianghui.domain;

import java.util.List;

public class StoreDetailCoupon {


	public String couponId;
	public String title;
	public int couponTypeId;
	public String couponTypeShow;
	public double worth;
	public String worthShow;
	
	public List<StoreDetailShops> shops;
	
}
