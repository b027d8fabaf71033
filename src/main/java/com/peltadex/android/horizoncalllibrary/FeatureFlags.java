/*
 * A single global mutable switch, false until some code sets it.
 */
package com.peltadex.android.horizoncalllibrary;

public class FeatureFlags 
{
	public static boolean enabled = false;
}
