/*
 * One global mutable string slot, null until some code assigns it.
 */
package com.peltadex.android.horizoncalllibrary;

public class SharedStrings 
{
	public static String value; 
}
