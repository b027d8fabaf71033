/*
 * Packs a secure-chat request to a contact: the message text as one UTF-8 parameter and a 9-byte
 * data block, with this terminal's identity and location read from UserSettingsStore.
 */
package com.peltadex.android.horizoncalllibrary.message2;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The SecureChat request: asks the node for the id of the key shared with the contact (the serial
 * number). The message goes as the only parameter; the data holds the encrypted flag and the
 * conversation id.
 */
public class SecureChatMessage extends EncodedMessage
{
	public SecureChatMessage(byte[] key, long contact, boolean encrypted, String message, long conversationId)
	{
		byte[][] params = {text(message)};
		// A 1-byte flag, then the 8-byte conversation id little-endian: 1 + 8 = 9, so the buffer
		// is exactly full.
		byte[] data = ByteBuffer.allocate(9).order(ByteOrder.LITTLE_ENDIAN)
				.put((byte) (encrypted ? 1 : 0)).putLong(conversationId).array();
		// The parameter count is fixed at 1 to match the single-entry params array, so adding a
		// parameter means changing both.
		Request request = new Request(key, MessageType.SecureChat, contact, 0, (byte) 1, params, data, false,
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

	private static byte[] text(String value)
	{
		return value == null ? new byte[0] : value.getBytes(java.nio.charset.Charset.forName("UTF-8"));
	}
}
