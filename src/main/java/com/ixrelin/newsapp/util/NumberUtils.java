/*
 * Parses a string to a double. For example, " 3.5 " gives 3.5, and "abc" gives 0.
 */
package com.ixrelin.newsapp.util;

public class NumberUtils {

	/**
	 * 字符串转double，为空或格式不对时返回0
	 */
	public static double toDouble(String str) {
		if (!StringUtils.isNotBlank(str)) {
			return 0;
		}
		try {
			return Double.parseDouble(str.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
