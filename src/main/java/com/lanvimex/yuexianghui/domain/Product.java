/*
 * Mutable product record whose price is kept as text, alongside an int type and two int position
 * fields.
 */
package com.lanvimex.yuexianghui.domain;

public class Product {

	public String name;
	public String price;
	public String imageUrl;
	public String productsType;
	
	public int type;
	
	public int sectionPosition;
	public int listPosition;
}
