/*
 * Null-or-empty checks; a whitespace-only string counts as not empty because only its length is
 * tested.
 */
package com.obderia.utils;

/**
 * 字符串判空工具。
 */
public class StringTools {

	/** null或""为空 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}
}
