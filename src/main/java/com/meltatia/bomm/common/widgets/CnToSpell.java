/*
 * Turns a string into pinyin one char at a time with pinyin4j, using an output format built on
 * each call.
 */
package com.meltatia.bomm.common.widgets;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音
 */
public class CnToSpell {

	/**
	 * Full pinyin of a string, lower case and without tones ("ü" as "v"); characters that are not
	 * Chinese are kept as they are. For example "张三abc" gives "zhangsanabc".
	 */
	public static String getFullSpell(String chinese) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder spell = new StringBuilder();
		for (char c : chinese.toCharArray()) {
			String[] pinyins = null;
			try {
				// 非汉字返回null；多音字取第一个读音
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// Lower case, no tone and WITH_V form a combination that pinyin4j accepts, so this
				// catch is not expected to run; if it did, the char would be kept as is.
				e.printStackTrace();
			}
			// A null or empty result means the char has no reading, so it is copied unchanged;
			// this is how digits, Latin letters and punctuation pass through.
			if (pinyins != null && pinyins.length > 0) {
				spell.append(pinyins[0]);
			} else {
				spell.append(c);
			}
		}
		return spell.toString();
	}
}
