/*
 * Encrypts strings with Blowfish and returns them as hex text, keyed by the key.dat resource. One
 * encrypting Cipher and one decrypting Cipher are shared by all callers. The String methods
 * convert text to UTF-8 bytes, or decode it from hex, and delegate to the synchronized byte-array
 * methods. Those methods build both ciphers lazily on first use and hold the class lock while a
 * shared Cipher runs. Any failure in the String methods is printed and returned as null.
 */
package com.galdador.security.blowfish;

import java.io.BufferedInputStream;
import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.io.IOUtils;

public class BlowfishCipher {
	private static String ALGORITHM = "Blowfish";
	private static String KEY_FILE = "key.dat";

	private static Cipher encCipher = null, decCipher = null;

	private static byte[] readKey() throws IOException {
		// The key is looked up through the com.galdador.util class, so it resolves in that package
		// and both BlowfishCipher classes read the same key.dat.
		BufferedInputStream bis = new BufferedInputStream(com.galdador.util.BlowfishCipher.class.getResourceAsStream(KEY_FILE));
		byte key[] = IOUtils.toByteArray(bis);
		bis.close();
		return key;
	}

	private static void initCipher() throws Exception {
		byte key[] = readKey();
		SecretKey skey = new SecretKeySpec(key, ALGORITHM);
		encCipher = Cipher.getInstance(ALGORITHM);
		encCipher.init(Cipher.ENCRYPT_MODE, skey);

		decCipher = Cipher.getInstance(ALGORITHM);
		decCipher.init(Cipher.DECRYPT_MODE, skey);
	}

	private static void initCipher(String secretKey) throws Exception {
		byte key[] = secretKey.getBytes();
		SecretKey skey = new SecretKeySpec(key, ALGORITHM);
		encCipher = Cipher.getInstance(ALGORITHM);
		encCipher.init(Cipher.ENCRYPT_MODE, skey);

		decCipher = Cipher.getInstance(ALGORITHM);
		decCipher.init(Cipher.DECRYPT_MODE, skey);
	}

	/**
	 * 將輸入的字串用byte array型態加密後，輸出Hex型態給換成String
	 * 
	 * @param content 明碼
	 * @return 密碼
	 */
	public static String encryptString(String content) {
	    try{
	        byte[] rtn = encryptString(content.getBytes("UTF-8"));
	        return new String(Hex.encodeHex(rtn));
	    }catch(Exception e){
	        e.printStackTrace();
	        return null;
	    }
	}

	/**
	 * 輸入byte array型態的明碼，編碼成byte array型態的密碼
	 * 
	 * @param content byte array型態的明碼
	 * @return byte array型態的密碼
	 */
	public static synchronized byte[] encryptString(byte[] content) throws Exception {
		// Only encCipher is checked here, but initCipher sets both ciphers from the same key, so
		// the decrypt side is ready as well.
		if (encCipher == null) {
			initCipher();
		}
		return encCipher.doFinal(content);
	}

	/**
	 * 將Hex型態的密碼字串解密後，換成String輸出
	 * 
	 * @param content 加密後，且經Hex換型態後的字串。
	 * @return 原始字串
	 */
	public static String decryptString(String content) {
	    try{
	        // Malformed hex, such as an odd number of characters, throws here and ends as a null
	        // result.
	        byte[] rtn = decryptString(Hex.decodeHex(content.toCharArray()));
	        return new String(rtn,"UTF-8");
	    }catch(Exception e){
	        e.printStackTrace();
	        return null;
	    }
	}

	/**
	 * 將byte array型態的密碼，解密回原始的byte array型態
	 * 
	 * @param content 加密後,但並未經Hex轉換的byte array型態。
	 * @return 原始的byte array
	 */
	public static synchronized byte[] decryptString(byte[] content) throws Exception {
		try {
			if (decCipher == null) {
				initCipher();
			}
			return decCipher.doFinal(content);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
}
