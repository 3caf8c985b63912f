/*
 * Balance answer: the common code and msg, plus the balance text in data.
 */
package com.lanvimex.yuexianghui.domain;

/**
 * 钱包余额：data为余额文本，如"12.50"
 */
public class AccountBalance extends BaseDomain {
	public String data;
}
