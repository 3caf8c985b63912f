/*
 * Serializable user account record holding profile fields, a password string and a token string,
 * all public and mutable.
 */
package com.lanvimex.yuexianghui.domain;

import java.io.Serializable;

public class User implements Serializable{
	
	public String userId;
	public String mobileNumber;
	public String password;
	public String registerSource;
	public String creationTime;
	public String headPortrait;
	public String nickname;
	public String realName;
	public String birthday;
	/**
	 * Gender is a boolean, so it can hold only two values, and it defaults to false when unset.
	 */
	public boolean gender;
	public String emali;
	public String account;
	public String status;
	
	public String token;
}
