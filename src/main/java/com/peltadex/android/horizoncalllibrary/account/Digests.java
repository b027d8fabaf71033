/*
 * Packs numeric fields, sometimes after a UTF-8 string prefix, into byte buffers with a fixed
 * layout and byte order, then hashes them with a MessageDigest. Each hash method fills its buffer
 * with ByteBuffer and passes it either to hashBytes, which uses the default algorithm, or to
 * digest with an algorithm name the caller chooses. Some layouts switch byte order partway
 * through. The field order and endianness of every method therefore shape its output, and they
 * must stay the same if earlier hashes still have to match.
 */
package com.peltadex.android.horizoncalllibrary.account;

import com.peltadex.android.horizoncalllibrary.support.HexEncoder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Digests {
	protected final static Charset UTF8 = Charset.forName("UTF-8");

	private final static byte[] HEX_DIGITS = new byte[] { 0x30, 0x31, 0x32, 0x33,
			0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x41, 0x42, 0x43, 0x44, 0x45, 0x46 };
	private static final byte[] defaultAlgorithm = { 0x53, 0x48, 0x41, 0x2D, 0x31 };




	/**
	 * Layout: f1, f2 and f3 as big-endian longs, then f4 as a little-endian int and f5 as a
	 * little-endian long. Together they fill the 36-byte buffer exactly (3*8 + 4 + 8).
	 */
	public static byte[] hashFields(long f1, long f2, long f3, int f4, long f5) throws NoSuchAlgorithmException {
		byte[] buffer = new byte[16 + 16 + 4];
		ByteBuffer data = ByteBuffer.wrap(buffer);
		data.order(ByteOrder.BIG_ENDIAN);
		data.putLong(f1);
		data.putLong(f2);
		data.putLong(f3);
		data.order(ByteOrder.LITTLE_ENDIAN);
		data.putInt(f4);
		data.putLong(f5);

		byte[] result = Digests.hashBytes(buffer);
		return result;
	}

	public static byte[] hashExtendedFields(long f0, long f1, long f2, int f3, long f4, long f5, long f6) throws NoSuchAlgorithmException {
		// Every field is big-endian, and one int plus six longs fill the 4 + 6*8 = 52 bytes
		// exactly.
		byte[] buffer = new byte[4+8+8+8+8+8+8];
		ByteBuffer data = ByteBuffer.wrap(buffer);
		data.order(ByteOrder.BIG_ENDIAN);
		data.putLong(f0);
		data.putLong(f1);
		data.putLong(f2);
		data.putInt(f3);
		data.putLong(f4);
		data.putLong(f5);
		data.putLong(f6);

		byte[] result = Digests.hashBytes(buffer);
		return result;
	}
	
	public static byte[] hashString(String str, long f1, long f2, long f3) throws NoSuchAlgorithmException {
			byte[] prefix = str.getBytes(UTF8);
			// The buffer holds the prefix bytes plus 16 + 8 = 24 bytes for the three big-endian
			// longs that follow.
			byte[] buffer = new byte[prefix.length + 16 + 8];
			ByteBuffer data = ByteBuffer.wrap(buffer);
			data.order(ByteOrder.BIG_ENDIAN);
			data.put(prefix);
			data.putLong(f1);
			data.putLong(f2);
			data.putLong(f3);
			byte[] hex = data.array();
			HexEncoder.encode(hex);
			
			return hashBytes(buffer);
	}

	public static byte[] hashStringDefault(String str, long f1, long f2, long f3, long f4) throws NoSuchAlgorithmException {
		return hashStringWithAlgorithm(str, f1, f2, f3, f4, new String(defaultAlgorithm));
	}

	public static byte[] hashStringWithAlgorithm(String str, long f1, long f2, long f3, long f4, String algorithm) throws NoSuchAlgorithmException {
		byte[] prefix = str.getBytes(UTF8);
		byte[] buffer = new byte[prefix.length + 16 + 8 + 8];
		ByteBuffer data = ByteBuffer.wrap(buffer);
		data.order(ByteOrder.BIG_ENDIAN);
		data.put(prefix);
		data.putLong(f1);
		data.putLong(f2);
		data.putLong(f3);
		// Only f4 is written little-endian; the string and f1 through f3 stay big-endian.
		data.order(ByteOrder.LITTLE_ENDIAN);
		data.putLong(f4);
		byte[] hex2 = data.array();
		HexEncoder.encode(hex2);
		
		return digest(buffer, algorithm.getBytes());
	}

	public static byte[] hashBytes(byte[] buffer) throws NoSuchAlgorithmException
	{
		return digest(buffer, defaultAlgorithm);
	}

	

	/**
	 * The algorithm bytes become a name through the platform default charset; an unknown name
	 * makes getInstance throw NoSuchAlgorithmException.
	 */
	public static byte[] digest(byte[] buffer, byte[] algorithm) throws NoSuchAlgorithmException
	{
		MessageDigest md = MessageDigest.getInstance( new String(algorithm) );
		md.update(buffer);
		return md.digest();
	}

	public static byte[] hashKeyed(byte[] string, byte[] string2, long f1, long f2, long f3, long f4) throws NoSuchAlgorithmException {
		byte[] data = new byte[string.length + 4 + (8 * 4)];
		ByteBuffer buffer = ByteBuffer.wrap(data);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.put(string);
		buffer.put(string2);
		buffer.order(ByteOrder.BIG_ENDIAN);
		buffer.putLong(f1);
		buffer.putLong(f2);
		buffer.putLong(f3);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.putLong(f4);

		final byte[] digest = Digests.hashBytes(data);
		HexEncoder.encode(data);
		return digest;
	}
}
