/*
 * Stand-in for Yitong's com.yitong.http.RequestParams (not served by any registry): a thin subclass
 * of loopj's com.loopj.android.http.RequestParams (android-async-http 1.4.6).
 */
package com.yitong.http;

public class RequestParams extends com.loopj.android.http.RequestParams {

	public RequestParams() {
		super();
	}
}
