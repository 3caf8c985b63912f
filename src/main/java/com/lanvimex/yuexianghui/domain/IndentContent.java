/*
 * Every field is a string, so orderStatusId compares as text, for example "1" rather than 1.
 * MineIndent holds a list of these.
 */
package com.lanvimex.yuexianghui.domain;

/**
 * 订单列表中的一个订单，orderStatusId: 1待付款 4交易成功
 */
public class IndentContent {
	public String userOrderId;
	public String orderStatusId;
	public String totalMoney;
	public String totalMoneyShow;
	public String couponTitle;
	public String unitPrice;
	public String couponTypeId;
	public String shopName;
	public String amount;
}
