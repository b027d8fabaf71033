/*
 * Packs a FixedMessage header and the caller's data, in that order, into one 40-byte little-endian
 * buffer, and keeps the header object so its fields can still be read.
 */
package com.peltadex.android.horizoncalllibrary.account;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/*
 * Message header followed by the message data.
 */
public class MessageEnvelope
{
	public FixedMessage header;
	/**
	 * Fixed at 40 bytes: put throws BufferOverflowException if the header bytes plus the data
	 * exceed 40, and any bytes after the data stay zero.
	 */
	public byte[] buffer = new byte[40]; // header followed by the data
	public byte[] checksum = new byte[8];

	public MessageEnvelope(byte[] data, int type, long conversationId, String reserved, long createdOn)
	{
		ByteBuffer b = ByteBuffer.wrap(buffer);
		b.order(ByteOrder.LITTLE_ENDIAN);

		header = new FixedMessage(type, conversationId, reserved, createdOn);
		b.put(header.buffer);
		b.put(data);
	}
}
