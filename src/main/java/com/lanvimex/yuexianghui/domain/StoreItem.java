/*
 * Holds a single name string and has no other members.
 */
package com.lanvimex.yuexianghui.domain;

public class StoreItem {
	public String name;
}
