/*
 * Decodes a MetaData segment: a little-endian 8-byte id, optionally followed by a 4-byte length
 * and that many UTF-8 text bytes.
 */
package com.peltadex.android.horizoncalllibrary.message;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MetaDataPayload extends Packet {
	protected long id;
	protected String text;

	public MetaDataPayload(byte[] data) {
		super(MessageType.MetaData.getCode(), data);
	}

	@Override
	protected
	void parse(byte[] data) {
		ByteBuffer buf = ByteBuffer.wrap(data);
		buf.order(ByteOrder.LITTLE_ENDIAN);

		id = buf.getLong();
		
		if(buf.hasRemaining()) {
			// A length larger than the bytes left makes get throw BufferUnderflowException, which
			// is outside the try.
			int length = buf.getInt();
			byte[] array = new byte[length];
			buf.get(array, 0, length);
			try {
				text = new String(array, "UTF-8");
			}
			catch(Exception e) {
				this.text = "";
			}
		}
		else {
			this.text = "";
		}
	}
	
	public long getId() {
		return id;
	}
	
	public String getText() {
		if( text == null ) {
			return "";
		}
		
		return text;
	}

	@Override
	public String toString() {
		return String.valueOf(id);
	}
}
