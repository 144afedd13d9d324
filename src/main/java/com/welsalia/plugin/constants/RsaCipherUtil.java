/*
 * Encrypts or decrypts data longer than one RSA block by calling doFinal on successive slices of
 * at most blockSize bytes and joining the outputs. E.g. 245 bytes with blockSize 117 gives slices
 * of 117, 117 and 11. Empty input yields an empty array, and the cipher must already be
 * initialised.
 */
package com.welsalia.plugin.constants;

import java.io.ByteArrayOutputStream;

import javax.crypto.Cipher;

/**
 * RSA分段加解密：每blockSize个字节做一次doFinal，结果依次拼接
 */
public final class RsaCipherUtil {
	public static byte[] crypt(byte[] data, Cipher cipher, int blockSize) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int offset = 0; offset < data.length; offset += blockSize) {
			out.write(cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset)));
		}
		return out.toByteArray();
	}
}
