package com.lanvimex.yuexianghui.utils;

import com.lanvimex.yuexianghui.domain.City;

import java.util.Comparator;

/**
 * 按拼音首字母排序城市，非字母的"#"排在最后
 */
public class PinyinComparator implements Comparator<City> {

	@Override
	public int compare(City o1, City o2) {
		if (o1.sortLetters.equals(o2.sortLetters)) {
			return 0;
		} else if ("#".equals(o1.sortLetters)) {
			return 1;
		} else if ("#".equals(o2.sortLetters)) {
			return -1;
		}
		return o1.sortLetters.compareTo(o2.sortLetters);
	}
}
