/*
 * Binder carrying the CallManager given at construction, which getCallManager returns unchanged.
 */
package com.peltadex.android.horizoncalllibrary;

import android.os.Binder;

public class CallManagerBinder extends Binder 
{
	final CallManager callManager;
	public CallManagerBinder(final CallManager _callManager)
	{
		callManager = _callManager;
	}
	public CallManager getCallManager()
	{
		return callManager;
	}
}
