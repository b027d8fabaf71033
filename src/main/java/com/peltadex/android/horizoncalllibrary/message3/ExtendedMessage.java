package com.peltadex.android.horizoncalllibrary.message3;

import java.io.Serializable;

/**
 * ValuesMessage with an added extra data byte.
 *
 */
public class ExtendedMessage extends ValuesMessage implements Serializable
{
	/** The extra data byte */
	protected byte extra;
	
	/** Constructor of an extended message 
	 * @param type The message type id
	 * @param extra The extra data byte
	 */
	public ExtendedMessage(byte type, byte extra)
	{
		// Passes no values, so every extended message starts with count 0 and a null values list.
		super(type, null);
		this.extra = extra;
	}	
}
