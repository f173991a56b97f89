/*
 * Returns the external storage root, or an empty string when storage is not mounted, which callers
 * must check.
 */
package com.obderia.utils;

import android.os.Environment;

/**
 * 通用工具。
 */
public class CommonUtil {

	/**
	 * SD卡根目录；SD卡未挂载时返回""。
	 */
	public static String getSDPath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return "";
	}
}
