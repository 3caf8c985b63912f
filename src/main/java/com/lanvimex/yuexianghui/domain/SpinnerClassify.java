/*
 * Extends BaseDomain and adds a data list of SpinnerClassifyItem entries.
 */
package com.lanvimex.yuexianghui.domain;

import java.util.List;

public class SpinnerClassify  extends BaseDomain {
	public List<SpinnerClassifyItem> data;
}
