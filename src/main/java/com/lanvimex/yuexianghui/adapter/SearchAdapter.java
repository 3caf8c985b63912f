package com.lanvimex.yuexianghui.adapter;

/**
 * 搜索结果adapter. SearchDetailActivity only declares a field of this type; the results are
 * shown by BusinessSellingAdapter_NEW.
 */
public class SearchAdapter {
}
