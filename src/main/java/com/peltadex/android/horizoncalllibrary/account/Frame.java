/*
 * Builds a 48-byte little-endian record: an envelope made from the sender, id, name and time,
 * followed by an 8-byte sequence number.
 */
package com.peltadex.android.horizoncalllibrary.account;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Frame {
	public byte[] data = new byte[48];
	public MessageEnvelope header;

	long sequence;

	public Frame(byte[] sender, long id, String name, long time, long sequence){
		ByteBuffer buffer = ByteBuffer.wrap(data);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		header = new MessageEnvelope(sender, (byte)0x45, id, name, time);
		this.sequence = sequence;
		buffer.put(header.buffer);
		buffer.putLong(this.sequence); //8
	}
}
