/*
 * Turns bytes into lowercase hex, two digits per byte, high nibble first; e.g. byte -1 gives "ff".
 */
package com.welsalia.plugin.constants;

public final class HexEncoder {
	public static String toHex(byte[] data) {
		StringBuilder builder = new StringBuilder();
		for (byte b : data) {
			builder.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return builder.toString();
	}
}
