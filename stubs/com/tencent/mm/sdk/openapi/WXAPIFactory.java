package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory (an outside billing service that can't be had here).
 * The client counts as installed when the package com.tencent.mm is, but no payment service is
 * reached: sendReq never hands a payment on, so every payment stays unpaid.
 */
public class WXAPIFactory {

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {

			@Override
			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getApplicationInfo("com.tencent.mm", 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean sendReq(PayReq req) {
				return false;
			}
		};
	}
}
