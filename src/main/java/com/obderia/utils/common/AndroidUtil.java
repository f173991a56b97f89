/*
 * Device helpers: a shared static radio-selection flag, and a MAC lookup through the Wi-Fi service
 * that returns an empty string instead of null.
 */
package com.obderia.utils.common;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 设备相关工具。
 */
public class AndroidUtil {

	/** 当前选中的单选项标记 */
	public static int RADIO_FLAG = 0;

	/**
	 * 从WifiInfo获取本机MAC地址，取不到时返回""。
	 */
	public static String getLocalMacAddressFromWifiInfo(Context context) {
		// The Wi-Fi service is taken from the application context, so the lookup holds no
		// reference to an activity.
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Each null is passed forward, so a missing manager, connection info or address all end in
		// an empty string.
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		String mac = info == null ? null : info.getMacAddress();
		return mac == null ? "" : mac;
	}
}
