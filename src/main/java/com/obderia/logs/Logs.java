/*
 * Static debug and info logging that forwards to android.util.Log, turning a null message into the
 * text "null".
 */
package com.obderia.logs;

import android.util.Log;

/**
 * 日志工具类，输出到 android.util.Log。
 */
public class Logs {

	private Logs() {
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}
}
