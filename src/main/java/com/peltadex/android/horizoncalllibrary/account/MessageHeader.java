/*
 * Decodes a five-byte little-endian prefix into a one-byte type and a four-byte length.
 */
package com.peltadex.android.horizoncalllibrary.account;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MessageHeader
{
	public int type;
	public int length;

	// one byte type followed by a four byte length
	public MessageHeader(byte[] buffer)
	{
		ByteBuffer b = ByteBuffer.wrap(buffer);
		b.order(ByteOrder.LITTLE_ENDIAN);
		// The byte is sign-extended, so a type code above 127 comes out negative.
		type = b.get();
		length = b.getInt();
	}
}
