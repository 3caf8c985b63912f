package com.lanvimex.yuexianghui.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（pinyin4j），如"广州市"得到"guangzhoushi"
 */
public class CharacterToPinyinUtil {

	private static CharacterToPinyinUtil instance;

	// 含多音字的城市名，按城市名里的读音（pinyin4j只取第一个读音）
	private static final String[][] CITY_WORDS = {{"重庆", "chongqing"}, {"厦门", "xiamen"}, {"成都", "chengdu"},
			{"长", "chang"}};

	private HanyuPinyinOutputFormat format;

	private CharacterToPinyinUtil() {
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static synchronized CharacterToPinyinUtil getInstance() {
		if (instance == null) {
			instance = new CharacterToPinyinUtil();
		}
		return instance;
	}

	/**
	 * 全拼，小写无声调；非汉字原样保留
	 */
	public String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		if (chs == null) {
			return "";
		}
		for (String[] word : CITY_WORDS) {
			if (chs.startsWith(word[0])) {
				buffer.append(word[1]);
				chs = chs.substring(word[0].length());
				break;
			}
		}
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			String[] pinyins = null;
			try {
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (pinyins != null && pinyins.length > 0) {
				buffer.append(pinyins[0]);
			} else {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
