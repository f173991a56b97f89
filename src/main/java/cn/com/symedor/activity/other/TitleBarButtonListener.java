/*
 * Click handler for a title bar button tied to a WebView and a callback string. A callback equal
 * to registerBack(), or one containing finish, closes the Activity; any other callback runs as
 * JavaScript in the page. The BasicActivity hooks are empty because the class is used only through
 * its constructor.
 */
package cn.com.symedor.activity.other;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import cn.com.symedor.activity.main.BasicActivity;

/**
 * -----------------------------------------------------------------<br>
 * TitleBar btn listener <br>
 * -----------------------------------------------------------------<br>
 *
 */
public class TitleBarButtonListener extends BasicActivity implements View.OnClickListener {
	private WebView webview;
	private Context context;

	private String callbackFun;

	public TitleBarButtonListener(WebView webview , Context context, String callbackFun) {
		this.webview = webview;
		this.callbackFun = callbackFun;
		this.context = context;
	}

	@Override
	protected int getContentLayout() {
		return 0;
	}

	@Override
	protected void initGui() {

	}

	@Override
	protected void initAction() {

	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		// context must be an Activity or the cast throws. A callback such as goHome() loads
		// javascript:goHome().
		if ("registerBack()".equals(callbackFun)) {
			((Activity) context).finish();
		}else{
			if(callbackFun.indexOf("finish") == -1){
				webview.loadUrl("javascript:" + callbackFun);
			}else{
				((Activity) context).finish();
			}
			
		}
	}


}
