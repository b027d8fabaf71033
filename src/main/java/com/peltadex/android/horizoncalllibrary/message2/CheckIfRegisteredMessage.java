/*
 * Builds a CheckIfRegistered request: it packs the user ids to check into little-endian longs and
 * passes them to Request with the sync flag and the user settings stored in UserSettingsStore. It
 * then keeps a copy of the request payload as the message bytes.
 */
package com.peltadex.android.horizoncalllibrary.message2;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CheckIfRegisteredMessage extends EncodedMessage
 {

	public CheckIfRegisteredMessage(byte[] key, Long[] usersToCheck, boolean syncContacts) 
	{

		byte[] userExt = packLongs(usersToCheck);
		Request request = new Request(key, MessageType.CheckIfRegistered, 0L, userExt, syncContacts, 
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
		// Copies the payload into a new array of the same length, so the message holds its own
		// array rather than the one getPayload returned.
		bytes = new byte[request.getPayload().length];
		ByteBuffer bb = ByteBuffer.wrap(bytes);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.put(request.getPayload());
	}
	 /**
	  * Writes each id as 8 little-endian bytes, so ids {1, 2} give 16 bytes starting 01 00 00 00
	  * 00 00 00 00 02. An empty array gives zero bytes, and a null element throws
	  * NullPointerException when it is unboxed.
	  */
	 protected byte[] packLongs(Long[] values) 
	 {
	        ByteBuffer buffer = ByteBuffer.allocate(values.length * 8);
	        buffer.order(ByteOrder.LITTLE_ENDIAN);
	        for (int i = 0; i < values.length; i ++)
	        {
				buffer.putLong(values[i]);
	        
	        }
	        return buffer.array();
	  }
}
