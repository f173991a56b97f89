package cn.com.symedor.base64;

/*
 *   所有Base64的共用代码都集合在这里
 */
class Shared {
	// 一般都会用到的Base64算法用码
	static String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	// 在一般情况下，“=”就足够了，不需变动
	static char pad = '=';
}
