/*
 * Builds the PutDataMessage request bytes for one envelope and keeps the encoded envelope for the
 * second step. The envelope is encoded first because the 12-byte header data carries its length.
 * The request also carries this terminal's stored identity and GPS values.
 */
package com.peltadex.android.horizoncalllibrary.message2;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The PutDataMessage request header for the recipient (the serial number). Its data tells the
 * node the length of the envelope that follows (int32) and the local session id (int64); the
 * envelope itself, encoded like the pushed copy the recipient decodes, is sent by
 * PutDataRequest.transmit once the node accepts the header.
 */
public class PutDataMessage extends EncodedMessage
{
	private final byte[] data;

	public PutDataMessage(byte[] key, long recipient, MessageEnvelope envelope, long sessionId)
	{
		// The raw bytes are cloned before encoding, so the envelope's own array is never handed to
		// the encoder.
		data = new PayloadDecoder().encode(envelope.getRawBytes().clone());
		// 4 bytes of length plus 8 of session id. A 300-byte encoded envelope gives 2C 01 00 00,
		// then the session id, low byte first.
		byte[] header = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN)
				.putInt(data.length).putLong(sessionId).array();
		Request request = new Request(key, MessageType.PutDataMessage, recipient, header, false,
				UserSettingsStore.getLong(SettingKey.UserExt),
				UserSettingsStore.getString(SettingKey.TerminalID),
				UserSettingsStore.getLong(SettingKey.BillingID),
				UserSettingsStore.getFloat(SettingKey.GPSLatitude),
				UserSettingsStore.getFloat(SettingKey.GPSLongitude),
				UserSettingsStore.getLong(SettingKey.TerminalPin1),
				UserSettingsStore.getLong(SettingKey.TerminalPin2),
				UserSettingsStore.getLong(SettingKey.TerminalPin3),
				UserSettingsStore.getLong(SettingKey.UserPIN));
		bytes = request.getPayload();
	}

	/**
	 * The encoded envelope, written after the node has accepted the header.
	 */
	public byte[] getData()
	{
		return data;
	}
}
