package com.peltadex.android.horizoncalllibrary;

/**
 * Tracks whether an instance is still being defined or is ready for use.
 */
public enum CreationState 
{
	//  The instance is just created and being defined by the caller...
	Defining,
	//  The instance is created, defined and ready to go...
	Created;
}
