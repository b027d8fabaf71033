/*
 * Holds a one-byte type with its data, reports the length of the framed packet, maps the type to a
 * readable name through MessageType, and builds time-stamped ids that need no instance.
 */
package com.peltadex.android.horizoncalllibrary.account;

import com.peltadex.android.horizoncalllibrary.message.MessageType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A packet made of a one byte type and its data.
 */
public class Packet
{
	private static final String logTag = Packet.class.getName();
	protected byte type;
	protected byte[] data;

	// sizes of data added to packet
	private byte prefixLength = 1; // one byte type at start of packet
	private byte suffixLength = 4; // bytes added after the data

	public Packet(byte type, byte[] data)
	{
		this.type = type;
		this.data = data;
	}

	public static String createId(String typePrefix)
	{
		Calendar c = Calendar.getInstance();
		String timestamp = formatTimestamp(c);

		// The id is the fixed text, then the current UTC time to the millisecond in the pattern
		// below, then the caller's prefix, so ids made in the same millisecond with the same
		// prefix are identical.
		return "HOR-" + timestamp + typePrefix;
	}

	private static String formatTimestamp(Calendar c)
	{
		// A new formatter is built on every call, so no SimpleDateFormat instance, which is not
		// thread-safe, is shared between callers.
		final SimpleDateFormat format = new SimpleDateFormat(
				"yyyy-MM-dd HH-mm-ss-SSS", Locale.getDefault());
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(c.getTime());
	}

	public byte getType()
	{
		return type;
	}

	public String getTypeName()
	{
		return MessageType.fromCode(type).toString();
	}

	public int getLength()
	{
		// Adds the one prefix byte and the four suffix bytes to the data, so 10 data bytes give
		// 15.
		return data.length + prefixLength + suffixLength;
	}

	public byte[] getData()
	{
		return data;
	}
}
