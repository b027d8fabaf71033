/*
 * Packs a registration into request bytes: four UTF-8 text parameters, plus a data block of action
 * type, flag and action codes. Unlike the other requests here, it takes the identity and location
 * values from the caller instead of reading them from UserSettingsStore.
 */
package com.peltadex.android.horizoncalllibrary.message2;

/**
 * The Register request: the node keeps this terminal's registration (and, on KeepOpen, its push
 * socket). The device info, user id, the last call's packet loss and the push token travel as the
 * four parameters, the action type, flag and the recorded action codes in the data.
 */
public class RegisterMessage extends EncodedMessage
{
	public RegisterMessage(byte[] key, long requestId, boolean forced, ActionType requestType, String deviceInfo, String userId, String packetLoss,
	                       long userExt, String terminalId, long billingId, float latitude, float longitude,
	                       long terminalPin1, long terminalPin2, long terminalPin3, long userPin, String pushToken, byte[] actions)
	{
		byte[][] params = {text(deviceInfo), text(userId), text(packetLoss), text(pushToken)};
		// data: action type, forced/emergency flag, then the action codes of the taps since the last one
		byte[] data = new byte[2 + actions.length];
		// The ordinal is written, and it equals getCode for every ActionType as declared.
		data[0] = (byte) requestType.ordinal();
		data[1] = (byte) (forced ? 1 : 0);
		// actions must not be null. For example, EndCall, forced and actions {8, 11} give data {3,
		// 1, 8, 11}.
		System.arraycopy(actions, 0, data, 2, actions.length);

		Request request = new Request(key, MessageType.Register, requestId, 0, (byte) params.length, params, data, false,
				userExt, terminalId, billingId, latitude, longitude, terminalPin1, terminalPin2, terminalPin3, userPin);
		bytes = request.getPayload();
	}

	private static byte[] text(String value)
	{
		// A null string becomes an empty parameter rather than failing.
		return value == null ? new byte[0] : value.getBytes(java.nio.charset.Charset.forName("UTF-8"));
	}
}
