/*
 * Null-tolerant emptiness checks: only null or a zero-length string is empty, so a string of
 * spaces counts as not empty.
 */
package cn.com.symedor.common;

/**
 * 常用工具方法。
 */
public class CommonUtil {

	/** null或""为空 */
	public static boolean isStringEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isStringNotEmpty(String str) {
		return !isStringEmpty(str);
	}
}
