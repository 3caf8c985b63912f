/*
 * One-field holder for a name string, with no methods.
 */
package com.lanvimex.yuexianghui.domain;

public class StoreSpinner {
	public String name;
	


}
