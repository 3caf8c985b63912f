/*
 * Login answer: code and msg plus the user in data.
 */
package com.lanvimex.yuexianghui.domain;

/**
 * 登录返回：data为登录的用户（含token）
 */
public class Login extends BaseDomain {
	public User data;
}
