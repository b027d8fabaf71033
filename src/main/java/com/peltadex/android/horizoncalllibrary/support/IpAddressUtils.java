/*
 * Validates dotted IPv4 text and converts it to four address bytes.
 */
package com.peltadex.android.horizoncalllibrary.support;

/**
 * IPv4 address helpers.
 */
public class IpAddressUtils {

	public static boolean isValidIpv4(String ip) {
		if (com.peltadex.android.horizoncalllibrary.StringUtils.isEmpty(ip)) {
			return false;
		}
		// Only the first four parts are checked, so extra parts still pass (for example
		// "1.2.3.4.5"), while negative values, values over 255 and non-numeric parts fail.
		String[] parts = ip.split("\\.");
		if (parts.length < 4) {
			return false;
		}
		for (int i = 0; i < 4; i++) {
			try {
				int octet = Integer.parseInt(parts[i]);
				if (octet > 255 || octet < 0) {
					return false;
				}
			} catch (NumberFormatException e) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Does no validation, so callers should pass text that isValidIpv4 accepts; values over 127
	 * wrap on the byte cast, so 200 becomes -56.
	 */
	public static byte[] toIpv4Bytes(String ip) {
		String[] parts = ip.split("\\.");
		byte[] addr = new byte[4];
		addr[0] = (byte) Integer.parseInt(parts[0]);
		addr[1] = (byte) Integer.parseInt(parts[1]);
		addr[2] = (byte) Integer.parseInt(parts[2]);
		addr[3] = (byte) Integer.parseInt(parts[3]);
		return addr;
	}
}
