package com.peltadex.android.horizoncalllibrary.message2;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;

/**
 * The PutSms request (also the credit check): the number goes as the serial number, the text as
 * the only parameter.
 */
public class SmsMessage2 extends messages
{
	public SmsMessage2(byte[] key, long number, String text)
	{
		byte[][] params = {text(text)};
		Request request = new Request(key, MessageType.PutSms, number, 0, (byte) 1, params, new byte[0], false,
				UserSettingsStore.getLong2(SettingKey.UserExt),
				UserSettingsStore.getString2(SettingKey.TerminalID),
				UserSettingsStore.getLong2(SettingKey.BillingID),
				UserSettingsStore.getFloat2(SettingKey.GPSLatitude),
				UserSettingsStore.getFloat2(SettingKey.GPSLongitude),
				UserSettingsStore.getLong2(SettingKey.TerminalPin1),
				UserSettingsStore.getLong2(SettingKey.TerminalPin2),
				UserSettingsStore.getLong2(SettingKey.TerminalPin3),
				UserSettingsStore.getLong2(SettingKey.UserPIN));
		bytes = request.getPayload();
	}

	private static byte[] text(String value)
	{
		return value == null ? new byte[0] : value.getBytes(java.nio.charset.Charset.forName("UTF-8"));
	}
}
