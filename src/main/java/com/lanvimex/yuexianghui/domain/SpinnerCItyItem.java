/*
 * District entry with ID, city, name and a sortIndex stored as a String rather than a number.
 */
package com.lanvimex.yuexianghui.domain;

public class SpinnerCItyItem {
	public String districtId;
	public String city;
	public String name;
	public String sortIndex;
}
