/*
 * Encrypts and decrypts with Triple DES in CBC mode with PKCS5 padding, passing ciphertext as
 * Base64 text. Each constructor hands key and IV bytes to initCipher, which builds an encrypting
 * and a decrypting Cipher on the same key and IV. getInstance decrypts a stored key and IV with
 * the built-in pair, then rebuilds its shared instance from them.
 */
package cn.com.symedor.util.security;

import com.obderia.utils.common.BASE64Custom;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ThreeDesSecurity {
	
    private Cipher deCipher;
    private Cipher enCipher;
    private String algorithm = "DESede/CBC/PKCS5Padding";
    private static String initVec = "IV_PLHDR";
    private static String initKey = "PLACEHOLDER_3DES_KEY_24B";
    private BASE64Custom base64;
    private static ThreeDesSecurity des;
    
    private ThreeDesSecurity() throws Exception {
        if (initKey == null) {
            throw new NullPointerException("Parameter is null!");
        }
        initCipher(initKey.getBytes(), initVec.getBytes());
    }
    public ThreeDesSecurity(String keyPar) throws Exception {
		String key = keyPar;
		// Pads with '0' or cuts to 24 characters: "abc" becomes "abc" followed by 21 zeros, and an
		// empty key becomes 24 zeros.
		if (key.length() < 24) {
			do {
				key += "0";
			} while (key.length() != 24);
		} else if (key.length() > 24) {
			key = key.substring(0, 24);
		}
        if (key == null) {
            throw new NullPointerException("Parameter is null!");
        }
        initCipher(key.getBytes(), initVec.getBytes());
    }
    public ThreeDesSecurity(String key, String iv) throws Exception {
        if (key == null) {
            throw new NullPointerException("Parameter is null!");
        }
        initCipher(key.getBytes(), iv.getBytes());

    }
    
    /**
     * Only the first call uses its arguments, the encrypted Base64 key and IV; later calls return
     * the cached instance whatever they pass.
     */
    public static ThreeDesSecurity getInstance(String key, String vec) throws Exception {
        if (des == null) {
            des = new ThreeDesSecurity();
            initKey = new String(des.decrypt(key));
            initVec = new String(des.decrypt(vec));
            des = new ThreeDesSecurity();
        }
        return des;
    }
    
    private void initCipher(byte[] secKey,byte[] secIv)throws Exception{
    	
    	// Built only for its check: DESKeySpec throws if it is given fewer than 8 key bytes.
    	new DESKeySpec(secKey);
        SecretKey secretKey = new SecretKeySpec(secKey, "DESede");
        AlgorithmParameterSpec paramSpec = new IvParameterSpec(secIv);
		
		enCipher = Cipher.getInstance(algorithm);
        deCipher = Cipher.getInstance(algorithm);
        // doFinal returns each Cipher to this initialized state, so every call starts afresh with
        // the same IV.
        enCipher.init(Cipher.ENCRYPT_MODE, secretKey, paramSpec);
        deCipher.init(Cipher.DECRYPT_MODE, secretKey, paramSpec);
        base64 = new BASE64Custom();
    }
  
    public String encrypt(byte[] data) throws Exception {
        return BASE64Custom.encode(enCipher.doFinal(data));
    }
    
    public String encrypt(String strIn) throws Exception {
        return encrypt(strIn.getBytes());
    }
    
    public byte[] decrypt(String data)throws Exception{        
        return deCipher.doFinal(BASE64Custom.decode(data)); 
    }
    
    public String decrypt(String strIn,String character) throws Exception{
        return new String(decrypt(strIn),character);
    }
    
}
