package com.peltadex.android.horizoncalllibrary.layout;

/**
 * Order of the sponsored adverts list: highest credit first, or soonest expiry first.
 */
public enum SortOrder {
	Credit,
	Expiry
}
