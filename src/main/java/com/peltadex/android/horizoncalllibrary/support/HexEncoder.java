/*
 * Turns a byte array into a string with two hex digits for each byte, high nibble first; an empty
 * array gives an empty string.
 */
package com.peltadex.android.horizoncalllibrary.support;

/**
 * Writes bytes as lower-case hex, two digits a byte and no separators, the form the servers check
 * URL and purchase signatures in (e.g. {0x0A, (byte) 0xFF} becomes "0aff").
 */
public final class HexEncoder {
	private static final char[] DIGITS = "0123456789abcdef".toCharArray();

	private HexEncoder() {
	}

	public static String encode(byte[] data) {
		char[] out = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			// The mask after the shift undoes sign extension: (byte) 0xFF >> 4 is -1, and & 0x0F
			// turns that into 15, the digit 'f'.
			out[i * 2] = DIGITS[(data[i] >> 4) & 0x0F];
			out[i * 2 + 1] = DIGITS[data[i] & 0x0F];
		}
		return new String(out);
	}
}
