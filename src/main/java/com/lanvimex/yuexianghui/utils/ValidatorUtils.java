package com.lanvimex.yuexianghui.utils;

/**
 * 格式校验
 */
public class ValidatorUtils {

	/**
	 * 11位手机号码，1开头
	 */
	public static boolean isMobilePhone(String number) {
		return number != null && number.matches("1[3-9]\\d{9}");
	}
}
