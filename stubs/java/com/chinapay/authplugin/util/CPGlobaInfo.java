/*
 * Stand-in for the ChinaPay card-authentication plugin's com.chinapay.authplugin.util.CPGlobaInfo
 * (a payment service; not served by any registry). init() resets the plugin's global state, so the
 * last payment answer is forgotten (Utils answers unpaid again).
 */
package com.chinapay.authplugin.util;

public class CPGlobaInfo {

	public static void init() {
		Utils.clear();
	}
}
