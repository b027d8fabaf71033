/*
 * Row kinds whose ordinals ContactsAdapter returns as its view types.
 */
package com.peltadex.android.horizoncalllibrary.layout;

/**
 * Represents the type of a row while displaying a list of contacts.
 * 
 *
 */
public enum ContactRowType3 {
  LIST_ITEM, HEADER_ITEM
}
