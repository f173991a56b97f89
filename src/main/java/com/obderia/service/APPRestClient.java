/*
 * Sends API calls as POSTs through HttpTools's shared client and builds the full address from the
 * saved server settings on every call, so a changed setting takes effect on the next request. post
 * ties each request to its context, which lets cancelRequests drop that context's requests later.
 * cancelRequests does nothing while HttpTools.httpClient is still null.
 */
package com.obderia.service;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import cn.com.symedor.common.MBankConstants;

import com.obderia.utils.HttpTools;
import com.yitong.http.RequestParams;

/**
 * 接口请求入口：ServiceCode 中的相对路径拼在服务器根地址后，用 HttpTools 的共享客户端异步 POST。
 * 服务器根地址取应用的服务器设置（SettingActivity 保存的 SETTING_IP/SETTING_PORT/PROJECT_PATH/SETTING_SSL），
 * 没有设置时取 MBankConstants.WEB_ROOT。
 */
public class APPRestClient {

	private APPRestClient() {
	}

	/**
	 * 发送POST请求，请求与context关联，可由cancelRequests(context)取消。
	 */
	public static void post(Context context, String relativeUrl, RequestParams params,
			APPResponseHandler<?> responseHandler) {
		// The context is cast to Activity, so post needs an Activity context; any other Context
		// fails with a ClassCastException.
		HttpTools.getHttpsClient((Activity) context).post(context,
				getAbsoluteUrl(context, relativeUrl), params, responseHandler);
	}

	/**
	 * 取消与context关联的全部请求。
	 */
	public static void cancelRequests(Context context) {
		if (HttpTools.httpClient != null) {
			HttpTools.httpClient.cancelRequests(context, true);
		}
	}

	private static String getAbsoluteUrl(Context context, String relativeUrl) {
		return getBaseUrl(context) + relativeUrl;
	}

	private static String getBaseUrl(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				MBankConstants.SharedPreferences_URL, Context.MODE_PRIVATE);
		// Only the presence of SETTING_IP is tested: once it is saved, a missing port or path
		// becomes an empty string in the URL.
		if (!settings.contains("SETTING_IP")) {
			return MBankConstants.WEB_ROOT;
		}
		String protocol = settings.getBoolean("SETTING_SSL", false) ? "https://" : "http://";
		return protocol + settings.getString("SETTING_IP", "") + ":"
				+ settings.getString("SETTING_PORT", "") + "/"
				+ settings.getString("PROJECT_PATH", "") + "/";
	}
}
