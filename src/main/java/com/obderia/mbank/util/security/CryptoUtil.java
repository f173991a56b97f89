/*
 * Wraps a request body in hybrid encryption. A new random key encrypts the UTF-8 body through
 * ThreeDesSecurity, and RSASecurity.encryptPsw encrypts that key using the application. Both
 * results go into one JSON object, so every call produces a different key and ciphertext, even for
 * the same body.
 */
package com.obderia.mbank.util.security;

import java.security.SecureRandom;

import org.json.JSONObject;

import cn.com.symedor.application.DBankApplication;
import cn.com.symedor.util.security.RSASecurity;
import cn.com.symedor.util.security.ThreeDesSecurity;

/**
 * 请求报文加密：每次随机生成24位3DES密钥加密报文，密钥再用服务器RSA公钥加密。
 * 结果为 {"key":"RSA(密钥)","data":"3DES(报文)"}。
 */
public class CryptoUtil {

	private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * The same key string both encrypts the body and is RSA-encrypted, so the receiver can recover
	 * it and then decrypt the data.
	 */
	public static String encryptData(DBankApplication app, String json) throws Exception {
		String key = randomKey(24);
		String data = new ThreeDesSecurity(key).encrypt(json.getBytes("UTF-8"));
		JSONObject obj = new JSONObject();
		obj.put("key", RSASecurity.encryptPsw(key, app));
		obj.put("data", data);
		return obj.toString();
	}

	private static String randomKey(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			// Each position is drawn uniformly from the 62 letters and digits, so a 24-character
			// key has 62^24 possible values.
			sb.append(KEY_CHARS.charAt(RANDOM.nextInt(KEY_CHARS.length())));
		}
		return sb.toString();
	}
}
