/*
 * Order detail answer: code and msg plus MyIndentDetails in data.
 */
package com.lanvimex.yuexianghui.domain;

/**
 * 订单详情
 */
public class MyIndentDetailsParse extends BaseDomain {
	public MyIndentDetails data;
}
