/*
 * Data of MyIndentDetailsParse. All fields are strings, orderStatusId included, so status checks
 * compare text rather than numbers.
 */
package com.lanvimex.yuexianghui.domain;

/**
 * 订单详情数据
 */
public class MyIndentDetails {
	public String orderStatusShow;
	public String orderStatusId;
	public String couponTitle;
	public String amount;
	public String unitPrice;
	public String totalMoney;
	public String creationTimeShow;
	public String userOrderId;
	public String shopName;
}
