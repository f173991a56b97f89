/*
 * Builds HttpClient instances for server calls through a lazily created singleton. Each call
 * assembles fresh parameters: HTTP/1.1, UTF-8, a 20-second connect timeout, a 30-second read
 * timeout and the user agent "android". It then adds a scheme registry, a thread-safe connection
 * manager and an empty cookie store, plus the CMWAP proxy when MBankConstants asks for it. Nothing
 * is cached between calls, so cookies received by one client are not seen by another.
 */
package cn.com.symedor.util.security;

import android.content.Context;

import cn.com.symedor.common.MBankConstants;

import org.apache.http.HttpHost;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * 创建访问银行服务器的HttpClient（会话Cookie保存在客户端自己的CookieStore中）。
 */
public class HttpTools {

	/** 连接超时 */
	private static final int CONNECTION_TIMEOUT = 20000;
	/** 读取超时 */
	private static final int SO_TIMEOUT = 30000;

	private static HttpTools instance;

	private HttpTools() {
	}

	/**
	 * Synchronized so two threads cannot both create the instance; the object holds no fields, so
	 * one instance serves every caller.
	 */
	public static synchronized HttpTools getInstence() {
		if (instance == null) {
			instance = new HttpTools();
		}
		return instance;
	}

	/**
	 * 每次返回一个新的DefaultHttpClient（AbstractHttpClient），调用者把它存为会话客户端。
	 */
	@SuppressWarnings("deprecation")
	public HttpClient getHttpClient(Context context) {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
		params.setParameter(CoreProtocolPNames.USER_AGENT, "android");

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		if ("https://".equals(MBankConstants.SERVER_PROTOCOL)) {
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		}
		// The thread-safe manager lets several threads send requests through one returned client.
		ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);

		DefaultHttpClient client = new DefaultHttpClient(manager, params);
		// Each client gets its own empty store, so session cookies last only as long as the caller
		// keeps this client.
		client.setCookieStore(new BasicCookieStore());

		// CMWAP网络走代理
		if (MBankConstants.isCMWAP && MBankConstants.WAP_PROXY_IP != null) {
			// The proxy is set only when the CMWAP flag is on and a proxy address exists; the port
			// defaults to 80.
			HttpHost proxy = new HttpHost(MBankConstants.WAP_PROXY_IP, MBankConstants.WAP_PROXY_port);
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
		return client;
	}
}
