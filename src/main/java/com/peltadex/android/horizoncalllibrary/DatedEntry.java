/*
 * Holds a name and a date; equality depends on exact class and name only, never on the date.
 */
package com.peltadex.android.horizoncalllibrary;

import java.util.Date;

public class DatedEntry 
{
	private  String name;
	private  Date date;
	public String getName() 
	{
		return name;
	}
	public void setName(final String name) 
	{
		this.name = name;
	}
	public void setDate(final Date date) 
	{
		this.date = date;
	}
	public Date getDate() 
	{
		return date;
	}
	@Override
	public boolean equals(final Object o) 
	{
	    if (this == o) return true;
	    // A null argument is never equal; distinct objects are compared by name below.
	    if (o == null) return false;

	    // Requires the exact same class, so a subclass instance never equals a DatedEntry with the
	    // same name.
	    if (getClass() != o.getClass()) return false;

	    DatedEntry entity = (DatedEntry) o;

	    if (!getName().equals(entity.getName())) return false;

	    return true;
	}
}
