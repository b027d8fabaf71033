/*
 * Holds the parameters of a call transfer. They come either from explicit values through create or
 * from a received payload through parse, since both constructors are private. Parsing reads a
 * fixed little-endian layout and forces negative caller id values to zero. The getters expose the
 * fields through TransferInfo. equals and hashCode compare the call fields only, never the mini
 * header, so a parsed instance and a created one with the same values are equal.
 */
package com.peltadex.android.horizoncalllibrary.message2;

import com.peltadex.android.horizoncalllibrary.account.MiniHeader;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TransferParameters implements TransferInfo
{
	
	/**
	 * Filled only when parsing. Instances made through create keep the initial array contents.
	 */
	private final byte[] miniHeaderBytes = new byte[6]; 
	private final MiniHeader miniHeader;
	
	private final byte instruction;
	private final long initiatorUserExt;
	private final String voipServer;
	private final short tcpPort;
	private final short udpPort;
	private final byte callIndex;
	private final long conversationId;
	private final byte callerIdType;
	private final long callerId;
	private final byte quality;
	private final long numberDialled;
	private final byte callRole;
	
	
	private TransferParameters(byte instruction, long initiatorUserExt, String voipServer, short tcpPort, short udpPort, byte callIndex, long conversationId, byte callerIdType, long callerId, byte quality, long numberDialled, byte callRole)
	{
		this.instruction = instruction;
		this.initiatorUserExt = initiatorUserExt;
		this.voipServer = voipServer;
		this.tcpPort = tcpPort;
		this.udpPort = udpPort;
		this.callIndex = callIndex;
		this.conversationId = conversationId;
		this.callerIdType = callerIdType;
		this.callerId = callerId;
		this.quality = quality;
		this.numberDialled = numberDialled;
		this.callRole = callRole;
		// The value path always builds its mini header from 71, whatever instruction was passed.
		// The instruction field holds the argument itself.
		this.miniHeader = new MiniHeader(71);
	}
	
	/**
	 * The layout is: 6-byte mini header, initiator ext (8), server name (10), TCP port (2), UDP
	 * port (2), call index (1), conversation id (8), caller id type (1), caller id (8), quality
	 * (1), number dialled (8) and call role (1). That makes 56 bytes, read in this order.
	 */
	private TransferParameters(byte[] payload)
	{
		ByteBuffer b = ByteBuffer.wrap(payload);
		b.order(ByteOrder.LITTLE_ENDIAN);
		b.get(miniHeaderBytes);
		miniHeader = new MiniHeader(miniHeaderBytes);
		instruction = miniHeader.instruction;
		initiatorUserExt = b.getLong();
		byte [] buffer = new byte[10];
		b.get(buffer);
		String vs = "";
		try
		{
			// All 10 bytes are decoded, including any trailing NUL padding, so the name is not
			// trimmed and equals compares it with the padding. UTF-8 is always supported, so the
			// empty fallback is not reached in practice.
			vs = new String(buffer, "UTF-8");
		} catch (UnsupportedEncodingException e){}
		voipServer = vs;
		tcpPort = b.getShort();
		udpPort = b.getShort();
		callIndex = b.get();
		conversationId = b.getLong();
		// negative caller id values are treated as 0
		byte t = b.get();
		// Bytes are signed, so a wire byte of 0xFF reads as -1 and is stored as 0. A caller id
		// with its top bit set is likewise stored as 0.
		callerIdType = t < 0 ? 0 : t;
		long id = b.getLong();
		callerId = id < 0 ? 0 : id;
		quality = b.get();
		numberDialled = b.getLong();
		callRole = b.get();
		
	}
	/**
	 * Takes numberDialled and callRole as well as the transfer fields. The voipServer argument
	 * must not be null, because equals and hashCode dereference it.
	 */
	public static TransferParameters create(byte instruction, long initiatorUserExt, String voipServer, short tcpPort, short udpPort, byte callIndex, long conversationId, byte callerIdType, long callerId, byte quality, long numberDialled, byte callRole)
	{
		return new TransferParameters(instruction, initiatorUserExt, voipServer, tcpPort, udpPort, callIndex, conversationId, callerIdType, callerId, quality, numberDialled, callRole);
	}
	/**
	 * Reads at least 56 bytes from the start of the payload, or throws BufferUnderflowException.
	 */
	public static TransferParameters parse(byte[] payload)
	{
		return new TransferParameters(payload);
	}
	@Override
	public String getVoipServer()
	{
		return voipServer;
	}

	@Override
	public short getTcpPort()
	{
		return tcpPort;
	}

	@Override
	public short getUdpPort()
	{
		return udpPort;
	}

	@Override
	public byte getCallIndex()
	{
		return callIndex;
	}

	@Override
	public long getConversationId()
	{
		return conversationId;
	}

	@Override
	public byte getCallerIdType()
	{
		return callerIdType;
	}

	@Override
	public long getCallerId()
	{
		return callerId;
	}

	@Override
	public byte getQuality()
	{
		return quality;
	}

	@Override
	public long getNumberDialled()
	{
		return numberDialled;
	}

	@Override
	public byte getCallRole()
	{
		return callRole;
	}

	/**
	 * The user id exposed through TransferInfo is the initiator's ext.
	 */
	@Override
	public long getUserId()
	{
		return initiatorUserExt;
	}

	/**
	 * The mini header and its raw bytes are left out on purpose, so equality depends only on the
	 * decoded call fields.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		TransferParameters that = (TransferParameters) o;

		if (instruction != that.instruction)
			return false;
		if (initiatorUserExt != that.initiatorUserExt)
			return false;
		if (tcpPort != that.tcpPort)
			return false;
		if (udpPort != that.udpPort)
			return false;
		if (callIndex != that.callIndex)
			return false;
		if (conversationId != that.conversationId)
			return false;
		if (callerIdType != that.callerIdType)
			return false;
		if (callerId != that.callerId)
			return false;
		if (quality != that.quality)
			return false;
		if (numberDialled != that.numberDialled)
			return false;
		if (callRole != that.callRole)
			return false;
		if (!voipServer.equals(that.voipServer))
			return false;

		return true;
	}

	/**
	 * Uses exactly the fields that equals compares, which keeps equal objects hashing alike.
	 */
	@Override
	public int hashCode()
	{
		int result = instruction;
		result = 31 * result + (int) (initiatorUserExt ^ (initiatorUserExt >>> 32));
		result = 31 * result + voipServer.hashCode();
		result = 31 * result + (int) tcpPort;
		result = 31 * result + (int) udpPort;
		result = 31 * result + (int) callIndex;
		result = 31 * result + (int) (conversationId ^ (conversationId >>> 32));
		result = 31 * result + (int) callerIdType;
		result = 31 * result + (int) (callerId ^ (callerId >>> 32));
		result = 31 * result + (int) quality;
		result = 31 * result + (int) (numberDialled ^ (numberDialled >>> 32));
		result = 31 * result + (int) callRole;
		return result;
	}
	
	@Override
	public String toString()
	{
		return "TransferParameters{" + "instruction=" + instruction + ", transferInitiatorUserExt=" + initiatorUserExt + ", transferVoIPServer='" + voipServer
				+ '\'' + ", transferVoIPServerTcpPort=" + tcpPort + ", transferVoIPServerUdpPort=" + udpPort + ", transferVoIPServerCallIndex=" + callIndex
				+ ", transferConversationId=" + conversationId + ", transferCallerIdType=" + callerIdType + ", transferCallerId=" + callerId
				+ ", transferQuality=" + quality + ", transferNumberDialled=" + numberDialled + ", transferCallRole=" + callRole + '}';
	}
}
