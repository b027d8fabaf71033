/*
 * Builds a transfer request. It serializes the transfer target and caller details into a 50-byte
 * little-endian block and sends it through Request as either a Transfer or a TransferLine message.
 * The constructor must store every field before calling serialize, because serialize reads the
 * fields and not the constructor arguments. getBytes returns the finished request payload.
 */
package com.peltadex.android.horizoncalllibrary.message2;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.node.NodeProtocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TransferMessage extends EncodedMessage
{
    private static final String logTag = SecureChatMessage.class.getName();
    
	final boolean isTransfer;     /*this value determines whether we have transferToIntent originating message*/  
	                             /*or transferToLine intent originating message*/
	
	final MessageType type;       //Transfer or transferToLine
	final long initiatorUserExt;      //int64
	/**
	 * serialize writes this string's default-charset bytes with no length prefix, so it must
	 * encode to exactly 10 bytes to keep the following fields at fixed offsets.
	 */
	final String voipServer;              //VoipServerName = 10 chars, including \0
	final short voipServerTcpPort;             //Short
	final short voipServerUdpPort;             //Short
	final byte voipServerCallIndex;            //Byte
	final long callerUserExt;         //int64
	final long conversationId;        //int64
	final byte callerIdType;          //Byte 
	final long callerId;              //int64 
	final byte quality;               //Byte
	final byte callRole;              //Byte
	
	
	
	public TransferMessage(byte[] key, long initiatorUserExt,   String voipServer,              
		 	 					  short voipServerTcpPort,           
		 	 					  short voipServerUdpPort,             
		 	 					  byte voipServerCallIndex,            
		 	 					  long callerUserExt,  
		 	 					  long conversationId,
		 	 					  byte callerIdType,          
		 	 					  long callerId,              
		 	 					  byte quality,
		 	 					  byte callRole,
		 	 					  boolean isTransfer)
	{
		this.isTransfer = isTransfer;
		// The flag picks both the message type and the first header entry: true gives Transfer
		// with ClientRoutingPhone, and false gives TransferLine with ClientRoutingLineOnly.
		if(this.isTransfer == true){
			this.type = MessageType.Transfer;
		}
		else{
			this.type = MessageType.TransferLine;
		}
		
		this.initiatorUserExt = initiatorUserExt;
		this.voipServer = voipServer;
		this.voipServerTcpPort = voipServerTcpPort;
    	this.voipServerUdpPort  = voipServerUdpPort;
		this.voipServerCallIndex = voipServerCallIndex;
		this.callerUserExt = callerUserExt;
		this.conversationId = conversationId;
		this.callerIdType = callerIdType;
		this.callerId = callerId;
		this.quality = quality;
		this.callRole = callRole;
		// Runs only after all fields above are set. Moved earlier, it would serialize zero and
		// null defaults.
		byte[] serializedBytes = this.serialize();
		
		NodeProtocol nodeProtocol = new NodeProtocol();
		String callerIdForIM = nodeProtocol.pickCallerId(conversationId);
		// The same header shape as other routed requests: a routing name, two empty entries, and
		// the caller id picked for this conversation.
		byte[][] headers = {type == MessageType.Transfer?"ClientRoutingPhone".getBytes():"ClientRoutingLineOnly".getBytes(), "".getBytes(), "".getBytes(), callerIdForIM.getBytes()};
		Request request = new Request(key, type, conversationId, 0, (byte)4, 
				headers, 
				serializedBytes, false,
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
		PayloadDecoder payloadDecoder = new PayloadDecoder();
		
	}
	
	@Override
	public byte[] getBytes()
	{
		return bytes;
	}
	
	protected byte[] serialize() {
		// The fixed fields take 8 + 2 + 2 + 1 + 8 + 8 + 1 + 8 + 1 + 1 = 40 bytes, so a 10-byte
		// server name fills the 50 exactly. A shorter name leaves trailing zero bytes. A longer
		// one throws BufferOverflowException.
		ByteBuffer buffer = ByteBuffer.wrap(new byte[50]).order(ByteOrder.LITTLE_ENDIAN);
		buffer.putLong(initiatorUserExt).put(voipServer.getBytes());
		buffer.putShort(voipServerTcpPort).putShort(voipServerUdpPort).put(voipServerCallIndex);
		buffer.putLong(callerUserExt).putLong(conversationId);
		buffer.put(callerIdType).putLong(callerId);
		buffer.put(quality).put(callRole);
		return buffer.array();
	}
}
