/*
 * Holds a one-byte message type, a list of long values and the count of those values, the base
 * that message objects build on, and can be serialized as a whole.
 */
package com.peltadex.android.horizoncalllibrary.message3;

import java.io.Serializable;
import java.util.List;

/**
 * Parent Message class for message objects.
 *
 */
public class ValuesMessage implements Serializable
{
	protected byte type;
	protected int count; // The number of values in this message
	protected List<Long> values;
	
	public ValuesMessage(byte type, List<Long> values)
	{
		super();
		this.type = type;
		// With null values, count stays 0 and values stays null, so callers must check values
		// before iterating.
		if(values != null)
		{
			// The count is taken once, here, from the list it keeps a reference to, so later
			// changes to that list do not update it.
			this.count = values.size();
			this.values = values;
		}
	}

}
