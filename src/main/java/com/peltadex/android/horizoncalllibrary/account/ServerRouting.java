/*
 * Carries the routing details for a call request and can be built in two ways. The value
 * constructor takes the fields directly and resolves the callee's terminal id to an address. The
 * byte constructor parses a little-endian buffer and recovers either an IPv4 address or a terminal
 * id from a 19-byte address field. Generic data is never read from the buffer. It is attached
 * later through setGenericData, and only genericDataSize comes from the wire. equals and hashCode
 * use the same field set, so instances can serve as map keys.
 */
package com.peltadex.android.horizoncalllibrary.account;

import com.peltadex.android.horizoncalllibrary.FeatureFlags;
import com.peltadex.android.horizoncalllibrary.node.HostResolver;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/*
 * Routing information for a call, sent as data in a request for a call.
 */
public class ServerRouting
{
	private static final String logTag = ServerRouting.class.getName();
	/**
	 * Filled only by the byte constructor. In instances built from values it keeps its initial
	 * contents, and it still takes part in equals and hashCode.
	 */
	private final byte[] miniHeaderBytes = new byte[6]; // byte size of the mini
														// header
	private final MiniHeader miniHeader;
	private final long userId;
	/**
	 * Stays null when resolution or parsing fails, so callers must check it before use.
	 */
	private InetAddress ipAddress; // resolved from the terminal id
	private final long conversationId;
	private final byte routingType;
	private final short tcpPort;
	private String terminalId;
	private final short genericDataSize;
	private final long numberDialled;

	private String genericData; // set when setGenericData is called

	/**
	 * Constructor.
	 * 
	 * @param type
	 *            routing type to use
	 * @param terminalId
	 *            the terminal id of the callee
	 * @param conversationId
	 *            the conversation id for the call
	 * @param numberDialled
	 *            the number dialled
	 * @param tcpPort
	 *            the tcp port on which this client is listening
	 * @param userId
	 *            the user id of this client
	 */
	public ServerRouting(byte type, String terminalId, long conversationId, long numberDialled, short tcpPort, long userId)
	{
		super();
		this.userId = userId;
		this.miniHeader = new MiniHeader(type);
		// Instances built from values always report a generic data size of 0.
		this.genericDataSize = 0;
		this.conversationId = conversationId;
		this.numberDialled = numberDialled;
		this.tcpPort = tcpPort;
		routingType = type;

		this.terminalId = terminalId;
		try
		{
			// A dotted IPv4 string is passed to getByName as it is. Any other id gets
			// HostResolver.domainSuffix appended and goes through HostResolver.resolveHost first.
			// Any failure is caught and logged only when FeatureFlags.enabled is set.
			ipAddress = InetAddress.getByName(!isIpAddress(terminalId) ? HostResolver.resolveHost(terminalId + HostResolver.domainSuffix) : terminalId);
		} 
		catch (Exception e1)
		{
			if (FeatureFlags.enabled) System.out.println(logTag + ": Error while converting terminal id of reserve request");
			if (FeatureFlags.enabled) e1.printStackTrace();
		}
	}

	public ServerRouting(byte[] buff)
	{
		super();
		ByteBuffer b = ByteBuffer.wrap(buff);
		b.order(ByteOrder.LITTLE_ENDIAN);
		// The expected layout is: 6-byte mini header, 8-byte user id, 19-byte address field,
		// 8-byte conversation id, 8-byte number dialled, 2-byte TCP port and 2-byte generic data
		// size. That makes 53 bytes, and the fields must be read in this order.
		b.get(miniHeaderBytes);
		miniHeader = new MiniHeader(miniHeaderBytes);
		userId = b.getLong();
		byte[] buffInetAddress = new byte[19];
		b.get(buffInetAddress);

		// The first byte of the address field is a tag. A value of 4 means an IPv4 address
		// follows. A value above 6 is the length of a UTF-8 terminal id. Any other value sets
		// neither ipAddress nor terminalId, so both stay null.
		if (buffInetAddress[0] == 4)
		{
			try
			{
				// Bytes 1 to 4 of the field hold the address in network order, so bytes 10,0,0,1
				// give 10.0.0.1. The terminal id then becomes that dotted string.
				ipAddress = InetAddress.getByAddress(Arrays.copyOfRange(buffInetAddress, 1, 5));
			} catch (UnknownHostException e)
			{
				if (FeatureFlags.enabled) System.out.println(logTag + ": Error getting inet address from ip bytes");
				ipAddress = null;

			}

			terminalId = ipAddress.getHostAddress();
		} 
		else if (buffInetAddress[0] > 6)
		{

			try
			{
				// Only 18 bytes follow the tag byte. A length of 19 or more makes arraycopy throw,
				// the catch below swallows it, and terminalId and ipAddress stay null.
				byte[] bytes = new byte[buffInetAddress[0]];
				System.arraycopy(buffInetAddress, 1, bytes, 0, buffInetAddress[0]);

				terminalId = new String(bytes, "UTF-8");
				ipAddress = InetAddress.getByName(HostResolver.resolveHost(terminalId + HostResolver.domainSuffix));
			} catch (Exception e1)
			{
				if (FeatureFlags.enabled) System.out.println(logTag + ": Error while converting terminal id of reserve request");
			}
		}
		// Reading resumes after the full 19-byte field, whatever the tag was, so the later fields
		// keep fixed offsets.
		conversationId = b.getLong();
		if (FeatureFlags.enabled) System.out.println(logTag + ": conversationId: " + conversationId);
		numberDialled = b.getLong();
		tcpPort = b.getShort();
		genericDataSize = b.getShort();

		// When parsed, the routing type is the mini header's instruction. The value constructor
		// uses its type argument for both.
		routingType = miniHeader.instruction;
	}

