/*
 * Encrypts a password with the server's RSA public key using PKCS#1 v1.5 padding and returns the
 * ciphertext as Base64 text. The key is read from the raw resource on first use and kept in a
 * static field for all later calls. Any read, key or cipher error propagates to the caller.
 */
package cn.com.symedor.util.security;

import android.content.Context;

import com.obderia.utils.common.BASE64Custom;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import cn.com.symedor.R;

/**
 * 用服务器公钥（res/raw/server_rsa，X.509 DER）加密密码，返回Base64文本。
 */
public class RSASecurity {

	private static final String ALGORITHM = "RSA/ECB/PKCS1Padding";

	private static PublicKey publicKey;

	public static String encryptPsw(String psw, Context ctx) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, getPublicKey(ctx));
		// The UTF-8 bytes must fit in one RSA block, which is the key size in bytes minus 11 for
		// padding, e.g. 117 bytes for a 1024-bit key; longer input makes doFinal throw.
		byte[] enc = cipher.doFinal(psw.getBytes("UTF-8"));
		return BASE64Custom.encode(enc);
	}

	/**
	 * Synchronized so concurrent first calls parse the key only once; the stream is closed even
	 * when parsing fails.
	 */
	private static synchronized PublicKey getPublicKey(Context ctx) throws Exception {
		if (publicKey == null) {
			InputStream in = ctx.getResources().openRawResource(R.raw.server_rsa);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				publicKey = KeyFactory.getInstance("RSA").generatePublic(
						new X509EncodedKeySpec(out.toByteArray()));
			} finally {
				in.close();
			}
		}
		return publicKey;
	}
}
