/*
 * Decodes an advert body of 20 little-endian bytes: an 8-byte timestamp, a 4-byte count and an
 * 8-byte address, read in that order by parse. A shorter body makes ByteBuffer throw
 * BufferUnderflowException.
 */
package com.peltadex.android.horizoncalllibrary.message;

import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;
import com.peltadex.android.horizoncalllibrary.support.CallUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AdvertPacket extends Packet {
	protected long timestamp;
	protected int count;
	protected long address;
	
	public AdvertPacket(byte[] data) {
		super( MessageType.Advert.getCode(), data );
	}
	@Override
	protected void parse(byte[] data) {
		ByteBuffer buffer = ByteBuffer.wrap( data );
		buffer.order( ByteOrder.LITTLE_ENDIAN );
		timestamp = buffer.getLong();
		count = buffer.getInt();
		address = buffer.getLong();
	}
	
	public long getTimestamp() {
		return timestamp;
	}
	
	public int getCount() {
		return count;
	}
	
	public String getAddressText() {
		return formatAddress();
	}
	
	/**
	 * Reads the address field as a tick count, converts it with CallSignaling.calendarFromTicks
	 * and formats the result through CallUtils. getAddressText returns the same text.
	 */
	public String formatAddress() {
		return CallUtils.formatUtcTimestamp(CallSignaling.calendarFromTicks( address ) );
	}
	
	@Override
	public String toString() {
		return timestamp + "";		
	}

}
