/*
 * Returns the MD5 digest of a byte array, hex-encoded by HexEncoder. getDigest rethrows a missing
 * algorithm as an unchecked RuntimeException that carries only the message.
 */
package com.welsalia.plugin.constants;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 功能：MD5消息摘要
 * 
 * 详细：获取MD5密文串
 *
 */

public final class Md5Utils {
	public static String md5Hex(byte[] buffer) {
		String s = HexEncoder.toHex(getDigest("MD5").digest(buffer));
		return s;
	}

	private  static MessageDigest getDigest(String algorithm) {
		try {
			return MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e.getMessage());
		}
	}

}
