/*
 * Two update modes to choose between: Default and RealTime.
 */
package com.peltadex.android.horizoncalllibrary;

public enum UpdateMode {
	
	Default,
	RealTime
}
