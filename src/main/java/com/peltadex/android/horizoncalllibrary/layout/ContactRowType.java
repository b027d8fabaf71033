package com.peltadex.android.horizoncalllibrary.layout;

/**
 * Row kinds whose ordinals ContactsCursorAdapter uses as view type ids.
 */
public enum ContactRowType {
	LIST_ITEM, HEADER_ITEM;
}
