/*
 * Row kinds of the contact list; their ordinals, 0 and 1, serve as adapter view types.
 */
package com.peltadex.android.horizoncalllibrary.layout;

public enum ContactRowType2 
{
	LIST_ITEM, HEADER_ITEM;
}
