package cn.com.symedor.common;

import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * 全局常量与运行时状态（服务器地址、会话Cookie、待打开的页面等）。
 */
public class MBankConstants {

	/** 服务器设置保存的SharedPreferences文件名（SettingActivity） */
	public static String SharedPreferences_URL = "SETTING_URL";

	/** 协议 */
	public static String SERVER_PROTOCOL = "http://";
	/** 服务器地址 */
	public static String HTTP_SERVER_IP = "127.0.0.1";
	/** 端口 */
	public static String HTTP_SERVER_PORT = "8080";
	/** 工程名 */
	public static String PROJECT_PATH = "dBank";
	/** 服务器根路径 */
	public static String WEB_ROOT = SERVER_PROTOCOL + HTTP_SERVER_IP + ":" + HTTP_SERVER_PORT + "/" + PROJECT_PATH + "/";

	/** 登录后要打开的页面，""表示没有 */
	public static String gd_pop_url = "";

	/** 会话Cookie */
	public static List<Cookie> cookieList = null;

	/** 登录用户手机号 */
	public static String user_phone;

	/**
	 * Like every field here, a process-wide static shared by all screens; false until something
	 * sets it.
	 */
	public static boolean isshow;

	public static boolean lcLogin;

	/** 是否CMWAP接入 */
	public static boolean isCMWAP = false;
	/** WAP代理地址 */
	public static String WAP_PROXY_IP;
	/** WAP代理端口 */
	public static int WAP_PROXY_port = 80;
}
