package com.lanvimex.yuexianghui.domain;

/**
 * 商家所在区域（未读取任何字段）
 */
public class District {
}
