package cn.com.symedor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView that shows the bank's pages; WebKitView sets it up and wraps it with the title bar.
 */
public class YTWebView extends WebView {

	/**
	 * This two-argument constructor lets the view be inflated from layout XML.
	 */
	public YTWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
