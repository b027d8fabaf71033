/*
 * The order in which the two constants are declared fixes their ordinals and so the cycle that
 * next walks.
 */
package com.peltadex.android.horizoncalllibrary.layout;

/**
 * Order of the sponsored adverts list: highest credit first, or soonest expiry first.
 */
public enum SortOrder {
	Credit,
	Expiry;

	/**
	 * The order after this one, wrapping round to the first; the sort button cycles with it.
	 */
	public SortOrder next() {
		// Credit is 0, so (0+1)%2 gives Expiry. Expiry is 1, so (1+1)%2 gives Credit.
		return values()[(ordinal() + 1) % values().length];
	}
}
