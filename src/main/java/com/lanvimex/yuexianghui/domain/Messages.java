/*
 * Message list answer: code and msg plus a list of MyMessage.
 */
package com.lanvimex.yuexianghui.domain;

import java.util.List;

/**
 * 我的消息列表
 */
public class Messages extends BaseDomain {
	public List<MyMessage> data;
}
