/*
 * Fills a 32-byte little-endian buffer with the mini header's data, the user id, the root id and
 * the terminal id bytes, in that order. getBuffer hands the internal array to the caller directly.
 */
package com.peltadex.android.horizoncalllibrary.account;

import com.peltadex.android.horizoncalllibrary.FeatureFlags;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Buffer which contains the user's terminal ID.
 */
public class TerminalInfo
{
	private static final String logTag = TerminalInfo.class.getName();

	/**
	 * The user's user account id
	 */
	private long userId;

	/**
	 * The user's terminal id
	 */
	private String terminalId;

	/**
	 * The terminal info buffer.
	 */
	private byte[] buffer = new byte[32];

	/**
	 * The header for the terminal info buffer
	 */
	private MiniHeader header;

	public TerminalInfo(long userId, long rootId, String terminalId)
	{

		try
		{
			// The stored copy is the default-charset bytes decoded again as UTF-8. The buffer
			// below uses the default-charset bytes of the argument, not this field. A null
			// terminalId throws NullPointerException at getBytes.
			this.terminalId = new String(terminalId.getBytes(), "UTF-8");
		} 
		catch (UnsupportedEncodingException e)
		{
			if (FeatureFlags.enabled) System.out.println(logTag + ": Error converting terminal id to utf 8 encoding");
		}
		ByteBuffer b = ByteBuffer.wrap(buffer);
		b.order(ByteOrder.LITTLE_ENDIAN);
		header = new MiniHeader(4); // this only represents the type of the
									// message

		this.userId = userId;
		b.put(header.data);
		b.putLong(userId);
		b.putLong(rootId);
		// The header data, the two 8-byte ids and the terminal id bytes must fit in 32 bytes, or
		// put throws BufferOverflowException. Any unused tail stays zero.
		b.put(terminalId.getBytes());
	}

	public byte[] getBuffer()
	{
		return buffer;
	}
}
