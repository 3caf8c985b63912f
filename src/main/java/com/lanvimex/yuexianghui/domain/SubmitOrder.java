/*
 * Extends BaseDomain; data is a non-static inner Order with an ID and wallet amount, so each Order
 * instance needs an enclosing SubmitOrder.
 */
package com.lanvimex.yuexianghui.domain;


public  class SubmitOrder extends BaseDomain {

	public Order data;
	
	public class Order {
		public String userOrderId;
		public double systemWalletAmount;
	}
}
