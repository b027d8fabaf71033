/*
 * Ranks priority from None to Max, each level carrying a fixed integer code from 1 to 4.
 */
package com.peltadex.android.horizoncalllibrary;

/**
 * Encapsulates priority levels....
 */
public enum PriorityLevel 
{
 	None(1),
 	Low(2),
 	Med(3),
 	Max(4);
 	
 	private int value;
 	
 	PriorityLevel(final int _value)
 	{
 		value = _value;
 	}
 	
 	public int getValue()
 	{
 		return value;
 	}
}
