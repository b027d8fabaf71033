/*
 * Receipt flag values; MessageProcessor.getAckType tests the 0x01 bit, Ack's value, directly.
 */
package com.peltadex.android.horizoncalllibrary.message;

public enum ReceiptType {
	None(0x0000),
	Ack(0x0001),
	ReadReceipt(0x0002);
	
	private final int value;
	private ReceiptType(int value){
		this.value=value;
	}

	public int getValue() {
		return value;
	}
}
