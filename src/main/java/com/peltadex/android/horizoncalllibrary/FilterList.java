/*
 * Parses a comma-separated list of number ranges and answers whether a value falls in any of them.
 * Empty input, input in which every entry parses to NumberRange.EMPTY, or any exception while
 * parsing all yield the shared EMPTY instance, which contains nothing.
 */
package com.peltadex.android.horizoncalllibrary;

import java.util.ArrayList;
import java.util.List;

public class FilterList {
	
	public static final FilterList EMPTY = new FilterList(NumberRange.EMPTY);
	final private List<NumberRange> entries;
	private FilterList(NumberRange entry)
	{
		entries = new ArrayList<NumberRange>();
		entries.add(entry); 
	}
	private FilterList(List<NumberRange> entries)
	{
		this.entries = entries;
	}
	public final static FilterList parse(String vals)
	{
		FilterList result = FilterList.EMPTY;
		if(StringUtils.isEmpty(vals))
		{
			result = EMPTY;
		}
		else
		{
			String[] entries = vals.split(",");
	        if(entries.length > 0)
	        {
	        	try
	        	{
	        		List<NumberRange> list = new ArrayList<NumberRange>();
	        		for(int i=0;i<entries.length;i++)
	        		{
	        			NumberRange entry = NumberRange.parse(entries[i]);
	        			// Entries that parse to NumberRange.EMPTY are dropped instead of stored.
	        			if(entry != NumberRange.EMPTY)
	        				list.add(entry);
	        		}
	        		if(list.size() > 0)
	        			result = new FilterList(list);
	        	}
	        	catch(Exception ex)
	        	{
	        		result = FilterList.EMPTY;
	        	}
	        }
		}
		return result;
	}
	public boolean contains(long val)
	{
		boolean result = false;
		// Identity check: EMPTY always answers false, even though it holds NumberRange.EMPTY as
		// its only entry.
		if(this != EMPTY)
		{
			for(int i=0;i<entries.size();i++)
			{
				if(entries.get(i).contains(val))
				{
					result = true;
					break;
				}
			}
		}
		return result;
	}
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		for(int i=0;i<entries.size();i++)
			sb.append(entries.get(i).toString());
		return sb.toString();
	}

}
