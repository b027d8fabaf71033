/*
 * Builds a Surf link request by converting the billing value to 8 little-endian bytes, handing
 * them to MessageEnvelope with the other fields, and copying the envelope's buffer out.
 */
package com.peltadex.android.horizoncalllibrary.account;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Writes the 40-byte request that opens a Surf proxy link: a message envelope whose type is the
 * compression level, with the user ext as id, the terminal id as name and the billing id as time,
 * followed by the billing value as a little-endian long.
 */
public class SurfRequestWriter
{
	public static void write(byte[] target, byte level, long userExt, String terminalId, long billingId, BigDecimal billingValue)
	{
		byte[] value = new byte[8];
		// longValue drops any fraction first, so a billing value of 1.9 is sent as 1, giving bytes
		// 01 followed by seven zeros.
		ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).putLong(billingValue.longValue());
		MessageEnvelope envelope = new MessageEnvelope(value, level, userExt, terminalId, billingId);
		// The target must hold at least envelope.buffer.length bytes; otherwise arraycopy throws
		// IndexOutOfBoundsException.
		System.arraycopy(envelope.buffer, 0, target, 0, envelope.buffer.length);
	}
}
