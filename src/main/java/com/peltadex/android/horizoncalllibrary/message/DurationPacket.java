/*
 * Decodes a call duration from the first four body bytes as a little-endian int of seconds; for
 * example, 2C 01 00 00 gives 300.
 */
package com.peltadex.android.horizoncalllibrary.message;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class DurationPacket extends Packet {

	private int seconds;

	public DurationPacket(byte[] data) {
		super(MessageType.Duration.getCode(), data);
	}

	@Override
	protected void parse(byte[] data) {
		ByteBuffer bb = ByteBuffer.wrap( data );
		bb.order( ByteOrder.LITTLE_ENDIAN );
		seconds = bb.getInt();		
	}

	public int getSeconds() {
		return seconds;
	}
	
	@Override
	public String toString() {
		return seconds + "";
	}
}
