package com.lanvimex.yuexianghui.domain;

/**
 * 商家所在商圈（未读取任何字段）
 */
public class BusinessArea {
}
