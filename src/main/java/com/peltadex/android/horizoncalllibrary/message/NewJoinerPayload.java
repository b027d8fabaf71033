/*
 * Decodes a NewJoiner segment as one little-endian 8-byte userext and logs it during parsing.
 */
package com.peltadex.android.horizoncalllibrary.message;

import com.peltadex.android.horizoncalllibrary.Session;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NewJoinerPayload extends Packet {
	private final static String TAG = NewJoinerPayload.class.getName();
	protected long userExt;

	public NewJoinerPayload(byte[] data) {
		super(MessageType.NewJoiner.getCode(), data);
	}

	@Override
	protected
	void parse(byte[] data) {
		ByteBuffer buf = ByteBuffer.wrap(data);
		buf.order(ByteOrder.LITTLE_ENDIAN);

		// Fewer than eight bytes throws BufferUnderflowException; bytes after the first eight are
		// ignored.
		userExt = buf.getLong();
		Session.logError(TAG, "newJoinerUserExt: "+userExt);
	}
	
	public long getUserExt() {
		return userExt;
	}

	@Override
	public String toString() {
		return String.valueOf(userExt);
	}
}
