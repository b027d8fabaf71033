/*
 * Packs an SMS request: the number as the serial number, the text as one UTF-8 parameter, an empty
 * data block, and this terminal's stored identity and location.
 */
package com.peltadex.android.horizoncalllibrary.message2;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;

/**
 * The PutSms request (also the credit check): the number goes as the serial number, the text as
 * the only parameter.
 */
public class SmsMessage extends EncodedMessage
{
	public SmsMessage(byte[] key, long number, String text)
	{
		byte[][] params = {text(text)};
		// The count 1 must match params, and data is an empty array rather than null.
		Request request = new Request(key, MessageType.PutSms, number, 0, (byte) 1, params, new byte[0], false,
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
		// A null text becomes an empty parameter, so a request with no text still builds.
		return value == null ? new byte[0] : value.getBytes(java.nio.charset.Charset.forName("UTF-8"));
	}
}