	/**
	 * Repeats the constructor's resolution with the current terminalId. On failure it leaves any
	 * earlier ipAddress unchanged and only logs.
	 */
	public void resolveAddress()
	{
		try
		{
			ipAddress = InetAddress.getByName(!isIpAddress(terminalId) ? HostResolver.resolveHost(terminalId + HostResolver.domainSuffix) : terminalId);
		}
		catch (Exception e1)
		{
			if (FeatureFlags.enabled) System.out.println(logTag + ": Error while resolving terminal id " + terminalId);
		}
	}

	public static boolean isIpAddress(String ipArg)
	{
		boolean b = true;
		try
		{
			if (ipArg == null || ipArg.isEmpty())
				b = false;
			else
			{
				String[] octets = ipArg.split("\\.");

				if (octets.length != 4)
				{
					b = false; // If the resulting array doesn't contain 4
								// elements, then we've not found 3 '.'
				} else
				{
					for (String i : octets)
					{
						int j = Integer.parseInt(i);

						if (j < 0 || j > 255)
						{
							b = false; // If the value of int is negative or
										// greater than 255
							break;
						}
					}

					// split drops trailing empty strings, so "1.2.3.4." still yields four parts.
					// This check is what rejects the trailing dot.
					if (ipArg.endsWith("."))
						b = false;

				}
			}
		} catch (NumberFormatException nfe)
		{
			b = false;
		}

		return b;
	}

	public String getTerminalId()
	{
		return terminalId;
	}

	/**
	 * Both overloads only store the string here. genericDataSize is not changed, so the two values
	 * can disagree.
	 */
	public void setGenericData(String genericData)
	{
		this.genericData = genericData;
		setGenericData(this.genericData, true);
	}

	public void setGenericData(String genericData, boolean parseStringToList)
	{
		this.genericData = genericData;
	}

	public short getGenericDataSize()
	{
		return genericDataSize;
	}

	public long getNumberDialled()
	{
		return numberDialled;
	}

	public MiniHeader getMiniHeader()
	{
		return miniHeader;
	}

	public long getUserId()
	{
		return userId;
	}

	public InetAddress getIpAddress()
	{
		return ipAddress;
	}

	public long getConversationId()
	{
		return conversationId;
	}

	public byte getRoutingType()
	{
		return routingType;
	}

	public short getTcpPort()
	{
		return tcpPort;
	}

	/**
	 * Compares every field, including genericData and miniHeaderBytes. Two parses of the same
	 * buffer are equal only once the same generic data has been attached to both.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ServerRouting other = (ServerRouting) obj;
		if (conversationId != other.conversationId)
			return false;
		if (genericData == null)
		{
			if (other.genericData != null)
				return false;
		} else if (!genericData.equals(other.genericData))
			return false;
		if (genericDataSize != other.genericDataSize)
			return false;
		if (ipAddress == null)
		{
			if (other.ipAddress != null)
				return false;
		} else if (!ipAddress.equals(other.ipAddress))
			return false;
		if (miniHeader == null)
		{
			if (other.miniHeader != null)
				return false;
		} else if (!miniHeader.equals(other.miniHeader))
			return false;
		if (!Arrays.equals(miniHeaderBytes, other.miniHeaderBytes))
			return false;
		if (numberDialled != other.numberDialled)
			return false;
		if (routingType != other.routingType)
			return false;
		if (tcpPort != other.tcpPort)
			return false;
		if (terminalId == null)
		{
			if (other.terminalId != null)
				return false;
		} else if (!terminalId.equals(other.terminalId))
			return false;
		if (userId != other.userId)
			return false;
		return true;
	}

	/**
	 * Combines the same fields as equals, with the usual multiply-by-31 fold. Each long is folded
	 * to an int by XOR-ing its high and low halves.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (conversationId ^ (conversationId >>> 32));
		result = prime * result + ((genericData == null) ? 0 : genericData.hashCode());
		result = prime * result + genericDataSize;
		result = prime * result + ((ipAddress == null) ? 0 : ipAddress.hashCode());
		result = prime * result + ((miniHeader == null) ? 0 : miniHeader.hashCode());
		result = prime * result + Arrays.hashCode(miniHeaderBytes);
		result = prime * result + (int) (numberDialled ^ (numberDialled >>> 32));
		result = prime * result + routingType;
		result = prime * result + tcpPort;
		result = prime * result + ((terminalId == null) ? 0 : terminalId.hashCode());
		result = prime * result + (int) (userId ^ (userId >>> 32));
		return result;
	}

	@Override
	public String toString()
	{
		return "ServerRouting [numberDialled=" + numberDialled + ", miniHeaderBytes=" + Arrays.toString(miniHeaderBytes) + ", miniHeader=" + miniHeader
				+ ", userId=" + userId + ", ipAddress=" + ipAddress + ", conversationId=" + conversationId + ", routingType=" + routingType
				+ ", tcpPort=" + tcpPort + ", terminalId=" + terminalId + ", genericDataSize=" + genericDataSize + ", genericData=" + genericData + "]";
	}

}
