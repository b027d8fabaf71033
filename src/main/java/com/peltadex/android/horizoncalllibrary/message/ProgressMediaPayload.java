/*
 * Decodes a ProgressMedia segment whose whole payload is the progress media file name in UTF-8,
 * logging the result.
 */
package com.peltadex.android.horizoncalllibrary.message;

import com.peltadex.android.horizoncalllibrary.Session;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ProgressMediaPayload extends Packet {
	private final static String TAG = ProgressMediaPayload.class.getName();
	//progress media file name
	protected String fileName;

	public ProgressMediaPayload(byte[] data) {
		super(MessageType.ProgressMedia.getCode(), data);
	}

	@Override
	protected
	void parse(byte[] data) {
		ByteBuffer buf = ByteBuffer.wrap(data);
		buf.order(ByteOrder.LITTLE_ENDIAN);

		try {
			// buf.array() is the wrapped input array itself, so every byte is decoded and the
			// little-endian order set above plays no part; on failure the name becomes "".
			fileName = new String(buf.array(),  "UTF-8");
			Session.logError(TAG, "progress media file name decoded to a string: "+fileName);
		}
		catch(Exception e) {
			Session.logError(TAG, "Could not decode the progress media file name to a string", e);
			fileName = "";
		}
	}

	public String getFileName() {
		return fileName;
	}

	@Override
	public String toString() {
		return String.valueOf(fileName);
	}
}
