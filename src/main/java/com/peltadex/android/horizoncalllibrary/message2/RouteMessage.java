/*
 * Packs a route request for a dialled number into request bytes: six UTF-8 text parameters and
 * four data bytes, with the identity and location values supplied by the caller.
 */
package com.peltadex.android.horizoncalllibrary.message2;

import com.peltadex.android.horizoncalllibrary.ActionType;

/**
 * The Route request: asks the node to reserve a route to the dialled number (the serial number).
 * Parameters: destination, charge code, friendly name, program version, caller id, request id;
 * data: action type and the persistent, direct and legacy flags. A rerouted request carries the
 * ReroutedFlag in its type.
 */
public class RouteMessage extends EncodedMessage
{
	public RouteMessage(byte[] key, long dialledNumber, boolean persistent, boolean isReroute, boolean isDirect, String chargeCode, String destination,
	                    boolean isLegacy, ActionType callType, String friendlyName, String programVersion, String callerId,
	                    long userExt, String terminalId, long billingId, float latitude, float longitude,
	                    long terminalPin1, long terminalPin2, long terminalPin3, long userPin, String requestId)
	{
		byte[][] params = {text(destination), text(chargeCode), text(friendlyName),
				text(programVersion), text(callerId), text(requestId)};
		// Four bytes in fixed order: the call type's ordinal, then 1 or 0 for persistent, direct
		// and legacy. A persistent, non-direct, legacy call gives {ordinal, 1, 0, 1}.
		byte[] data = {(byte) callType.ordinal(), (byte) (persistent ? 1 : 0), (byte) (isDirect ? 1 : 0), (byte) (isLegacy ? 1 : 0)};

		// The parameter count is params.length, six. isReroute goes in the flag slot that the
		// other requests here fill with false.
		Request request = new Request(key, MessageType.Route, dialledNumber, 0, (byte) params.length, params, data, isReroute,
				userExt, terminalId, billingId, latitude, longitude, terminalPin1, terminalPin2, terminalPin3, userPin);
		bytes = request.getPayload();
	}

	private static byte[] text(String value)
	{
		return value == null ? new byte[0] : value.getBytes(java.nio.charset.Charset.forName("UTF-8"));
	}
}
