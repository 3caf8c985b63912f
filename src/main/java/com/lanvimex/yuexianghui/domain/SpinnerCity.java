/*
 * Extends BaseDomain and adds a data list of SpinnerCItyItem entries.
 */
package com.lanvimex.yuexianghui.domain;

import java.util.List;

public class SpinnerCity extends BaseDomain {

	public List<SpinnerCItyItem> data;
}
