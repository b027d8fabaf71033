/*
 * Call outcomes, each carrying the text label that getText returns.
 */
package com.peltadex.android.horizoncalllibrary.support;

public enum CallStatus 
{
	DIALLED("Dialled"),
	ANSWERED("Answered"),
	MISSED("Missed"),
	MISSED_OUTBOUND("Missed_OutBound"),
	UNKNOWN("Unknown");
	
	private String text;
	
	CallStatus(String text)
	{
		this.text = text;
	}
	
	public String getText()
	{
		return text;
	}
}
