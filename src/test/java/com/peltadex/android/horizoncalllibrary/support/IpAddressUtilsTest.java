/*
 * Tests that IpAddressUtils accepts only dotted four-octet IPv4 text with each octet in 0 to 255,
 * and that it turns such text into four bytes.
 */
package com.peltadex.android.horizoncalllibrary.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The node address rules that the connection code checks before it opens a socket. */
public class IpAddressUtilsTest {

	@Test
	public void acceptsFourOctetsInRangeOnly() {
		assertTrue(IpAddressUtils.isValidIpv4("127.0.0.1"));
		assertFalse(IpAddressUtils.isValidIpv4("127.0.1"));
		assertFalse(IpAddressUtils.isValidIpv4("127.0.0.256"));
		assertFalse(IpAddressUtils.isValidIpv4("127.0.0.-1"));
		assertFalse(IpAddressUtils.isValidIpv4("localhost"));
		assertFalse(IpAddressUtils.isValidIpv4(""));
	}

	@Test
	public void highOctetsKeepTheirBitPattern() {
		// Java bytes are signed, so octet 200 must compare as (byte) 200, which is -56, and octet
		// 255 as -1.
		assertArrayEquals(new byte[] {127, 0, (byte) 200, (byte) 255},
				IpAddressUtils.toIpv4Bytes("127.0.200.255"));
	}
}
