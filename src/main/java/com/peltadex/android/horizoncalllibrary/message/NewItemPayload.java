/*
 * Decodes a NewItem segment: one type byte, one subtype byte, then any remaining bytes as a name
 * in the platform default charset.
 */
package com.peltadex.android.horizoncalllibrary.message;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NewItemPayload extends Packet {
	
	private byte type;
	private byte subtype;
	private String name;

	public NewItemPayload(byte[] data) {
		super(MessageType.NewItem.getCode(), data);
	}

	@Override
	protected
	void parse(byte[] data) {
		ByteBuffer buf = ByteBuffer.wrap(data);
		buf.order(ByteOrder.LITTLE_ENDIAN);

		type = buf.get();
		subtype = buf.get();
		
		if(buf.hasRemaining()) {
			byte[] array = new byte[buf.remaining()];
			buf.get(array, 0, buf.remaining());
			name = new String(array);
		}
	}
	
	/**
	 * Bytes are signed, so 0xFF reads as -1.
	 */
	public int getItemType() {
		return type;
	}
	
	public int getSubtype() {
		return subtype;
	}
	
	public String getName() {
		return name;
	}
	
	@Override
	public String toString() {
		// The numbers are joined with no separator: type 1, subtype 2 and name "a" give "12a".
		return name != null && !name.isEmpty() ? String.valueOf(type) + String.valueOf(subtype) + name :
			String.valueOf(type) + String.valueOf(subtype);
	}
}
