package com.peltadex.android.horizoncalllibrary.message3;

import com.peltadex.android.horizoncalllibrary.support.ListEntry;

import java.util.Comparator;

/**
 * Comparator that orders list entries by their type.
 */
public class ItemComparator implements Comparator
{
	/**
	 * Compares the type of list entry x1 and x2 for sorting
	 * @param x1 The list entry to compare
	 * @param x2 The list entry to compare
	 * @return The difference between the type of x1 and the type of x2.
	 */
	public int compareItems(ListEntry x1, ListEntry x2)
	{
		 // Plain subtraction is only correct while types are small; widely separated int values
		 // could overflow and flip the sign.
		 return x1.getType() - x2.getType();
	}

	@Override
	public int compare(Object o1, Object o2)
	{
		// Raw Comparator, so any element that is not a ListEntry throws ClassCastException during
		// sorting.
		return compareItems((ListEntry)o1,(ListEntry)o2);
	}
}
