/*
 * Stand-in for Yitong's com.yitong.http.AsyncHttpClient (not served by any registry): a thin subclass
 * of loopj's com.loopj.android.http.AsyncHttpClient (android-async-http 1.4.6). The
 * (connectTimeout, responseTimeout, retries) constructor maps onto loopj's connect timeout, response
 * timeout and retry count (with loopj's default pause between retries).
 */
package com.yitong.http;

public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {

	public AsyncHttpClient(int connectTimeout, int responseTimeout, int retries) {
		super();
		setConnectTimeout(connectTimeout);
		setResponseTimeout(responseTimeout);
		setMaxRetriesAndTimeout(retries, DEFAULT_RETRY_SLEEP_TIME_MILLIS);
	}
}
