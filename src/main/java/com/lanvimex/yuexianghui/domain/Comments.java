package com.lanvimex.yuexianghui.domain;

/**
 * One user's comment on a store.
 */
public class Comments {

	public User user;
	public String creationTime;
	/**
	 * Kept as text; a number in the JSON reads as its text.
	 */
	public String totalScore;
	public String content;
}
