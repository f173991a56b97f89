/*
 * Stand-in for Yitong's com.yitong.http.TextHttpResponseHandler (not served by any registry): a thin
 * subclass of loopj's com.loopj.android.http.TextHttpResponseHandler (android-async-http 1.4.6);
 * subclasses implement onSuccess(int, Header[], String) and onFailure(int, Header[], String, Throwable).
 */
package com.yitong.http;

public abstract class TextHttpResponseHandler extends com.loopj.android.http.TextHttpResponseHandler {

	public TextHttpResponseHandler() {
		super();
	}

	public TextHttpResponseHandler(String encoding) {
		super(encoding);
	}
}
