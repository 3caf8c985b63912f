/*
 * Empty class with no members of its own at all.
 */
package com.lanvimex.yuexianghui.domain;

public class ShopProductBean {
}
