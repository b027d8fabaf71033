/*
 * Wraps registration data in a MessageEnvelope of type 82 and copies that envelope's whole 40-byte
 * buffer into its own 40-byte buffer.
 */
package com.peltadex.android.horizoncalllibrary.account;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class RegistrationBuffer
{
	public byte[] buffer = new byte[40]; // holds the message envelope wrapping the registration data

	public RegistrationBuffer(byte[] registrationData, long conversationId, String reserved, long createdOn)
	{
		ByteBuffer b = ByteBuffer.wrap(buffer);
		b.order(ByteOrder.LITTLE_ENDIAN);
		MessageEnvelope message = new MessageEnvelope(registrationData, 82, conversationId, reserved, createdOn);

		b.put(message.buffer);
	}
}
