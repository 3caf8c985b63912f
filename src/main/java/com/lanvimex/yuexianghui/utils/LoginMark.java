/*
 * Builds a login check value. It concatenates the device IP from IpUtils, the current user's token
 * and a fixed suffix, then runs MD5 twice, the second time over the first result.
 */
package com.lanvimex.yuexianghui.utils;

import com.lanvimex.yuexianghui.application.AppContext;

/**
 * 重新登录标志
 *
 */
public class LoginMark {
	/***
	 *  用户异地登录验证
	 *  return 验证思路
	 *  1.获取本地ip
	 *  2.获取token
	 *  3.拼接字符串
	 *  4.两次md5加密
	 */
	public static String getExamineTokenLegal(){
		String ip = IpUtils.GetNetIp();
		String token = AppContext.instance.getCurrentUser().token;
		String token_info = ip + token + "SALT_PLACEHOLDER";
		String token_md5_1 = CommonUtils.md5(token_info);
		String token_md5_2 = CommonUtils.md5(token_md5_1);
		return token_md5_2;
		
	}
}
