/*
 * Decodes a credit transfer body of 12 little-endian bytes: an 8-byte transaction reference
 * followed by a 4-byte amount. toString shows just the amount.
 */
package com.peltadex.android.horizoncalllibrary.message;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CreditTransferPacket extends Packet {
	private long transactionRef;
	private int amount;

	public CreditTransferPacket(byte[] data) {
		super(MessageType.CreditTransfer.getCode(), data);
	}

	@Override
	protected void parse(byte[] data) {
		ByteBuffer bb = ByteBuffer.wrap( data );
		bb.order( ByteOrder.LITTLE_ENDIAN );
		transactionRef = bb.getLong();
		// Bytes 64 00 00 00 after the reference give an amount of 100.
		amount = bb.getInt();
	}
	
	public int getAmount() {
		return amount;
	}
	
	@Override
	public String toString() {
		return amount + "";
	}
}
