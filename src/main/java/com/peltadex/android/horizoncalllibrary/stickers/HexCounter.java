/*
 * Increments a hex string. nextHex returns the result unpadded, and nextHexPadded zero-pads it to
 * three digits.
 */
package com.peltadex.android.horizoncalllibrary.stickers;

public class HexCounter {
	protected static int radix = 16;
	
	public static String nextHex(String aHex) {
		int i = Integer.parseInt(aHex, radix);
		return Integer.toHexString(i + 1);
	}
	
	public static String nextHexPadded(String aHex) {
		int i = Integer.parseInt(aHex, radix);
		String displayValue = Integer.toHexString(i + 1);
		// Example: "00f" gives "10", padded to "010". A four-digit result such as "1000" is
		// returned whole.
		return ("000" + displayValue).substring(displayValue.length());
	}
}
