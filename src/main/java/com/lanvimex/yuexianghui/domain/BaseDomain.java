/*
 * Common answer fields that each response type below extends with its own data.
 */
package com.lanvimex.yuexianghui.domain;

/**
 * 服务器返回的公共部分：code为SUCCESS、BUSINESS_ERROR、INVALID_SESSION或EXCEPTION
 */
public class BaseDomain {
	public String code;
	public String msg;
}
