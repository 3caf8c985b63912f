package com.tencent.mm.sdk.modelpay;

/**
 * Stand-in for the WeChat SDK's PayReq (an outside billing service that can't be had here): the
 * field of a payment request the payment screen fills.
 */
public class PayReq {

	public String prepayId;
}
