/*
 * Masks the middle four digits of a number ValidatorUtils accepts as mobile; any other input
 * returns unchanged.
 */
package com.lanvimex.yuexianghui.utils;

/**
 * 手机号码处理方法
 * 处理成  xxx****xxxx
 */
public class HandlePhoneNum {
	public static String phoneUtils(String number) {
		if(ValidatorUtils.isMobilePhone(number)){
			// e.g. 12345678901 becomes "123" + "****" + "8901".
			return number.substring(0, 3) + "****" + number.substring(7);
		}
		return number;
	}
}
