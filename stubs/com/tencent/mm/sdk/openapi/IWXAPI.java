package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Stand-in for the WeChat SDK's IWXAPI (an outside billing service that can't be had here): the
 * calls the payment screen makes. See WXAPIFactory for how it answers.
 */
public interface IWXAPI {

	boolean isWXAppInstalled();

	/** True when the WeChat client took the request; the payment's outcome comes later. */
	boolean sendReq(PayReq req);
}
