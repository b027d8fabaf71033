/*
 * Checks that HexEncoder.encode writes each byte as exactly two lowercase hex digits, keeping
 * leading zeros and rendering negative Java bytes as 80 to ff.
 */
package com.peltadex.android.horizoncalllibrary.support;

import static org.junit.Assert.assertEquals;

import java.security.MessageDigest;

import org.junit.Test;

/** The hex form of the signatures put in top-up, purchase and REST URLs. */
public class HexEncoderTest {

	@Test
	public void twoLowerCaseDigitsPerByteIncludingZeroAndHighBytes() {
		// 0x0A must come out as 0a, not a, and (byte) 0x80 is -128 in Java, so 80 and ff show the
		// sign is masked off.
		assertEquals("000a7f80ff", HexEncoder.encode(new byte[] {0x00, 0x0A, 0x7F, (byte) 0x80, (byte) 0xFF}));
		assertEquals("", HexEncoder.encode(new byte[0]));
	}

	@Test
	public void sha256SignatureMatchesTheStandardHexForm() throws Exception {
		// The SHA-256 of "abc" is a standard test vector, and its 32 bytes give the 64 characters
		// expected below.
		byte[] digest = MessageDigest.getInstance("SHA-256").digest("abc".getBytes("UTF-8"));
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", HexEncoder.encode(digest));
	}
}
