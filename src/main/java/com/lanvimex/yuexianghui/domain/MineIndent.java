/*
 * Order list answer: code and msg plus a list of IndentContent.
 */
package com.lanvimex.yuexianghui.domain;

import java.util.List;

/**
 * 我的订单列表
 */
public class MineIndent extends BaseDomain {
	public List<IndentContent> data;
}
