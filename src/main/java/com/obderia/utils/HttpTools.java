/*
 * Builds and caches one static AsyncHttpClient for the app. Before building it, the code probes
 * the active network, so a mobile connection with a system default proxy host routes the client
 * through that host on port 80. getHttpsClient reuses the cached client, while getNewHttpsClient
 * always replaces it. setNetInfo writes the static isCMWAP, WAP_PROXY_IP and WAP_PROXY_port
 * fields, which the factory then reads right after it runs.
 */
package com.obderia.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import com.obderia.logs.Logs;
import com.yitong.http.AsyncHttpClient;

public class HttpTools
{
	/** TAG */
	static String TAG = HttpTools.class.getSimpleName();

	/** 请求客户端 */
	public static AsyncHttpClient httpClient;

	/** 是否是CMWAP网络 HTTP客户端的代理设置 */
	public static boolean isCMWAP = false;

	/** 服务器协议 */
	public static String SERVER_PROTOCOL = "https";

	/** WAPIP */
	public static String WAP_PROXY_IP = "";

	/** WAP端口 */
	public static int WAP_PROXY_port = 0;

	/**
	 * 私有构造方法
	 */
	private HttpTools() throws IllegalAccessException
	{
		// Throwing here also stops instances being created through reflection.
		throw new IllegalAccessException("工具类无法实例化!");
	}

	public static AsyncHttpClient getHttpsClient(Activity activity)
	{
		// The network is probed only when the client is first created, so a later network change
		// is not picked up until getNewHttpsClient runs.
		if (HttpTools.httpClient == null)
		{
			setNetInfo(activity);
			HttpTools.httpClient = new AsyncHttpClient(20000, 30000, 3);
			HttpTools.httpClient.addHeader("user-agent", "android");
			if (HttpTools.isCMWAP)
			{
				HttpTools.httpClient.setProxy(HttpTools.WAP_PROXY_IP, 80);
			}
		}
		return HttpTools.httpClient;
	}

	/**
	 * Replaces the shared client; callers still holding the earlier reference keep using it.
	 */
	public static AsyncHttpClient getNewHttpsClient(Activity activity)
	{
		setNetInfo(activity);
		HttpTools.httpClient = new AsyncHttpClient(20000, 30000, 3);
		HttpTools.httpClient.addHeader("user-agent", "android");
		if (HttpTools.isCMWAP)
		{
			HttpTools.httpClient.setProxy(HttpTools.WAP_PROXY_IP, 80);
		}
		return HttpTools.httpClient;
	}

	/**
	 * 获取用户当前当前的网络状态 普通网路/WAP网络
	 * 
	 */
	private static void setNetInfo(Activity activity)
	{
		// 网络管理对象
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no active network.
		NetworkInfo netWrokInfo = connectivity.getActiveNetworkInfo();
		// With no active network the proxy flag is cleared; an available one sets it afresh.
		if (netWrokInfo == null)
		{
			HttpTools.isCMWAP = false;
			Logs.i(TAG, "=====================>netWrokInfo == null");
		}
		else if (netWrokInfo.isAvailable())
		{
			Logs.i(TAG, "=====================>netWrokInfo ！= null");
			isCMWAP = false;
			if (netWrokInfo.getTypeName() != null)
			{
				// mobile : 2G/3G
				// WIFI:
				if (netWrokInfo.getTypeName().toLowerCase().equals("mobile"))
				{
					Logs.i(TAG, "=====================>mobile");
					// WAP 网络
					String proxyIp = Proxy.getDefaultHost();
					int proxyPort = Proxy.getDefaultPort();
					Logs.d(TAG, "Host=" + proxyIp + ";" + "port=" + proxyPort);
					// Either a host or a port other than -1 is enough to treat the mobile network
					// as proxied.
					if (proxyIp != null || proxyPort != -1)
					{
						Logs.i(TAG, "=====================>是wap网络");
						isCMWAP = true;
						WAP_PROXY_IP = proxyIp;
						WAP_PROXY_port = proxyPort;
					}
				}

			}
		}
	}

}
