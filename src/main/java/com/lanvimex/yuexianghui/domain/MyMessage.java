/*
 * One entry of a Messages list; every field is a string.
 */
package com.lanvimex.yuexianghui.domain;

/**
 * 一条消息
 */
public class MyMessage {
	public String userMessageId;
	public String title;
	public String content;
	public String creationTimeShow;
}
