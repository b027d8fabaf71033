/*
 * List that keeps at most its initial capacity of items, newest first. add inserts at index 0 and,
 * when slotsLeft is zero, first drops the last and oldest item, so with capacity 3, adding d to
 * [c, b, a] gives [d, c, b].
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

import java.util.ArrayList;

class RecentItemList<E> extends ArrayList<E>
{
	final RegistrationTask owner;
	private final Object lock = new Object();
	private volatile int slotsLeft;
	
	public RecentItemList(RegistrationTask owner, int capacity)
	{
		super(capacity);
		this.owner = owner;
		this.slotsLeft = capacity;
	}
	
	@Override
	public boolean add(E e)
	{
		boolean result = false;
		synchronized(lock)
		{
			// Once full, drop the oldest item at the end before inserting at the front
			if(slotsLeft == 0)
			{
				this.remove(this.size() - 1);
				slotsLeft++;
			}
			super.add(0, e);
			slotsLeft--;
			result = true;
		}
		return result;
	}
	
	@Override
	public boolean contains(Object o)
	{
		boolean result = false;
		synchronized(lock)
		{
			result = super.contains(o);
		}
		return result;
	}
}
