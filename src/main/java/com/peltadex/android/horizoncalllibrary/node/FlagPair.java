/*
 * Immutable holder of two boolean flags, set once in the constructor, with no accessors to read
 * them back.
 */
package com.peltadex.android.horizoncalllibrary.node;

public class FlagPair {
	
	@SuppressWarnings("unused")
	private final boolean enabled;
	
	@SuppressWarnings("unused")
	private final boolean reverse;

	public FlagPair(boolean enabled, boolean reverse) {
		super();
		this.enabled = enabled;
		this.reverse = reverse;
	}

}
