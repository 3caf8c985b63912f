package com.lanvimex.yuexianghui.domain;

/**
 * A category tag of a store's detail; nothing reads its fields.
 */
public class CategorySubTagsStore {
}
