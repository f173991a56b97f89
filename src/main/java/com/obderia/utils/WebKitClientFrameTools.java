/*
 * Gives a WebView page hooks that change the surrounding UI. Each method posts its work to a
 * Handler created in the constructor, so the work runs on the looper of the thread that built this
 * object.
 */
package com.obderia.utils;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

/**
 * WebView 前端可以调用的java方法 以及UI相关的工具类
 */
public class WebKitClientFrameTools
{
	/** Handler */
	private Handler mHandler;

	/** Context */
	private Context context;

	/** WebView */
	public WebView webView;

	/** 顶部Title菜单条 */
	private LinearLayout titleBarLayout;

	/**
	 * 构造方法
	 */
	public WebKitClientFrameTools(WebView view, Context context, LinearLayout layout)
	{
		mHandler = new Handler();
		this.context = context;
		this.webView = view;
		this.titleBarLayout = layout;
	}

	/** 隐藏Title栏 */
	public void hideTitleBar()
	{
		mHandler.post(new Runnable()
		{
			public void run()
			{
				titleBarLayout.setVisibility(View.GONE);
			}
		});
	}

	public void showToolBar(final String urlStr)
	{
		// 转义后再拼入JS字符串字面量，防止脚本注入
		final String safeUrl = urlStr == null ? null
				: urlStr.replace("\\", "\\\\").replace("'", "\\'");
		// Backslashes are doubled before quotes are escaped; the other order would double the
		// backslash added before each quote and leave the quote unescaped.
		mHandler.post(new Runnable()
		{
			public void run()
			{
				// Example: a URL containing it's is sent as 'it\'s'; a null URL is sent as the
				// text 'null'.
				webView.loadUrl("javascript:goToPage('" + safeUrl + "')");
			}
		});
	}
}
