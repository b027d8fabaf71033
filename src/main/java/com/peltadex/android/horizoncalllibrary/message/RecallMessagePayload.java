/*
 * Decodes a RecallMessage segment as the little-endian 8-byte id of the message to recall; fewer
 * than eight bytes throws BufferUnderflowException.
 */
package com.peltadex.android.horizoncalllibrary.message;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class RecallMessagePayload extends Packet {
	protected long recallMessageId;

	public RecallMessagePayload(byte[] data) {
		super(MessageType.RecallMessage.getCode(), data);
	}

	@Override
	protected
	void parse(byte[] data) {
		ByteBuffer buf = ByteBuffer.wrap(data);
		buf.order(ByteOrder.LITTLE_ENDIAN);

		recallMessageId = buf.getLong();
	}
	
	public long getRecallMessageId() {
		return recallMessageId;
	}
	
	@Override
	public String toString() {
		return "recallMessageId=="+ recallMessageId;
	}
}
