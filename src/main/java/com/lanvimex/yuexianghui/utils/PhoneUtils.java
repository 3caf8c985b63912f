package com.lanvimex.yuexianghui.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * 拨打电话
 */
public class PhoneUtils {

	/**
	 * A null number shows a toast instead of dialing. With the CALL_PHONE permission the call is
	 * placed directly, otherwise the dialer opens with the number.
	 */
	public static void call(Context context, String phoneNumber) {
		if (phoneNumber == null) {
			ToastUtil.show("电话号码为空，请重试");
			return;
		}
		boolean canCall = context.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
		Intent intent = new Intent(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:" + phoneNumber));
		context.startActivity(intent);
	}
}
