package bankserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the bank back end's decryption (the real back end can't be had): reverses what the app's
 * RSASecurity.encryptPsw (Base64 of RSA/ECB/PKCS1Padding with res/raw/server_rsa) and
 * CryptoUtil.encryptData ({"key": RSA(key), "data": ThreeDesSecurity(key) 3DES-CBC, IV "IV_PLHDR"}) produce.
 */
public final class BankCrypto {
	private final PrivateKey privateKey;

	public BankCrypto(Path pk8) throws Exception {
		privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(pk8)));
	}

	/** Base64 text of RSA(UTF-8 bytes) back to the text. */
	public String rsa(String base64) throws Exception {
		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		c.init(Cipher.DECRYPT_MODE, privateKey);
		return new String(c.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
	}

	/** CryptoUtil's {"key","data"} envelope back to the JSON text it carries. */
	public String unwrap(String envelope) throws Exception {
		JsonObject o = JsonParser.parseString(envelope).getAsJsonObject();
		String key = rsa(o.get("key").getAsString());
		// ThreeDesSecurity(String) pads with "0" or cuts the key to 24 characters.
		while (key.length() < 24) {
			key += "0";
		}
		key = key.substring(0, 24);
		Cipher c = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "DESede"),
				new IvParameterSpec("IV_PLHDR".getBytes(StandardCharsets.UTF_8)));
		byte[] plain = c.doFinal(Base64.getMimeDecoder().decode(o.get("data").getAsString()));
		return new String(plain, StandardCharsets.UTF_8);
	}
}
