package com.lanvimex.yuexianghui.domain;

/**
 * 礼包记录(MyGiftAdapter只持有列表，未读取字段)
 */
public class MyGift {
}
