package com.peltadex.android.horizoncalllibrary.layout;

/**
 * Row kinds; their ordinals are the adapter's two view type ids.
 */
public enum ListItemType {
	LIST_ITEM, HEADER_ITEM;
}
