/*
 * Stand-in for the ChinaPay card-authentication plugin's com.chinapay.authplugin.util.Utils (a
 * payment service; not served by any registry). The plugin itself is not here, so nothing is ever
 * paid: getPayResult() answers "" (no "0000") and getCardNo() "" unless a test's own call to
 * setPayResult sets a result. CPGlobaInfo.init() clears it again, as the app calls it after reading.
 */
package com.chinapay.authplugin.util;

public class Utils {

	private static String payResult = "";
	private static String cardNo = "";

	public static String getPayResult() {
		return payResult;
	}

	public static String getCardNo() {
		return cardNo;
	}

	/** For tests only: the answer the plugin would have left after a payment. */
	public static void setPayResult(String result, String card) {
		payResult = result == null ? "" : result;
		cardNo = card == null ? "" : card;
	}

	static void clear() {
		payResult = "";
		cardNo = "";
	}
}
