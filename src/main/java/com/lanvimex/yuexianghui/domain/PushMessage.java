/*
 * Message record with public fields, plus a toString that prints every field by name for logging
 * or debugging.
 */
package com.lanvimex.yuexianghui.domain;

public class PushMessage {
	
	public String userMessageId;
	public String userId;
	public String title;
	public String content;

	public Long creationTime;
	public int unreadCount;
	public String noticeWay;
	public String type;
	
    public String action;
    public String operatingData;
    
	@Override
	public String toString() {
		return "PushMessage [userMessageId=" + userMessageId + ", userId=" + userId + ", title=" + title + ", content=" + content
				 + ", creationTime=" + creationTime + ", unreadCount=" + unreadCount + ", noticeWay=" + noticeWay + ", type=" + type
				+ ", action=" + action + ", operatingData=" + operatingData + "]";
	}
	
	
	
}
