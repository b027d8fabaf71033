/*
 * Holds an IncomingCall segment: parse decodes the whole payload with the platform default
 * charset, and toString returns that text.
 */
package com.peltadex.android.horizoncalllibrary.message;

public class IncomingCallPayload extends Packet {
	protected String text;

	public IncomingCallPayload(byte[] data) {
		super(MessageType.IncomingCall.getCode(), data);
	}

	@Override
	protected void parse(byte[] data) {
		text = new String(data);

	}

	@Override
	public String toString() {
		return text;
	}
}
