/*
 * Value object for one call: the caller supplies the source status, number, duration, units and
 * data used, and the timestamp is the local time at construction, formatted by CallUtils.
 */
package com.peltadex.android.horizoncalllibrary.support;

import java.util.Calendar;

public class CallRecord
{
	private CallStatus source;
	private String number;
	private String timestamp;
	private int duration;
	private int units;
	private int dataUsed;
	
	public CallRecord(CallStatus source, String number, int duration, int units, int dataUsed)
	{
		this.source = source;
		this.number = number;
		this.timestamp = CallUtils.formatLocalTimestamp( Calendar.getInstance() );
		this.duration = duration;
		this.units = units;
		this.dataUsed = dataUsed;
	}
	
	/**
	 * Returns the CallStatus text, so a null source throws a NullPointerException here rather than
	 * in the constructor.
	 */
	public String getSourceLabel()
	{
		return source.getText();
	}

	public String getNumber()
	{
		return number;
	}
	
	public int getDuration()
	{
		return duration;
	}
	
	public int getUnits()
	{
		return units;
	}
	
	public int getDataUsed()
	{
		return dataUsed;
	}
}
