/*
 * Converts a string to toneless lowercase pinyin one character at a time using the pinyin4j
 * library.
 */
package com.ixrelin.newsapp.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PingYinUtil {

	/** 汉字转换为拼音（小写、不带声调），非汉字字符原样保留 */
	public static String getPingYin(String inputString) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// ü is written as v, so 绿 becomes lv.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder output = new StringBuilder();
		try {
			for (char c : inputString.toCharArray()) {
				String[] temp = PinyinHelper.toHanyuPinyinStringArray(c, format);
				if (temp != null && temp.length > 0) {
					// Only the first reading of a character with several readings is used, and
					// syllables are joined without spaces. Example: 北京A becomes beijingA.
					output.append(temp[0]);
				} else {
					output.append(c);
				}
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// On this exception, the output built so far is returned.
			e.printStackTrace();
		}
		return output.toString();
	}
}
