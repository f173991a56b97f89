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
	private Context content;

	private String callbackFun;

	public TitleBarButtonListener(WebView webview , Context content, String callbackFun) {
		this.webview = webview;
		this.callbackFun = callbackFun;
		this.content = content;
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
		if ("registerBack()".equals(callbackFun)) {
			((Activity) content).finish();
		}else{
			if(callbackFun.indexOf("finish") == -1){
				webview.loadUrl("javascript:" + callbackFun);
			}else{
				((Activity) content).finish();
			}
			
		}
	}


}
