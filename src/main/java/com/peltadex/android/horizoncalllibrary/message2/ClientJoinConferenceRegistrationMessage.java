/*
 * Builds the registration request for joining a conference. It packs the initiator ext, conference
 * number and coeff into 20 little-endian bytes and logs them as hex. It then wraps them in a
 * Request with four header entries and the user settings stored in UserSettingsStore. The finished
 * payload becomes the message bytes that getBytes returns.
 */
package com.peltadex.android.horizoncalllibrary.message2;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.node.NodeProtocol;
import com.peltadex.android.horizoncalllibrary.support.HexEncoder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ClientJoinConferenceRegistrationMessage extends EncodedMessage
{
    private static final String logTag = PutDataMessage.class.getName();

    
	public ClientJoinConferenceRegistrationMessage(byte[] key, long conversationId, long initiatorUserExt, 
			long conferenceNumber, float coeff, MessageType messageType)
	{
		
		byte[] requestData = buildRegistrationData(initiatorUserExt, conferenceNumber, coeff);
		
		NodeProtocol nodeProtocol = new NodeProtocol();
		String callerIdForIM = nodeProtocol.pickCallerId(conversationId);
		// The four header entries are: the message type's name, two empty entries, and the caller
		// id that NodeProtocol.pickCallerId picks for this conversation.
		byte[][] headers = {messageType.toString().getBytes(), "".getBytes(), "".getBytes(), callerIdForIM.getBytes()};
		
		Request request = new Request(key, messageType, conversationId, 0, (byte)4, 
				headers, 
				requestData, false,
				
				UserSettingsStore.getLong(SettingKey.UserExt), 
				UserSettingsStore.getString(SettingKey.TerminalID), 
				UserSettingsStore.getLong(SettingKey.BillingID),
					UserSettingsStore.getFloat(SettingKey.GPSLatitude), 
				    UserSettingsStore.getFloat(SettingKey.GPSLongitude),
				 
				    UserSettingsStore.getLong(SettingKey.TerminalPin1),     
				    UserSettingsStore.getLong(SettingKey.TerminalPin2),     
				    UserSettingsStore.getLong(SettingKey.TerminalPin3),     
				    UserSettingsStore.getLong(SettingKey.UserPIN)
				);
		bytes  = request.getPayload();
	}
	
	@Override
	public byte[] getBytes()
	{
		return bytes;
	}
	
	/**
	 * Lays out 8 + 8 + 4 = 20 bytes, in the order initiator ext, conference number, coeff, all
	 * little-endian. The array is fully used, so there is no padding.
	 */
	protected byte[] buildRegistrationData(long initiatorUserExt,
			long conferenceNumber, float coeff) {
		ByteBuffer buffer = ByteBuffer.wrap(new byte[20]);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.putLong(initiatorUserExt);
		buffer.putLong(conferenceNumber);
		buffer.putFloat(coeff);
		
		byte[]payload = buffer.array();
		// The hex form is used only for the log line. The raw bytes are what go into the request.
		String data = HexEncoder.encode(payload);
		Session.logError(logTag, "ClientJoinConference registration data: " + data);
		return payload;
		
	}

}
