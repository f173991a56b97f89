/*
 * Lenient integer parsing: it trims spaces, and null, non-numeric or out-of-int-range text all
 * give zero.
 */
package com.obderia.utils;

/**
 * 字符串转换工具。
 */
public class StringUtil {

	/**
	 * 字符串转int（如"05"为5），不是数字时返回0。
	 */
	public static int StringToInt(String str) {
		if (str == null) {
			return 0;
		}
		try {
			return Integer.parseInt(str.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
