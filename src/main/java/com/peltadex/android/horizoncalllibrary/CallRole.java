/*
 * Names the two sides of a call: Caller and Callee.
 */
package com.peltadex.android.horizoncalllibrary;

public enum CallRole 
{
	Caller,
	Callee
}
