/*
 * Holds a name and a MessageTypes byte and orders entries by that byte. The one-argument
 * constructor parses a "(Banned)" marker out of the name, and the is* methods map type values onto
 * the roles owner, moderator, normal and banned.
 */
package com.peltadex.android.horizoncalllibrary.support;

import com.peltadex.android.horizoncalllibrary.account.MessageTypes;

public class ListEntry implements Comparable
{
	protected String	name;
	protected byte		type;

	/**
	 * "user1 (Banned)" becomes name "user1" with type Close; any other name gets type Status. The
	 * name is trimmed, which removes the space left by the marker.
	 */
	public ListEntry(String name)
	{
		byte type = MessageTypes.Status;
		if(name.contains("(Banned)"))
		{
			type = MessageTypes.Close;
			name = name.replace("(Banned)", "");
		}
		this.name = name.trim();
		this.type = type;
	}

	/**
	 * Stores the name as given, with no trimming or marker parsing.
	 */
	public ListEntry(String name, byte type)
	{
		this.name = name;
		this.type = type;
	}

	/**
	 * Returns other type minus this type, so sorting puts higher type values first. With this type
	 * 1 and the other 3, the result is 2, and this entry sorts after the other.
	 */
	public int compareType(ListEntry t)
	{
		return t.getType() - type;
	}

	public boolean isOwner()
	{
		return type == MessageTypes.Start;
	}

	public boolean isModerator()
	{
		return type == MessageTypes.Data;
	}

	public boolean isNormal()
	{
		return type == MessageTypes.Heartbeat;
	}

	@Override
	public int compareTo(Object lhs)
	{
		// The raw Comparable signature means a non-ListEntry argument fails here with
		// ClassCastException.
		ListEntry listEntry = (ListEntry) lhs;
		return compareType(listEntry);
	}

	public boolean isBanned()
	{
		return type == MessageTypes.Close;
	}

	public String getName()
	{
		return name;
	}

	public byte getType()
	{
		return type;
	}

}
