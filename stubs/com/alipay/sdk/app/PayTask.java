package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (an outside billing service that can't be had here). No
 * payment service is reached: every payment answers unpaid, resultStatus 4000, and nothing is
 * charged. Like the real call it blocks, so callers run it off the main thread.
 */
public class PayTask {

	public PayTask(Activity activity) {
	}

	/**
	 * Answers "resultStatus={code};memo={text};result={...}"; 9000 would mean paid.
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={4000};memo={支付服务不可用，未付款};result={}";
	}
}
