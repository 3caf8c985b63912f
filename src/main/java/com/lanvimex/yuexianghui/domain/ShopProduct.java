/*
 * Empty class that declares no fields, constructors or methods.
 */
package com.lanvimex.yuexianghui.domain;

public class ShopProduct {
}
