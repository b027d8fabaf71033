/*
 * Parses the first 13 bytes of a little-endian routing header in this order: a 2-byte size, a
 * version byte, a flags byte, an 8-byte conversation id and a routing type byte.
 */
package com.peltadex.android.horizoncalllibrary.account;

import com.peltadex.android.horizoncalllibrary.FeatureFlags;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class RoutingHeader
{
	private static final String logTag = RoutingHeader.class.getName();
	public int size; // read as a 2 byte short
	public byte version; // 1 byte
	public byte flags; // 1 byte
	public long conversationId; // 8 bytes
	public byte routingType; // 1 byte
	
	public RoutingHeader(byte[] bytes)
	{
		if (FeatureFlags.enabled) 
		{
			System.out.println(logTag + "bytes = " + bytes.length);
		}
		ByteBuffer b = ByteBuffer.wrap(bytes);
		b.order(ByteOrder.LITTLE_ENDIAN);
		// getShort is signed, so a size above 32767 becomes a negative int, and input shorter than
		// 13 bytes throws BufferUnderflowException.
		this.size = b.getShort();
		this.version = b.get();
		this.flags = b.get();
		this.conversationId = b.getLong();
		this.routingType = b.get();
	}
	
}
