/*
 * Used by the screens to encrypt request fields and decrypt replies. Each call builds a fresh
 * Cipher through getCipher. Null input gives null output, and any failure gives "".
 */
package com.ralvivio.xzyd.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 与服务端(.NET)一致的 DES 加解密：DES/CBC/PKCS5Padding，密钥兼作向量，Base64 编码
 * */
public class DataEncryptDecrypt {
	private static final String KEY = "xzyd@ral";

	public static String encryptAsDoNet(String message) {
		if (message == null) {
			return null;
		}
		try {
			// NO_WRAP keeps the output on one line with no newline, so it can go into a request
			// field as is.
			return Base64.encodeToString(getCipher(Cipher.ENCRYPT_MODE).doFinal(message.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) { //无法加解密(如空串)时返回空串
			return "";
		}
	}

	public static String decryptDoNet(String message) {
		if (message == null) {
			return null;
		}
		try {
			return new String(getCipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(message, Base64.DEFAULT)), "UTF-8");
		} catch (Exception e) { //无法加解密(如空串)时返回空串
			return "";
		}
	}

	private static Cipher getCipher(int mode) throws Exception {
		byte[] key = KEY.getBytes("UTF-8");
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		// DES CBC accepts only an 8-byte IV, so the key string must encode to exactly 8 UTF-8
		// bytes or init throws.
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)), new IvParameterSpec(key));
		return cipher;
	}
}
