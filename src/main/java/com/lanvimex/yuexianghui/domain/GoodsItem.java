package com.lanvimex.yuexianghui.domain;

/**
 * One goods row under a GoodsTitle; only counted.
 */
public class GoodsItem {
}
