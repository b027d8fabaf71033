/*
 * Decodes a credit update whose body starts with a 4-byte little-endian balance. toString returns
 * the balance as text, and no getter exposes it.
 */
package com.peltadex.android.horizoncalllibrary.message;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CreditUpdatePacket extends Packet {
	
	private int balance;

	public CreditUpdatePacket( byte[] data ) {
		super( MessageType.CreditUpdate.getCode(), data );
	}
	
	@Override
	protected void parse(byte[] data) {
		ByteBuffer bb = ByteBuffer.wrap( data );
		bb.order( ByteOrder.LITTLE_ENDIAN );
		balance = bb.getInt();
	}

	@Override
	public String toString() {
		return balance + "";
	}

}
