/*
 * Row kinds used by ContactRowHolder, with the same constants as ContactRowType but as a separate
 * type.
 */
package com.peltadex.android.horizoncalllibrary.layout;

public enum ListRowType {
	LIST_ITEM, HEADER_ITEM;
}
